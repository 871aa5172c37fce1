/*
 * Downloads an RSS document from a URL and parses every item element with the platform DOM parser.
 * It maps each item's publication time in milliseconds to its title, display date and link. The
 * map is merged into NewsKeywordCache, and then the handler is told, with the region as arg1. The
 * stream stays open after load, so close must be called afterwards, including after a parse
 * failure.
 */
package org.mcsoxford.rss;

import android.os.Handler;

import com.cyvirel.mrt_map_hk.news_rss.NewsKeywordCache;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

// Reads the items of an RSS 2.0 feed into NewsKeywordCache, keyed by publication time (undated items last).
public class RSSReader {
    /**
     * Kept open across load so close can release it.
     */
    private InputStream in;

    public boolean load(Handler handler, String url, int region) throws Exception {
        in = new URL(url).openStream();
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // external entities and DTDs are read as empty: a feed pulls in no local or network resource
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        NodeList items = builder.parse(in).getElementsByTagName("item");
        // Locale.US makes day and month names parse in English whatever the device language.
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        TreeMap<Long, HashMap<String, String>> news = new TreeMap<>();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            // With a ParsePosition, parse returns null instead of throwing, so a missing or odd
            // pubDate gives no date.
            Date date = rfc822.parse(text(item, "pubDate"), new ParsePosition(0));
            HashMap<String, String> map = new HashMap<>();
            map.put("Title", text(item, "title"));
            // A parsed date is reformatted as a medium date with a short time in the device
            // locale; otherwise the raw pubDate text, possibly empty, is shown.
            map.put("news_date", (date == null) ? text(item, "pubDate") : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
            map.put("link", text(item, "link"));
            // Undated items get key 0, the smallest, so they come last when the cache is read
            // newest first.
            long key = (date == null) ? 0 : date.getTime();
            // An equal time is moved up one millisecond until free, so two items at time 1000 get
            // keys 1000 and 1001 and neither is lost.
            while (news.containsKey(key)) {
                key++;
            }
            news.put(key, map);
        }
        // Merged before the handler is told, so whoever handles the message finds the items.
        NewsKeywordCache.mergeCache(news);
        // Fetch finished
        handler.sendMessage(handler.obtainMessage(7341056, region, 0));
        return true;
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // A missing tag gives an empty string; when there are several, the first wins.
        return (nodes.getLength() == 0) ? "" : nodes.item(0).getTextContent().trim();
    }

    public void close() {
        // Errors on close are only logged.
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
