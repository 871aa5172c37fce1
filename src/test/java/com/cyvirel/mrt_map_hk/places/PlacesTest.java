/*
 * Robolectric tests of the places screen, mostly launched with a fixed location string through
 * stubs.Start and answered by the stub services. They cover list and map modes with rows and
 * markers ordered by distance, and the detail dialog with its photo viewer. Other tests check the
 * location permission prompt, the no-location message, sorting and distance maths, skipping a
 * place without a vicinity, and the bitmap viewer's exit.
 */
package com.cyvirel.mrt_map_hk.places;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.cyvirel.mrt_map_hk.AppGlobals;
import com.cyvirel.mrt_map_hk.MapHelper;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.func.viewer.ImageViewActivity;
import com.cyvirel.mrt_map_hk.welcome.WelcomeActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.GoogleMaps;
import stubs.GoogleServices;
import stubs.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Builds a bare Place with only a name and coordinates, which is enough for the distance sort.
     */
    private static Place place(String name, double lat, double lng) {
        Place place = new Place();
        place.setName(name);
        place.setLatitude(lat);
        place.setLongitude(lng);
        return place;
    }

    @Test
    public void pickACategoryListsThePlacesNearestFirstAndARowShowsItsDetails() throws Exception {
        WelcomeActivity activity = Start.launch(2, "22.2819,114.1581").get();
        // Picking category 2 in list mode fills the list.
        Start.pick(activity, 2);
        String rows = Start.texts(activity.findViewById(R.id.fl_listview), "");
        // Each row holds the one-based number, the name, the rating with a star, the vicinity and
        // the distance; under a kilometre the distance is in whole metres, e.g. 73m.
        assertTrue(rows, rows.startsWith("(1)  Central Station\n(★4.3)Des Voeux Road Central, Central\n73m\n(2)  Hong Kong Station"));
        // Farther places show kilometres with two decimals, e.g. 1.62km.
        assertTrue(rows, rows.contains("(4)  Wan Chai Station\n(★4.0)Hennessy Road, Wan Chai\n1.62km"));

        // Tapping row 0 runs a detail lookup, and its dialog shows the full address and phone.
        Start.tapRow(activity, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        String text = Start.texts(details.getWindow().getDecorView(), "");
        assertTrue(text, text.contains("Des Voeux Road Central, Central, Hong Kong") && text.contains("+852 2037 1234"));
        Button streetView = new Button(activity);
        // With no address and no coordinates, the street view button is hidden.
        MapHelper.bindNavigationButtons(activity, new Button(activity), streetView, null, null);
        assertEquals(View.GONE, streetView.getVisibility());
        ((AlertDialog) details).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Settles after the neutral Photo button is clicked; that button exists because the place
        // has a photo reference.
        Start.settle();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(ImageViewActivity.imageUrl.contains("photoreference=photo1"));
        ImageView image = Robolectric.buildActivity(ImageViewActivity.class, photo).setup().get().findViewById(R.id.iv);
        // Settles up to 20 times, since the image arrives on other threads.
        for (int frame = 0; frame < 20 && image.getDrawable() == null; frame++) {
            Start.settle(); // Picasso fetches and decodes on its own threads
        }
        assertEquals(View.VISIBLE, image.getVisibility());
        // The decoded image keeps its served size of 48 by 32.
        assertEquals(48, image.getDrawable().getIntrinsicWidth());
        assertEquals(32, image.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void onTheMapAPickPutsThePlacesAsMarkersInTheRadiusAndAnInfoWindowShowsItsDetails() throws Exception {
        WelcomeActivity activity = Start.launch(2, "22.2819,114.1581").get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_map);
        // After the switch to the map tab, the next pick draws markers instead of rows.
        Start.settle();
        Start.pick(activity, 2);
        GoogleMaps map = GoogleMaps.shown;
        assertEquals(5, map.markers.size());
        // Marker titles hold number, name and approximate distance; snippets hold rating and
        // vicinity.
        assertEquals("(1)Central Station(~73m)", map.markers.get(0).getTitle());
        assertEquals("(★4.2)Harbour View Street, Central", map.markers.get(1).getSnippet());
        assertEquals("(5)Tsim Sha Tsui Station(~2.27km)", map.markers.get(4).getTitle());
        assertEquals(new LatLng(22.2819, 114.1581), map.circles.get(0).getCenter());
        // The circle marks the search area: centred on the launch location, with a 3000 metre
        // radius.
        assertEquals(3000, map.circles.get(0).getRadius(), 0);

        // Tapping marker 1's info window opens the details titled with number 2, as the index is
        // shown one-based.
        map.tapInfoWindow(1);
        Start.settle();
        String details = Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
        assertTrue(details, details.startsWith("(2)Hong Kong Station\nHarbour View Street"));
    }

    @Test
    public void aLocationPermissionAllowedAtThePromptLetsTheNextPickFindPlaces() throws Exception {
        AppGlobals.lastLocation = null;
        AppGlobals.locationStatus = 0;
        // The false third argument leaves the permission to be asked at launch.
        WelcomeActivity activity = Start.launch(2, "22.2819,114.1581", false).get();
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(prompt.requestedPermissions);
        // Forwards the granted result as the system would, which makes the activity request a
        // location before the pick.
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Start.pick(activity, 2);
        String rows = Start.texts(activity.findViewById(R.id.fl_listview), "");
        assertTrue(rows, rows.startsWith("(1)  Central Station\n"));
    }

    @Test
    public void withoutALocationAPickGivesTheGpsMessage() throws Exception {
        AppGlobals.lastLocation = null;
        AppGlobals.locationStatus = 0;
        // With lastLocation cleared and "none" passed, a pick shows the GPS-off message instead of
        // a list.
        WelcomeActivity activity = Start.launch(2, "none").get();
        Start.pick(activity, 0);
        assertEquals(activity.getString(R.string.gps_not_enable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resultsAreSortedByDistanceAndDistancesAreGreatCircle() {
        AppGlobals.lastLocation = new Location("gps");
        AppGlobals.lastLocation.setLatitude(22.2819);
        AppGlobals.lastLocation.setLongitude(114.1581);
        // setResults sorts by distance from lastLocation, so the input order far, near, mid comes
        // out near, mid, far.
        PlaceMarkers.setResults(new ArrayList<>(Arrays.asList(place("far", 22.3193, 114.1694), place("near", 22.2820, 114.1588), place("mid", 22.2850, 114.1582))));
        assertEquals("near", PlaceMarkers.results.get(0).getName());
        assertEquals("mid", PlaceMarkers.results.get(1).getName());
        assertEquals("far", PlaceMarkers.results.get(2).getName());

        // About 2270 metres, within 20, for two nearby points.
        assertEquals(2270, MapHelper.calcDistance(22.2819, 114.1581, 22.2976, 114.1722), 20);
        // An origin of 0,0 gives -1 instead of a distance.
        assertEquals(-1, MapHelper.calcDistance(0, 0, 22.2976, 114.1722), 0);
    }

    @Test
    public void aMalformedPlaceIsSkipped() throws Exception {
        File dir = Files.createTempDirectory("places").toFile();
        // The second place lacks a vicinity.
        Files.write(new File(dir, "places.json").toPath(), ("{\"results\": ["
                + "{\"reference\": \"r1\", \"name\": \"Good\", \"vicinity\": \"Central\", \"place_id\": \"p1\", \"icon\": \"i\", \"types\": [\"cafe\"], \"geometry\": {\"location\": {\"lat\": 22.2821, \"lng\": 114.1582}}},"
                + "{\"reference\": \"r2\", \"name\": \"No vicinity\", \"place_id\": \"p2\", \"icon\": \"i\", \"types\": [\"cafe\"], \"geometry\": {\"location\": {\"lat\": 22.2822, \"lng\": 114.1583}}}]}").getBytes("UTF-8"));
        GoogleServices.start();
        // With stubs.dir set, the search reads this places.json, as the result shows; the property
        // is cleared in finally.
        System.setProperty("stubs.dir", dir.getPath());
        try {
            ArrayList<Place> found = new PlacesApi("key").nearbySearch(22.2819, 114.1581, 1000, "cafe");
            // Only the complete place comes back; the one without a vicinity is dropped.
            assertEquals(1, found.size());
            assertEquals("Good", found.get(0).getName());
        } finally {
            System.clearProperty("stubs.dir");
        }
    }

    @Test
    public void theImageViewerShowsABitmapAndExits() {
        // The viewer shows sharedBitmap when it is set.
        ImageViewActivity.sharedBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ImageViewActivity viewer = Robolectric.setupActivity(ImageViewActivity.class);
        assertTrue(((ImageView) viewer.findViewById(R.id.iv)).getDrawable() != null);
        shadowOf(viewer).clickMenuItem(R.id.action_exit);
        assertTrue(viewer.isFinishing());
        // Exiting finishes the viewer and clears the static bitmap.
        assertNull(ImageViewActivity.sharedBitmap);
    }
}
