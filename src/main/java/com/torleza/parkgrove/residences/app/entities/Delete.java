/*
 * Simple XML binds the reply's root attributes to these public fields, and skips other elements
 * and attributes.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Answer to deleting a reservation.
 */
@Root(strict = false)
public class Delete implements Serializable {
    /**
     * This stays 0 when the attribute is absent.
     */
    @Attribute(required = false) public int success;
    @Attribute(required = false) public String error;
}
