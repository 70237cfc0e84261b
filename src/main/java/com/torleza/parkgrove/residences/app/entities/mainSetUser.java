/*
 * Maps a setUsers reply. Integer success is mandatory, and the user and pass identifiers, the
 * error and the request total are optional string attributes. Inline parameters elements fill
 * item.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict false, elements and attributes that have no matching field are skipped instead of
 * stopping the parse.
 */
@Root(name = "setUsers", strict = false)
public class mainSetUser implements Serializable
{
    @Attribute public int success;
    @Attribute(required = false) public String userID;
    @Attribute(required = false) public String error;
    @Attribute(name = "passID", required = false) public String passID;
    @Attribute(name = "totalPassRequests", required = false) public String totalPassRequests;
    @Element(required = false) public String description;
    /**
     * XML names are case-sensitive, so a lowercase and a capitalised description element each fill
     * their own field.
     */
    @Element(required = false) public String Description;

    @ElementList(entry = "parameters", inline = true, required = false, name = "parameters")
    public List<itemSetUser> item;
}
