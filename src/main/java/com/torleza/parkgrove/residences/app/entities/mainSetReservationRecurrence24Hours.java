/*
 * Maps a reply that carries only a mandatory integer success attribute and an optional error
 * attribute.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class mainSetReservationRecurrence24Hours implements Serializable
{
    @Attribute public int success;
    @Attribute(name = "error", required = false) public String error;
}
