/*
 * Shows a black ListView as the navigation drawer, which setUp fills with one of three adapters
 * chosen by the screen type. setUp needs the list made in onCreateView, and it must run before any
 * click, since a click uses the drawer and container it stores. A click highlights the row and
 * closes the drawer; for news it also stores the keyword choice and empties the news cache. It
 * then hands the position to the host, which must be a WelcomeActivity.
 */
package com.cyvirel.mrt_map_hk.welcome;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.bmp.MapTypeAdapter;
import com.cyvirel.mrt_map_hk.news_rss.NavMenuAdapter;
import com.cyvirel.mrt_map_hk.news_rss.NewsKeywordCache;
import com.cyvirel.mrt_map_hk.places.PlaceAdapter;
import com.cyvirel.mrt_map_hk.places.PlaceMarkers;

import java.util.ArrayList;
import java.util.Arrays;

// The drawer list of the shown screen: 1 the map types, 2 the place categories, 3 the news keywords.
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private DrawerLayout drawerLayout;
    /**
     * The drawer panel found by fragmentId; openDrawer and closeDrawer take this view.
     */
    private View container;
    /**
     * Also read on click to decide whether the news cache is reset.
     */
    private int itemType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.BLACK);
        listView.setOnItemClickListener(this);
        return listView;
    }

    public void setUp(Activity activity, int fragmentId, DrawerLayout drawerLayout, int itemType,
                      int unused, int selectedIndex, boolean hasData) {
        this.drawerLayout = drawerLayout;
        this.container = activity.findViewById(fragmentId);
        this.itemType = itemType;

        BaseAdapter adapter;
        // Any type other than 2 or 3 gets the map-type list.
        if (itemType == 2) {
            adapter = new PlaceAdapter(activity, new ArrayList<>(Arrays.asList(PlaceMarkers.placeNames)), 0, 0);
        } else if (itemType == 3) {
            String[] keywords = NewsKeywordCache.loadKeywords(activity, itemType);
            // A null keyword array, which loadKeywords returns for rejected keywords, yields an
            // empty list instead of a crash.
            adapter = new NavMenuAdapter(activity, new ArrayList<>(Arrays.asList(keywords == null ? new String[0] : keywords)), 0);
        } else {
            adapter = new MapTypeAdapter(activity, new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.maptype_mrt))));
        }
        listView.setAdapter(adapter);
        // Marks the starting row, e.g. the saved map type or keyword index.
        highlight(selectedIndex);

        // nothing to show yet: let the user pick from the drawer
        if (!hasData) {
            drawerLayout.openDrawer(container);
        }
    }

    /**
     * Dispatches on the adapter's class; anything that is neither a PlaceAdapter nor a
     * NavMenuAdapter is cast to MapTypeAdapter, matching setUp's last branch.
     */
    private void highlight(int position) {
        if (listView.getAdapter() instanceof PlaceAdapter) {
            ((PlaceAdapter) listView.getAdapter()).setSelectedIndex(position);
        } else if (listView.getAdapter() instanceof NavMenuAdapter) {
            ((NavMenuAdapter) listView.getAdapter()).setSelectedPosition(position);
        } else {
            ((MapTypeAdapter) listView.getAdapter()).setSelectedIndex(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        highlight(position);
        drawerLayout.closeDrawer(container);
        if (itemType == 3) {
            // the news list reloads for the picked keyword
            NewsKeywordCache.setSelectedIndex(position);
            // Emptying the cache keeps the old keyword's items from merging with the new ones.
            // Both steps come before the host is told, so its reload sees the new choice.
            NewsKeywordCache.clearCache();
        }
        ((WelcomeActivity) getActivity()).onNavigationDrawerItemSelected(position);
    }
}
