/*
 * Maps a visitors reply. Root attributes describe the admin, level, unit and complex, each with a
 * name and an ID, plus an admin flag and an error. Inline user elements fill item.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class mainVisitors implements Serializable
{
    /**
     * Every attribute here is optional and read as a string. Flags such as success and isAdmin
     * therefore arrive as text, and any attribute that is absent leaves its field null.
     */
    @Attribute(name = "success", required = false) public String success;
    @Attribute(name = "adminID", required = false) public String adminID;
    @Attribute(name = "level", required = false)  public String level;
    @Attribute(name = "unit", required = false)   public String unit;
    @Attribute(name = "levelID", required = false)public String levelID;
    @Attribute(name = "unitID", required = false) public String unitID;
    @Attribute(name = "complex", required = false)public String complex;
    @Attribute(name = "complexID", required = false) public String complexID;
    @Attribute(name = "isAdmin", required = false)public String isAdmin;
    @Attribute(name = "error", required = false) public String error;

    @ElementList(entry = "user", inline = true, required = false, name = "user")
    public List<itemVisitors> item;
}
