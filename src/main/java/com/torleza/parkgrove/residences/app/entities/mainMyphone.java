/*
 * Maps a phone-list reply: inline phone elements fill item, userID is an optional attribute, and
 * success must be present as an integer attribute.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class mainMyphone implements Serializable {
    @ElementList(entry = "phone", inline = true, required = false, name = "phone")
    public List<itemPhone> item;

    @Attribute(required = false) public String userID;
    @Attribute public int success;
}
