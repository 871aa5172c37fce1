/*
 * Shows either placeholder strings from resources or the shared search results through
 * PlaceListAdapter. Tapping a Place row asks PlaceMarkers for its details, with the row position
 * as index.
 */
package com.cyvirel.mrt_map_hk.places;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.cyvirel.mrt_map_hk.R;

// The list mode of the places screen.
public class PlaceListFragment extends ListFragment {

    // placeholder rows while a search runs
    public void loadTestEntries(Activity activity) {
        setListAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                activity.getResources().getStringArray(R.array.testEntries)));
    }

    public void refreshContent(Activity activity) {
        setListAdapter(new PlaceListAdapter(activity));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object item = l.getItemAtPosition(position);
        // Placeholder rows are plain strings, so tapping one does nothing.
        if (!(item instanceof Place)) {
            return;
        }
        Place place = (Place) item;
        // Passing the row position makes the number in the dialog title match the row's number.
        PlaceMarkers.requestPlaceDetail(getActivity(), Fragment_Map_Place.handler, position, place.getReference(), place.getRating() + "");
    }
}
