/*
 * Maps an element with an optional int type attribute, which stays 0 when absent, and whose text
 * fills target.
 */
package com.torleza.parkgrove.residences.app.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class target
{

    @Attribute(name = "type", required = false) public int type;
    @Text(required = false, data = false)
    public String target;
}
