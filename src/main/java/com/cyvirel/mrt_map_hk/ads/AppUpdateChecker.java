/*
 * Checks Google Play for an app update and starts an immediate update flow when one is available
 * and of that allowed type. doInBackground only creates the AppUpdateManager and attaches a
 * success listener to the update-info task, then returns true at once. The listener shows a notice
 * and passes the same task to startUpdate. The Boolean result only says whether the activity was
 * active, not whether an update exists.
 */
package com.cyvirel.mrt_map_hk.ads;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.cyvirel.mrt_map_hk.AppUtils;
import com.cyvirel.mrt_map_hk.R;

public class AppUpdateChecker extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;

    public AppUpdateChecker(Activity act) {
        activity = act;
    }

    /**
     * Called only from the success listener, so the task has completed and getResult returns its
     * info. The request code passed below is the one the activity receives with the flow's result.
     */
    private void startUpdate(Activity activity, AppUpdateManager appUpdateManager,
                             Task<AppUpdateInfo> appUpdateInfoTask) {
        if (activity == null || appUpdateManager == null) {
            return;
        }

        if (appUpdateInfoTask == null) {
            return;
        }

        AppUpdateInfo appUpdateInfo = appUpdateInfoTask.getResult();
        if (appUpdateInfo == null) {
            return;
        }

        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    39314);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch of the update screen is only printed; the app keeps running on its
            // current version.
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    AppUtils.showMessage(activity, activity.getString(R.string.str_new_app_verison_notify));
                    startUpdate(activity, appUpdateManager, appUpdateInfoTask);
                }
            }
        });

        return true;
    }
}
