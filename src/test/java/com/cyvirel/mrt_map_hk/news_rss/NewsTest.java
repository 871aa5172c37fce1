/*
 * Robolectric tests of the news screen. Keyword picks in the drawer list the merged feed items
 * numbered newest first, and a tap leads through a dialog to the link. An undated item goes last,
 * and a Chinese locale merges two languages. An unreachable server gives a message, and keywords
 * of three parts are rejected. Most tests launch WelcomeActivity with type 3 through stubs.Start
 * and read the rows back as text.
 */
package com.cyvirel.mrt_map_hk.news_rss;

import android.content.DialogInterface;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

import stubs.GoogleServices;
import stubs.Start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void pickAKeywordListsItsNewsNewestFirstAndATapOffersTheLink() throws Exception {
        WelcomeActivity activity = Start.launch(3, "none").get();
        // Keyword 0 yields several items, numbered in newest-first order.
        Start.pick(activity, 0);
        String rows = Start.texts(activity.findViewById(R.id.recycler_view), "");
        assertTrue(rows, rows.startsWith("(1)MTR adds trains on the East Rail line Dec 9, 2026")
                && rows.indexOf("(2)Hong Kong travel boom") < rows.indexOf("(3)Hong Kong travel: new harbourfront"));

        Start.pick(activity, 1);
        // Keyword 1 yields a single item; tapping its row opens a dialog whose positive button
        // starts the link's view intent.
        assertEquals("(1)MTR adds trains on the East Rail line Dec 9, 2026, 7:15 AM\n",
                Start.texts(activity.findViewById(R.id.recycler_view), ""));
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Start.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertEquals(Uri.parse("https://example.com/news/east-rail-trains"), shadowOf(activity).getNextStartedActivity().getData());

        // With the third argument true, openUrl's dialog has a neutral Exit button.
        AppUtils.openUrl(activity, "https://example.com/news/east-rail-trains", true, false);
        Start.settle();
        assertEquals("Exit", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // toHttps swaps only the scheme and keeps path and query.
        assertEquals("https://example.com/News?id=A", AppUtils.toHttps("http://example.com/News?id=A"));
    }

    @Test
    public void anItemWithoutADateIsListedLastAndTheOthersStay() throws Exception {
        File dir = Files.createTempDirectory("news").toFile();
        // The undated item comes first in the file, so the expected order must come from the key,
        // not the file.
        Files.write(new File(dir, "news.xml").toPath(), ("<rss><channel>"
                + "<item><title>MTR night trains</title><link>https://example.com/night</link></item>"
                + "<item><title>MTR adds trains</title><link>https://example.com/adds</link><pubDate>Wed, 09 Dec 2026 07:15:00 GMT</pubDate></item>"
                + "</channel></rss>").getBytes("UTF-8"));
        WelcomeActivity activity = Start.launch(3, "none").get();
        // Set after launch, so only the pick below reads this folder's news.xml, as the expected
        // rows show.
        System.setProperty("stubs.dir", dir.getPath());
        try {
            Start.pick(activity, 1);
            // The undated row keeps its title, a space and an empty date.
            assertEquals("(1)MTR adds trains Dec 9, 2026, 7:15 AM\n(2)MTR night trains \n", Start.texts(activity.findViewById(R.id.recycler_view), ""));
        } finally {
            // Cleared in finally so later tests get the default data.
            System.clearProperty("stubs.dir");
        }
    }

    /**
     * Under zh-rHK both languages' items fall under one keyword and are still ordered newest
     * first.
     */
    @Test
    @Config(qualifiers = "zh-rHK")
    public void underAChineseLocaleAKeywordListsItsChineseAndEnglishNewsMergedNewestFirst() throws Exception {
        WelcomeActivity activity = Start.launch(3, "none").get();
        Start.pick(activity, 0);
        String rows = Start.texts(activity.findViewById(R.id.recycler_view), "");
        assertTrue(rows, rows.startsWith("(1)港鐵東鐵綫加開班次 香港旅遊更便利 2026年12月10日")
                && rows.contains("\n(2)MTR adds trains") && rows.contains("\n(3)香港旅遊：西九新展館開幕") && rows.contains("\n(5)Hong Kong travel: new"));

        // A one-part keyword with a trailing semicolon gives only the English items.
        NewsKeywordCache.keywords[0] = "Hong Kong travel;";
        Start.pick(activity, 0);
        // Reset right after the pick so the altered array does not stay in place.
        NewsKeywordCache.keywords = null;
        rows = Start.texts(activity.findViewById(R.id.recycler_view), "");
        assertTrue(rows, rows.startsWith("(1)MTR adds trains") && rows.contains("\n(3)Hong Kong travel: new"));
    }

    @Test
    public void aServerThatDoesNotAnswerGivesAMessage() throws Exception {
        WelcomeActivity activity = Start.launch(3, "none").get();
        // With the services stopped, the pick's fetch fails and a dialog names the keyword and the
        // refused connection.
        GoogleServices.stop();
        try {
            Start.pick(activity, 2);
            String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(message, message.startsWith("(Macau travel)") && message.contains("refused"));
        } finally {
            // Restarted in finally so other tests can reach the services.
            GoogleServices.start();
        }
    }

    @Test
    public void keywordsOfThreePartsAreRejectedAndSourcesMerge() throws Exception {
        WelcomeActivity activity = Start.launch(1, "none").get();
        // This first call loads the keywords so the array can then be replaced.
        NewsKeywordCache.loadKeywords(activity, 99);
        NewsKeywordCache.keywords = new String[]{"a;b;c"};
        // A keyword of three parts makes loadKeywords return null and post an error dialog naming
        // it.
        assertNull(NewsKeywordCache.loadKeywords(activity, 99));
        Start.settle();
        assertEquals("Unknown error: key length error at a;b;c", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        NewsKeywordCache.clearCache();
        // Both entries survive two merges, so mergeCache adds to the cache instead of replacing
        // it, and the keys read back in descending order.
        NewsKeywordCache.mergeCache(new TreeMap<>(Collections.singletonMap(2L, new HashMap<>())));
        NewsKeywordCache.mergeCache(new TreeMap<>(Collections.singletonMap(1L, new HashMap<>())));
        assertArrayEquals(new Long[]{2L, 1L}, NewsKeywordCache.getCache().descendingKeySet().toArray(new Long[0]));
    }
}
