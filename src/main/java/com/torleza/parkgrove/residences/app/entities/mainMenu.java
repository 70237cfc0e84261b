/*
 * Simple XML mapping of a menu reply. Root attributes carry three colors, an integer success flag
 * and an optional type, and each inline item element becomes one entry in the item list.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class mainMenu implements Serializable {
    @Attribute public String menuBGColor;
    @Attribute public String menuFGColor;
    @Attribute public String separatorColor;
    @Attribute public int success;
    @Attribute(required = false) private String type;
    /**
     * Inline means the item elements sit directly under the root, with no wrapper element around
     * them.
     */
    @ElementList(entry = "item", inline = true, name = "item") public List<item> item;
}
