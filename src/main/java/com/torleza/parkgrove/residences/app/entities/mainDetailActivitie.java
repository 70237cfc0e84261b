/*
 * The root answer of an activity's detail, read with Simple XML. Facility children fill item and
 * shift children fill shifts. Both lists sit inline under the root, so a shift is tied to its
 * facility only through the shared facilityID text. Every value except success is a String that
 * callers convert.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An activity's facilities with their rules, and their shifts. Limits of 0 are off; times are
 * minutes; shift hours and minutes are unpadded numbers; dayNum "1" is Sunday.
 */
@Root(strict = false)
public class mainDetailActivitie implements Serializable {
    @Attribute(required = false) public int success;
    /**
     * This value sits on the root, so it belongs to the whole answer rather than to any one
     * facility.
     */
    @Attribute(required = false) public String minHoursByReservation;

    @ElementList(entry = "facility", inline = true, required = false)
    public List<itemFacility> item;

    /**
     * Two inline lists can share one root because Simple XML routes each child by its entry name,
     * facility or shift.
     */
    @ElementList(entry = "shift", inline = true, required = false)
    public List<itemShift> shifts;

    @Root(name = "facility", strict = false)
    public static class itemFacility implements Serializable {
        @Attribute(required = false) public String facilityID;
        @Attribute(required = false) public String facility;
        @Attribute(required = false) public String notes;
        /**
         * mainLimites.itemLimit carries the matching active and today counts per facilityID. A
         * limit of "0" therefore means no limit applies, however high the count is.
         */
        @Attribute(required = false) public String maxNumReservationsByUnit;
        @Attribute(required = false) public String maxNumDailyReservationsByUnit;
        @Attribute(required = false) public String maxNumReservationsByUser;
        @Attribute(required = false) public String maxNumDailyReservationsByUser;
        /**
         * Time limits are in minutes, so "90" is one hour and thirty minutes.
         */
        @Attribute(required = false) public String maxTimePermitted;
        /**
         * minDaysInTheFuture and maxUntilDays are day counts kept as text.
         */
        @Attribute(required = false) public String minDaysInTheFuture;
        @Attribute(required = false) public String maxUntilDays;
    }

    @Root(name = "shift", strict = false)
    public static class itemShift implements Serializable {
        @Attribute(required = false) public String shiftsID;
        @Attribute(required = false) public String facilityID;
        @Attribute(required = false) public String dayNum;
        /**
         * Values are unpadded: 9:05 arrives as hourFrom "9" and minuteFrom "5", so a caller that
         * formats a time must add the zero padding itself.
         */
        @Attribute(required = false) public String hourFrom;
        @Attribute(required = false) public String minuteFrom;
        @Attribute(required = false) public String hourTo;
        @Attribute(required = false) public String minuteTo;
        /**
         * capacity and horas are text, like every other shift value.
         */
        @Attribute(required = false) public String capacity;
        @Attribute(required = false) public String horas;
    }
}
