/*
 * Maps one user element of a visitors answer with Simple XML. Every attribute is an optional
 * String, so access codes, flags and dates arrive as text, and callers compare or parse them. The
 * same element also carries parking-pass values, which are left unset when absent.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One visitor of the unit, with the values of a VISITORS row. from/to are MM/dd/yyyy; accessType
 * "3" permanent, "1" temporary, "-1" one time, "2" denied, "4" e-key.
 */
@Root(name = "user", strict = false)
public class itemVisitors implements Serializable {
    @Attribute(required = false) public String unitID;
    @Attribute(required = false) public String visitorID;
    @Attribute(required = false) public String userID;
    /**
     * eKeyHolder, allowEntrance and receivePackages are text flags with no conversion here.
     */
    @Attribute(required = false) public String eKeyHolder;
    @Attribute(required = false) public String permissionID;
    @Attribute(required = false) public String name;
    @Attribute(required = false) public String lastName;
    @Attribute(required = false) public String phone;
    @Attribute(required = false) public String email;
    @Attribute(required = false) public String userLogin;
    @Attribute(required = false) public String allowEntrance;
    @Attribute(required = false) public String receivePackages;
    /**
     * Compare this as a String, because the one-time code "-1" is text here, not a number.
     */
    @Attribute(required = false) public String accessType;
    @Attribute(required = false) public String accessDescription;
    /**
     * The layout is two digits of month, two of day and four of year, separated by slashes.
     */
    @Attribute(required = false) public String from;
    @Attribute(required = false) public String to;
    @Attribute(required = false) public String photo;
    @Attribute(required = false) public String accessUntil;
    /**
     * passID through license belong to the parking-pass values and are left unset in a plain
     * visitor answer.
     */
    @Attribute(required = false) public String passID;
    @Attribute(required = false) public String duration;
    @Attribute(required = false) public String parkingDate;
    @Attribute(required = false) public String requestedDate;
    @Attribute(required = false) public String vehicle;
    @Attribute(required = false) public String license;
}
