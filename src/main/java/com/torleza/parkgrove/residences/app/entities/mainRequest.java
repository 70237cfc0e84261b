/*
 * Maps a request-list reply whose inline request elements fill item, with success read as an
 * optional string.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class mainRequest
{

    @Attribute(required = false) public String success;

    @ElementList(entry = "request", inline = true, required = false, name = "request")
    public List<itemRequest> item;
}
