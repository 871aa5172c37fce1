/*
 * Shows a mixed list in which each UnifiedNativeAd element becomes an ad row and every other
 * element is cast to NewsItem and shown as a title row. getItemViewType picks the type from the
 * element's class and onCreateViewHolder inflates the matching holder. onBindViewHolder then
 * branches on the holder's class, so the two checks agree only while TYPE_AD maps to
 * NativeAdViewHolder. A news row's tap looks its link up in NewsKeywordCache by the item's key at
 * tap time.
 */
package com.cyvirel.mrt_map_hk.news_rss;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

// The news list: NewsItem rows and native ad rows.
public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_AD = 1;

    private Activity activity;
    private List<Object> items;

    public NewsListAdapter(Activity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not an ad, null included, gets TYPE_NEWS and so must be a NewsItem.
        return (items.get(position) instanceof UnifiedNativeAd) ? TYPE_AD : TYPE_NEWS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new NativeAdViewHolder(inflater.inflate(R.layout.listitem_native_ad, parent, false));
        }
        // News rows reuse TitleAdapter's holder and its title view.
        return new TitleAdapter.TitleViewHolder(inflater.inflate(R.layout.listitem_planet_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeAdViewHolder) {
            UnifiedNativeAd ad = (UnifiedNativeAd) items.get(position);
            // The headline, body and button texts are written into the views before setNativeAd
            // registers the ad with the view.
            UnifiedNativeAdView adView = ((NativeAdViewHolder) holder).getAdView();
            ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
            adView.setNativeAd(ad);
            // The return keeps ad rows away from the NewsItem cast below.
            return;
        }
        // Title and snippet share the row on two lines, e.g. "A" and "B" become "A\nB".
        final NewsItem item = (NewsItem) items.get(position);
        ((TitleAdapter.TitleViewHolder) holder).titleView.setText(item.getTitle() + "\n" + item.getSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NewsItem keeps no link, so a tap needs the item's key to still be in the cache.
                AppUtils.openUrl(activity, NewsKeywordCache.getCache().get(item.getKey()).get("link"), false, false);
            }
        });
    }
}
