/*
 * Robolectric tests of the map screen, driven through the stubs.Start helpers. The first test
 * picks a map from the drawer, then locks and unlocks it. It checks that locking turns off pan and
 * zoom and swaps the lock and unlock menu items, then relaunches to see that the pick was kept.
 * The second saves an out-of-range map index before launch and checks that the first map is shown
 * and how the drawer labels its rows.
 */
package com.cyvirel.mrt_map_hk.bmp;

import android.content.Context;
import android.view.Menu;
import android.widget.ListView;

import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BitmapFragmentTest {

    /**
     * Reads the action bar title, which names the shown map.
     */
    private static String title(WelcomeActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void pickLockUnlockAndRememberTheMap() throws Exception {
        ActivityController<WelcomeActivity> controller = Start.launch(1, "none");
        WelcomeActivity activity = controller.get();
        // Picks drawer row 7 and lets queued work finish before the map fragment is read.
        Start.pick(activity, 7);
        Start.draw(activity);
        Start.settle();

        BitmapFragment maps = (BitmapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Menu menu = shadowOf(activity).getOptionsMenu();
        shadowOf(activity).clickMenuItem(R.id.action_lock);
        Start.settle();
        assertEquals("(12X)Shenzhen Metro map", title(activity));
        // Locked means neither panning nor zooming is allowed.
        assertFalse(maps.imageView.isPanEnabled() || maps.imageView.isZoomEnabled());
        // Only one of the lock and unlock items is visible at a time.
        assertTrue(menu.findItem(R.id.action_unlock).isVisible() && !menu.findItem(R.id.action_lock).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_unlock);
        Start.settle();
        assertTrue(maps.imageView.isPanEnabled() && maps.imageView.isZoomEnabled());
        assertTrue(menu.findItem(R.id.action_lock).isVisible() && !menu.findItem(R.id.action_unlock).isVisible());

        // Destroying and relaunching shows that the pick is restored from storage, not from this
        // instance.
        controller.pause().stop().destroy();
        assertTrue(title(Start.launch(1, "none").get()).endsWith("Shenzhen Metro map"));
    }

    @Test
    public void anOutOfRangeSavedMapFallsBackToTheFirstAndTheDrawerMarksHighlights() throws Exception {
        // commit writes synchronously, so the launch below reads 15.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_MRT_HK", Context.MODE_PRIVATE)
                .edit().putInt("MRT_HKmap_type", 15).commit();
        WelcomeActivity activity = Start.launch(1, "none").get();
        // Index 15 falls outside the map list, so the first map is used.
        assertEquals("Hong Kong MTR route map", title(activity));
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Rows 0 and 8 carry a ☺ prefix while row 1 does not.
        assertEquals("☺Hong Kong MTR route map", drawer.getItemAtPosition(0));
        assertEquals("Hong Kong railway map (Chinese)", drawer.getItemAtPosition(1));
        assertEquals("☺Guangzhou Metro map", drawer.getItemAtPosition(8));
    }
}
