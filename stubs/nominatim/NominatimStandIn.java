// Stand-in for the Nominatim place-search server (search and reverse, geocodejson), which can't be had here: a small HTTP server on this machine answering from a short place list; start() points the setting jalberio.map.url at it.
package nominatim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import loopback.LoopbackHttp;

public final class NominatimStandIn {

    /** name, city, state, country, country code, latitude, longitude */
    private static final Object[][] PLACES = {
            {"Space Needle", "Seattle", "Washington", "United States", "us", 47.6205, -122.3493},
            {"Pike Place Market", "Seattle", "Washington", "United States", "us", 47.6097, -122.3422},
            {"Bellevue Downtown Park", "Bellevue", "Washington", "United States", "us", 47.6126, -122.2040},
            {"Mercer Island Park", "Mercer Island", "Washington", "United States", "us", 47.5707, -122.2221},
            {"Golden Gate Bridge", "San Francisco", "California", "United States", "us", 37.8199, -122.4783},
            {"Central Park", "New York", "New York", "United States", "us", 40.7829, -73.9654},
            {"Tower Bridge", "London", "England", "United Kingdom", "gb", 51.5055, -0.0754},
            {"Eiffel Tower", "Paris", "Ile-de-France", "France", "fr", 48.8584, 2.2945},
            {"Brandenburg Gate", "Berlin", "Berlin", "Germany", "de", 52.5163, 13.3777},
            {"Sydney Opera House", "Sydney", "New South Wales", "Australia", "au", -33.8568, 151.2153},
    };

    private static HttpServer server;

    private NominatimStandIn() {
    }

    /** Starts the server once (on a free port of this machine) and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = LoopbackHttp.create();
            server.createContext("/search", exchange -> answer(exchange, search(query(exchange))));
            server.createContext("/reverse", exchange -> answer(exchange, reverse(query(exchange))));
            server.start();
        }
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        System.setProperty("jalberio.map.url", url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return LoopbackHttp.query(exchange.getRequestURI().getRawQuery());
    }

    private static double number(Map<String, String> query, String key, double fallback) {
        try {
            return Double.parseDouble(query.get(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int limit(Map<String, String> query) {
        // A missing or unreadable limit gives 5 here and any value below 1 becomes 1, with no
        // upper bound; Nominatim defaults to 10 and returns at most 40.
        return (int) Math.max(1, number(query, "limit", 5));
    }

    /** Places whose name or town holds the words of q, nearest to lat/lon first. */
    private static List<Object[]> search(Map<String, String> query) {
        String q = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        double lat = number(query, "lat", 0);
        double lon = number(query, "lon", 0);
        List<Object[]> found = new ArrayList<>();
        if (q.isEmpty()) {
            return found;
        }
        // Every word of q must occur as a substring of the name, town, state or country, so "paris
        // tower" finds only the Eiffel Tower; Nominatim searches all of OpenStreetMap.
        for (Object[] place : PLACES) {
            String text = (place[0] + " " + place[1] + " " + place[2] + " " + place[3]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : q.split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
        return found.subList(0, Math.min(found.size(), limit(query)));
    }

    /** The place nearest to lat/lon. */
    private static List<Object[]> reverse(Map<String, String> query) {
        double lat = number(query, "lat", 0);
        double lon = number(query, "lon", 0);
        // Missing or unreadable lat/lon count as 0 here, and one of the ten places always comes
        // back however far away it lies; Nominatim needs both coordinates and answers with the
        // nearest OpenStreetMap object.
        Object[] nearest = null;
        for (Object[] place : PLACES) {
            if (nearest == null || distance(place, lat, lon) < distance(nearest, lat, lon)) {
                nearest = place;
            }
        }
        List<Object[]> found = new ArrayList<>();
        found.add(nearest);
        return found;
    }

    private static double distance(Object[] place, double lat, double lon) {
        double dLat = (Double) place[5] - lat;
        double dLon = ((Double) place[6] - lon) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }

    private static void answer(HttpExchange exchange, List<Object[]> places) throws IOException {
        StringBuilder json = new StringBuilder("{\"type\":\"FeatureCollection\",\"geocoding\":{\"version\":\"0.1.0\"},\"features\":[");
        for (int i = 0; i < places.size(); i++) {
            Object[] p = places.get(i);
            if (i > 0) {
                json.append(',');
            }
            String label = p[0] + ", " + p[1] + ", " + p[2] + ", " + p[3];
            json.append("{\"type\":\"Feature\",\"properties\":{\"geocoding\":{")
                    .append("\"label\":\"").append(label).append("\",")
                    .append("\"name\":\"").append(p[0]).append("\",")
                    .append("\"city\":\"").append(p[1]).append("\",")
                    .append("\"state\":\"").append(p[2]).append("\",")
                    .append("\"country\":\"").append(p[3]).append("\",")
                    .append("\"country_code\":\"").append(p[4]).append("\"}},")
                    .append("\"geometry\":{\"type\":\"Point\",\"coordinates\":[")
                    .append(p[6]).append(',').append(p[5]).append("]}}");
        }
        json.append("]}");
        LoopbackHttp.send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
