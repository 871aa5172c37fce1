/*
 * Shows news headlines for the current keyword in a RecyclerView, using RSS feeds fetched by
 * FeedFetchTask into NewsKeywordCache. refresh reuses the cache when it was filled for this
 * fragment's itemType; otherwise loadNews clears it and starts a task for each of the first two
 * ';'-separated sources. Tasks post coded messages to ResultHandler, which counts completions and,
 * once two or all sources are done, calls showNews to rebuild the list from the cache and set a
 * new NewsListAdapter. showNews also requests native ads, which are spliced into the same item
 * list once loading ends. onStop saves the selected keyword index, drops pending messages and
 * cancels the tasks.
 */
package com.cyvirel.mrt_map_hk.news_rss;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.R;
import com.cyvirel.mrt_map_hk.ads.AdManager;
import com.cyvirel.mrt_map_hk.rss.FeedFetchTask;
import com.cyvirel.mrt_map_hk.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Main_NewsList_Fragment extends Fragment 
implements WelcomeActivity.OnMapActionListener
{
	//Google ads>>
	private AdLoader adLoader;
	/**
	 * Mixes NewsItem and UnifiedNativeAd objects; the adapter is given this same list through
	 * getItems, so later changes show after notifyDataSetChanged.
	 */
	private List<Object> items = new ArrayList<>();

	private List<UnifiedNativeAd> nativeAds = new ArrayList<>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);

      if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) 
      {
    	  // Defaults to 3, matching the field's initial value, when the extra is absent.
    	  this.itemType = getActivity().getIntent().getExtras().getInt("str_item_type", 3);
      }
      
      updateTitle();
      
      // Restores the keyword index that onStop saved under prefKey.
      NewsKeywordCache.setSelectedIndex(AppUtils.getPrefInt(this.getActivity(), NewsKeywordCache.prefKey, 0));
	  
		AdManager.showAdView(this.getActivity(), true, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
      View rootView = inflater.inflate(R.layout.fragment_main_news, container, false);
      
      this.progressBar = rootView.findViewById(R.id.progressBar1);
      this.mRecyclerView = rootView.findViewById(R.id.recycler_view);
      mRecyclerView.setHasFixedSize(true);

      LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
 	  mRecyclerView.setLayoutManager(mLinearLayoutManager);

      // Runs each time the view is created, so coming back to the fragment reuses a matching cache
      // instead of fetching again.
      refresh();
		
      return rootView;
    }
    
    /**
     * Called through the listener registered in onActivityCreated.
     */
    @Override
  	public void onMapAction(int action, int position)
  	{
  		// Main list refresh request
  		if (action == 7341056)
  		{
  			refresh();
  		}
  	}

	public List<Object> getItems()
  	{
  		return items;
  	}
    
    private int itemType = 3;
    
    // The common vars:
    private int feedCount = 0; 
    /**
     * feedCount is the number of sources in the keyword, even though only the first two are
     * fetched; fetchedCount counts finished tasks.
     */
    private int fetchedCount = 0;

    private ResultHandler handler = new ResultHandler();
    /**
     * Sized for every source but only slots 0 and 1 are filled; a message's arg1 is the slot
     * index.
     */
    private FeedFetchTask[] tasks = null;
    
    /**
     * Static, so it is shared by every instance of this fragment.
     */
    private static String lastSources = ""; 
    				
	private RecyclerView.Adapter adapter;
	private ProgressBar progressBar;
	private RecyclerView mRecyclerView;
	
    private class ResultHandler extends Handler 
    {
        @Override
        public void handleMessage(Message msg) 
        {
        	// Messages that arrive after the activity is gone or finishing are dropped.
        	if (getActivity() == null || getActivity().isFinishing()) 
        	{
        		Log.e("MRT_HK", "bypass because getActivity() activity was finished.");
        		return;
        	}
        	
            switch (msg.what) 
            {
              // Fetch finished
              case 7341056:
            	  
            	  // Negative arg1 values are ignored.
            	  if (msg.arg1 >= 0)
            	  {
            		  //Close the current task:
            		  if (tasks != null && tasks[msg.arg1] != null) 
                	  {
            			  // Nulling the slot means a second finish message for the same index is
            			  // not counted again; once onStop sets tasks to null, late messages are
            			  // not counted at all.
            			  tasks[msg.arg1] = null;
                		  fetchedCount++;
                	  }

                	  // Example: keyword "a;b;c" gives feedCount 3; the first finish leaves
                	  // fetchedCount 1 and returns, the second reaches 2 and shows the news. With
                	  // a single source the first finish is enough.
                	  if (fetchedCount < feedCount && fetchedCount < 2)
                	  {
                		  return;
                	  }

                	  showNews();
                	  hideProgress();
            	  }

                  break;
              // Fetch error
              case 152043537:
            	  
            	  if (msg.obj != null)
            	  {
            		  // Carries the "(query)error text" string built by FeedFetchTask.
            		  String errmsg = (String)msg.obj;
            		  AppUtils.showMessage(getActivity(), errmsg);
            	  }
            	  
            	  break;
              // Fetch closed
              case 9437238:

            	  hideProgress();

            	  break;
              // Fetch begun
              case 9437237:
            	  
            	  showProgress();
          		
            	  break;
              default: 
            	  super.handleMessage(msg);
            }
        }
    }

    private void updateTitle()
    {
    	AppCompatActivity activity = ((AppCompatActivity)getActivity());
        
        ActionBar actionBar = activity.getSupportActionBar();
        
        if (actionBar == null) return;
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Called from onCreate before any adapter exists, so only the up button is set then;
        // showNews calls it again after setting the adapter.
        if (this.adapter == null) return;
        
        String title = "";
        
        if (NewsKeywordCache.currentItemType == this.itemType)
        {
        	// Example: keyword "MTR+news;bus" at index 0 becomes "MTR news;bus", then "(1)MTR news
        	// bus".
        	title = NewsKeywordCache.getCurrentKeyword(getActivity(), this.itemType).replaceAll("\\+", " ");
        	title = "(" + (NewsKeywordCache.getSelectedIndex() + 1) + ")" + title.replaceAll("\\;", " ");
        	title = title.trim();
        }
        
        actionBar.setTitle(title);

    }

    private void buildItems()
    {
    	if (this.items != null)
  		{
  			this.items.clear();
  		}

    	if (this.nativeAds != null)
  		{
  			this.nativeAds.clear();
  		}

  		// Returns with an empty list when there is no cache.
  		if (NewsKeywordCache.getCache() == null) return; 
  		
	    int i = 0;

  		// Walks the cache from its highest key down, numbering titles from 1 in that order.
  		for (final Long key : NewsKeywordCache.getCache().descendingKeySet())
      	{
  			i++;
  			
  			HashMap<String, String> map = NewsKeywordCache.getCache().get(key);
  			
    		String title = "(" + i + ")" + map.get("Title"); 
    		String snippet = map.get("news_date");
        	
        	// The cache key is kept in the item so the entry can be found again.
        	NewsItem entry = new NewsItem(title, null, snippet, null, null, key);
        	
        	this.items.add(entry);
      	}
    }

    private void hideProgress()
    {
		if (this.progressBar != null)
		{
			this.progressBar.setVisibility(View.GONE);
		}
    }
    
    private void clearList()
    {
    	if (this.mRecyclerView != null)
		{
			this.mRecyclerView.setAdapter(null);
		}

    	if (this.adapter != null)
		{
			this.adapter.notifyDataSetChanged();
		}
    }
    
    private synchronized void loadNews(boolean remoteLoading)
    {
    	if (!AppUtils.isNetworkConnected(getActivity())) 
		{
			String msg = getString(R.string.no_internet_connection);
			AppUtils.showMessage(getActivity(), msg);
			
			return;
		}	
    	
    	if (remoteLoading) 
        {
    		// A remote load empties both the list view and the cache before fetching.
    		clearList();
    		NewsKeywordCache.clearCache();
        }
    	
      	lastSources = NewsKeywordCache.getCurrentKeyword(getActivity(), itemType);
      	
        if (lastSources == null || lastSources.isEmpty()) return;
    
        // split drops trailing empty parts, so "a;b;" counts 2 sources.
        this.feedCount = lastSources.split(";").length;
        this.fetchedCount = 0;

        String[] sources = lastSources.split(";"); 
        
        if (sources == null || sources.length <= 0) return;

        this.tasks = new FeedFetchTask[sources.length];

    	// At most two sources are queried.
    	for (int i = 0; i < sources.length && i < 2; i++)  
        {
    		// Called for each launched task; showing the bar a second time has no further effect.
    		this.showProgress();

    		this.tasks[i] = new FeedFetchTask(this.handler, sources[i], i);
        	this.tasks[i].execute();
      	}
    }
	
	private void insertNativeAds() 
	{
		if (this.nativeAds.size() <= 0) 
		{
			return;
		}

	    // Spreads ads evenly. Example: 10 items and 3 ads give offset 4, and since each insert
	    // shifts the rest, the ads end at positions 0, 4 and 8.
	    int offset = (items.size() / this.nativeAds.size()) + 1;
	    int index = 0;
	    
	    for (UnifiedNativeAd ad : this.nativeAds) 
	    {
	       items.add(index, ad);
	       index = index + offset;
	    }

	    if (this.adapter != null)
	    {
	    	this.adapter.notifyDataSetChanged();
	    }
	}

	
	private void loadNativeAds() 
	{
		if(getActivity() == null || !AppUtils.isNetworkConnected(getActivity()))
		{
			return;
		}
		
	    AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.admob_unit_id_nativeAds));
	    
	    adLoader = builder.forUnifiedNativeAd(
	            new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
	              @Override
	              public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) 
	              {
	            	// Loaded ads accumulate; they are inserted only once the loader reports it has
	            	// finished loading.
	            	nativeAds.add(unifiedNativeAd);

	                if (!adLoader.isLoading()) 
	                {
	                    insertNativeAds();
	                }
	              }
	            }).withAdListener(
	            new AdListener() 
	            {
	              @Override
	              public void onAdFailedToLoad(int errorCode) 
	              {
	            	  Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
		                  + " load another.");
	            	  
	                if (!adLoader.isLoading()) 
	                {
	                  insertNativeAds();
	                }
	              }
	            }).build();

	    // Asks for up to five native ads in one request.
	    adLoader.loadAds(new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id_mi_max3)).addTestDevice(getString(R.string.test_device_id_asus_pad8)).build(), 5);
	}
	
	private synchronized void showNews()
	{
		// With no cache or no keyword, sample titles from the testEntries array are shown with a
		// TitleAdapter along with a no-result message.
		if (NewsKeywordCache.getCache() == null || 
			NewsKeywordCache.getCurrentKeyword(getActivity(), itemType) == null || 
			NewsKeywordCache.getCurrentKeyword(getActivity(), itemType).isEmpty()) 
        {
			String [] stringArray = getResources().getStringArray(R.array.testEntries);
	        ArrayList<String> data = new ArrayList<String>(Arrays.asList(stringArray));
		    adapter = new TitleAdapter(data, getActivity());
		    
		    mRecyclerView.setAdapter(adapter);

		    AppUtils.showMessage(getActivity(), getString(R.string.str_any_news_result));

			return;
          
        }

		// The old adapter is notified and dropped before a new one replaces it.
		if (adapter != null)
		{
        	adapter.notifyDataSetChanged();
        	adapter = null;
        }

		// The ad request is started before buildItems clears nativeAds; ads loaded later go into
		// the list through the listener.
		loadNativeAds();

		buildItems();
		
	    if (mRecyclerView == null) 
	    {
			Log.e("MRT_HK", "bypass! mRecyclerView == null.");
			return;
		}
	    
		adapter = new NewsListAdapter(getActivity(), getItems());
		mRecyclerView.setAdapter(adapter);
		
		updateTitle();
	}
	
	private void showProgress()
	{
		if (progressBar != null)
		{
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
    
    private void refresh()
	{
		// The cache is reused only when it was filled for this same itemType.
		if (NewsKeywordCache.getCache() == null ||
        	NewsKeywordCache.currentItemType != itemType)
        {
			loadNews(true);
			return;
        }
		
		showNews();
		
	}
    
	/**
	 * Registers this fragment as the host's map action listener, so the cast requires the host to
	 * be a WelcomeActivity.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		((WelcomeActivity)getActivity()).setOnMapActionListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop() 
	{
		super.onStop();

		if (this.handler != null)
		{
			// Drops pending results so nothing touches the list after the fragment stops.
			this.handler.removeCallbacksAndMessages(null);
		}
		
		AppUtils.setPrefInt(getActivity(), NewsKeywordCache.prefKey, NewsKeywordCache.getSelectedIndex());
		
		if (this.tasks != null) 
		{
			for (int i = 0; i < this.tasks.length; i++)
			{
				if (this.tasks[i] != null && !this.tasks[i].isCancelled()) 
				{
					// cancel(true) may interrupt the background work, and a cancelled AsyncTask
					// gets onCancelled instead of onPostExecute.
					this.tasks[i].cancel(true);
					this.tasks[i] = null;
				}
			}
			
			this.tasks = null;
		}
	}

}
