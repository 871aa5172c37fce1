/*
 * Full-screen viewer for one image, chosen through three static fields the caller sets before
 * starting it: sharedBitmap wins, then assetPath, then imageUrl. A bitmap or a URL loaded with
 * Picasso goes into the plain ImageView with a PhotoViewAttacher for pinch zoom from 1x to 8x. An
 * asset goes into the SubsamplingScaleImageView instead. releaseResources clears all three fields
 * on back press and again in onDestroy, so each launch needs them set afresh. The menu's exit and
 * home items both route through onBackPressed.
 */
package com.cyvirel.mrt_map_hk.func.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.ads.AdManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends AppCompatActivity
{
    /**
     * Static so the launching code can hand the image over without an Intent; all instances see
     * the same values.
     */
    public static Bitmap sharedBitmap;
    public static String assetPath = "";
    public static String imageUrl;
    
    private PhotoViewAttacher zoomAttacher;

    /**
     * Runs twice on a normal exit (onBackPressed, then onDestroy); the second run finds everything
     * already null and does nothing.
     */
    private synchronized void releaseResources()
    {
    	if (this.zoomAttacher != null) 
    	{
    		this.zoomAttacher.cleanup();
    		this.zoomAttacher = null;
    	}

        if (sharedBitmap != null) 
        {
        	// Only the static reference is dropped; recycle is not called here.
        	sharedBitmap = null;
        }

        if (assetPath != null) 
        {
        	assetPath = null;
        }

        if (imageUrl != null && !imageUrl.trim().isEmpty())
        {
        	// Removes the URL's entry from Picasso's memory cache, so the next viewing fetches it
        	// again.
        	Picasso.get().invalidate(imageUrl);
        	imageUrl = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        releaseResources();
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);
		
        final ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        
        // setDisplayOptions replaces the whole option set with exactly these two flags.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

		final ImageView imageView = findViewById(R.id.iv);
		// Returning here also skips the ad view at the end of onCreate.
		if (imageView == null) return;
		SubsamplingScaleImageView img = findViewById(R.id.iv_large);
		// The large-image view stays hidden unless the asset branch shows it.
		img.setVisibility(View.GONE);
		
        if (sharedBitmap != null && !sharedBitmap.isRecycled()) 
        {
        	imageView.setImageBitmap(sharedBitmap);
        	
    		imageView.setVisibility(View.VISIBLE);
    		imageView.requestLayout();
        	
            // Attached after the bitmap is set so the attacher works on the drawable already in
            // the view.
            this.zoomAttacher = new PhotoViewAttacher(imageView);
            
        	zoomAttacher.setMaximumScale(8);
        	zoomAttacher.setMinimumScale(1);
        	// update reapplies the scale limits to the current drawable.
        	zoomAttacher.update();
        }
        else if (assetPath != null && !assetPath.trim().isEmpty())
        {
        	if (img == null) return;

        	// The asset gets a light blue background behind it.
        	img.setBackgroundColor(Color.parseColor("#cceeff"));
    		
    		img.setMaxScale(8);

    		img.setImage(ImageSource.asset(assetPath));
    		img.setVisibility(View.VISIBLE);
    		img.requestLayout();
    		
        }
        else if (imageUrl != null && !imageUrl.trim().isEmpty())
        {
        	// Picasso loads asynchronously and calls back on the main thread; the attacher is only
        	// created in onSuccess, once the view holds the drawable.
        	Picasso.get().load(imageUrl).into(imageView, new Callback() 
        	{
                    @Override
                    public void onSuccess() 
                    {
                        if (imageView == null) return;
                    	// Images whose URL contains "map_public" get a blue backdrop.
                    	if (imageUrl != null && imageUrl.contains("map_public"))
                        {
                    		imageView.setBackgroundColor(Color.parseColor("#29aae3"));
                        }
                    		
                		imageView.setVisibility(View.VISIBLE);
                		imageView.requestLayout();
                		imageView.invalidate(); 
                		
            			zoomAttacher = new PhotoViewAttacher(imageView);
                        
                		zoomAttacher.setMaximumScale(8);
                		zoomAttacher.setMinimumScale(1);
                    	
                		zoomAttacher.update();
                    }

        		@Override
        		public void onError(Exception e) 
        		{
        			// The attacher is cleaned up but the field keeps its reference;
        			// releaseResources clears it later.
        			if (zoomAttacher != null) 
        			{
        				zoomAttacher.cleanup();
        			}

        			imageView.setVisibility(View.GONE);
        		}
            });
        }
        else
        {
        	if (this.zoomAttacher != null) this.zoomAttacher.cleanup();
    		imageView.setVisibility(View.GONE);
        }

        // Reached by every branch, including a failed load, since onError runs later.
        AdManager.showAdView(this, false, true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_imageviewer, menu);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		releaseResources();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if ((itemId == R.id.action_exit) || (itemId == android.R.id.home))
        {
            onBackPressed();
        }

        // Forces onPrepareOptionsMenu to run again, which re-hides the lock items.
        invalidateOptionsMenu();

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Both lock and unlock items are hidden every time the menu is prepared.
        MenuItem lockItem = menu.findItem(R.id.action_lock);
        MenuItem unlockItem = menu.findItem(R.id.action_unlock);
        lockItem.setVisible(false);
        unlockItem.setVisible(false);
        
        return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
	protected void onStop() 
	{
		super.onStop();
	}

}
