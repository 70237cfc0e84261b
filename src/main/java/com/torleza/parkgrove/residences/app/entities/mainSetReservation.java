/*
 * Maps the reply to a reservation request. The integer success attribute is mandatory, while error
 * and reservationID are optional attributes. description is an optional child element rather than
 * an attribute, and inline parameters elements fill item.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class mainSetReservation implements Serializable {
    @Attribute(name = "success")public int success;
    @Attribute(name = "error", required = false) public String error;
    @Attribute(name = "reservationID", required = false)public String reservationID;

    @Element(required = false) public String description;

    @ElementList(entry = "parameters", inline = true, required = false, name = "parameters")
    public List<itemSetReservation> item;
}
