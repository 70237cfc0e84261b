/*
 * The root answer of the limits call, read with Simple XML. Each limit child fills item with the
 * unit's and the user's active and today counts for one facility, keyed by facilityID.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reservations the unit and the user hold, per facility.
 */
@Root(strict = false)
public class mainLimites implements Serializable {
    @Attribute(required = false) public int success;

    @ElementList(entry = "limit", inline = true, required = false)
    public List<itemLimit> item;

    @Root(name = "limit", strict = false)
    public static class itemLimit implements Serializable {
        @Attribute(required = false) public String facilityID;
        /**
         * The counts are text, so convert them before comparing them with the facility limits in
         * mainDetailActivitie.
         */
        @Attribute(required = false) public String activeReservationsByUnit;
        @Attribute(required = false) public String todayReservationsByUnit;
        @Attribute(required = false) public String activeReservationsByUser;
        @Attribute(required = false) public String todayReservationsByUser;
    }
}
