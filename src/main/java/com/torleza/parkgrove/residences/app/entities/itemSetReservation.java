package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One parameter echoed back with a saved reservation.
 */
@Root(name = "parameters", strict = false)
public class itemSetReservation implements Serializable {
    @Attribute(required = false) public String name;
    @Attribute(required = false) public String value;
}
