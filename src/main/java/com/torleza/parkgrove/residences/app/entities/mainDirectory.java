/*
 * The root answer of the residents directory, read with Simple XML. success is an int attribute,
 * and each resident child under the root becomes an itemDirectory in item.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Residents directory: one resident element per listed resident.
 */
@Root(strict = false)
public class mainDirectory implements Serializable {
    @Attribute(required = false) public int success;

    @ElementList(entry = "resident", inline = true, required = false)
    public List<itemDirectory> item;
}
