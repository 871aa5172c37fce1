/*
 * Runs WelcomeActivity under Robolectric through stubs.Start, which starts the local web services,
 * grants location permission and settles the looper and background tasks. One test starts on
 * screen type 1 and follows the about, news and places menu items. The other writes a radius in
 * settings and reads it on a new places screen, type 2.
 */
package com.cyvirel.mrt_map_hk.welcome;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvirel.mrt_map_hk.PreferencesFromXml;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.bmp.BitmapFragment;
import com.cyvirel.mrt_map_hk.places.Fragment_Map_Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void startsOnMapsAndMenuReachesTheOtherScreens() throws Exception {
        WelcomeActivity activity = Start.launch(1, "none").get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BitmapFragment);
        // Fifteen is the row count the drawer adapter reports, so adding or removing a drawer item
        // breaks this check.
        assertEquals(15, ((ListView) activity.findViewById(R.id.navigation_drawer)).getCount());
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        // Start.texts joins the text of every shown TextView under the dialog, so the checks match
        // words anywhere in it.
        String about = Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        assertTrue(about, about.contains("v1.0") && about.contains("Google Places"));

        shadowOf(activity).clickMenuItem(R.id.menu_news);
        // The 0 default makes a missing str_item_type extra fail.
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("str_item_type", 0));
        shadowOf(activity).clickMenuItem(R.id.menu_place);
        // getNextStartedActivity removes what it returns, so this is the intent from menu_place,
        // not the news one.
        Intent places = shadowOf(activity).getNextStartedActivity();
        WelcomeActivity placesActivity = Robolectric.buildActivity(WelcomeActivity.class, places).setup().get();
        assertTrue(placesActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Fragment_Map_Place);

    }

    @Test
    public void settingsWriteTheRadiusThePlacesScreenShows() throws Exception {
        Activity activity = Start.launch(3, "none").get();
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        PreferencesFromXml settings = Robolectric.buildActivity(PreferencesFromXml.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditTextPreference) settings.findPreference("preference_list_map_radius")).setText("5000");

        Fragment_Map_Place.viewMode = 1;
        WelcomeActivity places = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(activity, WelcomeActivity.class).putExtra("str_item_type", 2)).setup().get();
        // The 5000 written above shows as 5km: 5000 / 1000.
        assertEquals("Search radius: 5km", ((TextView) places.findViewById(R.id.tv_km)).getText().toString());
    }
}
