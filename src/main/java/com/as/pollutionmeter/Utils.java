package com.as.pollutionmeter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * AQI bands as aqicn.org draws them, and the flag that tells the pages an AQI update is running.
 */
public class Utils {

    /** Upper bounds of Good, Moderate, Unhealthy for Sensitive Groups, Unhealthy, Very Unhealthy. */
    private static final int[] BAND_LIMITS = {50, 100, 150, 200, 300};

    /** One per band, then Hazardous, then the colour for no data. */
    private static final int[] BAND_COLORS = {R.color.aqi_good, R.color.aqi_moderate, R.color.aqi_sensitive,
            R.color.aqi_unhealthy, R.color.aqi_very_unhealthy, R.color.aqi_hazardous, R.color.aqi_no_data};

    private static volatile boolean sUpdateInProgress = false;

    public static boolean getUpdateInProgress() {
        return sUpdateInProgress;
    }

    public static void setUpdateInProgress(boolean updateInProgress) {
        sUpdateInProgress = updateInProgress;
    }

    public static String getDescriptionForAqi(Context context, String aqi) {
        return context.getResources().getStringArray(R.array.aqi_descriptions)[getBand(aqi)];
    }

    public static int getBgColorForAqi(Context context, String aqi) {
        return ContextCompat.getColor(context, BAND_COLORS[getBand(aqi)]);
    }

    /**
     * Index into the descriptions and colours: 0 to 5 for the bands, 6 for a value that is not a
     * number.
     */
    private static int getBand(String aqi) {
        int value;
        try {
            value = Integer.parseInt(aqi);
        } catch (NumberFormatException e) {
            return BAND_COLORS.length - 1;
        }
        for (int band = 0; band < BAND_LIMITS.length; band++) {
            if (value <= BAND_LIMITS[band]) {
                return band;
            }
        }
        return BAND_LIMITS.length;
    }
}
