/*
 * Maps a statistics element. Three totals and projectHasPackages are optional attributes, and
 * messages, reservations and packages are optional child elements.
 */
package com.torleza.parkgrove.residences.app.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "statistics")
public class statistics {
    /**
     * The totals are kept as strings, so any arithmetic on them needs parsing first.
     */
    @Attribute(required =false) public String totalNewMessages;
    @Attribute(required =false)  public String totalNewPackages;
    @Attribute(required =false)  public String totalReservations;
    @Attribute(required =false)  public String projectHasPackages;
    @Element(required = false) public String messages;
    @Element(required = false) public String reservations;
    @Element(required = false) public String packages;
}
