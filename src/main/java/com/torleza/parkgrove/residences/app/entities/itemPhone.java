package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One phone number of the user; id 1..4 gives its kind.
 */
@Root(name = "phone", strict = false)
public class itemPhone implements Serializable {
    @Attribute(required = false) public String id;
    @Attribute(required = false) public String phone;
}
