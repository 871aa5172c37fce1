/*
 * Runs a nearby search for one place type within radius metres of a location on a background
 * thread. It stores the results in PlaceMarkers, then either posts them as a list through the
 * handler or draws them as markers on the map. The handler gets 9437237 before the search. A
 * failed search, shown by a null result, gets 152043537 with the error text followed by ": " and
 * the type.
 */
package com.cyvirel.mrt_map_hk.places;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvirel.mrt_map_hk.R;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

// Searches the places of a type around a location; the list (map == null) or the map shows them.
public class PlaceSearchTask extends AsyncTask<Void, Void, ArrayList<Place>> {
    private Activity activity;
    private Handler handler;
    private String type;
    private GoogleMap map;
    private Location location;
    private int radius;

    public PlaceSearchTask(Activity activity, Handler handler, String type, GoogleMap map, Location location, int radius) {
        this.activity = activity;
        this.handler = handler;
        this.type = type;
        this.map = map;
        this.location = location;
        this.radius = radius;
    }

    @Override
    protected void onPreExecute() {
        // Fetch begun
        handler.sendEmptyMessage(9437237);
    }

    @Override
    protected ArrayList<Place> doInBackground(Void... voids) {
        return new PlacesApi(activity.getString(R.string.google_maps_key))
                .nearbySearch(location.getLatitude(), location.getLongitude(), radius, type);
    }

    @Override
    protected void onPostExecute(ArrayList<Place> places) {
        // A closing activity gets nothing, not even the error message.
        if (activity.isFinishing()) {
            return;
        }
        if (places == null) {
            // Fetch error
            handler.sendMessage(Message.obtain(handler, 152043537, activity.getString(R.string.unknown_error) + ": " + type));
            return;
        }
        // Both display paths read from PlaceMarkers, so the results are stored first.
        PlaceMarkers.setResults(places);
        // A null map selects list mode.
        if (map == null) {
            PlaceMarkers.sendListMessage(activity, handler);
        } else {
            PlaceMarkers.showMarkers(activity, map, handler);
        }
    }
}
