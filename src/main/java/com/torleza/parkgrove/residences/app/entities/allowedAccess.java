/*
 * Binds the sign-in reply's root attributes to fields. Only success is numeric, and an absent
 * attribute leaves 0 or null.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Sign-in answer of ws/dologin.asmx/doLogin: success "1" with the user's identity, or "0" with
 * error.
 */
@Root(strict = false)
public class allowedAccess implements Serializable {
    /**
     * This is 0 both when the server answers 0 and when the attribute is missing.
     */
    @Attribute(required = false) public int success;
    @Attribute(required = false) public String error;
    @Attribute(required = false) public String userID;
    @Attribute(required = false) public String unitID;
    @Attribute(required = false) public String unit;
    @Attribute(required = false) public String name;
    @Attribute(required = false) public String userType;
    @Attribute(required = false) public String unitStatus;
    /**
     * This is held as text like the other identifiers, and is null if the reply carries none.
     */
    @Attribute(required = false) public String sessionID;
    @Attribute(required = false) public String email;
    @Attribute(required = false) public String mobile;
    @Attribute(required = false) public String phone;
    @Attribute(required = false) public String mobileKeyID;
    @Attribute(required = false) public String seosEndpointID;
}
