/*
 * Loads AdMob ads for an activity: an adaptive banner built inside a FrameLayout, an AdView
 * already in the layout found by id, and interstitials. The banner and AdView paths return early
 * when the activity is null or finishing. They hide the view when portrait-only is asked in
 * landscape or when there is no network. When the app id string is non-empty they initialize
 * MobileAds with sound muted, then load. Interstitials are only requested here;
 * InterstitialListener and AdLoadedRunnable show one later on the UI thread through
 * showLoadedInterstitial.
 */
package com.cyvirel.mrt_map_hk.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.R;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    /**
     * Static, so the count is shared by every AdManager, including the fresh one showAdView makes
     * per call. It is never reset and grows once per showInterstitialAd call that passes the
     * activity, network and unit-id checks.
     */
    private static int interstitialCount =0;

    /**
     * Called from AdLoadedRunnable after the load callback. Returns true only when the ad exists
     * and reports loaded, so a null or still-loading ad is silently skipped.
     */
    final boolean showLoadedInterstitial(InterstitialAd ad) {
        if (ad != null && ad.isLoaded()) {
            ad.show();
            return true;
        }

        return false;
    }

    /**
     * When portraitOnly is set in landscape, or when there is no network, the container is set to
     * GONE rather than left empty.
     */
    public static void showBannerAd(Activity activity, FrameLayout layout, boolean portraitOnly) {
        if (activity == null || activity.isFinishing() || layout == null) {
            return;
        }

        if (portraitOnly && !AppUtils.isPortrait(activity)) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }

            return;
        }

        if (!AppUtils.isNetworkConnected(activity)) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }

            return;
        }

        // Initialization runs only for a non-empty app id; the callback mutes ad audio once
        // MobileAds reports it is ready.
        if (activity.getString(R.string.appid) != null && !activity.getString(R.string.appid).trim().isEmpty()) {
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    MobileAds.setAppMuted(true);
                }
            });
        }

        // Posting defers loading until the layout has had a pass, so createAdSize can read a real
        // container width instead of falling back to the screen width.
        layout.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd(activity, layout);
            }
        });
    }

    /**
     * With showInterstitialAd true, the AdView lookup and the portrait and network checks are
     * skipped; adView stays null and showInterstitialAd does its own network check.
     */
    public static void showAdView(Activity activity, boolean showInterstitialAd, boolean portraitOnly) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AdView adView = null;
        if (!showInterstitialAd) {
            adView = activity.findViewById(R.id.adView);

            if (portraitOnly && !AppUtils.isPortrait(activity)) {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }

                return;
            }

            if (!AppUtils.isNetworkConnected(activity)) {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                return;
            }
        }

        try {
            if (activity.getString(R.string.appid) != null && !activity.getString(R.string.appid).trim().isEmpty()) {
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        MobileAds.setAppMuted(true);
                    }
                });

                // Mutes at once as well as in the init callback, so audio is off even before
                // initialization completes.
                MobileAds.setAppMuted(true);
            }

            final AdManager mgr = new AdManager();

            // loadAdView returns false for an inactive activity, no network or a request failure;
            // the banner is then hidden rather than left as an empty slot.
            if (!showInterstitialAd && adView != null && (!mgr.loadAdView(activity, adView))) {
                adView.setVisibility(View.GONE);
            }

            if (showInterstitialAd) {
                mgr.showInterstitialAd(activity);
            }
        } catch (Exception e) {
            // On the interstitial path adView is null, so the exception is only printed; otherwise
            // the banner is hidden.
            e.printStackTrace();

            if (adView == null) {
                return;
            }

            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the container's pixel width to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, truncated by the int cast to 392 dp.
     */
    private static AdSize createAdSize(Activity activity, FrameLayout layout) {
        if (layout == null) {
            return null;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = layout.getWidth();

        // Fall back to the screen width while the layout is not measured yet
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Returns null only when layout is null, which loadBannerAd already rules out before
        // calling.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Builds a fresh AdView on every call. Any exception hides the container so no blank space
     * remains.
     */
    private static void loadBannerAd(Activity activity, FrameLayout layout) {
        if (activity == null || activity.isFinishing() || layout == null) {
            return;
        }

        try {
            final AdView adView = new AdView(activity);

            adView.setAdUnitId(activity.getString(R.string.admob_unit_id_320));

            // Clearing the container first keeps repeated calls from stacking several banners.
            layout.removeAllViews();
            layout.addView(adView);

            if (!layout.isShown()) {
                layout.setVisibility(View.VISIBLE);
            }

            AdSize adSize = createAdSize(activity, layout);
            if (adSize == null) {
                return;
            }

            // The size must be set before loadAd; an AdView without a size cannot load.
            adView.setAdSize(adSize);

            final AdRequest request = new AdRequest.Builder().build();

            // Both test device ids come from string resources. setRequestConfiguration applies
            // globally, so the same list also governs other requests made afterwards.
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add(activity.getResources().getString(R.string.test_device_id_mi_max3));
            testDeviceIds.add(activity.getResources().getString(R.string.test_device_id_asus_pad8));

            RequestConfiguration requestConfiguration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(testDeviceIds).build();

            MobileAds.setRequestConfiguration(requestConfiguration);
            adView.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes a null layout, so only the AdView's own visibility is changed.
     */
    private boolean loadAdView(Activity activity, final AdView adView) {
        return requestAdView(activity, adView, null);
    }

    /**
     * Returns true once the load has been scheduled on the UI thread, not when an ad actually
     * arrives. The catch path hides the view and shows the error text to the user.
     */
    private boolean requestAdView(final Activity activity, final AdView adView, final LinearLayout layout) {
        if (activity == null || activity.isFinishing()){
            return false;
        }

        if (!AppUtils.isNetworkConnected(activity)) {
            return false;
        }

        if (adView == null) {
            Log.e("MRT_HK", "adView is null.");
            return false;
        }

        try {
            final AdRequest request = new AdRequest.Builder().build();
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add(activity.getResources().getString(R.string.test_device_id_mi_max3));
            testDeviceIds.add(activity.getResources().getString(R.string.test_device_id_asus_pad8));
            RequestConfiguration requestConfiguration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            if (request == null) {
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }

                adView.setVisibility(View.GONE);

                return false;
            }

            // View visibility and loadAd are run through runOnUiThread so they happen on the main
            // thread even if this is called from elsewhere.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adView.setVisibility(View.VISIBLE);

                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                        layout.requestLayout();
                    }

                    adView.loadAd(request);
                }
            });

            return true;
        } catch (Exception e) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
            e.printStackTrace();
            AppUtils.showMessage(activity, "admob error: " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Returns true when an interstitial load is started and false otherwise. Nothing is shown
     * here; the ad appears only after its listener reports it loaded.
     */
    public boolean showInterstitialAd(final Activity activity) {
        if (activity == null || activity.isFinishing()){
            return false;
        }

        if (!AppUtils.isNetworkConnected(activity)) {
            return false;
        }

        String adUnitId = activity.getString(R.string.admob_unit_id_InterstitialAd);

        // An empty unit id string turns interstitials off without touching the counter.
        if (adUnitId.isEmpty()) {
            return false;
        }

        interstitialCount++;

        // The first two requests show no interstitial
        if (interstitialCount >= 3 || interstitialCount %3 == 0 ) {
            final InterstitialAd ad = new InterstitialAd(activity);
            ad.setAdUnitId(adUnitId);

            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add(activity.getResources().getString(R.string.test_device_id_mi_max3));
            testDeviceIds.add(activity.getResources().getString(R.string.test_device_id_asus_pad8));

            RequestConfiguration requestConfiguration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            ad.loadAd(new AdRequest.Builder().build());

            // The listener carries this manager, the activity and the ad, so the load callback can
            // show this exact ad.
            ad.setAdListener(new InterstitialListener(this, activity, ad));

            return true;
        }

        return false;
    }
}
