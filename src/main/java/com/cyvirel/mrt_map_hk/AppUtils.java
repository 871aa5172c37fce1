/*
 * Static helpers used across the app's screens: dialogs, toasts and snackbars, a connectivity
 * check, a background HTTP reachability probe, integer preference access and opening links in an
 * external app. Each UI helper posts its work through Activity.runOnUiThread and returns early
 * when the activity is null or finishing, so it can be called from any thread. Link opening flows
 * from openUrl to showExternalBrowserDialog, which checks connectivity, asks the user, and then
 * either starts an ACTION_VIEW intent or first calls runIfUrlReachable. Error paths report through
 * showMessage, which delegates to showTitledMessage.
 */
package com.cyvirel.mrt_map_hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.util.Linkify;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

public class AppUtils {
	
	public static boolean isPortrait(Activity activity) {
		// A missing or finishing activity is reported as portrait, so callers get a fixed answer
		// instead of reading its configuration.
		if (activity == null || activity.isFinishing())
			return true;
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Probes the URL on a new thread and runs the callable only when the server answers with a
	 * status from 200 to 399. The callable runs on that worker thread, so any UI work inside it
	 * must post to the UI thread itself. Other status codes and exceptions are shown through
	 * showMessage.
	 */
	public static void runIfUrlReachable(@Nonnull final Activity activity,
			@Nonnull final String url,
			@Nonnull final Callable callable) {
		if (activity == null)
			return;
		if (url == null || url.trim().isEmpty())
			return;
		// With no connected network the probe is skipped and the user sees the no-connection
		// message.
		if (!AppUtils.isNetworkConnected(activity)) {
			AppUtils.showMessage(activity, activity.getString(R.string.no_internet_connection));
			return;
		}
		new Thread() {
			public void run() {
				String error= null;
				try {
					// The connection is wrapped for Firebase Performance monitoring; the cast
					// needs an http or https URL, and any other scheme throws ClassCastException
					// into the catch below.
					URLConnection urlConnection= FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
					HttpURLConnection httpUrlConnection= (HttpURLConnection)urlConnection;
					int nResponse = httpUrlConnection.getResponseCode();
					// Only the status code is needed, so the connection is closed before the
					// callable runs.
					httpUrlConnection.disconnect();
					// Example: 404 produces the message "fail: 404", while 200 or 301 runs the
					// callable.
					if (nResponse>= HttpURLConnection.HTTP_OK && nResponse< HttpURLConnection.HTTP_BAD_REQUEST) {
						callable.call();
					}
					else {
						error= "fail: "+ nResponse;
						AppUtils.showMessage(activity, error);
					}
				} catch (Exception e) {
					// Any exception, including one thrown by the callable itself, ends here and is
					// shown as an error dialog.
					error= "error: " + e.getLocalizedMessage();
					e.printStackTrace();
					AppUtils.showMessage(activity, error);
				}
			}

		}.start();
	}
	
	public static String toHttps(String strUrl) {
    	if (strUrl==null || strUrl.trim().length()==0)
    		return null;
    	if (strUrl.toLowerCase().startsWith("http:"))
    		strUrl= "https:" + strUrl.substring("http:".length());
    	
		return strUrl;
    }
	
	/**
	 * Reads versionName from the package manager and falls back to "0.0" when the package lookup
	 * fails or the method is missing at runtime.
	 */
	public static String getAppVersion(Activity activity) {
    	PackageManager packageManager= activity.getPackageManager();
    	try {
    		PackageInfo packageInfo= packageManager.getPackageInfo(activity.getPackageName(), 0);
			return packageInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	catch(NoSuchMethodError noSuchMethod) {
    		noSuchMethod.printStackTrace();
    	}
    	
		return "0.0";
    }
	
	/**
	 * Asks the user to confirm before opening a store page through ACTION_VIEW; Cancel just closes
	 * the dialog.
	 */
	public static void showMoreAppsDialog(Activity activity) {
    	if (activity==null || activity.isFinishing())
    		return;
    	activity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {

	        	String strMsg= activity.getString(R.string.goto_google_play);
	
	        	AlertDialog.Builder alert= new AlertDialog.Builder(activity);
	        	alert.setMessage(strMsg);
	        	alert.setNeutralButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int whichButton) {
	            		dialog.cancel();
	            		dialog.dismiss();
	            	}
	            });
	        	alert.setPositiveButton(R.string.str_ok_goto_more_app, new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int whichButton) {
	            		try {
	            			String strUrl = "https://play.google.com/store/apps/dev?id=0000000000000000000";
	    					Intent i = new Intent(Intent.ACTION_VIEW);
	    					Uri uri = Uri.parse(strUrl);
	    					i.setData(uri);
	    					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					activity.startActivity(i);
	            		}
	            		catch (Exception e) {
	            			e.printStackTrace();
	            			
	            			// If no app can handle the URI, startActivity throws and the error is
	            			// shown in a dialog instead.
	            			AppUtils.showMessage(activity, "error: "+ e.getLocalizedMessage());
	            		}
	            	}
	            });
	        	AlertDialog alertDialog= alert.create();
	        	alertDialog.show();
    		}
        });
    }
	
	/**
	 * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
	 * state; a missing service, a null array or no connected entry gives false.
	 */
	public static final boolean isNetworkConnected(Context cont) {
    	ConnectivityManager conn = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (conn!=null) {
			NetworkInfo[] arrInfo= conn.getAllNetworkInfo();
			if (arrInfo!=null) {
				for (int n=0; n<arrInfo.length; ++n) {
					NetworkInfo info= arrInfo[n];
					if (info.getState()==NetworkInfo.State.CONNECTED)
						return true;
				}
			}
    	}
    	
    	return false;
    }
	
	/**
	 * Reads from the private preferences file that setPrefInt writes; a null activity yields -1,
	 * not nDefaultValue.
	 */
	public static int getPrefInt(Activity activity, String strKey, int nDefaultValue) {
    	if (activity==null)
    		return -1;
    	SharedPreferences sp= activity.getSharedPreferences("pref_MRT_HK", Context.MODE_PRIVATE);
    	return sp.getInt(strKey, nDefaultValue);
    }
    
    public static void setPrefInt(Activity activity, String strKey, int nValue) {
    	if (activity==null)
    		return;
    	SharedPreferences sp= activity.getSharedPreferences("pref_MRT_HK", Context.MODE_PRIVATE);
    	if (sp==null)
    		return;
		SharedPreferences.Editor editor= sp.edit();
    	editor.putInt(strKey, nValue);
		// commit blocks until the value is written to storage.
		editor.commit();
	}
	
    public static final void showAboutDialog(final Activity activity) {
    	if (activity==null || activity.isFinishing())
    		return;
    	// getAppVersion returns "0.0" if the lookup fails, so the header can read "v0.0".
    	String strVersion= getAppVersion(activity);
    	StringBuffer sb= new StringBuffer();
    	
    	sb.append("v").append(strVersion).append("\n");
    	sb.append(activity.getString(R.string.app_name))
    		.append(".\n").append(activity.getString(R.string.author_copyright))
    		.append("\n").append(activity.getString(R.string.email))
    		.append("\n\n").append(activity.getString(R.string.ad_desc))
    		;	// set desc. for ads
    		
        
        sb.append("\n\n");
        sb.append(activity.getString(R.string.str_data_source_start));
        sb.append("\n");
        sb.append(activity.getString(R.string.str_data_source1));
        sb.append("\n");
        sb.append(activity.getString(R.string.str_data_source2));
        sb.append("\n");
        sb.append(activity.getString(R.string.str_data_source_end));
        
        sb.append("\n\n");
    	
    	// The view is created on the calling thread; only building and showing the dialog is
    	// posted to the UI thread.
    	final TextView textView= new TextView(activity);
    	textView.setPadding(50, 50, 50, 50);
    	textView.setTypeface(null, Typeface.BOLD);
    	// Email addresses in the text become tappable links.
    	textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
    	
    	textView.setText(sb.toString());
    	// The one-argument setTextAppearance exists only from API 23 (M); older devices need the
    	// form that takes a Context.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
    		textView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
    	}
    	else {
    		textView.setTextAppearance(android.R.style.TextAppearance_Medium);
    	}
    	activity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			new AlertDialog.Builder(activity).
    			setTitle(R.string.menu_about).
    			setIcon(R.mipmap.ic_launcher).
    			setView(textView).
    			setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			}).
    			show();
    		}
    	});
    }
    
    /**
     * Passes bAlertExit as the revisit flag and bForceExit as the exit flag, with bCreateNew off,
     * so the two booleans swap positions relative to showDialogWithOptions.
     */
    public static void showDialog(Activity activity, boolean bForceExit, boolean bAlertExit, String strMsg) {
    	showDialogWithOptions(activity, bAlertExit, bForceExit, false, strMsg);
    }
    
    /**
     * Shows strMsg with an optional plain OK button (bShowRevisit) and, when bForceExit or
     * bCreateNew is set, a button that recreates the activity, labelled Back for bCreateNew and
     * Exit otherwise.
     */
    public static void showDialogWithOptions(final Activity activity, boolean bShowRevisit, final boolean bForceExit, final boolean bCreateNew, final String strMsg) {
    	if (activity==null || activity.isFinishing()) {
    		return;
    	}
    	
    	activity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			
    			// Checked again because the activity may have started finishing between posting
    			// and running.
    			if (activity==null||activity.isFinishing())
    				return;
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                alert.setMessage(strMsg);
                if (bShowRevisit) {
                	alert.setNegativeButton(R.string.str_ok, null);   // just Dismiss
            	}
                if (bForceExit||bCreateNew) {
                	alert.setPositiveButton(
                		(bCreateNew?R.string.str_back:R.string.menu_exit), 
                		new DialogInterface.OnClickListener() {
	                    	public void onClick(
	                    		DialogInterface dialog, 
	                    		int whichButton) {
	
	                    		if (activity==null||activity.isFinishing()) {
	                    			return;
	                    		}
	                            activity.recreate();   // re-create the activity
	                        }
	                    });
                }
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
    		}
    	});
    }
    
    public static void showMessage(final Activity activity, final String strMsg) {
    	showTitledMessage(activity, null, strMsg);
    }
    
    /**
     * The title is set only when non-empty, and trimmed; the single OK button has no listener, so
     * it just dismisses.
     */
    public static void showTitledMessage(final Activity activity, final String strTitle, final String strMsg) {
    	if (activity==null || activity.isFinishing())
    		return;
    	activity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
	    		if (activity==null || activity.isFinishing())
	        		return;
	        	AlertDialog.Builder alert= new AlertDialog.Builder(activity);
	        	
	        	if (strTitle!=null&&!strTitle.isEmpty())
	        		alert.setTitle(strTitle.trim());
				alert.setMessage(strMsg);
	        	alert.setPositiveButton(R.string.str_ok, null);
	        	AlertDialog alertDialog= alert.create();
	        	alertDialog.show();
    		}
    	});
    }
    
    /**
     * Blank messages are dropped; with no layout to anchor to, a short Toast is shown instead of a
     * Snackbar.
     */
    public static void showSnackOrToast(final Activity activity, final String strMsg, final RelativeLayout layout_bg) {
    	if (activity==null || activity.isFinishing())
    		return;
    	if (strMsg==null || strMsg.trim().isEmpty())
    		return;
    	
    	activity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			if (layout_bg==null)
    				Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
    			else {
	    			Snackbar snackbar= Snackbar.make(layout_bg, strMsg, Snackbar.LENGTH_SHORT);
					snackbar.show();
    			}
    		}
    	});
    }
    
    public static void showToast(final Activity activity, final String strMsg) {
    	showToastWithLength(activity, false, strMsg);
    }
    
    /**
     * bLongLength picks LENGTH_LONG over LENGTH_SHORT; any exception from creating or showing the
     * Toast is only logged.
     */
    public static void showToastWithLength(final Activity activity, final boolean bLongLength, final String strMsg) {
    	if (activity==null || activity.isFinishing())
    		return;
    	if (strMsg==null || strMsg.trim().isEmpty())
    		return;
    	
    	activity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			if (activity==null||activity.isFinishing())
    				return;
    			try {
    				if (strMsg!=null)
    					Toast.makeText(activity, strMsg, (bLongLength?Toast.LENGTH_LONG:Toast.LENGTH_SHORT)).show();
    			} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	});
    }
    
    /**
     * Asks the user before opening strUrl outside the app. Strings of three characters or fewer
     * are ignored, and connectivity is checked before any dialog appears. Exit (bForceExit)
     * finishes the activity and No (bShowNo) cancels; Yes opens the URL directly or, with
     * bCheckUrlExists, only after runIfUrlReachable succeeds.
     */
    public static void showExternalBrowserDialog(final Activity activity, final String strUrl,
    		String strMsgWarning, boolean bShowNo, boolean bForceExit, boolean bCheckUrlExists) {

		if (activity==null || activity.isFinishing())
        	return;
    	if (strUrl==null || (strUrl!=null&&strUrl.length()<=3))
    		return;
    	
    	if (!AppUtils.isNetworkConnected(activity)) {
    		AppUtils.showMessage(activity, activity.getString(R.string.no_internet_connection));
    		return;
    	}
    	
    	activity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {

    			try {
	    			AlertDialog.Builder alert= new AlertDialog.Builder(activity);
	    			// The dialog is created first and then configured, so buttons are added with
	    			// setButton keyed by the Dialog.BUTTON_* constants.
	    			AlertDialog alertDialog= alert.create();
	    			
	    			alertDialog.setTitle(activity.getString(R.string.menu_external_browser));
	
	                String strWarning= "(" + activity.getString(R.string.use_external_browser_warning) + ")";
	                String strMessage;
	                // A caller-supplied warning sits above the generic external-browser notice,
	                // separated by a blank line.
	                if (strMsgWarning!=null) {
	                	strMessage= strMsgWarning + "\n"+ "\n"+ strWarning;
	                }    	
	                else
	                	strMessage= strWarning;
	    			alertDialog.setMessage(strMessage);
	    			
	    			if (bForceExit)
		    			alertDialog.setButton(Dialog.BUTTON_NEUTRAL, activity.getString(R.string.menu_exit),
		    					new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) { 
		    		            dialog.cancel();
		    		            
		                    	activity.finish();
		    		        }
		    		    });
	    			
	    			alertDialog.setButton(Dialog.BUTTON_POSITIVE, 
	    					activity.getString(R.string.str_yes) + "," + activity.getString(R.string.menu_external_browser),
	    					new DialogInterface.OnClickListener() {
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) { 
		    		            try {
		    		            	if (activity==null||activity.isFinishing())
		    		            		return;
			    		            if (strUrl!=null && strUrl.length()>3) {
				    		            // With the check on, the intent is started from the
				    		            // probe's worker thread once the server answers.
				    		            if (bCheckUrlExists)
				    		            	AppUtils.runIfUrlReachable(activity, strUrl, new Callable() {
				    		            														
										    	public Void call() {
										    		Intent extBrowser= new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
										    		activity.startActivity(extBrowser);
										    		return null;
										      }
										    });
				    		            else {
				    		            	Intent extBrowser= new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
				    		            	activity.startActivity(extBrowser);
				    		            }
			    		            }
		    		            }
		    		            catch (Exception e) {
		    		            	e.printStackTrace();
		    		            }
	    		        }
	    		    });
	    			if (bShowNo) {
		    			alertDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.str_no), 
		    					new DialogInterface.OnClickListener() {
		    		    	@Override
		    		        public void onClick(DialogInterface dialog, int which) {
		
		    		            dialog.cancel();
		    		        }
		    		    });
	    			}
	
	    			alertDialog.show();
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    				// Any failure while building or showing the dialog is reported as an error
    				// message.
    				AppUtils.showMessage(activity, "error: "+ e.getLocalizedMessage());
    			}
    		}
    	});
    }
    
    public static void openUrl(Activity activity, String strUrl, boolean bForceExit, boolean bCheckUrlExists) {
    	// Exit and No never appear together: bForceExit shows Exit and hides No, and false does
    	// the reverse.
    	showExternalBrowserDialog(activity, strUrl, null, !bForceExit, bForceExit, bCheckUrlExists);
    }
	}
