/*
 * Maps one tag element of the marketplace answer with Simple XML: an id and its text, both
 * optional String attributes.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "tag", strict = false)
public class itemTags implements Serializable {
    @Attribute(required = false) public String tagID;
    @Attribute(required = false) public String tag;
}
