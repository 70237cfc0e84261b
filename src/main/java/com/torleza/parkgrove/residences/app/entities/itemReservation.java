/*
 * Maps one reservation element with Simple XML. All ten attributes are optional Strings, so the
 * ids and the from/to stamps arrive as text. The same class is the entry type of
 * mainListReservation's list.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One reservation; from and to are yyyyMMddHHmm, activity is a code of the literals.
 */
@Root(name = "reservation", strict = false)
public class itemReservation implements Serializable {
    @Attribute(required = false) public String reservationID;
    @Attribute(required = false) public String recurrenceID;
    @Attribute(required = false) public String activityID;
    @Attribute(required = false) public String facilityID;
    @Attribute(required = false) public String userID;
    @Attribute(required = false) public String activity;
    @Attribute(required = false) public String facility;
    /**
     * The stamp has twelve digits: four for the year, then two each for month, day, hour and
     * minute.
     */
    @Attribute(required = false) public String from;
    @Attribute(required = false) public String to;
    @Attribute(required = false) public String note;
}
