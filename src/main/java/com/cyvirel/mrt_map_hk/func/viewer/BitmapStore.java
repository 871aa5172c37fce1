/*
 * Caches bitmaps in the app's default SharedPreferences as Base64 text of a JPEG, keyed by the
 * last path segment of a URL, with an optional timestamp entry stored under "date_key_" plus that
 * name. saveBitmap encodes the image and writes both entries in one commit. loadBitmap, when asked
 * to use the cache, first reads that timestamp and returns null if it is missing or ten minutes
 * old or more, then decodes the stored string. The one static date format both writes and parses
 * the timestamps, so they round-trip to the second.
 */
package com.cyvirel.mrt_map_hk.func.viewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapStore 
{
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
	
	private static String encodeBitmap(Bitmap bitmap)
	{
		if (bitmap == null || bitmap.isRecycled()) return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
		// Quality 100 keeps the most detail; JPEG has no alpha channel, so transparency is not
		// kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
		byte[] b = baos.toByteArray();

		if (b == null) return null;

		// Base64.DEFAULT may insert line breaks; decodeBitmap decodes with the same flag, which
		// accepts them.
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	private static Bitmap decodeBitmap(String str)
	{
		if (str == null || str.trim().isEmpty()) return null;

		byte[] encodeByte = Base64.decode(str, Base64.DEFAULT);

		// decodeByteArray yields null when the bytes are not a decodable image, so callers must
		// handle a null result.
		return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
	}

	public static Bitmap loadBitmap(Activity activity, String iconUrl, boolean fromCache)
	{
		String imageFile = iconUrl.substring(iconUrl.lastIndexOf('/') + 1, iconUrl.length());

		if (fromCache)
		{
			String expireFileKey = dateKey(imageFile);

			if (expireFileKey.trim().isEmpty()) return null;

			String oldDate = BitmapStore.getStoredString(activity, expireFileKey);
			
			// getStoredString returns "" for a missing key, so an image saved without a timestamp
			// is never served when fromCache is true.
			if (oldDate.trim().isEmpty()) return null;
			
			Date curDate = null;
			Date old = null;

			try 
			{
				curDate = new Date();
				old = dateFormat.parse(oldDate);
				
				// Example: stored "2000.01.01.12.00.00" and now 12:10:00 gives diff 600000, which
				// reaches the limit, so null is returned.
				long diff = curDate.getTime() - old.getTime(); // milliseconds difference.
			
				// 10 minutes
				if (diff >= 1000 * 600) // milliseconds
				{
					return null;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();		

				return null;
			}
		}

		// With fromCache false the timestamp is not checked at all.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

		String str = sp.getString(imageFile, "");

		return decodeBitmap(str);
	}
	
	public static String dateKey(String key)
	{
		if (key == null || key.trim().isEmpty()) return null;
		
		return ("date_key_" + key);
	}
	
	public static String currentTimestamp()
	{
		return dateFormat.format(new Date());
	}
		
	public static String getStoredString(Activity activity, String key)
	{
		if (activity == null) return null;

		if (key == null || key.trim().isEmpty()) return null;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

		return sp.getString(key, "");
	}
	
	public static void saveBitmap(Activity activity, String iconUrl, Bitmap bitmap, boolean expired)
	{
		if (activity == null) return;

		if (iconUrl == null || iconUrl.trim().isEmpty()) return;

		if (bitmap == null || bitmap.isRecycled()) return;

		String imageFile = iconUrl.substring(iconUrl.lastIndexOf('/') + 1, iconUrl.length());

		String bitmapStr = encodeBitmap(bitmap);

		if (bitmapStr == null || bitmapStr.trim().isEmpty()) return;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPref.edit();
		
		// The timestamp is only refreshed when expired is true; otherwise any older timestamp for
		// this name stays in place.
		if (expired)
		{
			String expireFileKey = dateKey(imageFile);
			editor.putString(expireFileKey, currentTimestamp());
		}

		editor.putString(imageFile, bitmapStr);
		// commit writes synchronously and both entries land together.
		editor.commit();
	}

}
