package com.as.pollutionmeter;

import java.io.Serializable;
import java.util.Date;

/**
 * One day of a location's readings, as the server's currentlog answer sends it.
 */
public class LocationAqiDetails implements Serializable {
    public int xId;
    public String currentAqi;
    public String currentTime;
    public String maxAqi;
    public String maxTime;
    public String minAqi;
    public String minTime;
    /** In the "/Date(ms)/" form. */
    public String addedDate;

    public Date getAddedDate() {
        return ServerApiUtil.formatJsonDate(addedDate);
    }
}
