/*
 * Adds an optional string success attribute to what BaseResponse maps.
 */
package com.torleza.parkgrove.residences.app.entities;

import org.simpleframework.xml.Attribute;

public class session extends BaseResponse

{
    @Attribute(name = "success", required = false) public String success;

}
