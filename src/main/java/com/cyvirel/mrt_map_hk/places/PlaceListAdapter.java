/*
 * Turns the shared PlaceMarkers.results list into rows. Each row shows a numbered name, the
 * vicinity with the rating in front when there is one, and the distance in metres or kilometres.
 * Every call reads the static results again, so rows always show whatever that list holds at the
 * time. Even rows get one randomly chosen colour and odd rows are white.
 */
package com.cyvirel.mrt_map_hk.places;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvirel.mrt_map_hk.AppGlobals;
import com.cyvirel.mrt_map_hk.R;

import java.util.Random;

public class PlaceListAdapter extends BaseAdapter {
    /**
     * Static, so the colour array is read from resources once and shared by every adapter.
     */
    private static String colors[] = null;
    private String rowColor;
    private LayoutInflater inflater;
    private Activity activity;

    public PlaceListAdapter(Activity activity) {
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
        if (colors == null) {
            colors = activity.getResources().getStringArray(R.array.colors_listitem);
        }

        // The colour is picked once per adapter, so even rows keep the same colour while this
        // adapter lives.
        int rand = (new Random()).nextInt(colors.length);
        rand %= colors.length;
        rowColor = colors[rand];
    }

    @Override
    public int getCount() {
        return ((PlaceMarkers.results == null) ? 0 : PlaceMarkers.results.size());
    }

    @Override
    public Object getItem(int index) {
        // Returns null when there are no results or the entry at index is null.
        if ((PlaceMarkers.results == null) || (PlaceMarkers.results.size() == 0)
                || (PlaceMarkers.results.get(index) == null)) return null;
        try {
            return PlaceMarkers.results.get(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public long getItemId(int index) {
        // The row position doubles as the id; -1 marks an empty list or a null entry.
        return ((PlaceMarkers.results == null) || (PlaceMarkers.results.size() == 0)
                || (PlaceMarkers.results.get(index) == null)) ? -1 : index;
    }

    /**
     * Stored in the row's tag, so recycled rows reuse their child views without new findViewById
     * calls.
     */
    private static class ViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView line1, line2;
        TextView distance;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        String name = "";
        String vicinity = "";
        // -1 means "unknown"; it stays negative when the place has no distance, and the distance
        // view is then hidden.
        Double dist = -1.0;

        if (view == null) {
            view = inflater.inflate(R.layout.listitem_place, parent, false);
            holder = new ViewHolder();
            holder.container = view.findViewById(R.id.ll_all);
            holder.line1 = view.findViewById(R.id.tv_line1);
            holder.line2 = view.findViewById(R.id.tv_line2);
            holder.distance = view.findViewById(R.id.tv_dist);
            holder.icon = view.findViewById(R.id.iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            Place p = (Place) getItem(position);
            if (p == null) {
                Log.e("MRT_HK", "error: arr at " + position + ". place == null");
                return null;
            }

            try {
                name = " " + p.getName();
                vicinity = p.getVicinity();

                // Example: rating 4.5 and vicinity "Main St" give "(★4.5)Main St". A null or zero
                // rating leaves the vicinity as it is.
                if ((p.getRating() != null) && (p.getRating() > 0))
                    vicinity = "(★" + p.getRating() + ")" + vicinity;
            } catch (Exception ex) {
                name = "adapter error: at " + position + ". " + ex.getLocalizedMessage();
                ex.printStackTrace();
                vicinity = "";
            }

            // Example: position 0 and name "Cafe" give "(1)  Cafe"; the extra space comes from the
            // prefix added above.
            name = "(" + (1 + position) + ") " + name;

            if (p.getDistance() != null) dist = p.getDistance();

            String msg = "";
            // Example: 1500 m is shown as 1.5 formatted by twoDecimalFormat plus the km string,
            // while 850 m is formatted by wholeNumberFormat plus the m string.
            if (dist >= 1000) {
                msg = AppGlobals.twoDecimalFormat.format(dist / 1000);
                msg += activity.getString(R.string.str_km);
            } else {
                msg = AppGlobals.wholeNumberFormat.format(dist);
                msg += activity.getString(R.string.str_m);
            }

            if (dist >= 0) {
                holder.distance.setText(msg);
                holder.distance.setVisibility(View.VISIBLE);
            } else {
                holder.distance.setText("");
                holder.distance.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vicinity = "error.";
        }

        // The icon is always hidden; only the text views are shown.
        holder.icon.setVisibility(View.GONE);
        holder.line1.setText(name);
        holder.line2.setText(vicinity);

        holder.line1.requestLayout();
        holder.line2.requestLayout();

        // alternate row background colors
        if ((position % 2) == 0) {
            holder.container.setBackgroundColor(Color.parseColor(rowColor));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        }

        return view;
    }
}
