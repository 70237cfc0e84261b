/*
 * Maps a reservation-activities reply. Inline reservation elements fill item, and success must be
 * an integer attribute. imagesURL and description are optional attributes held in private fields.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class mainReservationActivities implements Serializable {
    @Attribute(required = false)
    @ElementList(entry = "reservation", inline = true, required = false, name = "reservation")
    public List<itemReservation> item;

    @Attribute public int success;
    @Attribute(required = false) private String imagesURL;
    @Attribute(required = false) private String description;
}
