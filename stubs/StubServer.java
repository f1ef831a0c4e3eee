/*
 * Stand-in for the app's two web services, which can't be reached from this machine: the weather
 * service (GET .../data/2.5/weather?...&lat=..&lon=.., answers the place's name) and the calc
 * service (PUT .../service.php/{lat}/{lon} answers the rainfall mm; POST
 * .../service.php/{runoff}/{ValueSet JSON} rates the runoff). Clients reach it as their HTTP proxy
 * (http.proxyHost / http.proxyPort), so the app's URLs stay as written. Every answer is computed
 * from the request and the table of places below.
 *
 * Run on its own: java stubs/StubServer.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Real places: name, latitude, longitude, yearly rainfall in mm. */
    private static final Object[][] PLACES = {
            {"Chennai", 13.08, 80.27, 1400.0},
            {"Mumbai", 19.08, 72.88, 2200.0},
            {"Bengaluru", 12.97, 77.59, 970.0},
            {"Delhi", 28.61, 77.21, 790.0},
            {"Kolkata", 22.57, 88.36, 1600.0},
            {"Jaipur", 26.91, 75.79, 650.0},
            {"Colombo", 6.93, 79.85, 2400.0},
            {"London", 51.51, -0.13, 600.0},
    };

    /**
     * Starts the server on 127.0.0.1 at the given port (0 for a free one).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                String answer = null;
                if (method.equals("GET") && path.endsWith("/data/2.5/weather")) {
                    String query = exchange.getRequestURI().getQuery();
                    Object[] place = nearest(number(query, "lat=([-0-9.Ee]+)"), number(query, "lon=([-0-9.Ee]+)"));
                    answer = "{\"name\":\"" + place[0] + "\"}";
                } else if (path.startsWith("/service.php/")) {
                    String[] parts = path.substring("/service.php/".length()).split("/", 2);
                    if (method.equals("PUT")) {
                        Object[] place = nearest(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                        answer = "{\"mm\":\"" + place[3] + "\"}";
                    } else if (method.equals("POST")) {
                        answer = rate(Double.parseDouble(parts[0]), parts[1]);
                    }
                }
                byte[] body = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** The place of the table nearest to the given point. */
    private static Object[] nearest(double lat, double lon) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double dLat = (Double) place[1] - lat;
            double dLon = ((Double) place[2] - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    private static double number(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : 0.0;
    }

    /**
     * Rates a yearly runoff in litres: below 20,000 Bad, below 50,000 Normal, below 100,000
     * Moderate, else Good. The comment gives the daily yield of the roof; the suggestion a tank
     * that holds a month of it.
     */
    private static String rate(double runoff, String valueSet) {
        String potential = runoff < 20000 ? "Bad" : runoff < 50000 ? "Normal" : runoff < 100000 ? "Moderate" : "Good";
        double area = number(valueSet, "\"area\":([-0-9.Ee]+)");
        String comment = String.format(Locale.US, "A roof of %.0f sq m collects about %d litres a day",
                area, Math.round(runoff / 365));
        String suggestion = String.format(Locale.US, "Build a tank of about %d litres to hold a month's harvest",
                Math.round(runoff / 12));
        return "{\"potential\":\"" + potential + "\",\"comment\":\"" + comment
                + "\",\"suggestion\":\"" + suggestion + "\"}";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("StubServer on 127.0.0.1:" + args[0]);
    }
}
