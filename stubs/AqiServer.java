/*
 * Stand-in for the AQI web service that ServerApiUtil calls (api.pollution.example), which can't be
 * had here. It answers from readings, one a line: xid,daysAgo,HH:mm,aqi (daysAgo 0 is today).
 *   GET /home/alllogs/<xid>,<xid>,...  the latest AQI of each asked xid that has readings
 *   GET /home/currentlog/<xid>         one entry a day, newest first: current, max and min readings
 * Run: java stubs/AqiServer.java stubs/readings.csv 8089, and start the app with
 * -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8089 so that ServerApiUtil's URLs reach it.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AqiServer {

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("AQI server replacement on port " + args[1]);
    }

    /** Starts answering on localhost:port; stop() the returned server to take it down. */
    public static HttpServer start(Path readingsFile, int port) throws IOException {
        List<String[]> readings = new ArrayList<>();
        for (String line : Files.readAllLines(readingsFile)) {
            if (!line.isBlank()) {
                readings.add(line.trim().split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = "[]";
            int status = 200;
            if (path.startsWith("/home/alllogs/")) {
                body = latestAqis(readings, path.substring("/home/alllogs/".length()).split(","));
            } else if (path.startsWith("/home/currentlog/")) {
                body = dailyLogs(readings, path.substring("/home/currentlog/".length()));
            } else {
                status = 404;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String latestAqis(List<String[]> readings, String[] xids) {
        List<String> items = new ArrayList<>();
        for (String xid : xids) {
            String[] latest = null;
            for (String[] r : readings) {
                if (r[0].equals(xid) && (latest == null || minutesAgo(r) < minutesAgo(latest))) {
                    latest = r;
                }
            }
            if (latest != null) {
                items.add("{\"xid\":" + xid + ",\"aqi\":\"" + latest[3] + "\"}");
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    private static String dailyLogs(List<String[]> readings, String xid) {
        TreeMap<Integer, List<String[]>> days = new TreeMap<>();
        for (String[] r : readings) {
            if (r[0].equals(xid)) {
                days.computeIfAbsent(Integer.parseInt(r[1]), d -> new ArrayList<>()).add(r);
            }
        }
        List<String> items = new ArrayList<>();
        for (Integer daysAgo : days.keySet()) {
            String[] current = null, max = null, min = null;
            for (String[] r : days.get(daysAgo)) {
                int aqi = Integer.parseInt(r[3]);
                if (current == null || minutesAgo(r) < minutesAgo(current)) current = r;
                if (max == null || aqi > Integer.parseInt(max[3])) max = r;
                if (min == null || aqi < Integer.parseInt(min[3])) min = r;
            }
            long added = LocalDate.now().minusDays(daysAgo).atTime(LocalTime.parse(current[2]))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            items.add("{\"xId\":" + xid + ",\"currentAqi\":\"" + current[3] + "\",\"currentTime\":\"" + current[2]
                    + "\",\"maxAqi\":\"" + max[3] + "\",\"maxTime\":\"" + max[2]
                    + "\",\"minAqi\":\"" + min[3] + "\",\"minTime\":\"" + min[2]
                    + "\",\"addedDate\":\"/Date(" + added + ")/\"}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private static int minutesAgo(String[] reading) {
        return Integer.parseInt(reading[1]) * 1440 - LocalTime.parse(reading[2]).toSecondOfDay() / 60;
    }
}
