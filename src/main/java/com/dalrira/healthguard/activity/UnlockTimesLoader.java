/*
 * Fetches the keyguard unlock count for one page's time range from the remote service on a worker
 * thread. It then hands the count to the activity's showUnlockTimes on the UI thread.
 * doInBackground and onPostExecute only forward to the two helpers.
 */
package com.dalrira.healthguard.activity;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.util.Logger;

class UnlockTimesLoader extends AsyncTask<PageTag,Void, Integer> {

    final ScreenOnOffHistoryActivity activity;

    UnlockTimesLoader(ScreenOnOffHistoryActivity activity) {
        this.activity = activity;
    }

    protected Integer queryUnlockTimes(PageTag...params) {
        // Starting at 0 means a null tag or any caught failure reports 0 unlocks instead of an
        // error.
        Integer unlockTimes = 0;
        try {
            // Only the first tag is used, and running with no arguments throws here; the general
            // catch logs that error.
            PageTag pageTag = params[0];
            if (null == pageTag) {
                unlockTimes = 0;
            } else {
                unlockTimes = activity.remoteService.getKeyguardUnlockTimes(pageTag.getStartTime(),pageTag.getEndTime());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            String errorMsg = (null != e) ? e.getMessage() : "Error Occurs in KeyguardUnlockTimesInfoLoader";
            Logger.error("ScreenOnOffHistoryActivity", errorMsg);
        }
        return unlockTimes;
    }

    protected void showUnlockTimes(Integer unlockTimes) {
        activity.showUnlockTimes(unlockTimes);
    }

    @Override
    protected Integer doInBackground(PageTag... params) {
        return queryUnlockTimes(params);
    }

    @Override
    protected void onPostExecute(Integer unlockTimes) {
        showUnlockTimes(unlockTimes);
    }

}
