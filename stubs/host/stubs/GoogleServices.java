package stubs;

import android.location.Location;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Local replacement of the two Google web services the app calls, which can't be reached here:
 * the Places web service (nearbysearch by location, radius and type; details by reference) over stubs/places.json,
 * and its photos (stubs/photos/REFERENCE.png),
 * and the Google News RSS feed (the items of stubs/news.xml that hold every query word).
 * start() serves both on 127.0.0.1 and sends the app's https requests to maps.googleapis.com and news.google.* there,
 * and Picasso's to maps.googleapis.com; the app's URLs stay as they are.
 */
public class GoogleServices {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        route();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/place/", GoogleServices::places);
        server.createContext("/news/rss/", GoogleServices::news);
        server.start();
        System.setProperty("stubs.port", "" + server.getAddress().getPort());
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new OkHttp3Downloader(
                    new OkHttpClient.Builder().addInterceptor(chain -> {
                        HttpUrl url = chain.request().url();
                        return chain.proceed(!url.host().equals("maps.googleapis.com") ? chain.request() : chain.request().newBuilder()
                                .url(url.newBuilder().scheme("http").host("127.0.0.1").port(Integer.getInteger("stubs.port")).build()).build());
                    }).build())).build());
        } catch (IllegalStateException alreadySet) {
            // set already by an earlier start in this sandbox: kept, as the URL handler; the interceptor reads the port at each request
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void route() throws IOException {
        // made before the factory is set, so it keeps the JDK's own https handler for every other host
        final URL https = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (u.getHost().equals("maps.googleapis.com") || u.getHost().startsWith("news.google.")) {
                        // non-ASCII words percent-encoded, as a device's HTTP stack sends them
                        return new URL("http", "127.0.0.1", Integer.getInteger("stubs.port"), URI.create(u.getFile()).toASCIIString()).openConnection();
                    }
                    return new URL(https, u.toString()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // once a JVM: the handler reads the port at each request
        }
    }

    private static void places(HttpExchange exchange) throws IOException {
        HashMap<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (exchange.getRequestURI().getPath().endsWith("/photo")) {
            File photo = file("photos/" + query.get("photoreference") + ".png");
            // The Place Photo service answers with a redirect to the image. Here the PNG comes
            // back at once, or 404 with no body when its file is missing.
            exchange.sendResponseHeaders(photo.isFile() ? 200 : 404, photo.isFile() ? photo.length() : -1);
            if (photo.isFile()) {
                Files.copy(photo.toPath(), exchange.getResponseBody());
            }
            exchange.close();
            return;
        }
        try {
            JSONArray places = new JSONObject(new String(Files.readAllBytes(file("places.json").toPath()), StandardCharsets.UTF_8)).getJSONArray("results");
            JSONObject answer = new JSONObject();
            if (exchange.getRequestURI().getPath().endsWith("/details/json")) {
                for (int i = 0; i < places.length(); i++) {
                    // A reference that matches nothing gives an empty object with HTTP 200, where
                    // the web service names the failure in a status field.
                    if (places.getJSONObject(i).getString("reference").equals(query.get("reference"))) {
                        answer.put("result", places.getJSONObject(i));
                    }
                }
            } else {
                String[] at = query.get("location").split(",");
                JSONArray results = new JSONArray();
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                    float[] metres = new float[1];
                    Location.distanceBetween(Double.parseDouble(at[0]), Double.parseDouble(at[1]), location.getDouble("lat"), location.getDouble("lng"), metres);
                    if (place.getJSONArray("types").toString().contains("\"" + query.get("types") + "\"")
                            && metres[0] <= Integer.parseInt(query.get("radius"))) {
                        results.put(place);
                    }
                }
                // The web service also sends a status field and pages results by 20 with a
                // next_page_token. This answer holds only results, with every match at once, and a
                // place is kept when its types list holds the query's one type exactly.
                answer.put("results", results);
            }
            send(exchange, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void news(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] words = path.substring(path.indexOf("/q/") + 3).split("/")[0].toLowerCase().split("\\+");
        try {
            Document feed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file("news.xml"));
            NodeList items = feed.getElementsByTagName("item");
            for (int i = items.getLength() - 1; i >= 0; i--) {
                String text = items.item(i).getTextContent().toLowerCase();
                for (String word : words) {
                    if (!text.contains(word)) {
                        items.item(i).getParentNode().removeChild(items.item(i));
                        break;
                    }
                }
            }
            StringWriter rss = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(feed), new StreamResult(rss));
            send(exchange, "application/rss+xml", rss.toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static File file(String name) {
        return new File(System.getProperty("stubs.dir", "stubs"), name);
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
