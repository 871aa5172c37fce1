package stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stands in for the Google Maps renderer of Google Play services, which is absent here: a GoogleMap whose delegate
 * keeps what the app puts on the map (markers, circles, map type, camera) and draws nothing. Its shadows, listed in
 * robolectric.properties, answer the app's calls as Play services would: SupportMapFragment.getMapAsync hands the
 * callback such a map, FusedLocationProviderClient.getLastLocation gives the device's last known GPS location.
 */
public class GoogleMaps implements InvocationHandler {
    /** The map last handed to the app. */
    public static GoogleMaps shown;
    public final ArrayList<MarkerOptions> markers = new ArrayList<>();
    public final ArrayList<CircleOptions> circles = new ArrayList<>();
    public int mapType;
    public Object camera;
    private final ArrayList<Object> markerDelegates = new ArrayList<>();
    private int ids;
    private Object infoWindowListener;
    private Method infoWindowClick;

    static {
        // a camera update or an icon is the call that made it
        InvocationHandler call = (proxy, method, args) -> ObjectWrapper.wrap(method.getName() + Arrays.toString(args));
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, call));
        BitmapDescriptorFactory.zza(delegate(com.google.android.gms.internal.maps.zze.class, call));
    }

    private static <T> T delegate(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** What an unkept call answers: a do-nothing delegate, or its type's zero. */
    private static Object nothing(Class<?> type) {
        if (type.isInterface()) {
            return delegate(type, (proxy, method, args) -> nothing(method.getReturnType()));
        }
        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f
                : type == double.class ? (Object) 0d : type == long.class ? (Object) 0L : null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "addMarker":
                MarkerOptions options = (MarkerOptions) args[0];
                String id = "m" + ids++;
                markers.add(options);
                // Unlike a Play services marker, only the id, position, title and snippet read
                // back. Other getters give false, zero, null or a do-nothing delegate, and setters
                // change nothing.
                markerDelegates.add(delegate(method.getReturnType(), (marker, call, values) -> {
                    switch (call.getName()) {
                        case "getId":
                            return id;
                        case "getPosition":
                            return options.getPosition();
                        case "getTitle":
                            return options.getTitle();
                        case "getSnippet":
                            return options.getSnippet();
                    }
                    return nothing(call.getReturnType());
                }));
                return markerDelegates.get(markerDelegates.size() - 1);
            case "addCircle":
                // The Circle the app gets back keeps nothing: getRadius() answers 0 and
                // getCenter() null, not what was set.
                circles.add((CircleOptions) args[0]);
                break;
            case "clear":
                markers.clear();
                markerDelegates.clear();
                circles.clear();
                break;
            case "setMapType":
                mapType = (Integer) args[0];
                break;
            case "moveCamera":
            case "animateCamera":
                // No position is kept, so getCameraPosition() answers null, unlike Play services.
                camera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                break;
            // Play services calls onMapLoaded after the map has rendered; this stub calls it at
            // once, inside the setter.
            case "setOnMapLoadedCallback":
                // nothing to load
                method.getParameterTypes()[0].getMethod("onMapLoaded").invoke(args[0]);
                break;
            case "setOnInfoWindowClickListener":
                infoWindowListener = args[0];
                infoWindowClick = method.getParameterTypes()[0].getDeclaredMethods()[0];
                break;
        }
        return nothing(method.getReturnType());
    }

    /** Taps the info window of marker n, as a user does on a device. */
    public void tapInfoWindow(int n) throws Exception {
        infoWindowClick.invoke(infoWindowListener, markerDelegates.get(n));
    }

    @Implements(SupportMapFragment.class)
    public static class ShadowSupportMapFragment {
        @Implementation
        public void getMapAsync(OnMapReadyCallback callback) {
            shown = new GoogleMaps();
            GoogleMap map = new GoogleMap(delegate(IGoogleMapDelegate.class, shown));
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(FusedLocationProviderClient.class)
    public static class ShadowFusedLocationProviderClient {
        @Implementation
        public Task<Location> getLastLocation() {
            // Only the GPS provider's last known location counts, unlike the fused provider, which
            // also uses other sources.
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }
}
