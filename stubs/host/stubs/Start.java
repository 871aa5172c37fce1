package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirel.mrt_map_hk.PreferencesFromXml;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.welcome.WelcomeActivity;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs MRT Map HK under Robolectric, its host here, as a device would start it, and prints what
 * the screen shows. mvn -q test -Dtest=Start [-Dscreen=1|2|3] [-Dmode=map] [-Dradius=metres] [-Dmaptype=1..4]
 * [-Dlocation=lat,lng|none] [-Dpick=drawer row] [-Drow=list row or marker] [-Dmenu=menu item id, e.g. menu_about]
 * [-Dlocale=e.g. zh-rHK]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class Start {

    @Test
    public void start() throws Exception {
        if (System.getProperty("locale") != null) {
            RuntimeEnvironment.setQualifiers("+" + System.getProperty("locale"));
        }
        String radius = System.getProperty("radius");
        String mapType = System.getProperty("maptype");
        if (radius != null || mapType != null) {
            PreferencesFromXml settings = Robolectric.setupActivity(PreferencesFromXml.class);
            if (radius != null) {
                ((EditTextPreference) settings.findPreference("preference_list_map_radius")).setText(radius);
            }
            if (mapType != null) {
                ((ListPreference) settings.findPreference("preference_list_map_type")).setValue(mapType);
            }
        }
        WelcomeActivity activity = launch(Integer.getInteger("screen", 1), System.getProperty("location", "22.2819,114.1581")).get();
        print(activity);
        if (System.getProperty("pick") != null) {
            pick(activity, Integer.getInteger("pick"));
            print(activity);
        }
        if (System.getProperty("row") != null) {
            tapRow(activity, Integer.getInteger("row"));
            print(activity);
        }
        if (System.getProperty("menu") != null) {
            shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(System.getProperty("menu"), "id", activity.getPackageName()));
            settle();
            print(activity);
        }
    }

    /** Starts the app on a screen (1 MRT maps, 2 places in list mode or -Dmode=map, 3 news), the location permission granted. */
    public static ActivityController<WelcomeActivity> launch(int screen, String location) throws Exception {
        return launch(screen, location, true);
    }

    /** Starts the app on a screen, the location permission granted or, as for a new user, not yet asked. */
    public static ActivityController<WelcomeActivity> launch(int screen, String location, boolean granted) throws Exception {
        GoogleServices.start();
        Context app = RuntimeEnvironment.getApplication();
        if (granted) {
            // The permissions are granted outright, where a device asks the user at run time.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!"none".equals(location)) {
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(Double.parseDouble(location.split(",")[0]));
            here.setLongitude(Double.parseDouble(location.split(",")[1]));
            here.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).simulateLocation(here);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("str_item_type", screen)).setup();
        settle();
        if (screen == 2) {
            ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId("map".equals(System.getProperty("mode")) ? R.id.navigation_map : R.id.navigation_list);
            settle();
        }
        return controller;
    }

    /** Picks a row of the drawer. */
    public static void pick(WelcomeActivity activity, int row) throws Exception {
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // A tap on a device passes the row's view and its adapter item id to the click listener;
        // here the view is null and the id is the row number.
        drawer.performItemClick(null, row, row);
        settle();
    }

    /** Taps a row of the screen's list, or on the places map the info window of a marker. */
    public static void tapRow(WelcomeActivity activity, int row) throws Exception {
        View map = activity.findViewById(R.id.fl_map);
        if (map != null && map.isShown()) {
            GoogleMaps.shown.tapInfoWindow(row);
            settle();
            return;
        }
        ListView list = find(activity.findViewById(R.id.container), ListView.class);
        if (list != null) {
            // The id passed is the row number, not the adapter's item id that a real tap gives.
            list.performItemClick(list.getChildAt(row), row, row);
        } else {
            find(activity.findViewById(R.id.container), RecyclerView.class).getChildAt(row).performClick();
        }
        settle();
    }

    /** Runs the main looper and the app's background tasks until both are idle. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 5; ) {
            // The main looper's clock moves only by these 50 ms steps, not in real time as on a
            // device. Background threads do run in real time, so quiet means five rounds in a row
            // with none active or queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            quiet = (background.getActiveCount() == 0 && background.getQueue().isEmpty()) ? quiet + 1 : 0;
        }
    }

    /** Draws the window once, as a device's screen does after each step. */
    public static void draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The texts of the screen, once drawn: action bar title, menu, drawer rows, the shown texts of the screen, what is on a places map, a dialog's texts. */
    public static void print(AppCompatActivity activity) {
        draw(activity);
        System.out.print("== " + activity.getSupportActionBar().getTitle() + "\nmenu:");
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.print(menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "");
        }
        System.out.println();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; drawer != null && i < drawer.getAdapter().getCount(); i++) {
            System.out.println("drawer " + i + ": " + drawer.getAdapter().getItem(i));
        }
        System.out.print(texts(activity.findViewById(R.id.container), "screen: "));
        View map = activity.findViewById(R.id.fl_map);
        if (map != null && map.isShown() && GoogleMaps.shown != null) {
            for (MarkerOptions marker : GoogleMaps.shown.markers) {
                System.out.println("marker: " + marker.getTitle() + " | " + marker.getSnippet() + " | " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
            }
            for (CircleOptions circle : GoogleMaps.shown.circles) {
                System.out.println("circle: " + circle.getCenter().latitude + "," + circle.getCenter().longitude + " radius " + circle.getRadius() + "m");
            }
            System.out.println("map type: " + GoogleMaps.shown.mapType + ", camera: " + GoogleMaps.shown.camera);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.print(texts(dialog.getWindow().getDecorView(), "dialog: "));
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("started: " + next);
        }
    }

    /** The shown texts in a view, a line each. */
    public static String texts(View view, String prefix) {
        StringBuilder lines = new StringBuilder();
        if (view == null || !view.isShown()) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.append(prefix).append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lines.append(texts(((ViewGroup) view).getChildAt(i), prefix));
        }
        return lines.toString();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
