/*
 * Runs one of two background requests, chosen by its first string argument, then updates the sleep
 * settings screen on the UI thread. The sleep-data key creates the activity's SleepModeDataCenter
 * and loads sleep data. The widget-exist key checks whether the widget exists.
 */
package com.dalrira.healthguard.activity;

import android.os.AsyncTask;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.model.SleepModeDataCenter;

class WidgetStateLoader extends AsyncTask<String, Void, Boolean> {

    final SleepSettingsActivity activity;
    private volatile String action = null;

    WidgetStateLoader(SleepSettingsActivity activity) {
        this.activity = activity;
    }

    protected Boolean handleRequest(String... params) {
        Boolean isWidgetExist = null;
        try {
            action = params[0];
            if (activity.getSleepDataKey.equals(action)) {
                activity.dataCenter = new SleepModeDataCenter(activity);
                activity.loadSleepData();
            } else if (activity.getWidgetExistKey.equals(action)) {
                isWidgetExist = activity.isWidgetExist();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWidgetExist;
    }

    protected void updateWidgetBackground(Boolean isWidgetExist) {
        super.onPostExecute(isWidgetExist);
        // A null result comes from the sleep-data path, an unmatched key or a caught exception,
        // and it leads to initViews. True picks the widget image and false the remind image, and
        // no image is set while lockImage is null.
        if (null == isWidgetExist) {
            activity.initViews();
        } else if (isWidgetExist && activity.lockImage != null) {
            activity.lockImage.setBackgroundResource(R.drawable.sleep_mode_widget_img);
        } else if (!isWidgetExist && activity.lockImage != null) {
            activity.lockImage.setBackgroundResource(R.drawable.sleep_mode_remind_img);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return handleRequest(params);
    }

    @Override
    protected void onPostExecute(Boolean isWidgetExist) {
        updateWidgetBackground(isWidgetExist);
    }

}
