/*
 * Maps one resident element of the directory answer with Simple XML. The resident's own data are
 * optional String attributes, and the nested devices element is bound to the inner itemDevices
 * class. Because strict is false, anything not mapped is ignored.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One resident of the directory, with the devices child the reader always expects.
 */
@Root(name = "resident", strict = false)
public class itemDirectory implements Serializable {
    @Attribute(required = false) public String directoryID;
    @Attribute(required = false) public String userID;
    @Attribute(required = false) public String calls;
    @Attribute(required = false) public String msg;
    @Attribute(required = false) public String shareResidence;
    @Attribute(required = false) public String shareEmail;
    @Attribute(required = false) public String shareTelephone;
    @Attribute(required = false) public String shareCellPhone;
    @Attribute(required = false) public String fullName;
    @Attribute(required = false) public String residence;
    @Attribute(required = false) public String phone;
    /**
     * With required = false, a resident without a devices child still parses, and this field is
     * left unset.
     */
    @Element(required = false) public itemDevices devices;

    /**
     * Both devices attributes are kept as raw text, with no conversion here.
     */
    @Root(name = "devices", strict = false)
    public static class itemDevices implements Serializable {
        @Attribute(required = false) public String devices;
        @Attribute(required = false) public String deviceAPI;
    }
}
