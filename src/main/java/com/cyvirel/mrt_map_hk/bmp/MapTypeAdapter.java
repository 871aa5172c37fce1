/*
 * Supplies map type names to a list, one row per title, and draws each row's text in the colour
 * given by MapTypes, with highlighted entries marked by a leading symbol. The row at selectedIndex
 * gets the selection background and black text. Other rows get a black background and their own
 * colour; if there is no colour list the text is gold, and a blank, non-"#" or unparseable colour
 * gives white. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.cyvirel.mrt_map_hk.bmp;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.bmp.maptype.MapTypes;

import java.util.ArrayList;

public class MapTypeAdapter extends BaseAdapter {
    private ArrayList<String> titles;
    /**
     * Counts inflated rows; it is static and reset to 0 by each new adapter.
     */
    private static int instanceCount = 0;
    private LayoutInflater inflater;
    private int selectedIndex = -1;
    private int selectedColor;
    private boolean showFavourites = false;

    private static class ViewHolder {
        LinearLayout layout;
        TextView title;
    }

    public MapTypeAdapter(Activity activity, ArrayList<String> items) {
        inflater = LayoutInflater.from(activity);
        this.titles = items;
        instanceCount = 0;

        // Set to true here, so the colours and highlight flags are always loaded.
        showFavourites = true;

        if(showFavourites) {
            colors = MapTypes.getColors();
            favourites = MapTypes.getHighlightFlags();
        }

        selectedColor = activity.getResources().getColor(R.color.map_menu_select);
    }

    private ArrayList<String> colors;
    private ArrayList<Boolean> favourites;

    @Override
    public String getItem(int position) {
        try {
            String item = titles.get(position);

            // An index beyond the titles or flags list, or a null flag, is caught and yields
            // "error at " plus the position instead of throwing.
            if(showFavourites && item != null && favourites != null && favourites.get(position)) {
                item = "☺" + item;
            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return "error at " + position;
    }

    public void setSelectedIndex(int pos) {
        // Redraws the list so the previously selected row loses its highlight.
        selectedIndex = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (titles == null)
            return 0;

        return titles.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            instanceCount++;
            convertView = inflater.inflate(R.layout.apapter_item_main,
                    parent, false);

            vh = new ViewHolder();
            vh.layout = convertView.findViewById(R.id.LinearLayout1);
            vh.title = convertView.findViewById(R.id.tv_title);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String str = getItem(position);
        vh.title.setText(str);

        // Stays empty if the lookup fails, which leads to white text below.
        String colorStr = "";
        try {
            if (colors != null)
                colorStr = colors.get(position);
            else {
                colorStr = "#ffd601";   // gold colour
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selectedIndex == position) {
            vh.layout.setBackgroundColor(selectedColor);
            vh.title.setTextColor(Color.BLACK);
        } else {
            vh.layout.setBackgroundColor(Color.BLACK);
            if (colorStr != null && !colorStr.trim().isEmpty()) {
                // Only strings starting with "#" are parsed; a malformed one such as "#12" falls
                // back to white.
                if (colorStr.startsWith("#")) {

                    try {
                        vh.title.setTextColor(Color.parseColor(colorStr));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        vh.title.setTextColor(Color.parseColor("#ffffff"));
                    }
                    return convertView;
                }
            }

            vh.title.setTextColor(Color.parseColor("#ffffff"));
        }

        return convertView;
    }

}
