/*
 * The root answer of the activities call, read with Simple XML. Each activity child placed
 * directly under the root becomes an itemActivity in item.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The activities (amenities) that can be reserved.
 */
@Root(strict = false)
public class mainActivities implements Serializable {
    /**
     * An int field keeps its default 0 when the attribute is missing, so a missing flag looks the
     * same as an explicit 0.
     */
    @Attribute(required = false) public int success;

    @ElementList(entry = "activity", inline = true, required = false)
    public List<itemActivity> item;

    @Root(name = "activity", strict = false)
    public static class itemActivity implements Serializable {
        @Attribute(required = false) public String typeID;
        @Attribute(required = false) public String activityID;
        @Attribute(required = false) public String name;
        /**
         * The waiver and acknowledgement flags and texts are kept as Strings, with no conversion
         * here.
         */
        @Attribute(required = false) public String usesWaiver;
        @Attribute(required = false) public String waiverSigned;
        @Attribute(required = false) public String waiverAdditionalInfo;
        @Attribute(required = false) public String usesAcknowledgement;
        @Attribute(required = false) public String acknowledgement;
    }
}
