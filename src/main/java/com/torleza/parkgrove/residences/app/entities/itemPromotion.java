/*
 * Maps one promotion element, found inline inside a company of the marketplace answer, with Simple
 * XML. It holds eleven optional attributes as raw Strings, so the dates, discount and link arrive
 * unparsed and callers convert them. Because strict is false, unknown attributes are skipped.
 */
package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "promotion", strict = false)
public class itemPromotion implements Serializable {
    @Attribute(required = false) public String promotionID;
    @Attribute(required = false) public String typeID;
    @Attribute(required = false) public String from;
    @Attribute(required = false) public String datePlaced;
    @Attribute(required = false) public String until;
    @Attribute(required = false) public String promotionName;
    @Attribute(required = false) public String type;
    @Attribute(required = false) public String discount;
    @Attribute(required = false) public String condition;
    @Attribute(required = false) public String additionalInformation;
    @Attribute(required = false) public String link;
}
