/*
 * Looks up the longest use time for one PageTag's time range off the UI thread and writes it,
 * formatted, into the history screen's description.
 */
package com.dalrira.healthguard.activity;

import android.os.AsyncTask;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.model.HealthGuardModel;
import com.dalrira.healthguard.model.PageTag;

class MaxUseTimeTask extends AsyncTask {
    final UseTimeHistoryActivity activity;

    MaxUseTimeTask(UseTimeHistoryActivity activity) {
        this.activity = activity;
    }


    /**
     * Only the first tag is read; a null tag yields the no-data string instead of a query.
     */
    protected String queryMaxUseTimeText(PageTag... tags) {
        String maxUseTime;
        PageTag tag = tags[0];
        if (tag == null) {
            maxUseTime = activity.getString(R.string.no_data);
        } else {
            long duration = HealthGuardModel.getMaxUseTime(activity, tag.getStartTime(), tag.getEndTime());
            maxUseTime = HealthGuardApplication.getInstance().formatDuration(duration);
        }
        return maxUseTime;
    }

    protected void showResult(String s) {
        activity.setDescription(s);
    }

    protected Object doInBackground(Object objects[]) {
        return queryMaxUseTimeText((PageTag[]) objects);
    }

    /**
     * AsyncTask runs this on the UI thread, so touching the activity's views here is allowed.
     */
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }
}
