/*
 * Receives the interstitial's load event and posts an AdLoadedRunnable on the activity's UI
 * thread, where the ad gets shown via AdManager.
 */
package com.cyvirel.mrt_map_hk.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialListener extends AdListener {
    final AdManager adManager;
    final Activity activity;
    final InterstitialAd ad;

    InterstitialListener(AdManager adManager, Activity activity, InterstitialAd ad) {
        this.adManager = adManager;
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public void onAdLoaded() {
        activity.runOnUiThread(new AdLoadedRunnable(this));
    }
}
