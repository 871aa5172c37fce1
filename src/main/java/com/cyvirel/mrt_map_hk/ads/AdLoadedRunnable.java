/*
 * Runs on the UI thread once an interstitial has loaded and shows it through AdManager, unless the
 * activity is gone or finishing.
 */
package com.cyvirel.mrt_map_hk.ads;

class AdLoadedRunnable implements Runnable {
    final InterstitialListener listener;

    AdLoadedRunnable(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity == null || listener.activity.isFinishing()) {
            return;
        }

        listener.adManager.showLoadedInterstitial(listener.ad);
    }
}
