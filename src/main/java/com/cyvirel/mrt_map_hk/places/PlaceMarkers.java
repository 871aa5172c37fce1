/*
 * Keeps the latest place search results in static fields shared by the whole app, and presents
 * them. setResults computes each place's distance from AppGlobals.lastLocation, sorts by it and
 * stores the list. sendListMessage and showMarkers then read that list, build one map of display
 * strings per place and post the maps to a Handler; showMarkers also puts a marker on the map for
 * each place. clearResults drops the stored results, requestPlaceDetail starts a detail task for
 * one place, and loadPlaceArrays caches two string-array resources on first use.
 */
package com.cyvirel.mrt_map_hk.places;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyvirel.mrt_map_hk.AppGlobals;
import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.MapHelper;
import com.cyvirel.mrt_map_hk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PlaceMarkers {

	/**
	 * Holds the places sorted by ascending distance as stored by setResults; it is null after
	 * clearResults.
	 */
	public static ArrayList<Place> results;
	public static HashMap<String, HashMap<String, String>> resultDetails;
	public static String[] placeDefines = null;
	public static String[] placeNames = null;
	public static int selectedIndex=-1;

	public static void sendListMessage(final Activity act, Handler handler) {
		try {
			// With no results, the user sees a message and the handler gets a message with what
			// 9437238 and no payload, so it can react to the empty search.
			if(results==null || results.size()<=0){
				final String msg = act.getString(R.string.no_result_find);
				AppUtils.showMessage(act, msg);
				if(handler!=null){
					Message msgList = new Message();
					msgList.what = 9437238;
					handler.sendMessage(msgList);
				}
				Log.e("MRT_HK", msg);
				return;
			}else {
				final String result = results.size() + " " + act.getString(R.string.find_item);
				AppUtils.showSnackOrToast(act, result, act.findViewById(R.id.rel_all));
				HashMap<String, HashMap<String, String>> mapResults = new HashMap<>();
				for (int i = 0; i < results.size(); i++) {
					if(results.get(i)!=null){
						// Names carry their 1-based position; the third place "Cafe" starts as
						// "(3)Cafe".
						String name = "(" + (i + 1) + ")" + results.get(i).getName();
						String vicinity = results.get(i).getVicinity();
						//add rating
						if (results.get(i).getRating() != null && results.get(i).getRating() > 0) {
							vicinity = "(\u2605" + results.get(i).getRating() + ")" + vicinity;
						}
						Double lat = results.get(i).getLatitude();
						Double longi = results.get(i).getLongitude();
						// A place at exactly (0,0) counts as having no coordinates and is left out
						// of the map.
						if (lat != 0 || longi != 0) {
							if (AppGlobals.lastLocation != null) {
								final double distance = MapHelper.distanceFromLocation(AppGlobals.lastLocation, lat, longi);
								// At 1000 m or more, the distance is shown in kilometres: 1534 m
								// becomes 1.534 formatted with twoDecimalFormat, followed by the
								// km unit string. Shorter distances stay in metres.
								if (distance >= 1000) {
									name = name + "(~" + AppGlobals.twoDecimalFormat.format(distance / 1000) + act.getString(R.string.str_km) + ")";
								} else {
									name = name + "(~" + AppGlobals.twoDecimalFormat.format(distance) + act.getString(R.string.str_m) + ")";
								}
							}
							HashMap<String, String> markerResult = new HashMap<>();
							markerResult.put("key_arr_position", "" + i);
							markerResult.put("key_title", name);
							markerResult.put("snippet", vicinity);
							markerResult.put("lat", "" + lat);
							markerResult.put("longi", "" + longi);
							markerResult.put("key_reference", results.get(i).getReference());
							markerResult.put("rating", results.get(i).getRating() + "");
							// Keyed by the index into results as a string, so the receiver can
							// find the Place again.
							mapResults.put("" + i, markerResult);
						}
					}
				}
				// send the results to the handler
				if (handler != null) {
					// The summary message carries the whole map in obj, with arg1 set to 1.
					Message msgList = new Message();
					msgList.what = 7341058;
					msgList.arg1 = 1;
					msgList.obj = mapResults;
					handler.sendMessage(msgList);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same per-place maps as sendListMessage, but first clears the map, then adds a
	 * marker for each place with coordinates. The result map is keyed by marker id. Each marker is
	 * also posted on its own (what 7341059) before the final summary message (what 7341058).
	 */
	public static void showMarkers(final Activity act, final GoogleMap map, Handler handler) {
		try {
			if (map == null) {
				Log.e("MRT_HK", "map==null");
				return;
			} else {
				if (results == null || results.size() <= 0) {
					final String msg = act.getString(R.string.no_result_find);
					AppUtils.showMessage(act, msg);
					if (handler != null) {
						Message msgList = new Message();
						msgList.what = 9437238;
						handler.sendMessage(msgList);
					}
					Log.e("MRT_HK", msg);
					return;
				} else {
					// Clearing removes the markers of the previous search so they do not pile up.
					map.clear();
					final String result = results.size() + " " + act.getString(R.string.find_item);
					AppUtils.showSnackOrToast(act, result, act.findViewById(R.id.rel_all));
					// add marker
					HashMap<String, HashMap<String, String>> mapResults = new HashMap<>();
					ArrayList<Marker> markers = new ArrayList<>();
					for (int i = 0; i < results.size(); i++) {
						if(results.get(i) != null){
							String name = "(" + (i + 1) + ")" + results.get(i).getName();
							String vicinity = results.get(i).getVicinity();
							//add rating
							if (results.get(i).getRating() != null && results.get(i).getRating() > 0) {
								vicinity = "(\u2605" + results.get(i).getRating() + ")" + vicinity;
							}
							Double lat = results.get(i).getLatitude();
							Double longi = results.get(i).getLongitude();
							if (lat != 0 || longi != 0) {
								if (AppGlobals.lastLocation != null) {
									final double distance = MapHelper.distanceFromLocation(AppGlobals.lastLocation, lat, longi);
									if (distance >= 1000) {
										name = name + "(~" + AppGlobals.twoDecimalFormat.format(distance / 1000) + act.getString(R.string.str_km) + ")";
									} else {
										name = name + "(~" + AppGlobals.wholeNumberFormat.format(distance) + act.getString(R.string.str_m) + ")";
									}
								}
								// Every marker takes the hue, HSV component 0, of the colorPrimary
								// resource, read as a colour string.
								BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(toHsv(act.getResources().getString(R.color.colorPrimary))[0]);
								Marker marker = map.addMarker(new MarkerOptions().title(name).position(new LatLng(lat, longi)).icon(icon).snippet(vicinity));
								String markID = null;
								if (marker != null) {
									markID = marker.getId();
									markers.add(marker);
								}
								HashMap<String, String> markerResult = new HashMap<>();
								markerResult.put("key_arr_position", "" + i);
								markerResult.put("marker_id", markID);
								markerResult.put("key_title", name);
								markerResult.put("snippet", vicinity);
								markerResult.put("lat", "" + lat);
								markerResult.put("longi", "" + longi);
								markerResult.put("key_reference", results.get(i).getReference());
								if (results.get(i).getRating() != null) {
									markerResult.put("rating", results.get(i).getRating() + "");
								}
								// Keyed by marker id, so a tapped marker can be matched to its
								// title, snippet and reference.
								mapResults.put(markID, markerResult);
								if (handler != null) {
									Message msgList = new Message();
									msgList.what = 7341059;
									msgList.obj = marker;
									handler.sendMessage(msgList);
								}
							}
						}
					}
					// send the results to the handler
					if (handler != null) {
						Message msgList = new Message();
						msgList.what = 7341058;
						msgList.arg1 = 1;
						msgList.obj = mapResults;
						handler.sendMessage(msgList);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void clearResults(){
		// Lists are emptied before the fields are nulled, so any other holder of the same list
		// objects also sees them empty.
		if(results!=null) {
			results.clear();
		}
		results = null;
		if(resultDetails!=null) {
			resultDetails.clear();
		}
		resultDetails = null;
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException on a string it cannot parse; in showMarkers
	 * that is caught by the outer catch and no more markers are added.
	 */
	private static float[] toHsv(final String colorstr){
		int color = Color.parseColor(colorstr);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv;
	}
	
	/**
	 * Synchronized on the class, so concurrent callers start their tasks one at a time. Nothing
	 * starts when there is no handler or the reference is blank.
	 */
	public static synchronized void requestPlaceDetail(final Activity act, Handler handler, final int index, final String reference, final String rating) {
		if(handler==null
				||reference==null || reference.trim().isEmpty()) {
			return;
		}
		new PlaceDetailTask(act, handler, index, reference, rating).execute();
	}

	/**
	 * Reads each array only while its field is still null, so later calls reuse the cached arrays.
	 * placeNames is loaded only after placeDefines has loaded.
	 */
	public static void loadPlaceArrays(final Activity act){
		if(act==null) {
			return;
		}
		if(placeDefines==null) {
			placeDefines = act.getResources().getStringArray(R.array.places_define);
		}
		if(placeDefines==null) {
			return;
		}
		if(placeNames==null) {
			placeNames = act.getResources().getStringArray(R.array.places);
		}
	}

	/**
	 * Any previous results are cleared before the new list is stored. The list passed in is itself
	 * sorted in place and kept by reference.
	 */
	public static void setResults(ArrayList<Place> placeResults) {
		//check first
		if(results!=null) {
			//clear it
			clearResults();
		}
		for(int i=0;i<placeResults.size();i++){
			if(placeResults.get(i)!=null){
				Double lat = placeResults.get(i).getLatitude();
				Double longi = placeResults.get(i).getLongitude();
				//check distance
	            double dist=-1;
				// Places at (0,0) keep a null distance, which getDistance reports as 0, so they
				// sort before any real distance.
				if (lat != 0 || longi != 0) {
					if(AppGlobals.lastLocation!=null) {
						dist = MapHelper.distanceFromLocation(AppGlobals.lastLocation, lat, longi);
					}
					placeResults.get(i).setDistance(dist);
				}
			}
		}
		//sort it
		Collections.sort(placeResults, new Comparator<Place>() {
		    @Override
		    public int compare(Place lhs, Place rhs) {
		    	if(lhs.getDistance()==null || rhs.getDistance()==null) {
					return 0;
				}else {
					return Double.compare(lhs.getDistance(), rhs.getDistance());
				}
		    }
		});
		results = placeResults;
	}
}
