/*
 * Runs on the activity's main thread and turns messages from screenshot sharing and page loading
 * into view changes on MainActivity. Share messages show or hide the loading view, and 101 reloads
 * today's page. Message 102 carries a Page.PageInfo that fills the page and the three-row list.
 */
package com.dalrira.healthguard;

import android.os.Handler;
import android.os.Message;

import com.dalrira.healthguard.model.ShareTask;
import com.dalrira.healthguard.model.mainpage.MainPageListItemAdapter;
import com.dalrira.healthguard.view.Page;

import java.util.ArrayList;

/**
* Control view by message event.
**/
class MainActivityHandler extends Handler {
    final MainActivity activity;

    MainActivityHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == ShareTask.MSG_SHARE_SUCCEEDED) {
            // screenshot done
            activity.hideLoading();
        } else if (msg.what == ShareTask.MSG_SHARE_SAVE_BITMAP_FAILED) {
            // screenshot failed
            activity.hideLoading();
            activity.showScreenshotFailed();
        } else if (msg.what == ShareTask.MSG_SHARE_START) {
            // screenshot started
            activity.showLoading();
        } else if (msg.what == 101) {
            // Message 101 comes from onRefreshDone.
            activity.reloadToday();
        } else if (msg.what == 102) {
            // page info loaded
            Page.PageInfo info = (Page.PageInfo) msg.obj;
            // The page is looked up afresh; the info was posted by OnLoadPageInfoTaskFinished.
            Page page = activity.getPage();

            page.setUsedTimeSinceLastScreenOn(info.usedTimeSinceLastScreenOn);
            page.setScreenOnOffDuration(info.screenOnOffDuration, true);
            page.setTwoHourPeriodTip();
            ArrayList<MainPageListItemAdapter.ListItem> list = new ArrayList<MainPageListItemAdapter.ListItem>();

            // Row ids 0 to 2 match the positions onItemClick handles: unlock count, app launches
            // and longest use.
            list.add(new MainPageListItemAdapter.ListItem(0, info.keyguardUnlockTimes));
            list.add(new MainPageListItemAdapter.ListItem(1, info.appLaunchCount));
            list.add(new MainPageListItemAdapter.ListItem(2, info.longestUsedTime));
            // Replacing the adapter's items shows the new numbers.
            activity.listAdapter.setListItems(list);
        }
    }

}
