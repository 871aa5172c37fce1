/*
 * Shows nearby places of a type picked in the navigation drawer, either as a list or as markers on
 * a Google map. The user switches between the two with a bottom navigation bar, which sets the
 * static viewMode. onMapAction starts a PlaceSearchTask, and the task reports back through the
 * static MessageHandler. That handler collects markers, stores result details, fits the map and
 * refreshes the title. State is shared through static fields in PlaceMarkers and AppGlobals. The
 * map arrives asynchronously (getMapAsync, then onMapReady), and initMapSettings then re-runs
 * showSelectedView so markers can be drawn once the map exists.
 */
package com.cyvirel.mrt_map_hk.places;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.cyvirel.mrt_map_hk.AppGlobals;
import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.MapHelper;
import com.cyvirel.mrt_map_hk.PreferencesFromXml;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.ads.AdManager;
import com.cyvirel.mrt_map_hk.welcome.NavigationDrawerFragment;
import com.cyvirel.mrt_map_hk.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Fragment_Map_Place extends Fragment implements OnMapReadyCallback,
        LocationListener,
        WelcomeActivity.OnMapActionListener {

    private FrameLayout mapContainer;
    private FrameLayout listContainer;
    /**
     * Holds the current list child fragment; showSelectedView replaces it with a fresh instance
     * each time list mode is shown.
     */
    private PlaceListFragment listFragment;
    /**
     * Place-detail dialog; showPlaceDetails refuses new requests while it is showing, and
     * resetMapState cancels it.
     */
    private AlertDialog dialog;
    private BottomNavigationView bottomNav;
    private SupportMapFragment mapFragment;
    private TextView radiusText;
    private GoogleMap googleMap = null;
    /**
     * Filled one marker at a time by handler messages; stays null until the first marker arrives
     * and goes back to null in resetMapState. Its size becomes the "(n)" prefix of the action bar
     * title.
     */
    public ArrayList<Marker> markers = null;

    /**
     * Static, so it always points to the handler of the most recently created fragment; onCreate
     * replaces it.
     */
    public static MessageHandler handler;
    /**
     * Stays -1 until onCreate reads the saved preference (default 15); onLocationChanged uses it
     * as the camera zoom, and onStop writes it back.
     */
    private static int zoomLevel = -1;
    // 0: list view, 1: map view
    public static int viewMode = 1;

    private NavigationDrawerFragment drawerFragment;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new MessageHandler();
        PlaceMarkers.loadPlaceArrays(getActivity());
        // Registers this fragment as the location listener, so onLocationChanged keeps
        // AppGlobals.lastLocation current for later searches.
        AppGlobals.requestLocationIfNeeded(getActivity(), this, null, -1);

        zoomLevel = AppUtils.getPrefInt(getActivity(), "map_zoom_level", 15);
        // The drawer gets the current selectedIndex and whether results already exist, so it can
        // reflect the earlier search state.
        setupDrawer();

        AdManager.showAdView(getActivity(), false, false);

        ((WelcomeActivity) getActivity()).hideProgress();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_main_map_list, container, false);
        listContainer = rootView.findViewById(R.id.fl_listview);
        mapContainer = rootView.findViewById(R.id.fl_map);
        radiusText = rootView.findViewById(R.id.tv_km);

        // Only looked up once per fragment instance, so a recreated view does not rebind the
        // listener.
        if (bottomNav == null) {
            bottomNav = rootView.findViewById(R.id.navigation);
            if (bottomNav != null) {
                // The item is selected before the listener is attached, so this initial selection
                // does not reach navListener.
                bottomNav.setSelectedItemId((viewMode == 0) ? R.id.navigation_list : R.id.navigation_map);
                bottomNav.setOnNavigationItemSelectedListener(navListener);
            }
        }

        // Needs the containers and radiusText found above; in map mode this is also where the map
        // fragment is created and the map is requested.
        showSelectedView();
        ((WelcomeActivity) getActivity()).setOnMapActionListener(this);
        return rootView;
    }

    private void updateActionBar() {
        Activity activity = getActivity();
        if (activity == null) return;

        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar == null) return;

        String actionBarTitle = getString(R.string.app_name);
        if (markers != null) actionBarTitle = "(" + markers.size() + ")" + actionBarTitle;
        actionBar.setTitle(actionBarTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Builds the final title, which replaces the one set above. Example: 3 markers, selected
        // place name "Bank" and a label "Place" give "(3)BANK:PLACE"; uppercasing uses the default
        // locale.
        actionBarTitle = getString(R.string.item_place);
        if (PlaceMarkers.selectedIndex >= 0) {
            actionBarTitle = PlaceMarkers.placeNames[PlaceMarkers.selectedIndex] + ":" + actionBarTitle;
        }
        actionBar.setTitle(((markers != null) ? "(" + markers.size() + ")" : "") + actionBarTitle.toUpperCase(Locale.getDefault()));
        // Rebuilds the options menu after the title change.
        getActivity().invalidateOptionsMenu();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Ignores a tap on the tab already shown. selectedNavId starts at -1, so the
                    // first tap always passes.
                    if (item.getItemId() == selectedNavId) return false;
                    selectedNavId = item.getItemId();
                    switch (item.getItemId()) {
                        case R.id.navigation_list:
                            viewMode = 0;
                            break;
                        case R.id.navigation_map:
                            viewMode = 1;
                            break;
                        default:
                            // Unknown items return false, so the bar does not mark them as
                            // selected.
                            return false;
                    }

                    showSelectedView();
                    return true;
                }
            };

    private int selectedNavId = -1;

    /**
     * Removes everything drawn on the map, including markers and the radius circle, and drops the
     * marker list, so the next showSelectedView in map mode redraws from PlaceMarkers.results. It
     * shares the fragment's lock with showSelectedView.
     */
    private synchronized void resetMapState() {
        if (googleMap != null)
            googleMap.clear();
        if (markers != null) {
            markers.clear();
            markers = null;
        }

        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    private void setupDrawer() {
        boolean hasData = ((PlaceMarkers.results != null)
                && (PlaceMarkers.results.size() > 0));

        // Expects the activity to host a NavigationDrawerFragment with this id and a drawer_layout
        // view; otherwise the calls below fail.
        drawerFragment = (NavigationDrawerFragment)
                getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawerFragment.setUp(getActivity(),
                R.id.navigation_drawer,
                getActivity().findViewById(R.id.drawer_layout),
                2,
                -1,
                PlaceMarkers.selectedIndex,
                hasData);
    }

    /**
     * Created in onCreate on the main thread with the no-argument Handler constructor, so messages
     * run on the main thread and may touch views and the map.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Queued messages can arrive after the activity has gone, so they are dropped here
            // before any getActivity() cast.
            if (getActivity() == null || getActivity().isFinishing()) {
                Log.e("MRT_HK", "bypass because this activity was finished.");
                return;
            }

            String logStr;
            switch (msg.what) {
                case 5242885:
                    // place detail is ready.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            dialog.cancel();
                        }
                        dialog = null;

                    }

                    // A null payload shows no dialog, but the ad view is still shown.
                    if (msg.obj != null) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The sender must put a HashMap<String, String> in obj, or this cast
                        // fails.
                        @Nullable final HashMap<String, String> hashMap = (HashMap<String, String>) msg.obj;
                        PlaceDetailTask.showPlaceDetail(getActivity(), builder, hashMap);
                    }

                    AdManager.showAdView(getActivity(), true, false);
                    break;
                case 7341058:
                    // Only arg1 == 1 is handled; other values fall through without any UI change.
                    if (msg.arg1 == 1) {
                        // its complete.
                        if (msg.obj != null) {
                            PlaceMarkers.resultDetails = (HashMap<String, HashMap<String, String>>) msg.obj;
                        }

                        // In list mode the list fragment re-reads the results. Otherwise the map
                        // zooms to fit the markers already received, so marker messages must
                        // arrive before this one.
                        if ((viewMode == 0) && (listFragment != null)) {
                            listFragment.refreshContent(getActivity());
                        } else {
                            if ((markers != null) && (markers.size() > 0)) {
                                MapHelper.fitMarkersInView(googleMap, markers, true);
                                // Draw the search radius around the current location.
                                if (AppGlobals.lastLocation != null) {
                                    LatLng latLng = new LatLng(AppGlobals.lastLocation.getLatitude(), AppGlobals.lastLocation.getLongitude());
                                    // searchRadius is in metres; dividing by 1000 gives the
                                    // kilometre value that the radius label in onResume also
                                    // shows.
                                    MapHelper.addRadiusCircle(getActivity(), googleMap, latLng, R.color.colorAccent, (AppGlobals.searchRadius / 1000));
                                }
                            }

                            // Attached only after results arrive, so info-window clicks can find
                            // entries in PlaceMarkers.resultDetails.
                            setInfoWindowListener();
                        }

                        updateActionBar();
                        ((WelcomeActivity) getActivity()).hideProgress();
                    }

                    break;
                case 9437237:
                    ((WelcomeActivity) getActivity()).showProgress();
                    break;
                case 9437238:
                    ((WelcomeActivity) getActivity()).hideProgress();
                    break;
                case 152043537:
                    // "n.a." is only a fallback; when obj is null the progress is hidden but no
                    // message is shown.
                    logStr = msg.obj == null ? "n.a." : (String) msg.obj;
                    ((WelcomeActivity) getActivity()).hideProgress();
                    if (msg.obj != null) {
                        AppUtils.showMessage(getActivity(), logStr);
                    }
                    break;
                case 7341059:
                    // a new marker was put on the map.
                    if (googleMap == null) {
                        return;
                    }

                    if (msg.obj == null) {
                        return;
                    }

                    if (markers == null) {
                        markers = new ArrayList<>();
                    }

                    Marker marker = (Marker) msg.obj;
                    markers.add(marker);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Looks up the search detail stored for a clicked marker and asks PlaceMarkers for the full
     * place detail. The answer comes back to the handler, which shows it in a dialog.
     */
    private void showPlaceDetails(String id) {
        if ((dialog != null) && dialog.isShowing()) {
            AppUtils.showToast(getActivity(), "bypass! dialog is show!");
            return;
        }

        if ((markers == null) || (markers.size() <= 0)) {
            Log.e("MRT_HK", "no data.");
            return;
        }

        HashMap<String, HashMap<String, String>> details = PlaceMarkers.resultDetails;
        if (details == null) return;
        // Now display the place detail message.
        HashMap<String, String> detail = details.get(id);

        if ((detail == null) || (detail.size() <= 0)) {
            Log.e("MRT_HK", "no data.");
            return;
        }

        String referenceStr = detail.get("key_reference");
        String rating = detail.get("rating");
        String positionStr = detail.get("key_arr_position");
        // Stays -1 when the position entry is missing or cannot be parsed.
        int markerIndex = -1;
        if (positionStr != null) {
            try {
                markerIndex = Integer.parseInt(positionStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        PlaceMarkers.requestPlaceDetail(getActivity(), handler, markerIndex, referenceStr, rating);
    }

    /**
     * Returns false while no map is available yet; otherwise it configures the map and draws the
     * current view.
     */
    private boolean initMapSettings() {
        if (googleMap == null) return false;

        AppGlobals.setupMap(getActivity(), googleMap, true, true, true, true);

        // The map starts centred on the city; onLocationChanged can move it later.
        MapHelper.focusCity(googleMap, "hongkong", false);

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning false without a fix leaves the click to the map's default handling;
                // otherwise the camera moves to the last fix at zoom 17 and the click is consumed.
                if (AppGlobals.lastLocation == null) return false;
                MapHelper.moveMapTo(googleMap, AppGlobals.lastLocation.getLatitude(), AppGlobals.lastLocation.getLongitude(), 17, true);
                return true;
            }
        });

        // Runs again now that googleMap is set, so existing results get drawn as markers.
        showSelectedView();
        return true;
    }

    private void loadSearchRadius() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The list preference is stored as a string; the "-1" default and any value of 0 or less
        // keep the current radius.
        String radiusStr = prefs.getString("preference_list_map_radius", "-1");
        int radius = Integer.parseInt(radiusStr);
        if (radius <= 0) return;

        if (AppGlobals.searchRadius != radius) {
            AppGlobals.searchRadius = radius;
        }
    }


    /**
     * List mode removes any old list fragment, hides the map fragment and shows a new list
     * fragment. Map mode creates the map fragment only once and redraws markers from the results
     * when none are on the map. Any exception is shown to the user instead of being thrown.
     */
    private synchronized void showSelectedView() {

        try {
            if (viewMode == 0) {
                // hide map view.

                if (listFragment != null) {
                    getChildFragmentManager().beginTransaction().remove(listFragment).commitAllowingStateLoss();
                    listFragment = null;
                }

                // The map fragment is hidden rather than removed, so its GoogleMap and markers
                // survive a switch to the list.
                if (mapFragment != null)
                    getChildFragmentManager().beginTransaction().hide(mapFragment).commitAllowingStateLoss();

                listContainer.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.GONE);
                radiusText.setVisibility(View.GONE);

                // listFragment was cleared above, so a new instance is made every time list mode
                // is shown.
                if (listFragment == null)
                    listFragment = (PlaceListFragment.class).newInstance();
                // commitAllowingStateLoss lets these transactions run even after state has been
                // saved, without throwing; the change is then lost if state is restored.
                getChildFragmentManager().beginTransaction().replace(R.id.fl_listview, listFragment).commitAllowingStateLoss();
                getChildFragmentManager().beginTransaction().show(listFragment).commitAllowingStateLoss();
            } else {
                // hide list view.

                listContainer.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);
                radiusText.setVisibility(View.VISIBLE);

                if (mapFragment == null) {
                    mapFragment = SupportMapFragment.newInstance();
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_map, mapFragment).commitAllowingStateLoss();
                    // The map is requested only when its fragment is first created; onMapReady
                    // finishes the setup.
                    if (googleMap == null) requestMapAsync();
                }

                getChildFragmentManager().beginTransaction().show(mapFragment).commitAllowingStateLoss();
                if (googleMap == null) {
                    Log.d("MRT_HK", "bypass! map ==null");
                } else {
                    // Markers are redrawn only when none exist, so switching back to the map keeps
                    // markers already placed.
                    if ((markers == null) || (markers.size() <= 0)) {
                        resetMapState();
                        if ((PlaceMarkers.results != null) && (PlaceMarkers.results.size() > 0)) {
                            PlaceMarkers.showMarkers(getActivity(), googleMap, handler);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showMessage(getActivity(), "error: " + ex.getLocalizedMessage());
        }
    }

    private void setInfoWindowListener() {
        if (googleMap == null) return;

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                if ((markers == null) || (markers.size() <= 0)) {
                    Log.e("MRT_HK", "no marker data.");
                    return;
                }

                marker.showInfoWindow();
                showPlaceDetails(marker.getId());
            }
        });
    }


    /**
     * Asks the map fragment for its GoogleMap; the result is delivered to onMapReady. It does
     * nothing when a map already exists.
     */
    private void requestMapAsync() {
        if (googleMap != null) return;

        if (mapFragment == null) {
            AppUtils.showMessage(getActivity(), "error, map fragment is miss.");
            Log.e("MRT_HK", "error, map fragment is miss.");
            return;
        }

        if (googleMap == null) {
            mapFragment.getMapAsync(this);
        }

    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (location == null) {
            Log.e("MRT_HK", "location == null");
            return;
        }

        AppGlobals.lastLocation = location;

        // Follow the first few location updates only.
        if (AppGlobals.locationStatus <= 2) {
            if (googleMap != null) {
                MapHelper.moveMapTo(googleMap, AppGlobals.lastLocation.getLatitude(), AppGlobals.lastLocation.getLongitude(), zoomLevel, true);
            }
        }

        AppGlobals.locationStatus++;
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // The notice is shown as a dialog, not a toast.
        AppUtils.showDialog(getActivity(), true, true, getString(R.string.gps_not_enable));
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        // do nothing
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (map == null) {
            String info = "error! map==null.";

            Log.e("MRT_HK", info);
            AppUtils.showToast(getActivity(), info);
            return;
        }

        // Stored before initMapSettings, which needs the map to configure it and draw markers.
        googleMap = map;

        initMapSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_setting:
                intent = new Intent();
                intent.setClass(getActivity(), PreferencesFromXml.class);
                // Starts the settings screen as a new task; onResume later reloads the radius that
                // may have been changed there.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.menu_about:
                AppUtils.showAboutDialog(getActivity());
                break;
            case R.id.menu_moreapp:
                AppUtils.showMoreAppsDialog(getActivity());
                System.gc();
                break;
        }

        // Every item, handled or not, ends with the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();


        // With no network, a dialog is shown and the radius and title refresh below are skipped.
        if (!AppUtils.isNetworkConnected(getActivity())) {
            AppUtils.showDialog(getActivity(), true, true, getString(R.string.no_internet_connection));
            return;
        }

        loadSearchRadius();

        if (radiusText != null) {
            // Example: a search radius of 3000 m shows the radius label text, ": 3", then the km
            // string.
            radiusText.setText(getString(R.string.preference_list_map_radius)
                    + ": " + (AppGlobals.searchRadius / 1000) + getString(R.string.str_km));
        }

        updateActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops queued search and marker messages while stopped; since the handler is static, this
        // also clears messages posted for any earlier instance.
        if (handler != null) handler.removeCallbacksAndMessages(null);

        // Saves the zoom level that onCreate restores next time.
        AppUtils.setPrefInt(getActivity(), "map_zoom_level", zoomLevel);
        ((WelcomeActivity) getActivity()).hideProgress();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((WelcomeActivity) getActivity()).setOnMapActionListener(this);
    }

    /**
     * Starts a search for the drawer item at index. List mode needs a location fix and resets
     * state before searching without a map. Map mode first shows the map and clears it, then needs
     * both the map and a fix. Guard failures return early, so the title is not updated.
     */
    @Override
    public void onMapAction(int actionId, int index) {
        // only handle clicks on the drawer list items.
        if (actionId != 7341056) return;

        String placeType;
        String dialogMsg;
        if (viewMode == 0) {

            if (index < 0) return;
            if (AppGlobals.lastLocation == null) {
                dialogMsg = getString(R.string.gps_not_enable);
                AppUtils.showDialogWithOptions(getActivity(), true, true, false, dialogMsg);
                return;
            }

            if ((PlaceMarkers.placeDefines == null) || (index >= PlaceMarkers.placeDefines.length))
                return;

            // listFragment exists here because list mode ran showSelectedView, which created it.
            listFragment.loadTestEntries(getActivity());

            resetMapState();

            PlaceMarkers.clearResults();
            PlaceMarkers.selectedIndex = index;

            // Turns the place definition into a type key, e.g. "Train-Station " becomes
            // "train_station" and "Bus Station" becomes "bus_station".
            placeType = PlaceMarkers.placeDefines[index].toLowerCase(Locale.getDefault()).trim()
                    .replace("-", "_").replace(" ", "_");
            // No map is passed, so the task's results feed the list rather than markers.
            new PlaceSearchTask(getActivity(), handler, placeType, null, AppGlobals.lastLocation,
                    AppGlobals.searchRadius).execute();

        } else {
            showSelectedView();

            resetMapState();

            // A negative index still leaves the map shown and cleared before returning.
            if (index < 0) return;

            if (googleMap == null) {
                dialogMsg = getString(R.string.googlemap_is_no_available);
                dialogMsg += "\n" + getString(R.string.please_wait);
                AppUtils.showMessage(getActivity(), dialogMsg);
                return;
            }

            if (AppGlobals.lastLocation == null) {
                dialogMsg = getString(R.string.gps_not_enable);
                AppUtils.showDialogWithOptions(getActivity(), true, true, false, dialogMsg);
                return;
            }

            if ((PlaceMarkers.placeDefines == null) || (index >= PlaceMarkers.placeDefines.length))
                return;
            PlaceMarkers.selectedIndex = index;


            placeType = PlaceMarkers.placeDefines[index].toLowerCase(Locale.getDefault()).trim()
                    .replace("-", "_").replace(" ", "_");
            // The map is passed, so the task can send markers back through the handler.
            new PlaceSearchTask(getActivity(), handler, placeType, googleMap, AppGlobals.lastLocation,
                    AppGlobals.searchRadius).execute();
        }

        updateActionBar();
    }
}
