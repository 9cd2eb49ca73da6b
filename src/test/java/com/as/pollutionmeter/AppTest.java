package com.as.pollutionmeter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.AqiServer;

/**
 * What the tests share: the stubs/ AQI server on readings that a test writes, reached through the
 * JVM's proxy settings as in a run, and the rows of the list on screen.
 */
abstract class AppTest {

    /** xid,daysAgo,HH:mm,aqi for locations of pollution.db. */
    static final String[] READINGS = {"1,0,09:00,310", "1,0,13:00,320", "2,0,11:00,180", "3,1,10:00,240",
            "4,0,08:00,45", "4,0,12:00,75", "4,1,03:00,60", "4,1,09:00,180", "4,1,15:00,120", "5,0,10:00,88"};

    HttpServer server;

    void startServer() throws Exception {
        Path readings = Files.createTempFile("readings", ".csv");
        Files.write(readings, Arrays.asList(READINGS));
        server = AqiServer.start(readings, 0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view_locations);
    }

    /** The rows on screen, each its name and, where the row has one, its AQI. */
    static List<String> rows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView aqi = (TextView) row.findViewById(R.id.textAqi);
            String name = ((TextView) row.findViewById(R.id.textLocationName)).getText().toString();
            rows.add(aqi == null ? name : name + " " + aqi.getText());
        }
        return rows;
    }

    static void tapRow(Activity activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
