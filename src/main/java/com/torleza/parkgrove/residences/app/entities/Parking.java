/*
 * Reads a parking pass reply from root attributes; passID is text and stays null when the reply
 * lacks it.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Answer to a visitor parking pass request.
 */
@Root(strict = false)
public class Parking implements Serializable {
    @Attribute(required = false) public int success;
    @Attribute(required = false) public String error;
    @Attribute(required = false) public String passID;
}
