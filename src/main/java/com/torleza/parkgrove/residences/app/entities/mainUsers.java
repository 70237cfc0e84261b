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
     * Unlike the attributes above, this list is not marked optional.
     */
    @ElementList(entry = "user", inline = true, name = "user") public List<item_users> item;
}
