/*
 * Runs on the UI side of the app-usage detail screen. Message 0 turns the loaded appUsageList into
 * bar charts, one per showable app with its icon and minutes, then rebuilds the usage time line
 * and expands the app bar. The share task's save-failure message shows a toast, and other message
 * codes are ignored. While initialized is true, a fill reveals the charts together with staggered
 * delays; on later fills each chart animates on its own.
 */
package com.dalrira.healthguard.activity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.model.AppUsageInfo;
import com.dalrira.healthguard.model.ShareTask;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.view.BarChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Handles UI updates for AppUsageDetailActivity on the looper of the thread that creates it. It
 * holds its own lock while it runs, which a load takes before it refills the lists read here.
 */
class AppUsageDetailUiHandler extends Handler {
    static final int UPDATE_UI = 0;
    final AppUsageDetailActivity activity;

    AppUsageDetailUiHandler(AppUsageDetailActivity activity) {
        this.activity = activity;
    }

    public synchronized void handleMessage(Message msg) {
        Drawable drawable;
        super.handleMessage(msg);
        switch (msg.what) {
            // Message 0 refills the bar charts from appUsageList, then rebuilds the time line.
            // Charts the new list does not fill stay hidden.
            case UPDATE_UI:
                activity.resetChartCursor();
                activity.hideBarCharts();
                for (int i = 0; i < activity.appUsageList.size(); ++i) {
                    AppUsageInfo info = (AppUsageInfo) activity.appUsageList.get(i);
                    String pkg = info.mPackageName;
                    int screenOn = info.isScreenOn;
                    if (!activity.isShowableApp(pkg, screenOn)) {
                        continue;
                    }

                    // Cleared on each pass so an icon from the previous app is never reused when
                    // the lookup fails.
                    drawable = null;
                    try {
                        drawable = activity.packageManager.getApplicationIcon(pkg);
                    } catch (PackageManager.NameNotFoundException e) {

                        e.printStackTrace();
                    }

                    // An uninstalled package falls back to the default icon; an app left with no
                    // icon at all is skipped without taking a chart.
                    if (drawable == null) {
                        drawable = activity.getResources().getDrawable(R.drawable.default_app_icon);
                    }

                    if (drawable == null) {
                        continue;
                    }

                    BarChart barChart = activity.nextBarChart();

                    // No free chart left: stop filling.
                    if (barChart == null) {
                        break;
                    }

                    // Zero minutes shows "<1"; anything at or above MINUTES_PER_DAY is capped to
                    // it, so one chart never reports more than a day.
                    int mins = activity.toMinutes(info.mTotalTimeInForeground);
                    if (mins <= 0) {
                        barChart.setTopText("<1");
                    } else {
                        if (mins >= activity.MINUTES_PER_DAY) {
                            mins = activity.MINUTES_PER_DAY;
                        }

                        barChart.setTopText("" + mins);
                    }

                    Logger.log("AppUsageDetailActivity", "usage minute is " + mins);
                    barChart.setBottomIcon(drawable);
                    barChart.setEnable(true);
                    // While initialized is false, the chart animates and shows at once; otherwise
                    // the percent is set silently and the reveal is staged after the loop.
                    if (!activity.initialized) {
                        barChart.setPercentWithAnim(activity.toChartPercent(mins));
                        barChart.show(0, 0);
                    } else {
                        barChart.setPercent(activity.toChartPercent(mins));
                    }
                }

                if (activity.initialized) {
                    ArrayList<BarChart> sortedCharts = new ArrayList<BarChart>();
                    sortedCharts.addAll(activity.barCharts);
                    // Every chart in barCharts, filled or not, is ordered by descriptionComparator
                    // and revealed in that order; e.g. the third gets showPercentAnim(360) and
                    // show(200, 260).
                    Collections.sort(sortedCharts, activity.descriptionComparator);
                    int k = 0;
                    BarChart barChart = null;
                    for (Iterator<BarChart> chartIterator = sortedCharts.iterator(); chartIterator.hasNext(); k++) {
                        barChart = chartIterator.next();
                        barChart.showPercentAnim(200 + k * 80);
                        barChart.show(200, k * 130);
                    }
                    // Cleared so later updates take the direct animation path above.
                    activity.initialized = false;
                }

                // The time line is rebuilt from scratch on each update; without clearing, its
                // views would stack up.
                activity.usageFlowContainer.removeAllViews();

                // Same SDK split as the loading side, so the builder matches the data that was
                // loaded.
                if (HealthGuardApplication.isKitKatWatchOrLater()) {
                    activity.addTimeLineViews();
                } else {
                    activity.addLowerSdkTimeLineView();
                }

                activity.expandAppBar();
                break;

            case ShareTask.MSG_SHARE_SAVE_BITMAP_FAILED:
                Toast.makeText(activity, R.string.save_screenshot_failed, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }
}
