/*
 * Holds one recycled native ad row: the constructor finds the UnifiedNativeAdView in the inflated
 * row and registers each asset view on it, so code that binds an ad later needs only getAdView()
 * to fill and show it.
 */
package com.cyvirel.mrt_map_hk.news_rss;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cyvirel.mrt_map_hk.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private UnifiedNativeAdView adView;

    NativeAdViewHolder(View view) {
        super(view);
        // The row layout must contain ad_view, and each asset id below must sit inside it, because
        // the lookups search adView rather than the whole row.
        adView = view.findViewById(R.id.ad_view);

        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }

}
