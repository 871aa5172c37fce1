/*
 * Binds a list of strings to a RecyclerView, one title row per entry, by inflating
 * listitem_planet_row and writing each string into its tv_title view.
 */
package com.cyvirel.mrt_map_hk.news_rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirel.mrt_map_hk.R;

import java.util.ArrayList;

public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder> {

    ArrayList<String> items;

    /**
     * The context argument is not kept; the inflater comes from the parent ViewGroup's context in
     * onCreateViewHolder.
     */
    public TitleAdapter(ArrayList<String> items, Context context) {
        this.items = items;
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;

        public TitleViewHolder(View v) {
            super(v);
            titleView =  v.findViewById(R.id.tv_title);
        }
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes to it show only after the caller notifies the
        // adapter.
        return items.size();
    }

    @Override
    public void onBindViewHolder(TitleViewHolder viewHolder, int i) {
        viewHolder.titleView.setText(items.get(i).toString());
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.listitem_planet_row, viewGroup, false);

        return new TitleViewHolder(itemView);
    }

}
