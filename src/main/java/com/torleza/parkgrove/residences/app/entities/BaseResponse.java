package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * Common parent of the portal's answers; unknown elements and attributes are ignored.
 */
@Root(strict = false)
public class BaseResponse implements Serializable {
}
