package com.as.pollutionmeter;

/**
 * A location's latest AQI, as the server's alllogs answer sends it.
 */
public class AqiListItem {
    public int xid;
    public String aqi;
}
