/*
 * Maps a mobile-device message. Success, deviceID and error are attributes, and the description,
 * parameters and device details are child elements. Every field is optional and read as a string.
 */
package com.torleza.parkgrove.residences.app.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class setMobileDevice
{
    @Element(name = "description", required = false) public String description;
    @Attribute(name = "success", required = false) public String success;
    @Attribute(name = "deviceID", required = false) public String deviceID;
    @Attribute(name = "error", required = false) public String error;
    /**
     * deviceID is mapped twice. The attribute fills deviceID and a child element of the same name
     * fills device_ID, so either form can be read.
     */
    @Element(name = "deviceID", required = false) public String device_ID;
    @Element(name = "userID", required = false) public String userID;
    @Element(name = "deviceAPI", required = false) public String deviceAPI;
    @Element(name = "deviceToken", required = false) public String deviceToken;
    @Element(name = "deviceUUID", required = false) public String deviceUUID;
    @Element(name = "deviceName", required = false) public String deviceName;
    @Element(name = "deviceType", required = false) public String deviceType;
    @Element(required = false) public String parameters;
}
