package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The user's favourite residents as one string of bracketed user ids, e.g. "[12][40]".
 */
@Root(strict = false)
public class mainDirectoryFavority implements Serializable {
    @Attribute(required = false) public int success;
    @Attribute(required = false) public String favorites;
}
