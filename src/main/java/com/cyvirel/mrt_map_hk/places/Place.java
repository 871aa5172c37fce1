/*
 * Holds one place taken from a Places JSON response, and turns a place-details response into a map
 * of display fields. An instance is filled by parseNearby from one nearby-search entry, which
 * returns the instance or null when a required field is missing. The static parseDetails turns a
 * details "result" object into a key-value map, with defaults for any absent field. Distance is
 * not parsed here: PlaceMarkers.setResults sets it after parsing. The distance and rating getters
 * report 0 rather than null while those fields are unset.
 */
package com.cyvirel.mrt_map_hk.places;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place {
	
	private String reference;
    private String name;
    private Double rating;
	private String vicinity;
	// place geometry
	private Double latitude;
	private Double longitude;
	/**
	 * Stays null until setDistance is called; getDistance reports 0 in the meantime.
	 */
	private Double distance;
	
	/**
	 * Returns a map with the keys id, name, formatted_address, formatted_phone_number, lat, longi,
	 * photo_reference, weekday_text and reviews. Absent fields keep their defaults: empty strings,
	 * 0 coordinates and null lists. A JSONException from the main fields drops the whole result
	 * and returns null.
	 */
	static HashMap<String, Object> parseDetails(JSONObject jsonobj){
		try {
			
			HashMap<String, Object> hmap = new HashMap<>();
			String formatted_phone_number = "";
	        String formatted_address="";
	        String name = "";
	        String weekday_text = "";
	        String place_id = "";
	        ArrayList<String> photo_reference = null;
	        ArrayList<HashMap<String, String>> reviews=null;
	        Double lat = (double) 0;
	        Double lng = (double) 0;
			// The place id is read from the "id" key, not from "place_id".
			if(jsonobj.has("id")){
				place_id = jsonobj.getString("id");
			}
			if(jsonobj.has("name")){
				name = jsonobj.getString("name");
			}
			if(jsonobj.has("formatted_address")){
				formatted_address = jsonobj.getString("formatted_address");
			}
			if(jsonobj.has("formatted_phone_number")){
				formatted_phone_number = jsonobj.getString("formatted_phone_number");
			}
			if(jsonobj.has("opening_hours")){
				JSONObject op_tmp = (JSONObject) jsonobj.get("opening_hours");
				if(op_tmp.has("weekday_text")){
					JSONArray weekday_textArray  = op_tmp.getJSONArray("weekday_text");
					if(weekday_textArray!=null && weekday_textArray.length()>0){
						// Each weekday line gets a trailing newline, so ["Mon: 9-5","Tue: 9-5"]
						// becomes "Mon: 9-5\nTue: 9-5\n".
						for(int op=0;op<weekday_textArray.length();op++){		
							weekday_text += weekday_textArray.get(op).toString();
							weekday_text += "\n";
						}
					}
				}
			}

			if(jsonobj.has("geometry")){
				JSONObject geometry = (JSONObject) jsonobj.get("geometry");
				if(geometry.has("location")){
					JSONObject location = (JSONObject) geometry.get("location");
					// Both lat and lng must be present; if either is missing, both coordinates
					// stay 0.
					if(location.has("lat")&&location.has("lng")) {
						lat = location.getDouble("lat");
						lng = location.getDouble("lng");
					}
				}
			}
			// Photos and reviews have their own try blocks, so a bad entry there does not lose the
			// fields already read. Such an entry ends that loop early, and the list keeps only the
			// entries added before it.
			try{
				if(jsonobj.has("photos")){
					JSONArray photoArray = jsonobj.getJSONArray("photos");
					if(photoArray!=null) {
						photo_reference = new ArrayList<>();
						for (int ph = 0; ph < photoArray.length(); ph++) {
							JSONObject photoobj = photoArray.getJSONObject(ph);
							if (photoobj.has("photo_reference")) {
								final String ref = (String) photoobj.get("photo_reference");
								// Empty photo references are skipped, so the list can be empty but
								// never holds blanks.
								if (ref != null && !ref.isEmpty()) {
									photo_reference.add(ref);
								}
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				if(jsonobj.has("reviews")){
					JSONArray reviewsArray = jsonobj.getJSONArray("reviews");
					if(reviewsArray!=null){
						reviews = new ArrayList<>();
						for(int rw=0;rw<reviewsArray.length();rw++){
							JSONObject reviewObj = reviewsArray.getJSONObject(rw);
							if(reviewObj!=null) {
								HashMap<String, String> subReview_map = new HashMap<>();
								if(reviewObj.has("aspects")){
									JSONArray aspectsArray = reviewObj.getJSONArray("aspects");
									if(aspectsArray!=null) {
										String aspects = "";
										// Each aspect adds a "type: rating\n" line; for example,
										// two aspects give "food: 3\nservice: 2\n".
										for (int as = 0; as < aspectsArray.length(); as++) {
											JSONObject aspectsObj = aspectsArray.getJSONObject(as);
											final String type = aspectsObj.getString("type");
											final String rating = aspectsObj.getString("rating");
											aspects += type + ": " + rating + "\n";
										}
										subReview_map.put("aspects", aspects);
									}
								}
								if(reviewObj.has("author_name")){
									final String author_name = reviewObj.getString("author_name");
									subReview_map.put("author_name", author_name);
								}
								if(reviewObj.has("time")){
									final String time = reviewObj.getString("time");
									subReview_map.put("time", time);
								}
								if(reviewObj.has("rating")){
									final String rating = reviewObj.getString("rating");
									subReview_map.put("rating", rating);
								}
								if(reviewObj.has("text")){
									final String text = reviewObj.getString("text");
									subReview_map.put("text", text);
								}
								// Each review map holds only the keys present in its source
								// object, so readers must allow for missing keys.
								reviews.add(subReview_map);
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			hmap.put("id", place_id);
			hmap.put("name", name);
			hmap.put("formatted_address", formatted_address);
			hmap.put("formatted_phone_number", formatted_phone_number);		

			hmap.put("lat", lat);
			// The longitude is stored under "longi", the same key PlaceMarkers uses for its marker
			// maps.
			hmap.put("longi", lng);

			hmap.put("photo_reference", photo_reference);
			hmap.put("weekday_text", weekday_text);
			hmap.put("reviews", reviews);
			
			return hmap;
		}catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns 0 instead of null when no distance has been computed, such as for a place at (0,0).
	 */
	public Double getDistance() {
		if(distance==null){
			return (double) 0;
		}else{
			return distance;
		}
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns 0 for an unrated place, so callers tell "no rating" apart with a test for greater
	 * than 0.
	 */
	public Double getRating() {
		if(rating==null){
			return (double) 0;
		}else{
			return rating;
		}
	}

	public String getReference() {
		return reference;
	}

	public String getVicinity() {
		return vicinity;
	}

	/**
	 * Needs geometry.location.lat/lng, icon, name, vicinity, reference and place_id; any missing
	 * one throws JSONException and the method returns null. Setters that ran before the failure
	 * stay applied. Rating is optional and stays null when absent.
	 */
	Place parseNearby(JSONObject jsOb){
		JSONObject geo_obj; 
		JSONObject loc_obj;
		try {
			geo_obj = (JSONObject) jsOb.get("geometry");
			loc_obj = (JSONObject) geo_obj.get("location");
			setLatitude(loc_obj.getDouble("lat"));
			setLongitude(loc_obj.getDouble("lng"));
			setIcon(jsOb.getString("icon"));
			setName(jsOb.getString("name"));
			setVicinity(jsOb.getString("vicinity"));
			setReference(jsOb.getString("reference"));
			setPlaceId(jsOb.getString("place_id"));
			if(jsOb.has("rating")) {
				setRating(jsOb.getDouble("rating"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}				
		return this;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}


	public void setIcon(String icon) {
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setPlaceId(String reference) {
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}
}
