/*
 * Maps the reply to a visitor parking-pass request. Integer success is mandatory, and error,
 * totalPassRequests and passID are optional string attributes. description is an optional child
 * element, and inline parameters elements fill item.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class mainSetVisitorParkingPass implements Serializable
{
    @Attribute public int success;
    @Attribute(name = "error", required = false) public String error;
    @Attribute(name = "totalPassRequests", required = false) public String totalPassRequests;
    @Attribute(name = "passID", required = false) public String passID;
    @Element(required = false) public String description;

    @ElementList(entry = "parameters", inline = true, required = false, name = "parameters")
    public List<itemSetVisitorParking> item;
}
