package com.as.pollutionmeter;

/**
 * One row of the bundled database's locations table.
 */
public class LocationEntity {
    public int xid;
    public String cityName;
    public String stateName;
    public double latitude;
    public double longitude;
}
