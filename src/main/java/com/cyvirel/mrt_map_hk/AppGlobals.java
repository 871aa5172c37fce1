/*
 * Keeps location and map state for the map screens in static fields and links Google Play location
 * services and the platform LocationManager to a GoogleMap. setupMap sets up the map UI.
 * requestLocationIfNeeded fills lastLocation from the fused provider and starts platform location
 * updates. All methods share lastLocation, locationStatus, mapType and permissionRequested, with
 * no per-instance state. fetchLastLocation moves the map to a new fix only when it lies more than
 * 5 metres from the stored one.
 */
package com.cyvirel.mrt_map_hk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DecimalFormat;


public class AppGlobals {

    /**
     * Read as "still needs a fix" when 0 by requestLocationIfNeeded, and fetchLastLocation does
     * nothing once it is 1 or more.
     */
    public static int locationStatus = 0; // 0 = not yet fetched
    /**
     * Passed unchanged to MapHelper.moveMapTo on each map move.
     */
    public static int selectedIndex = -1;
    /**
     * Replaced from the "preference_list_map_radius" preference in startLocationUpdates, and the
     * current value is that read's default.
     */
    public static int searchRadius = 3000;
    public static Location lastLocation;
    /**
     * Prints up to two decimals without trailing zeros, e.g. 3.14159 gives "3.14" and 2.0 gives
     * "2".
     */
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.##");
    /**
     * Rounds to a whole number, e.g. 1234.6 gives "1235".
     */
    public static final DecimalFormat wholeNumberFormat = new DecimalFormat("###"); // whole number
    /**
     * Shared by startLocationUpdates and setupMap and never reset, so the permission dialog is
     * requested at most once per process.
     */
    private static boolean permissionRequested = false;
    private static int mapType = 1; //1: Normal Google Map (default); 2=Satellite Map; 3=Terrain Map; 4=Hybrid Map
    /**
     * The value here and minDistance are defaults until preferences replace them, then go to
     * requestLocationUpdates.
     */
    private static int minTimeMillis = 10000; //10 secs
    private static int minDistance = 100;
    private static UiSettings uiSettings;
    private static LocationManager locationManager;
    private static FusedLocationProviderClient fusedLocationClient;

    /**
     * Returns true only once updates are registered. It returns false if the activity is gone,
     * there is no LocationManager (a dialog is shown), permission is missing, or no enabled
     * provider matches.
     */
    private static synchronized boolean startLocationUpdates(final Activity act, LocationListener locationListener, int theMapType) {
        if (act == null || act.isFinishing()) {
            return false;
        }
        locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            MapHelper.showLocationDialog(act, true, true, act.getString(R.string.googlemap_is_no_available));
            return false;
        }
        // Either fine or coarse permission is enough; only when both are missing does it stop.
        if ((ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if (!permissionRequested) {
                permissionRequested = true;
                // The grant result comes back to the activity's permission callback with this
                // request code.
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2457);
                locationStatus = 0;
            }
            return false;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly true, only enabled providers count, so null means none is turned on.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return false;
        }
        // -- get preference --
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        // Any map type outside 1..4, e.g. 0, falls back to the stored preference, whose default is
        // "1".
        if (theMapType < 1 || theMapType > 4) {
            mapType = Integer.parseInt(prefs.getString("preference_list_map_type", "1"));
        } else {
            mapType = theMapType;
        }
        // List preferences hold strings, hence parseInt. The field's current value is the default,
        // so a missing key keeps e.g. 3000.
        searchRadius = Integer.parseInt(prefs.getString("preference_list_map_radius", searchRadius+""));
        minTimeMillis = Integer.parseInt(prefs.getString("preference_list_map_mintime", minTimeMillis +""));
        minDistance = Integer.parseInt(prefs.getString("preference_list_map_minDistance", minDistance +""));
        // Read before registering so lastLocation can have a value at once; it may still be null.
        lastLocation = locationManager.getLastKnownLocation(provider); // be sure to get the last one first
        locationManager.requestLocationUpdates(provider, minTimeMillis, minDistance, locationListener);
        return true;
    }

    /**
     * Returns true when a fetch was started, whether or not it succeeds; the result of
     * startLocationUpdates is not used.
     */
    public static boolean requestLocationIfNeeded(final Activity act, LocationListener locationListener, GoogleMap googleMap, int theMapType) {
        if (lastLocation == null || locationStatus == 0) {
            fetchLastLocation(act, googleMap);
            startLocationUpdates(act, locationListener, theMapType);
            return true;
        }
        return false;
    }

    public static void applyMapType(GoogleMap map) {
        if (map == null) {
            Log.d("MRT_HK", "bypass! map==null");
            return;
        }
        // Value 1 and any unknown value fall to the normal map.
        switch (mapType) {
            case 2:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 3:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case 4:
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Returns false if the activity is gone, permission is missing or the map is null. Otherwise
     * it sets up the UI and returns true.
     */
    public static boolean setupMap(final Activity act, final GoogleMap googleMap, boolean trafficEnabled, boolean myLocationEnabled, boolean animate, boolean moveToLastLocation) {
        if (act == null || act.isFinishing()) {
            Log.d("MRT_HK", "bypass! act == null.");
            return false;
        }
        if ((ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2457);
                locationStatus = 0;
            }
            return false;
        }
        // Runs before the null-map check, so a fix is still requested even when there is no map to
        // move.
        if (lastLocation==null) {
            fetchLastLocation(act, googleMap);
        }
        if (googleMap == null) {
            Log.d("MRT_HK", "bypass! map == null.");
            return false;
        }
        // Shows the city while no fix exists; the async fetch above may move the map later.
        if (lastLocation == null) {
            MapHelper.focusCity(googleMap, "hongkong", animate);
        }
        applyMapType(googleMap);
        uiSettings = googleMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        if (moveToLastLocation) {
            // Only moves if a fix is already stored; a pending fetch moves the map itself on
            // success.
            if (lastLocation != null) {
                MapHelper.moveMapTo(googleMap, lastLocation.getLatitude(), lastLocation.getLongitude(), selectedIndex, true);
            }
        }
        if (myLocationEnabled) {
            // Enable the my-location button and layer
            uiSettings.setMyLocationButtonEnabled(myLocationEnabled);
            if (googleMap != null) {
                // Safe to call here only because the permission check above has passed.
                googleMap.setMyLocationEnabled(true);
            }
            // Zoom to the last known location, or fetch it if there is none yet
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    if (googleMap == null) {
                        return false;
                    }
                    if (lastLocation == null) {
                        fetchLastLocation(act, googleMap);
                    } else {
                        LatLng loc = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 17.0F));
                    }
                    // Returning true consumes the click, so the map's built-in move to the user's
                    // position does not run.
                    return true;
                }
            });
        }
        if (trafficEnabled) {
            googleMap.setTrafficEnabled(true);
        }
        return true;
    }

    /**
     * Asynchronous. The success listener is scoped to the activity, so it is dropped when that
     * activity stops. The client is created once and reused.
     */
    public static synchronized void fetchLastLocation(Activity theAct, final GoogleMap theGoogleMap) {
        if (theAct == null || theAct.isFinishing() || locationStatus >= 1) {
            return;
        }
        if (fusedLocationClient == null ) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(theAct);
        }
        // Without either permission, getLastLocation would not be allowed, so it returns before
        // calling it.
        if ((ContextCompat.checkSelfPermission(theAct, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
           (ContextCompat.checkSelfPermission(theAct, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        fusedLocationClient.getLastLocation().addOnSuccessListener(theAct, new OnSuccessListener<Location>() {
           @Override
           public void onSuccess(Location location) {
                // Null when the provider has no recent fix; the stored location is then kept.
                if (location != null) {
                    if (lastLocation != null) {
                        double distFromLastLocation = MapHelper.distanceFromLocation(lastLocation, location.getLatitude(), location.getLongitude());
                        // A fix within 5 metres, e.g. 3.2 m away, counts as the same place, so the
                        // map is not moved again.
                        if (distFromLastLocation <= 5) {
                            Log.d("MRT_HK", "bypass. same location, dist="+distFromLastLocation+"M");
                            return;
                        }
                    }
                   lastLocation = location;
                   if (theGoogleMap != null) {
                       // lastLocation was just set to location, so both coordinates come from the
                       // same fix.
                       MapHelper.moveMapTo(theGoogleMap, location.getLatitude(), lastLocation.getLongitude(), selectedIndex, true);
                   }

                }
           }
        });
    }

}
