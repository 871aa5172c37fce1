/*
 * Runs one Google News RSS query in the background for the news list. doInBackground skips an
 * empty query and, for source index 0, any non-Chinese locale. Otherwise it builds a search URL
 * from the device's default locale and hands it, with the handler, to RSSReader.load. An exception
 * becomes an error-code message carrying the query and the error text. onPostExecute posts the
 * finish code with the task's index only when the fetch was skipped, and closes the reader whether
 * or not the fetch ran.
 */
package com.cyvirel.mrt_map_hk.rss;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Locale;

import org.mcsoxford.rss.RSSReader;

public class FeedFetchTask extends AsyncTask<Void, Void, Boolean>
{
	private Handler handler;
	private String query = "";
	private String feedUrl = null;

	private RSSReader feed = null;
	/**
	 * The source index from the caller; it is also returned as arg1 of the finish message and
	 * passed on to RSSReader.load.
	 */
	private int regionMode = 0;
	
	/**
	 * Sent as the num parameter of the feed URL.
	 */
	private static int maxResults = 30;

	public FeedFetchTask(Handler handler, String query, int region) 
	{
		super();
		
		this.handler = handler;
		this.query = query;

		this.regionMode = region;
	}

	private void loadFeed(String text, String locale, int suggestedRegionMode)
	{
		this.feedUrl = buildFeedUrl(text, locale);
		if (this.feedUrl == null) return;
		
		try
		{
			this.feed = new RSSReader();
			boolean sentMsg = this.feed.load(this.handler, this.feedUrl, suggestedRegionMode);
			if (!sentMsg) return;
		}
    	catch (Exception e) 
    	{                  		
    		if (handler != null) 
    		{
    			Message msg = new Message();
	    		// Fetch error
	    		msg.what = 152043537;
	
	    		// String.valueOf turns a null message into "null"; example: query "MTR" and
	    		// message "timeout" give "(MTR)timeout".
	    		msg.obj = "(" + text + ")" + String.valueOf(e.getLocalizedMessage()).trim();
	    		handler.sendMessage(msg);
    		}

    		if (this.feed != null) 
    		{
    			this.feed.close();
    			this.feed = null;
    		}

    		e.printStackTrace();
    	}
	}
	
    private static String buildFeedUrl(String text, String locale) 
    {
    	if (text == null) return null;

    	text = text.trim();
    	if (text.isEmpty()) return null;
    	
    	// Spaces become '+' so the query fits in the URL path.
    	text = text.replaceAll(" ", "+");

	    String domain = "";

	    String country = "." + Locale.getDefault().getCountry().toLowerCase();

		if (country.equals(".us")) country = "";
		
		// Countries whose Google domain uses the ".co" second level.
	    if (country != null && !country.isEmpty() && 
	    		
	    	(country.equalsIgnoreCase(".jp") || 
	    	 country.equalsIgnoreCase(".kr") || 
	    	 country.equalsIgnoreCase(".nz") || 
	    	 country.equalsIgnoreCase(".uz") || 
	    	 country.equalsIgnoreCase(".id") || 
    	     country.equalsIgnoreCase(".uk") || 
	    	 country.equalsIgnoreCase(".th") || 
	    	 country.equalsIgnoreCase(".in") || 
	    	 country.equalsIgnoreCase(".za") || 
	    	 country.equalsIgnoreCase(".il") || 
	    	 country.equalsIgnoreCase(".cr")) 
	    ) 
	    {
	    	domain += "https://news.google" + ".co";			
	    }
	    else
	    {
	    	domain += "https://news.google" + ".com";
	    }

	    // The query text appears twice in the path, as both section and search term.
	    String feedUrl =  domain + country + "/news/rss/explore/section/q/" + text + "/" + text + "?";
	    
	    feedUrl += "pz=1&cf=all"; 

		if (locale != null && !locale.isEmpty())	
		{
			// Here locale is the lowercase country code from doInBackground, e.g. "ned=hk".
			feedUrl += "&ned=" + locale; 
		}

	    // hl takes the full locale string, e.g. "zh_HK".
	    feedUrl += "&hl=" + Locale.getDefault().toString(); 

	    feedUrl += "&sort=newest";
	    
	    // The end of query:
	    feedUrl += "&output=rss" + "&num=" + maxResults;
	    
	    feedUrl += "&as_maxm=2";

		return feedUrl;
    }

    @Override
    protected Boolean doInBackground(Void... params) 
    {
		if (this.query != null && !this.query.trim().isEmpty())
        {
			String lang = Locale.getDefault().getLanguage();
			 
			// The first source is only fetched under a Chinese locale.
			if (this.regionMode == 0)
			{		
				if (!lang.equalsIgnoreCase("zh")) 
				{
					Log.d("MRT_HK", "bypass: " + this.regionMode + " not zh.");
					return false;
				}
			}

            String locale = Locale.getDefault().getCountry().toLowerCase();
            loadFeed(this.query, locale, this.regionMode);
            
			// Returns true even when loadFeed failed, so onPostExecute posts no finish message in
			// that case.
			return true;
        }
        else 
        {
        	return false;
        }
    }
  
    @Override
    protected void onPostExecute(Boolean result) 
    {
        super.onPostExecute(result);

        // Only a skipped fetch (false) posts the finish code from here.
        if (!result)
    	{
    		Message msg = new Message();
    		// Fetch finished
    		msg.what = 7341056;
    		msg.arg1 = this.regionMode;
    		
    		handler.sendMessage(msg);
    	}

    	// Runs whether or not a finish message was sent.
    	if (this.feed != null) 
		{
			this.feed.close();
			this.feed = null;
		}
    }
}
