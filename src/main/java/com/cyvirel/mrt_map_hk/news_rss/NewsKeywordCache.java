/*
 * Keeps process-wide static state for the news feature: the keyword list for the current item
 * type, the selected keyword index, and a key-ordered cache of result maps. loadKeywords builds
 * the keywords from the travel keyword array, joining matching user keywords with ";", and then
 * validates them. getCurrentKeyword loads them lazily and returns the selected entry. Switching
 * the item type in loadKeywords clears the cache and all three keyword arrays.
 */
package com.cyvirel.mrt_map_hk.news_rss;

import android.app.Activity;

import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.R;

import java.util.HashMap;
import java.util.TreeMap;

public class NewsKeywordCache {

	private static TreeMap<Long,HashMap<String,String>> cache = null;

	//store the loaded keywords
	public static String[] keywords=null;
	public static String[] defaultKeywords=null;
	public static String[] userKeywords=null;
	public static int currentItemType=-1;
	private static int selectedKeywordIndex=-1;

	/**
	 * Built once when the class loads, while currentItemType is still -1; later changes to
	 * currentItemType do not update it.
	 */
	public static String prefKey = "pref_MRT_HK"+currentItemType;

	/**
	 * The first merge adopts newCache itself; later merges move each colliding key up to the next
	 * free one. For example, with keys 5 and 6 present, a new key 5 is stored at 7.
	 */
	public static synchronized void mergeCache(TreeMap<Long,HashMap<String,String>> newCache){
		if(cache == null)
			cache = newCache;
		else
			for(Long key: newCache.keySet()){
				long free = key;
				while(cache.containsKey(free)) free++;
				cache.put(free, newCache.get(key));
			}
	}

	private static boolean validateKeywords(Activity a){
		if(null != keywords && keywords.length>0){

			// an item containing ";" must split into one or two parts
			for(String keyword: keywords){
				if( (null == keyword)||(!keyword.contains(";")) ) continue;

				// split drops trailing empty parts, so "a;" gives one part and passes, while
				// "a;b;c" gives three parts and fails.
				String[] parts = keyword.split(";");
				if((null != parts) && ( (parts.length>0) && (parts.length<3) ) )
					continue;
				else{
					AppUtils.showMessage(a,
										a.getString(R.string.common_error_unknown)+": key length error at "+keyword);
					return false;
				}
			}//keywords
		}

		return true;
	}


	public static void clearCache(){

		if(null != cache){
			cache.clear();
			cache = null;
		}

		System.gc();
	}

	public static int getSelectedIndex(){
		return NewsKeywordCache.selectedKeywordIndex;
	}

	public static TreeMap<Long,HashMap<String,String>> getCache(){
		return cache;
	}

	public static String getCurrentKeyword(Activity a,int itemType){
		if(null == keywords || currentItemType != itemType){
			loadKeywords(a,itemType);
		}

		if(null !=keywords){
			// An out-of-range index, including the initial -1, falls back to the first keyword.
			if((selectedKeywordIndex< 0)||(selectedKeywordIndex>= keywords.length))
				selectedKeywordIndex = 0;

			return keywords[selectedKeywordIndex];
		} else
			return null;
	}

	public static String[] loadKeywords(Activity a,int itemType){

		if(currentItemType != itemType){
			clearCache();

			keywords = null;
			defaultKeywords = null;
			userKeywords = null;
		}

		currentItemType = itemType;


		if(null == keywords){
			if(null == defaultKeywords)
				defaultKeywords = a.getResources().getStringArray(R.array.news_keyword_define_travel);

			//compbine defaultKeywords and userKeywords

			String[] mergedKeywords = new String[defaultKeywords.length];

			//only when both arrays have the same length: entries with a blank user keyword stay empty,
			//the others get the user keyword appended to the default keyword
			if(null != userKeywords
				&& userKeywords.length == defaultKeywords.length){

				for(int i=0; i<mergedKeywords.length;i++){

					// A blank user keyword leaves mergedKeywords[i] null rather than copying the
					// default.
					if( i >= userKeywords.length || userKeywords[i].trim().isEmpty())
						continue;

					//start from the default keyword
					mergedKeywords[i] = defaultKeywords[i];

					//append the user keyword
					if(null != userKeywords[i] && !userKeywords[i].trim().isEmpty()){
						// For example, the default "MTR" and the user keyword "Airport" give
						// "MTR;Airport".
						mergedKeywords[i] += ";"+userKeywords[i];
					}

				}//for
			} else {//!=null
				//any other case, directly copy
				System.arraycopy(defaultKeywords,0,mergedKeywords, 0,defaultKeywords.length);
			}

			keywords = mergedKeywords;
		}

		// When validation fails, the merged keywords stay stored, but the caller gets null.
		if( !validateKeywords(a))
			return null;

		return keywords;
	}

	public static void setSelectedIndex(int index){
		selectedKeywordIndex = index;
	}
}
