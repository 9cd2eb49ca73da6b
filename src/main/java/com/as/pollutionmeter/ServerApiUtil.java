/*
 * Fetches AQI data from a fixed HTTP server and turns the JSON replies into model objects with
 * Gson. Both public fetchers build a URL by appending ids, read the whole body through
 * doGetRequest and readStream, and pass it to Gson. They use a TypeToken that keeps the list's
 * element type. formatJsonDate separately parses dates in the "/Date(ms)/" form.
 */
package com.as.pollutionmeter;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServerApiUtil {

    private static final String TAG = "ServerApiUtil";
    private static final String url_aqi_list = "http://api.pollution.example/home/alllogs/";
    private static final String url_detail_aqi = "http://api.pollution.example/home/currentlog/";

    /**
     * The detail URL takes one location id, and the reply must be a JSON array of records.
     */
    public static ArrayList<LocationAqiDetails> getDetiledAqi(String location_id) throws IOException {
        String result = doGetRequest(url_detail_aqi + location_id);
        Log.d("DEVLOG", "getDetiledAqi : " + result);
        Type type = new TypeToken<ArrayList<LocationAqiDetails>>() {
        }.getType();
        Gson gson = new Gson();
        ArrayList<LocationAqiDetails> locationAqiDetailsList = gson.fromJson(result, type);
        return locationAqiDetailsList;
    }

    public static List<AqiListItem> getAqiList(List<LocationEntity> locations) throws IOException {
        String ids = "";
        // Ids are joined with commas and no trailing comma, so xids 3, 7 and 9 give "3,7,9". An
        // empty list leaves the id part empty.
        for (int i = 0; i < locations.size(); i++) {
            ids += locations.get(i).xid + (i < locations.size() - 1 ? "," : "");
        }

        String result = doGetRequest(url_aqi_list + ids);
        Log.d("DEVLOG", "getAqiList : " + result);
        Type type = new TypeToken<List<AqiListItem>>() {
        }.getType();
        Gson gson = new Gson();
        ArrayList<AqiListItem> AqiList = gson.fromJson(result, type);
        Log.d("DEVLOG", "aqiList : " + AqiList);
        return AqiList;
    }

    private static String doGetRequest(String urlString) throws IOException {
        HttpURLConnection urlConnection = null;
        URL url = new URL(urlString);
        urlConnection = (HttpURLConnection) url.openConnection();
        try {
            // getInputStream throws IOException for an error status, which passes to the caller;
            // the connection is released either way.
            return readStream(urlConnection.getInputStream());
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Lines are joined without separators, which is harmless for JSON. Bytes are decoded with the
     * platform default charset, and a read error is passed on to the caller.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return sb.toString();
    }

    public static Date formatJsonDate(String jsonDate) {
        // Null or empty input yields the current time rather than failing.
        if (TextUtils.isEmpty(jsonDate)) {
            return new Date();
        }
        // Example: "/Date(1500)/" loses its wrapper to "1500" and becomes 1500 ms after the epoch.
        // Text that is not a whole number throws NumberFormatException.
        jsonDate = jsonDate.replace("/Date(", "");
        jsonDate = jsonDate.replace(")/", "");
        long value = Long.valueOf(jsonDate);
        Date date = new Date(value);
        return date;
    }
}
