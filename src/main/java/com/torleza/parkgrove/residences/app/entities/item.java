package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One menu entry of getMainMenu.aspx: caption, icon (e.g. "fal fa-home") and target with its type.
 * The click-to-call children (c2cButton1, ...) are read by ContactsManager's own parser.
 */
@Root(name = "item", strict = false)
public class item implements Serializable {
    @Element(required = false) public String caption;
    @Element(required = false) public String icon;
    @Element(required = false) public target target;
}
