/*
 * Calls the Places web service's nearby-search and details endpoints. Each request URL carries the
 * API key and, when set, the default locale as its language. The response body is read line by
 * line through a Firebase Performance instrumented connection, which blocks the calling thread
 * until done. The body is parsed with org.json into a list of Place objects or a details map. Each
 * failure is logged or printed and yields null, so callers check for null before use.
 */
package com.cyvirel.mrt_map_hk.places;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesApi {

	/**
	 * Added as the key parameter to every request URL this instance builds.
	 */
	private String apiKey;

	public PlacesApi(String apikey) {		
		apiKey = apikey;
	}

	/**
	 * Download from internet
	 */
	private String fetchContent(final String url){
		return download(url);
	}
	/**
	 * Returns "" for a blank URL. On any exception while connecting or reading, it returns
	 * whatever text was read before the failure, possibly nothing. Each line gets "\n" appended.
	 */
	private static String download(final String url) {
		if(url==null || url.trim().isEmpty()){
			return "";
		}else{
			StringBuilder jsBuilder= new StringBuilder();
			try {
				URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()),8);
				String line = null;

				while( (line = reader.readLine()) != null ){
					jsBuilder.append( line + "\n" );
				}   

				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return jsBuilder.toString();
		}
	}

	/**
	 * Build the nearby search URL for a location, radius and type
	 */
	private String buildNearbyUrl(final double latitude, final double longitude,final int radius,final String type){
		// A blank type gives "", which makes nearbySearch log and return null without any network
		// call.
		if(type==null || type.trim().isEmpty()){
			return "";
		}else{
			StringBuilder placesURL = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
					placesURL.append("&location=");
					placesURL.append( Double.toString(latitude) );
					placesURL.append(",");
					placesURL.append( Double.toString(longitude));
					// With lat 22.3, lng 114.17, radius 500 and type "cafe", the URL continues
					// "&location=22.3,114.17&radius=500&sensor=true&types=cafe&key=…" after the
					// "?".
					placesURL.append("&radius="+radius);						
					placesURL.append("&sensor=true");
					placesURL.append("&types="+type);
					placesURL.append("&key="+apiKey);

					// Locale.toString gives a value like "en_US"; the root locale gives "", and
					// then no language parameter is added.
					String language = Locale.getDefault().toString();
					if(language!=null && !language.trim().isEmpty()){
						placesURL.append("&language="+language.trim());
					}
			return placesURL.toString();
		}
	}
	/**
	 * Build the place details URL for a reference
	 */
	private String buildDetailsUrl(final String reference){
		if(reference==null || reference.trim().isEmpty()){
			return "";
		}else{
			StringBuilder placesURL = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?");
					placesURL.append("&reference="+reference);
					placesURL.append("&sensor=true");

					String language = Locale.getDefault().toString();
					if(language!=null && !language.trim().isEmpty()){
						placesURL.append("&language="+language.trim());
					}

					placesURL.append("&key="+apiKey);
			return placesURL.toString();
		}
	}

	
	/**
	 * Nearby by location, list result
	 */
	protected ArrayList<Place> nearbySearch(final double latitude, final double longitude,final int radius,final String type){

		// Flow: build the URL, download the body, parse "results", then turn each entry into a
		// Place; a failure at any stage gives null.
		String placesSearchStr = buildNearbyUrl(latitude, longitude, radius, type);
		if(placesSearchStr==null || placesSearchStr.trim().isEmpty()){
			Log.e("MRT_HK", "no result.");
			return null;
		}else {
			try {
				String json = fetchContent(placesSearchStr);
				if (json == null || json.trim().isEmpty()) {
					Log.e("MRT_HK","no json result.");
					return null;
				} else {
					JSONObject resultObject = new JSONObject(json);
					// A response without a "results" array throws JSONException here, and the
					// search returns null.
					JSONArray placesArray = resultObject.getJSONArray("results");
					// place array
					ArrayList<Place> fetchedplaces = new ArrayList<>();
					for (int p = 0; p < placesArray.length(); p++) {
						try {
							JSONObject placeObject = (JSONObject) placesArray.get(p);
							Place place = new Place();
							// An entry that parseNearby rejects is skipped, but any other
							// exception on an entry drops the whole list and returns null.
							if (place.parseNearby(placeObject) != null) {
								fetchedplaces.add(place);
							}
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
					return fetchedplaces;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}


	/**
	 * Fetch place details by reference
	 */
	protected HashMap<String, Object> getDetails(final String reference){
		// Downloads the details response, takes its "result" object and hands it to
		// Place.parseDetails. Any exception along the way gives null.
		String placesDtStr = buildDetailsUrl(reference);

		if(placesDtStr==null || placesDtStr.trim().isEmpty()){
			Log.e("MRT_HK", "no result.");
			return null;
		}else{
			try {
				String json = fetchContent(placesDtStr);
				if(json==null || json.trim().isEmpty()){
					Log.e("MRT_HK", "no json result.");
					return null;
				}else{
					JSONObject resultObject = new JSONObject(json);
					JSONObject detailsObject = (JSONObject) resultObject.get("result");

					return Place.parseDetails(detailsObject);
				}
			}catch (JSONException e) {
				e.printStackTrace();
				return null;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
