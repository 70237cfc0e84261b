/*
 * Maps one message board item with Simple XML. Unlike the attribute-based entities, its fields are
 * optional child elements, and each element's text becomes the String value.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One message board entry. InAppMessage, when present, is "link^...^text".
 */
@Root(name = "item", strict = false)
public class itemMessage implements Serializable {
    @Element(required = false) public String title;
    @Element(required = false) public String synopsis;
    @Element(required = false) public String body;
    @Element(required = false) public String InAppMessage;
}
