/*
 * Supplies the rows of a single-line list of titles and marks one row as selected. Rows are
 * inflated once and then recycled, with their views cached in a ViewHolder stored as the row's
 * tag. getView takes each row's text from getItem, which can prefix a smiley when highlighting is
 * on. Text colour comes from a per-row hex string, or a fixed yellow when there is no colour list.
 * setSelectedIndex records the chosen row and asks the list to redraw, so the selected row gets
 * the selection colour.
 */
package com.cyvirel.mrt_map_hk.places;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirel.mrt_map_hk.R;

import java.util.ArrayList;

public class PlaceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Static, so it counts inflated rows across all instances; each new adapter resets it to 0.
	 */
	private static int createdViews = 0;
	private ArrayList<String> titles;
	private ArrayList<String> colorHexes;
	private ArrayList<Boolean> highlighted;
	private int selectedColor;
	private boolean highlightEnabled = false;
	/**
	 * A value of -1 means no row is selected, since no position matches it.
	 */
	private int selectedIndex = -1;

	public PlaceAdapter(Activity act, ArrayList<String> titles, int circle, int connectline) {
		inflater = LayoutInflater.from(act);
		this.titles = titles;
		createdViews = 0;
		selectedColor = act.getResources().getColor(R.color.map_menu_select);
	}

	@Override
	public String getItem(int position) {
		// An out-of-range position is caught, and the row shows "error at N" instead of the list
		// crashing.
		try{
			String item = titles.get(position);
			if(highlightEnabled){
				if(item!=null && highlighted!=null && highlighted.get(position)){
					final String happy = "\u263A";
					item = happy+item;
				}
			}
			return item;
		}catch(Exception e){
			e.printStackTrace();
			return "error at "+position;
		}
	}

	public void setSelectedIndex(int index){
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(titles==null){
			return 0;
		}else{
			return titles.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		String item = "";
		// Inflates and looks up child views only when no recycled row is supplied; a recycled row
		// brings its holder back through the tag.
		if (convertView == null){
			createdViews+=1;
			convertView = inflater.inflate(R.layout.apapter_item_main, parent, false);
			holder = new ViewHolder();
			holder.container = convertView.findViewById(R.id.LinearLayout1);
			holder.title = convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		item = getItem(position);
		holder.title.setText(item);
		String colorhex = "";
		try{
			if(colorHexes!=null){
				colorhex = colorHexes.get(position);
			}else{
				colorhex = "#ffd601";
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		// The selected row gets the selection colour as background with black text. Every other
		// row gets a black background with its own text colour.
		if(selectedIndex==position){
			holder.container.setBackgroundColor(selectedColor);
			holder.title.setTextColor(Color.BLACK);
		}else{
			holder.container.setBackgroundColor(Color.BLACK);
			// Falls back to white when the colour is null, blank, lacks a leading '#', or is
			// rejected by Color.parseColor; for example, "#zzz" throws and gives white.
			if(colorhex==null || colorhex.trim().isEmpty() || !colorhex.startsWith("#")){
				holder.title.setTextColor(Color.parseColor("#ffffff"));
			}else{
				try{
					holder.title.setTextColor(Color.parseColor(colorhex));
				}catch(Exception e) {
					e.printStackTrace();
					holder.title.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		}
		return convertView;
	}

	private static class ViewHolder{
		LinearLayout container;
		TextView title;
	}
}
