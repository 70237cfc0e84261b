/*
 * Carries a project's settings as Simple XML maps them from the root element's attributes: its
 * address, name, dashboard and content imagery, colours and feature switches. Every field except
 * success is a string, so flags and numbers arrive as raw text and any conversion is left to the
 * code that reads this object. A missing attribute leaves its field null.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Project answer of getURL.asp?projID=: the project's URL, name and look.
 */
@Root(strict = false)
public class GETURL implements Serializable {
    /**
     * This is 0 when the attribute is missing, the same as an explicit 0.
     */
    @Attribute(required = false) public int success;
    @Attribute(required = false) public String projectID;
    @Attribute(required = false) public String projectName;
    /**
     * The name is given explicitly, so only an attribute spelled exactly URL binds here.
     */
    @Attribute(name = "URL", required = false) public String URL;
    @Attribute(required = false) public String background2Dashboard;
    @Attribute(required = false) public String velo2Dashboard;
    @Attribute(required = false) public String background3Content;
    @Attribute(required = false) public String velo3Content;
    @Attribute(required = false) public String dashboard;
    @Attribute(required = false) public String BG_HEX_Color;
    @Attribute(required = false) public String menu_Alpha;
    @Attribute(required = false) public String image_tint;
    @Attribute(required = false) public String cssPage;
    @Attribute(required = false) public String projectIndex;
    /**
     * These switches are kept as text, not booleans.
     */
    @Attribute(required = false) public String usesMobileKeys;
    @Attribute(required = false) public String allowOpenUnit;
    @Attribute(required = false) public String allowOpenUnitForServices;
    @Attribute(required = false) public String visitorParkingPass;
    @Attribute(required = false) public String visitorsVehicleAndLicense;
    @Attribute(required = false) public String valetInfoOnly;
    @Attribute(required = false) public String getGuestCar;
    @Attribute(required = false) public String maxTimeAllowed;
    @Attribute(required = false) public String viewbatteryLevel;
    @Attribute(required = false) public String viewinbox;
}
