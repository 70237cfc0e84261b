/*
 * Maps one request element with Simple XML into eight optional String attributes. The dates,
 * service and status stay as the server's text, so any parsing, formatting or comparison has to
 * happen in the caller.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One maintenance request of the user.
 */
@Root(name = "request", strict = false)
public class itemRequest implements Serializable {
    @Attribute(required = false) public String recurrenceID;
    @Attribute(required = false) public String requestID;
    @Attribute(required = false) public String service;
    @Attribute(required = false) public String serviceID;
    @Attribute(required = false) public String requestDate;
    @Attribute(required = false) public String dueDate;
    @Attribute(required = false) public String status;
    @Attribute(required = false) public String note;
}
