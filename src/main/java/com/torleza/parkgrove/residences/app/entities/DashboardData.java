package com.torleza.parkgrove.residences.app.entities;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Answer of getDashboardData.aspx: one statistics element per total, then the message board items.
 */
@Root(strict = false)
public class DashboardData implements Serializable {
    @ElementList(entry = "statistics", inline = true, required = false)
    public List<statistics> statistics;

    @ElementList(entry = "item", inline = true, required = false)
    public List<itemMessage> item;
}
