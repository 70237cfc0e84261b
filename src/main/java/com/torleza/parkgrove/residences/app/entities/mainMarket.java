/*
 * The root answer of the marketplace, read with Simple XML. Tag children fill itemT and company
 * children fill itemC. Unlike the other list answers, it has no success attribute.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Marketplace: the tags, then the companies with their promotions.
 */
@Root(strict = false)
public class mainMarket implements Serializable {
    @ElementList(entry = "tag", inline = true, required = false)
    public List<itemTags> itemT;

    @ElementList(entry = "company", inline = true, required = false)
    public List<itemCompanies> itemC;
}
