package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Plain success answer (directory settings saved or withdrawn).
 */
@Root(strict = false)
public class mainCloseRequest implements Serializable {
    @Attribute(required = false) public int success;
    @Attribute(required = false) public String error;
}
