/*
 * Map and location helpers: great-circle distance, wiring navigation and Street View buttons to
 * geo URIs, drawing a radius circle, and moving the GoogleMap camera to a point, a preset region
 * or a set of markers. A latitude and longitude both equal to zero is treated as no position and
 * causes an early return or -1. Button clicks route through AppUtils.openUrl, so links open only
 * after the user confirms in a dialog.
 */
package com.cyvirel.mrt_map_hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class MapHelper {

	/**
	 * Returns the haversine distance in metres rounded to one decimal place, or -1 when either
	 * point is (0,0) or the math throws. Trace: a central angle of 0.001 rad gives 6.378137 km,
	 * times 10000 is 63781.37, rounded to 63781, divided by 10 is 6378.1 m.
	 */
	public static final double calcDistance(double lat1, double lng1, double lat2, double lng2) {
		if ((lat1==0 && lng1==0) || (lat2==0 && lng2==0))
			return -1;
		
		double ret= -1;
		try {
			// calculate great-circle distance for 2 points on globe at longitude/ latitude
			double a1= toRadians(lat1);
			double a2= toRadians(lat2);
	        double deltaLat= a1- a2;
	        double deltaLon= toRadians(lng1)- toRadians(lng2);
	
	        ret= 2* Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLat/2), 2)+
	          Math.cos(a1)*Math.cos(a2)*Math.pow(Math.sin(deltaLon/2), 2)));
	        // The equatorial Earth radius in km converts the central angle to kilometres.
	        ret= ret* 6378.137;
	        // Scaling by 10000, rounding and dividing by 10 turns kilometres into metres kept to
	        // 0.1 m.
	        ret= ret* 10000;
	        ret = Math.round(ret);
	        ret= ret/10;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return ret;
	}
	
	/**
	 * Delegates to calcDistance, so the unit is metres; a null location or one at (0,0) gives -1.
	 */
	public static final double distanceFromLocation(Location location, double dLatitude, double dLongitude) {
		if (location==null || (location.getLatitude()==0 && location.getLongitude()==0))
			return -1;
		
		double dDistance= -1;
		try {
			dDistance= calcDistance(location.getLatitude(), location.getLongitude(), dLatitude, dLongitude);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return dDistance;
	}
	
	public static void bindNavigationButtons(final Activity activity, 
			Button buttonStartJourney, 		// Navigate
			Button buttonStreetView, 		// Street view
			Double latitude, final Double longitude) {
		
		// Passing no address makes the navigate target come from the coordinates alone.
		setupNavigationButtons(activity, buttonStartJourney, buttonStreetView, null, latitude, longitude);
	}

	/**
	 * Shows and wires the navigate and Street View buttons. Missing or (0,0) coordinates hide
	 * Street View; otherwise a missing address hides navigate. The braced block below then runs in
	 * every case, building the navigate URI from the address first, else from the coordinates, and
	 * showing any button that received a target.
	 */
	public static void setupNavigationButtons(final Activity activity, 
			Button buttonStartJourney, 		// Navigate
			Button buttonStreetView, 		// Street view
			String strAddress, 
			Double latitude, final Double longitude) {
		
		if (activity==null || activity.isFinishing())
    		return;
		if (latitude==null || longitude==null || (latitude!=null&&longitude!=null&&latitude==0&&longitude==0)) {
			if (buttonStreetView!=null)
				buttonStreetView.setVisibility(View.GONE);
		}
		else if ((latitude==null || longitude==null || (latitude!=null&&longitude!=null&&latitude==0&&longitude==0)) ||
    			(strAddress==null || (strAddress!=null&&strAddress.isEmpty())) )
	    	if (buttonStartJourney!=null)
	    		buttonStartJourney.setVisibility(View.GONE);
    	
    	{
	    	// Example: no address with 22.3, 114.1 first hides navigate above, then this block
	    	// builds "geo:22.3,114.1?q=22.3,114.1" and shows it again.
	    	if (buttonStartJourney!=null) {

		    	String strUrl= "";
		    	// An address is sent as a query with a 0,0 placeholder position; coordinates serve
		    	// as both the position and the query.
		    	if (strAddress!=null && strAddress.length()>0)
		    		strUrl= "geo:0,0?q="+ strAddress.trim();
		    	else if (latitude!=null && longitude!=null && latitude!=0 && longitude!=0)
		    		strUrl= "geo:"+latitude+","+longitude+"?q="+latitude+","+longitude;
		    	
		    	if (strUrl.length()>0) {
		    		final String strUrlFinal= strUrl;
		    		buttonStartJourney.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens through the confirm dialog with No shown and no reachability
							// probe.
							AppUtils.openUrl(activity, strUrlFinal, false, false);
						}
					});
			    	
			    	buttonStartJourney.setVisibility(View.VISIBLE);
		    	}
	    	}

	    	if (buttonStreetView!=null) {

		        // The string is built before the null check but used only when both coordinates
		        // are non-null and non-zero.
		        final String strUrlStreetView= "google.streetview:cbll="+ latitude+ ","+ longitude+ "&cbp=0";
		    	if (strUrlStreetView.length()>0 && latitude!=null && longitude!=null && 
		    			latitude!=0 && longitude!=0) {
		    		buttonStreetView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtils.openUrl(activity, strUrlStreetView, false, false);
						}
					});
			    	
			    	buttonStreetView.setVisibility(View.VISIBLE);
		    	}
	    	}
    	}
	}
	
	/**
	 * radiusKm is converted to metres for CircleOptions, e.g. 2 gives a 2000 m circle; googleMap
	 * must be non-null.
	 */
	public static void addRadiusCircle(Activity activity, GoogleMap googleMap, LatLng currentPosition,
			int colorResId, int radiusKm) {
		if (activity==null || activity.isFinishing())
    		return;
		
		googleMap.addCircle(new CircleOptions()
        .center(currentPosition)
        .radius(1000* radiusKm)
        .strokeWidth(10)
        .strokeColor(Color.argb(0xee, 0xb, 0x61, 0x21))
        .fillColor(Color.argb(0x16, 0x2e, 0xfe, 0x2e)));
	}
	
	/**
	 * Jumps or animates the camera to the point at the given zoom; (0,0) is ignored as an unset
	 * position.
	 */
	public static void moveMapTo(GoogleMap googleMap, double lat, double lng, int zoom, boolean animate) {
		if (googleMap==null)
    		return;
		if (lat==0 && lng==0)
			return;
		
		try {
			LatLng latLng= new LatLng(lat, lng);
			float nZoom= (float)zoom;
			if (!animate)
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, nZoom));
			else 
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, nZoom));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a case-insensitive region name to a preset centre and zoom, 3 to 7 for the country and
	 * regional entries and 11 or 12 for cities; unknown names leave the camera untouched.
	 */
	public static final void focusCity(GoogleMap googleMap, String strCity, boolean animate) {
		if (googleMap==null)
    		return;
		if (strCity==null || strCity.trim().isEmpty())
			return;
		
		double dLat= 0, dLng= 0;
		int zoom= 11;
		if (strCity.equalsIgnoreCase("taipei")) {
			dLat= 25.046169;
			dLng= 121.517741;
			zoom= 11;
		}
		else if (strCity.equalsIgnoreCase("taichung")) {
			dLat= 24.155525;
			dLng= 120.663040;
			zoom= 11;
		}
		else if (strCity.equalsIgnoreCase("changhua")) {
			dLat= 24.063276;
			dLng= 120.527583;
			zoom= 11;
		}
		else if (strCity.equalsIgnoreCase("taoyuan")) {
			dLat= 24.953643;
			dLng= 121.225510;
			zoom= 11;
		}
		else if (strCity.equalsIgnoreCase("hsinchu")) {
			dLat= 24.788807;
			dLng= 120.953384;
			zoom= 12;
		}
		else if (strCity.equalsIgnoreCase("taiwan")) {
			dLat= 23.776437;
			dLng= 120.998777;
			zoom= 7;
		}
		else if (strCity.equalsIgnoreCase("Australia")) {
			dLat= -23.699921;
			dLng= 133.880775;
			zoom= 3;
		}
		else if (strCity.equalsIgnoreCase("China")) {
			dLat= 34.378258;
			dLng= 108.918956;
			zoom= 3;
		}
		else if (strCity.equalsIgnoreCase("hongkong")) {
			// asia
			dLat= 22.403687;
			dLng= 114.150835;
			zoom= 6;
		}
		else if (strCity.equalsIgnoreCase("Singapore")) {
			// asia
			dLat= 1.353157;
			dLng= 103.846974;
			zoom= 6;
		}
		else if (strCity.equalsIgnoreCase("USA")) {
			dLat= 39.928251;
			dLng= -100.884155;
			zoom= 3;
		}
		else if (strCity.equalsIgnoreCase("korea")) {
			dLat= 35.8615124;
			dLng= 127.096405;
			zoom= 3;
		}
		else
			return;
		if (dLat==0&&dLng==0) 
			return;
				
		moveMapTo(googleMap, dLat, dLng, zoom, animate);
	}
	
	/**
	 * Degrees to radians for calcDistance, e.g. 180 becomes pi.
	 */
	private static final double toRadians(double d) { return d * Math.PI/ 180; }
	
	/**
	 * bForceExit adds a plain OK button; bAlertExit adds a Settings button that opens the system
	 * location-source settings and then finishes this activity.
	 */
	public static void showLocationDialog(final Activity activity, boolean bForceExit, boolean bAlertExit, String strMsg) 
    {
		if (activity==null || activity.isFinishing())
    		return;
		
		activity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                alert.setMessage(strMsg);
                if (bForceExit) {
                	alert.setPositiveButton(R.string.str_ok, null); 
                }
            	if (bAlertExit) {
	                	alert.setNeutralButton(R.string.menu_setting, 
	                    	new DialogInterface.OnClickListener() {
	                    	public void onClick(DialogInterface dialog, int whichButton) {
	                    		Intent intent= new Intent();
	                    		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                    		activity.startActivity(intent);
	                            
	                            activity.finish();
	                        }
	                    });
            	}
                AlertDialog alertDialog= alert.create();
                alertDialog.show();
    		}
    	});
    }
	
	/**
	 * Frames every marker with a usable position inside bounds padded by 100 pixels; markers with
	 * a null position or a zero latitude or longitude are skipped. The camera move waits for the
	 * map-loaded callback because newLatLngBounds needs the map's laid-out size, and registering
	 * it replaces any earlier loaded callback.
	 */
	public static final void fitMarkersInView(GoogleMap googleMap, ArrayList<Marker> arr_marker, boolean animate) {
		if (googleMap==null) {
			Log.d("MRT_HK", "bypass, map == null.");
			return;
		}
		if (arr_marker==null || arr_marker.size()<=0) {
			Log.d("MRT_HK", "bypass, arr_marker ==null");
			return;
		}
		
	    LatLngBounds.Builder builderBounds= new LatLngBounds.Builder();
	    for (Marker marker: arr_marker) {
	    	if (marker.getPosition()==null || marker.getPosition().latitude==0 || marker.getPosition().longitude==0)
	    		continue;
	    	
	    	builderBounds.include(marker.getPosition());
	    }
	 	
	    final CameraUpdate updateMap= CameraUpdateFactory.newLatLngBounds(builderBounds.build(), 100);
	    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				if (googleMap==null)
					return;
				try {
					if (!animate)
						googleMap.moveCamera(updateMap);
					else
						googleMap.animateCamera(updateMap);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
