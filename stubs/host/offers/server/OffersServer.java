/*
 * Stand-in for the offers service, which is not rebuilt: a plain HTTP server on loopback for runs
 * and tests on this machine (set the system property liboffers.server to its baseUrl()). It
 * serves a feed built from its own small list of offers of different store types and a config,
 * each offer's image, and the conversion tracker's two endpoints: a store event records which
 * app a user went to from which app, and a later start event of that user in that app answers
 * with the app it came from (404 when there is none).
 */
package offers.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class OffersServer {

    /** id, store type, name, target app, image colour */
    private static final Object[][] OFFERS = {
        {"1", "googleplay", "Jelly Jump", "com.example.jellyjump", Color.ORANGE},
        {"2", "amazon", "Crock Race", "com.example.crockrace", Color.GREEN},
        {"3", "href", "Beetle News", "com.example.news", Color.BLUE},
    };

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> storeEvents = Collections.synchronizedMap(new HashMap<String, String>());
    private volatile int feedFailures = 0;

    public OffersServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests served so far, each as "METHOD path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** The next feed requests fail with a server error, as an overloaded service would. */
    public void failNextFeeds(int count) {
        feedFailures = count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        Map<String, String> params = parse(query);

        if (path.equals("/offers/offersfeed")) {
            if (feedFailures > 0) {
                feedFailures--;
                send(exchange, 500, "text/plain", "unavailable".getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/json", new ObjectMapper().writeValueAsBytes(feed()));
            }
        } else if (path.startsWith("/images/")) {
            send(exchange, 200, "image/png", image(path.substring("/images/".length())));
        } else if (path.equals("/ConversionTracker/conversionTracker/storeEvent")) {
            storeEvents.put(params.get("trackingId") + " " + params.get("targetBundleId"), params.get("sourceBundleId"));
            String redirect = "http://play.google.com/store/apps/details?id=" + params.get("targetBundleId");
            send(exchange, 200, "application/json", new ObjectMapper().writeValueAsBytes(redirect));
        } else if (path.equals("/ConversionTracker/conversionTracker/startEvent")) {
            String source = storeEvents.get(params.get("trackingId") + " " + params.get("targetBundleId"));
            if (source == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json", new ObjectMapper().writeValueAsBytes(Collections.singletonMap("sourceId", source)));
            }
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private Map<String, Object> feed() {
        List<Map<String, Object>> offers = new ArrayList<Map<String, Object>>();
        for (Object[] row : OFFERS) {
            Map<String, Object> offer = new LinkedHashMap<String, Object>();
            offer.put("id", row[0]);
            offer.put("type", row[1]);
            offer.put("name", row[2]);
            offer.put("targetBundleId", row[3]);
            offer.put("imageName", "offer" + row[0] + ".png");
            offer.put("image", baseUrl() + "/images/offer" + row[0] + ".png");
            if ("href".equals(row[1])) {
                offer.put("href", "offers-http://" + row[3] + ".example/");
            }
            offers.add(offer);
        }
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        config.put("greyBackground", true);
        config.put("numberOfOffers", 3);
        config.put("numberOfOffersCornerTap", 1);
        config.put("numberOfOffersAutoReleased", 0);
        config.put("enforceOrder", false);
        config.put("bubbleSizeAdjust", 1.0);
        config.put("cornerPositionAdjust", 1.0);
        config.put("countryCode", "GB");
        config.put("rotationAlgorithm", "fixed");
        config.put("telemetryStreams", "conversion,googleevents,googlepageviews");
        config.put("googleAccount", "UA-0000000-1");
        config.put("telemetryThrottle", 100.0);
        config.put("gameName", "Beetle Breaker");

        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("offers", offers);
        data.put("offerConfig", config);
        return Collections.<String, Object>singletonMap("data", data);
    }

    /** A square of the offer's colour. */
    private static byte[] image(String name) throws IOException {
        Color colour = Color.GRAY;
        for (Object[] row : OFFERS) {
            if (name.equals("offer" + row[0] + ".png")) {
                colour = (Color) row[4];
            }
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
