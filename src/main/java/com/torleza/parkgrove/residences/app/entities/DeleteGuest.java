/*
 * Holds a visitor-deletion reply that Simple XML reads from the root element's attributes.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Answer to deleting a visitor.
 */
@Root(strict = false)
public class DeleteGuest implements Serializable {
    /**
     * This is left at 0 when the reply omits it, and error then stays null.
     */
    @Attribute(required = false) public int success;
    @Attribute(required = false) public String error;
}
