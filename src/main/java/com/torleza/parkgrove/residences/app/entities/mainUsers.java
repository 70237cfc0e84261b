package com.torleza.parkgrove.residences.app.entities;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class mainUsers {

    @Attribute(required = false) public String success;
    /**
     * The error attribute is stored in the field named description.
     */
    @Attribute(name = "error", required = false) public String description;
    @Attribute(required = false) public String unitID;

    /**
     * Like the attributes above, this list is optional: an error or empty reply carries no user entries.
     */
    @ElementList(entry = "user", inline = true, required = false, name = "user") public List<item_users> item;
}
