/*
 * Maps one company element of the marketplace answer with Simple XML. Each scalar is an optional
 * attribute kept as a String, and the promotion children sit directly inside company (inline) and
 * fill itemP. Because strict is false, attributes and children not mapped here are skipped.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * companyTags holds the ids of the company's tags as text; logo is an absolute image URL.
 */
@Root(name = "company", strict = false)
public class itemCompanies implements Serializable {
    @Attribute(required = false) public String companyID;
    @Attribute(required = false) public String companyName;
    @Attribute(required = false) public String logo;
    @Attribute(required = false) public String address;
    @Attribute(required = false) public String zipCode;
    @Attribute(required = false) public String telephone;
    @Attribute(required = false) public String website;
    @Attribute(required = false) public String owner;
    @Attribute(required = false) public String companyTags;

    /**
     * With required = false, a company that has no promotion children still parses.
     */
    @ElementList(entry = "promotion", inline = true, required = false)
    public List<itemPromotion> itemP;
}
