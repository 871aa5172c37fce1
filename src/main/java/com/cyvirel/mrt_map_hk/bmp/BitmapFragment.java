/*
 * Shows one map image at a time in a zoomable, pannable view, chosen by the static index mapType,
 * which is restored from and saved to a preference. loadImage picks the source in a fixed order: a
 * bundled drawable, then a bitmap cached on the device under the map's URL, then an asynchronous
 * HTTP download. A downloaded image is decoded, shown on the UI thread and, when saveToCache is
 * set, written to that cache. Lock and unlock turn pan and zoom off and on, and each change
 * refreshes the action bar title and options menu so the lock and unlock items match the view. The
 * host activity triggers these steps, map restore and map changes through onMapAction.
 */
package com.cyvirel.mrt_map_hk.bmp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.bmp.maptype.MapTypes;
import com.cyvirel.mrt_map_hk.func.viewer.BitmapStore;
import com.cyvirel.mrt_map_hk.welcome.WelcomeActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Casts getActivity() to WelcomeActivity throughout and registers itself as that activity's map
 * action listener, so it can only be hosted by a WelcomeActivity.
 */
public class BitmapFragment extends Fragment implements WelcomeActivity.OnMapActionListener {
    /**
     * Reassigned to a newly built view when a cached bitmap is shown, so any earlier reference to
     * it no longer points at the displayed view.
     */
    public SubsamplingScaleImageView imageView;

    private RelativeLayout topLayout;

    /**
     * Number of map types, read in onCreate; it is the upper bound for the mapType checks in
     * loadImage, restoreMapType and setMapType.
     */
    private int typeCount = 0;
    /**
     * True only while the shown image came from the on-device cache; updateActionBar then puts an
     * asterisk before the title.
     */
    private boolean fromLocalCache = false;

    // load the selected map type into the image view
    private synchronized boolean loadImage() {

        // invalid map type
        if (mapType <= -1 || mapType > typeCount)
            return false;

        // Returns true once a source is shown or a download has been started; false means nothing
        // was started, and setMapType then skips unlocking.
        if(imageView == null) {
            AppUtils.showToast(getActivity(), "error! iv_large == null.");
            return false;
        }

        ((WelcomeActivity) getActivity()).showProgress();

        // A placeholder is set and the scale reset before the real source, so the previous map
        // does not stay on screen while the new one loads.
        imageView.setImage(ImageSource.resource(R.drawable.loading));
        imageView.resetScaleAndCenter();
        imageView.setVisibility(View.VISIBLE);

        // lock panning and zooming while loading
        imageView.setPanEnabled(false);
        imageView.setZoomEnabled(false);



        // show bundled bitmap resource if available
        int posRes = MapTypes.getResIdAt(mapType);
        // A positive resource id means the map ships with the app; otherwise the map's label is
        // used as the download URL.
        if (posRes > 0) {
            imageView.setImage(ImageSource.resource(posRes));

            imageView.setMaxScale(12.0f);
            imageView.resetScaleAndCenter();
            imageView.setPanEnabled(true);
            imageView.setZoomEnabled(true);

            imageView.setVisibility(View.VISIBLE);
            imageView.requestLayout();
            // Bundled maps are not marked as cached, so their title gets no asterisk.
            fromLocalCache = false;

            ((WelcomeActivity) getActivity()).hideProgress();

        } else {
            // get image url
            String urlString = MapTypes.getLabelAt(mapType);

            // A blank URL ends loading with an error message, and the progress indicator is hidden
            // first so it does not stay on screen.
            if (urlString == null || urlString.trim().isEmpty()) {
                ((WelcomeActivity) getActivity()).hideProgress();
                AppUtils.showMessage(getActivity(), getString(R.string.unknown_error) + ": null url string.");
                return false;
            }


            // check the local storage to see if it has been downloaded before
            Bitmap bitmap = BitmapStore.loadBitmap(getActivity(), urlString, false);
            // A recycled bitmap cannot be drawn, so it counts as a cache miss and falls through to
            // the download.
            if (bitmap != null && !bitmap.isRecycled()) {

                if (imageView != null) {

                    // reset old image first, in case it is too large to be replaced
                    imageView.setImage(ImageSource.resource(R.drawable.loading));
                    imageView.resetScaleAndCenter();
                }

                // replace the view with a fresh one
                ViewGroup contentView = (ViewGroup) imageView.getParent();
                // The old view's position among its siblings is kept so the replacement returns to
                // the same layout slot and drawing order.
                int idx = contentView.indexOfChild(imageView);
                contentView.removeView(imageView);

                // The new view carries none of the earlier scale, pan limit or lock state, so
                // every option is set again below.
                imageView = new SubsamplingScaleImageView(getActivity());

                // fill the parent, above the ad view
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.adView);

                // apply the customized layout rules to the view
                imageView.setLayoutParams(layoutParams);

                // add it back
                contentView.addView(imageView, idx);
                contentView.requestLayout();
                contentView.requestFocus();
                contentView.invalidate();

                ImageSource is = ImageSource.bitmap(bitmap);
                imageView.setImage(is);

                // For cached images the zoom range is 0.5x to 12x; the bundled and downloaded
                // paths set only the 12x maximum.
                imageView.setMinScale(0.5f);
                imageView.setMaxScale(12.0f);
                imageView.resetScaleAndCenter();

                imageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);

                // Stops the image edges from being dragged past the view bounds.
                imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);

                imageView.setFocusable(true);
                imageView.setClickable(true);
                imageView.setQuickScaleEnabled(true);
                imageView.setZoomEnabled(true);
                imageView.setPanEnabled(true);
                imageView.setVisibility(View.VISIBLE);
                imageView.requestLayout();
                imageView.requestFocus();
                imageView.invalidate();

                fromLocalCache = true;

                ((WelcomeActivity) getActivity()).hideProgress();
                return true;
            }


            // if we are here, there isn't file found locally
            // download the bitmap in the background

            if (!AppUtils.isNetworkConnected(getActivity())) {
                // Without a connection the method stops before any request is built.
                AppUtils.showMessage(getActivity(), getString(R.string.no_internet_connection));
                ((WelcomeActivity) getActivity()).hideProgress();
                return false;
            }

            try {
                OkHttpClient okHttpClient = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(urlString)
                        .get()
                        .build();

                // Enqueued through the Firebase Performance wrapper so the call is timed; OkHttp
                // runs these callbacks on a worker thread, which is why every UI change is posted
                // with runOnUiThread.
                FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request)  , new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        Log.e("MRT_HK", "error" + e.getMessage());
                        // The get() call fail !!!
                        if (getActivity() == null) return;   // the screen was left while downloading
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the runnable because the fragment can be
                                // detached between posting and running.
                                if (getActivity() == null) return;
                                Toast.makeText(getActivity(), getString(R.string.unknown_error) + "\n" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                ((WelcomeActivity) getActivity()).hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) {
                        if (getActivity() == null) {   // the screen was left while downloading
                            // The response is closed on each exit path so its connection is
                            // released.
                            response.close();
                            return;
                        }
                        // A non-2xx response shows its status message; progress is hidden by the
                        // call at the end of this callback.
                        if (!response.isSuccessful()) {
                            response.close();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) return;
                                    AppUtils.showMessage(getActivity(), getString(R.string.unknown_error) + "\n" + response.message().trim());
                                }
                            });
                            // not successful, don't process
                        } else {
                            // the decoded bitmap is stored in the local storage below
                            InputStream is = response.body().byteStream();
                            BufferedInputStream input = new BufferedInputStream(is);
                            // Decoding runs on the callback thread, off the UI thread; a null
                            // result means the body was not a decodable image, and then only the
                            // progress indicator is hidden.
                            final Bitmap bitmap = BitmapFactory.decodeStream(input);
                            // Closed only after decoding, because the stream reads from the
                            // response body.
                            response.close();

                            if (bitmap != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) return;

                                        imageView.setImage(ImageSource.bitmap(bitmap));
                                        imageView.setMaxScale(12.0f);

                                        imageView.resetScaleAndCenter();
                                        imageView.setPanEnabled(true);
                                        imageView.setZoomEnabled(true);

                                        imageView.setVisibility(View.VISIBLE);
                                        imageView.requestLayout();
                                        imageView.invalidate();
                                        ((WelcomeActivity) getActivity()).hideProgress();

                                        fromLocalCache = false;
                                        // The title is refreshed here because loadImage returned
                                        // long before the download finished.
                                        updateActionBar();
                                    }
                                });

                                // Saving runs on the callback thread after the display has been
                                // posted; saveToCache is a static switch shared by all instances.
                                if(saveToCache && bitmap != null)
                                    BitmapStore.saveBitmap(getActivity(), urlString, bitmap, false);

                                // Returns before the final hideProgress call, since the posted
                                // runnable hides progress itself.
                                return;
                            }

                        }
                        ((WelcomeActivity) getActivity()).hideProgress();
                    }
                });
            } catch (Exception e) {
                // Errors while building or enqueuing the request, such as a malformed URL, are
                // only logged and progress hidden; the method still returns true.
                e.printStackTrace();
                ((WelcomeActivity) getActivity()).hideProgress();
            }
        }

        // restore background color
        if (topLayout != null) {
            // Reached for bundled maps and for downloads that have been started.
            topLayout.setBackgroundColor(Color.WHITE);
        }

        updateActionBar();
        return true;
    }

    public static boolean saveToCache = true;

    /**
     * Freezes the map where it is: disables pan and zoom, refreshes the title and menu, and shows
     * a lock notice over topLayout.
     */
    private void lockView() {
        if (imageView == null)
            return;

        // prevent scale reset
        PointF ptf = imageView.getCenter();
        float sc = imageView.getScale();
        imageView.setScaleAndCenter(sc, ptf);

        imageView.setPanEnabled(false);
        imageView.setZoomEnabled(false);

        updateActionBar();
        AppUtils.showSnackOrToast(getActivity(), getString(R.string.lock), topLayout);
    }

    /**
     * Re-enables gestures without changing scale or position; unlike lockView it shows no notice,
     * and the menu handler adds its own toast.
     */
    private void unlockView() {
        if (imageView == null)
            return;

        imageView.setPanEnabled(true);
        imageView.setZoomEnabled(true);

        updateActionBar();
    }

    /**
     * Builds the title from the maptype_mrt array entry at mapType, adds an asterisk for cached
     * images, then puts the zoom first, so a scale of 1.5 gives "(1.5X)*Title" and 3.0 gives
     * "(3X)Title"; finally invalidates the options menu so onPrepareOptionsMenu runs again.
     */
    private void updateActionBar() {
        ActionBar ab = ((WelcomeActivity) getActivity()).getSupportActionBar();
        if (ab == null)
            return;

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(true);

        try {
            String[] list = getResources().getStringArray(R.array.maptype_mrt);
            // The title is set only when mapType lies within the array; any exception while
            // reading resources is logged and the old title kept.
            if (list != null && mapType < list.length) {
                String title = list[mapType];

                if (fromLocalCache)
                    title = "*" + title ;

                // A scale of exactly 0 leaves out the zoom prefix.
                if (imageView != null && imageView.getScale() != 0.0f) {
                    DecimalFormat df = new DecimalFormat("0.#");
                    title = "(" + df.format(imageView.getScale()) + "X)" + title;
                }

                ab.setTitle(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        getActivity().invalidateOptionsMenu();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((WelcomeActivity) getActivity()).setOnMapActionListener(this);
    }


    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // typeCount must be set before restoreMapType, which checks the stored index against it.
        typeCount = MapTypes.getMapTypeCount();
        restoreMapType();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Enables the lock and unlock items handled by onPrepareOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Getting parent view from the layout.xml.
        View view = inflater.inflate(R.layout.fragment_bitmap,
                container, false);


        imageView = view.findViewById(R.id.iv_large);
        topLayout = view.findViewById(R.id.relativeLayout_top);

        if (imageView != null) {
            if (imageView.isShown() == false)
                imageView.setVisibility(View.VISIBLE);

            // The first map loads as soon as the view is inflated, using the mapType restored in
            // onCreate.
            loadImage();
        }

        updateActionBar();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_unlock:
                unlockView();
                AppUtils.showToast(getActivity(), getString(R.string.unlock));
                break;
            case R.id.action_lock:
                lockView();
                break;
        }

        getActivity().invalidateOptionsMenu();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // When a view exists, exactly one item shows: unlock while pan or zoom is disabled, lock
        // otherwise; with no view, both are hidden.
        MenuItem lockItem = menu.findItem(R.id.action_lock);
        MenuItem unlockItem = menu.findItem(R.id.action_unlock);

        if (lockItem == null || unlockItem == null)
            return;

        // if there is no image view, don't show the lock button
        if(imageView == null) {
            lockItem.setVisible(false);
        }
        else if(!imageView.isZoomEnabled() || !imageView.isPanEnabled()) {
            lockItem.setVisible(false);
            unlockItem.setVisible(true);
            return;
        }
        else {
            lockItem.setVisible(true);
        }
        unlockItem.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        updateActionBar();
    }


    @Override
    public void onStop() {
        super.onStop();
        // The chosen map index is saved on stop so restoreMapType reads it back on the next start.
        AppUtils.setPrefInt(getActivity(), "MRT_HKmap_type", mapType);

        ((WelcomeActivity) getActivity()).hideProgress();

        System.gc();
    }

    @Override
    public void onMapAction(int action, int position) {
        // 7341061 locks, 7341062 unlocks, 7341060 reloads the saved index into mapType without
        // loading an image, and 7341056 switches to the map at position; other codes are ignored.
        if(action == 7341061) {
            lockView();
        }
        else if(action == 7341062) {
            unlockView();
        }
        else if(action == 7341060) {
            restoreMapType();
        }
        else if(action == 7341056) {
            setMapType(position);
        }
    }

    private void restoreMapType() {
        // restore the saved map type from SharedPreferences
        mapType = AppUtils.getPrefInt(getActivity(), "MRT_HKmap_type", 0);
        // An out-of-range stored value, for example 9 when typeCount is 5, falls back to map 0.
        if (mapType < 0 || mapType >= typeCount)
            mapType = 0;
    }

    /**
     * Static, so the index is shared by all instances of this fragment and outlives any one of
     * them within the process.
     */
    public static int mapType = 0;
    /**
     * Clamps an invalid position to map 0 instead of rejecting it, loads that map, and unlocks the
     * view only when loading started.
     */
    private synchronized void setMapType(int v) {
        if (v < 0 || v >= typeCount)
            mapType = 0;
        else
            mapType = v;

        if (!loadImage())
            return;
        unlockView();
    }
}
