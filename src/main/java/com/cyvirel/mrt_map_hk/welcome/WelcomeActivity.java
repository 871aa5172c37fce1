/*
 * Hosts one of three screens, picked by the "str_item_type" extra, in R.id.container, and sets up
 * the navigation drawer with the current selection for the map and news screens. Switching screens
 * from the menu starts a fresh WelcomeActivity with the new extra and finishes this one. The shown
 * screen registers an OnMapActionListener to receive drawer picks. The activity also forwards the
 * location permission result to the places screen, runs the update check once per process and
 * shows the banner ad.
 */
package com.cyvirel.mrt_map_hk.welcome;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cyvirel.mrt_map_hk.AppGlobals;
import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.PreferencesFromXml;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.ads.AdManager;
import com.cyvirel.mrt_map_hk.ads.AppUpdateChecker;
import com.cyvirel.mrt_map_hk.bmp.BitmapFragment;
import com.cyvirel.mrt_map_hk.news_rss.Main_NewsList_Fragment;
import com.cyvirel.mrt_map_hk.news_rss.NewsKeywordCache;
import com.cyvirel.mrt_map_hk.places.Fragment_Map_Place;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Callback from the activity to its screen; drawer picks arrive with action 7341056 and the
     * picked position.
     */
    public interface OnMapActionListener {
        void onMapAction(int action, int position);
    }

    /**
     * Static so it outlives the new instances that showScreen creates; the check runs again only
     * in a new process.
     */
    private static boolean updateChecked = false;

    // 1: MRT maps, 2: nearby places, 3: travel news
    private int itemType = 1;
    /**
     * Null until the screen registers, and drawer picks made before then are dropped.
     */
    private OnMapActionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // A missing extra means the map screen.
        itemType = getIntent().getIntExtra("str_item_type", 1);
        // On recreation the fragment manager restores the screen already added, and adding it
        // again would duplicate it. commitNow attaches it before the rest of onCreate runs.
        if (savedInstanceState == null) {
            Fragment screen = (itemType == 2) ? new Fragment_Map_Place()
                    : (itemType == 3) ? new Main_NewsList_Fragment() : new BitmapFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commitNow();
        }

        // the places screen sets up its own drawer
        if (itemType != 2) {
            NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            // hasData true keeps the drawer closed; the selection is the news keyword index or the
            // current map type.
            drawerFragment.setUp(this, R.id.navigation_drawer, findViewById(R.id.drawer_layout),
                    itemType, -1, (itemType == 3) ? NewsKeywordCache.getSelectedIndex() : BitmapFragment.mapType, true);
        }

        if (!updateChecked) {
            updateChecked = true;
            // The flag is set before the check runs, so a second onCreate in the same process
            // skips it.
            new AppUpdateChecker(this).execute();
        }
        AdManager.showBannerAd(this, findViewById(R.id.ad_container), true);
    }

    public void setOnMapActionListener(OnMapActionListener listener) {
        this.listener = listener;
    }

    // a drawer pick goes on to the shown screen
    public void onNavigationDrawerItemSelected(int position) {
        if (listener != null) {
            listener.onMapAction(7341056, position);
        }
    }

    public void showProgress() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    // the location permission asked by AppGlobals (2457), once allowed, starts the places screen's location
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the places screen's request code counts, and one granted permission is enough, e.g.
        // results DENIED then GRANTED still start the location request.
        if (requestCode == 2457 && screen instanceof Fragment_Map_Place) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    AppGlobals.requestLocationIfNeeded(this, (Fragment_Map_Place) screen, null, -1);
                    return;
                }
            }
        }
    }

    /**
     * Picking the screen already shown does nothing.
     */
    private void showScreen(int type) {
        if (type == itemType) {
            return;
        }
        startActivity(new Intent(this, WelcomeActivity.class).putExtra("str_item_type", type));
        // finish drops this screen so Back does not return to it.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button toggles the drawer on the start side.
            case android.R.id.home:
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            case R.id.menu_mrt:
                showScreen(1);
                return true;
            case R.id.menu_place:
                showScreen(2);
                return true;
            case R.id.menu_news:
                showScreen(3);
                return true;
        }
        // the places screen answers these three itself
        if (itemType != 2) {
            switch (item.getItemId()) {
                case R.id.action_setting:
                    startActivity(new Intent(this, PreferencesFromXml.class));
                    return true;
                case R.id.menu_about:
                    AppUtils.showAboutDialog(this);
                    return true;
                case R.id.menu_moreapp:
                    AppUtils.showMoreAppsDialog(this);
                    return true;
            }
        }
        // Items not handled here fall through to the default, which lets the screen's fragment
        // take them.
        return super.onOptionsItemSelected(item);
    }
}
