/*
 * Maps a visitor-list reply: success and unitID are optional attributes, and inline visitor
 * elements fill item.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class mainVisitors1 implements Serializable
{
    @Attribute(required = false) public String success;
    @Attribute(required = false) public String unitID;

    @ElementList(entry = "visitor", inline = true, required = false)
    public List<itemVisitors1> item;
}
