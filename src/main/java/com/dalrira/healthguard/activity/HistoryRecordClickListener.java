/*
 * Routes clicks on the history screen. Three layouts each open a detail activity and pass
 * historyRecordView's current page tag under a key of their own. The history_record view closes
 * this activity instead.
 */
package com.dalrira.healthguard.activity;

import android.content.Intent;
import android.view.View;

import com.dalrira.healthguard.R;

class HistoryRecordClickListener implements View.OnClickListener {

    final HistoryRecordActivity activity;

    HistoryRecordClickListener(HistoryRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_user_layout: {
                Intent intent = new Intent(activity, UseTimeHistoryActivity.class);
                // The tag is read at click time, so the detail screen gets whatever page
                // historyRecordView shows at that moment.
                intent.putExtra("key_activity_intent_time_use", activity.historyRecordView.getRecordViewPageTag());
                activity.startActivity(intent);
                break;
            }
            case R.id.fraquence_user_layout: {
                Intent intent = new Intent(activity, ScreenOnOffHistoryActivity.class);
                intent.putExtra("key_activity_intent_fraquence_use", activity.historyRecordView.getRecordViewPageTag());
                activity.startActivity(intent);
                break;
            }
            case R.id.app_user_layout: {
                Intent intent = new Intent(activity, AppUsageDetailActivity.class);
                intent.putExtra("key_activity_intent_app_use", activity.historyRecordView.getRecordViewPageTag());
                activity.startActivity(intent);
                break;
            }
            // Clicks on view ids not listed here match no case and are ignored.
            case R.id.history_record:{
                activity.finish();
            }
        }
    }

}
