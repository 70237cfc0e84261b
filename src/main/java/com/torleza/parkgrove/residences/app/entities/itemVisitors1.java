/*
 * Maps one visitor element of the short list with Simple XML. It holds six optional String
 * attributes and is a lighter record than itemVisitors, with no contact, photo or parking fields.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One visitor in the short list: id, name and access.
 */
@Root(name = "visitor", strict = false)
public class itemVisitors1 implements Serializable {
    @Attribute(required = false) public String visitorID;
    @Attribute(required = false) public String name;
    @Attribute(required = false) public String lastName;
    @Attribute(required = false) public String accessType;
    @Attribute(required = false) public String from;
    @Attribute(required = false) public String to;
}
