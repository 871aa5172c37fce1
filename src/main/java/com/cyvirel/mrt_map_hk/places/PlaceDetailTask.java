/*
 * Looks up one place's details through PlacesApi on a background thread and posts them to a
 * Handler as a flat string map. The handler gets 9437237 before the lookup and 9437238 after it,
 * followed by either 152043537 with an error text or 5242885 with the map. The static
 * showPlaceDetail turns such a map into a dialog. The dialog uses the name as title and the text
 * fields as body, adds navigation buttons and, when a photo reference is present, a button that
 * opens the photo viewer.
 */
package com.cyvirel.mrt_map_hk.places;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvirel.mrt_map_hk.MapHelper;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.func.viewer.ImageViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

// Fetches the details of one place and hands them to the handler (5242885).
public class PlaceDetailTask extends AsyncTask<Void, Void, HashMap<String, Object>> {
    private Activity activity;
    private Handler handler;
    /**
     * Zero-based position of the place in the results; it is used only to number the title.
     */
    private int index;
    private String reference;
    /**
     * Comes from the caller, not from the lookup result.
     */
    private String rating;

    public PlaceDetailTask(Activity activity, Handler handler, int index, String reference, String rating) {
        this.activity = activity;
        this.handler = handler;
        this.index = index;
        this.reference = reference;
        this.rating = rating;
    }

    @Override
    protected void onPreExecute() {
        // Fetch begun
        handler.sendEmptyMessage(9437237);
    }

    @Override
    protected HashMap<String, Object> doInBackground(Void... voids) {
        // Runs off the main thread; a null result marks a failed lookup.
        return new PlacesApi(activity.getString(R.string.google_maps_key)).getDetails(reference);
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> details) {
        // Fetch closed
        handler.sendEmptyMessage(9437238);
        // The closing message goes out before this check, so the handler gets it on failure too.
        if (details == null) {
            // Fetch error
            handler.sendMessage(Message.obtain(handler, 152043537, activity.getString(R.string.unknown_error)));
            return;
        }
        HashMap<String, String> detail = new HashMap<>();
        // The index is shown one-based: index 2 and name "X" give "(3)X".
        detail.put("name", "(" + (index + 1) + ")" + details.get("name"));
        detail.put("formatted_address", (String) details.get("formatted_address"));
        detail.put("formatted_phone_number", (String) details.get("formatted_phone_number"));
        detail.put("rating", rating);
        detail.put("weekday_text", (String) details.get("weekday_text"));
        // String concatenation turns a missing coordinate into the text "null" instead of throwing
        // here.
        detail.put("lat", details.get("lat") + "");
        detail.put("longi", details.get("longi") + "");
        ArrayList<String> photos = (ArrayList<String>) details.get("photo_reference");
        // Only the first photo reference is kept.
        if (photos != null && photos.size() > 0) {
            detail.put("photo_reference", photos.get(0));
        }
        ArrayList<HashMap<String, String>> reviews = (ArrayList<HashMap<String, String>>) details.get("reviews");
        if (reviews != null) {
            StringBuilder sb = new StringBuilder();
            for (HashMap<String, String> review : reviews) {
                // Each review becomes one line, e.g. author "A", rating 5 and text "Nice" give "A
                // (★5): Nice".
                sb.append(review.get("author_name")).append(" (\u2605").append(review.get("rating")).append("): ")
                        .append(review.get("text")).append("\n");
            }
            detail.put("reviews", sb.toString());
        }
        handler.sendMessage(Message.obtain(handler, 5242885, detail));
    }

    public static void showPlaceDetail(final Activity act, AlertDialog.Builder builder, HashMap<String, String> detail) {
        // Skips the dialog when there is no activity or it is closing, since the dialog needs its
        // window.
        if (act == null || act.isFinishing()) {
            return;
        }
        View view = act.getLayoutInflater().inflate(R.layout.dialog_place_detail, null);
        StringBuilder sb = new StringBuilder();
        // Fields appear in this fixed order and blank or missing ones are dropped. The rating gets
        // a star prefix and is not trimmed, while the rest are trimmed. Each field is followed by
        // a blank line, which the final trim removes after the last one, so address "A" and rating
        // "4.3" alone give "A\n\n★4.3".
        for (String key : new String[]{"formatted_address", "formatted_phone_number", "rating", "weekday_text", "reviews"}) {
            String text = detail.get(key);
            if (text != null && !text.trim().isEmpty()) {
                sb.append(key.equals("rating") ? "\u2605" + text : text.trim()).append("\n\n");
            }
        }
        ((TextView) view.findViewById(R.id.tv_detail)).setText(sb.toString().trim());

        String address = detail.get("formatted_address");
        // lat and longi must hold numbers here, as Double.valueOf throws on other text.
        MapHelper.setupNavigationButtons(act, view.findViewById(R.id.btn_navigate),
                view.findViewById(R.id.btn_streetview), address,
                Double.valueOf(detail.get("lat")), Double.valueOf(detail.get("longi")));

        builder.setTitle(detail.get("name")).setView(view).setPositiveButton(R.string.str_ok, null);
        final String photo = detail.get("photo_reference");
        // The Photo button is added only when a reference was stored.
        if (photo != null) {
            builder.setNeutralButton(R.string.photo, (dialog, which) -> {
                // The URL is handed over through the static field, so it is set before the viewer
                // starts.
                ImageViewActivity.imageUrl = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=800&photoreference="
                        + photo + "&key=" + act.getString(R.string.google_maps_key);
                act.startActivity(new Intent(act, ImageViewActivity.class));
            });
        }
        builder.show();
    }
}
