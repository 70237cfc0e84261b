package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One person of the unit a reservation can be made for; profileID "4" guest, "-2" child.
 */
@Root(name = "user", strict = false)
public class item_users implements Serializable {
    @Attribute(required = false) public String userID;
    @Attribute(required = false) public String residentName;
    @Attribute(required = false) public String profileID;
}
