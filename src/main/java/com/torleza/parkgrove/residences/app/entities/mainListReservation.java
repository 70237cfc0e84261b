/*
 * A root answer holding a list of reservations, read with Simple XML. success is an int attribute,
 * and each reservation child becomes an itemReservation in item.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A list of reservations, each as in getReservationsForApp.
 */
@Root(strict = false)
public class mainListReservation implements Serializable {
    @Attribute(required = false) public int success;

    @ElementList(entry = "reservation", inline = true, required = false)
    public List<itemReservation> item;
}
