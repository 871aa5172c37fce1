/*
 * Supplies rows for a navigation menu list, reusing inflated rows through a holder stored as the
 * view's tag, and highlighting one chosen row. setSelectedPosition stores the index and triggers a
 * redraw, and getView compares each position with it to pick the colors. Item text is shown with
 * semicolons turned into dots.
 */
package com.cyvirel.mrt_map_hk.news_rss;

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

public class NavMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> items;
	private ArrayList<String> itemColors;

	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	/**
	 * Static, so the count of rows inflated in getView is shared by all instances; each new
	 * adapter resets it to zero.
	 */
	private static int createdViewCount=0;
	private int selectedColor=0;

	public NavMenuAdapter(Activity a , ArrayList<String> items, int rowLayout) {
		inflater = LayoutInflater.from(a);
		this.items = items;
		createdViewCount = 0;

		selectedColor = a.getResources().getColor(R.color.map_menu_select);
	}

	@Override
	public String getItem(int pos){
		return items.get(pos);
	}

	public void setSelectedPosition(int pos){
		selectedPosition = pos;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		if(null == items)
			return 0;

		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private static class ViewHolder{
		LinearLayout layout;
		TextView titleView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
	    if (convertView == null) { 
	    	createdViewCount++;
	    	convertView = inflater.inflate(R.layout.nav_menu_apapter_item, parent, false); 
	        holder = new ViewHolder(); 
	        
	        holder.layout = convertView.findViewById(R.id.LinearLayout1);
	        holder.titleView = convertView.findViewById(R.id.tv_title); 
	        // The holder is stored as the view's tag so that a recycled convertView can skip the
	        // findViewById lookups in the else branch.
	        convertView.setTag(holder); 	        
	    } else { 
	        holder = (ViewHolder) convertView.getTag(); 
	    } 
	    String item = getItem(position);
	    String itemName=item;
	    // For example, the item "MTR;Airport" is displayed as "MTR.Airport"; a null item reaches
	    // setText unchanged.
	    if(null != item)
	    	itemName = item.replaceAll("\\;", ".");
	    
	    holder.titleView.setText(itemName);

	    //static color for text
	    String stcolor = "#ffd601";
	    if(null != itemColors)
	    	stcolor =itemColors.get(position);

		// The selected row gets the map_menu_select background with black text; other rows get a
		// black background with text in their itemColors entry, or white when there is no color
		// list.
		if(selectedPosition == position){
			holder.layout.setBackgroundColor(selectedColor); 
			holder.titleView.setTextColor(Color.BLACK);

		} else {
			holder.layout.setBackgroundColor(Color.BLACK); 
			if(null != itemColors)
				holder.titleView.setTextColor(Color.parseColor(stcolor));
			else
				holder.titleView.setTextColor(Color.parseColor("#ffffff"));
		}

	    return convertView; 
	}
}
