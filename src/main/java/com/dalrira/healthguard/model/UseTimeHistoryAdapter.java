/*
 * Shows one list row per screen-on session from a cursor, with its start time, its duration and an
 * icon whose colour depends on how long the session lasted. newView inflates the row once and
 * caches its views in a ViewHolder tag, and bindView fills them from the current cursor row.
 */
package com.dalrira.healthguard.model;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.util.Utils;

public class UseTimeHistoryAdapter extends SimpleCursorAdapter{
    private static final String TAG = "UsaTimeHistoryAdapter";
    private Context mContext;
    private LayoutInflater inflater;
    private HealthGuardApplication appInstance;
    private boolean isRTLMode = false;
    /**
     * Duration thresholds in milliseconds: 1 minute is 60,000, 30 minutes is 1,800,000 and 60
     * minutes is 3,600,000.
     */
    private final long GREEN_DURATION = 1 * 60 * 1000;
    private final long YELLOW_DURATION = 30 * 60 * 1000;
    private final long RED_DURATION = 60 * 60 * 1000;

    public UseTimeHistoryAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mContext= context;
        inflater = LayoutInflater.from(mContext);
        appInstance = HealthGuardApplication.getInstance();
        isRTLMode = Utils.isRtlLayout();
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_view_item_use_time_history, null);
        ViewHolder viewholder = new ViewHolder();
        viewholder.startTime = (TextView)view.findViewById(R.id.list_item_start_time);
        viewholder.icon = (ImageView)view.findViewById(R.id.list_item_icon);
        viewholder.duration = (TextView)view.findViewById(R.id.list_item_duration);
        // The holder is stored in the tag so that bindView can reach the row's views without
        // calling findViewById again.
        view.setTag(viewholder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads from mCursor, the adapter's own cursor, which CursorAdapter has already moved to
        // this row before calling bindView.
        final long startTime= mCursor.getLong(mCursor.getColumnIndex("_screen_on_time"));
        final long durationTime = mCursor.getLong(mCursor.getColumnIndex("_screen_on_off_duration"));
        ViewHolder viewholder = (ViewHolder)view.getTag();
        viewholder.startTime.setText(TimeDateUtil.formatHourMinute(startTime));
        viewholder.duration.setText(appInstance.formatDuration(durationTime));
        // Both texts are made visible again because a recycled row may still be hidden from an
        // earlier short session.
        viewholder.startTime.setVisibility(View.VISIBLE);
        viewholder.duration.setVisibility(View.VISIBLE);
        // Bands are checked from shortest up: under 1 minute is gray with the texts hidden, under
        // 30 minutes blue, under 60 minutes yellow, otherwise red; for example, 45 minutes
        // (2,700,000 ms) is yellow.
        if(durationTime < GREEN_DURATION){
            viewholder.icon.setImageResource(R.drawable.list_item_use_time_icon_gray);
            viewholder.startTime.setVisibility(View.INVISIBLE);
            viewholder.duration.setVisibility(View.INVISIBLE);
        }
        else if(durationTime < YELLOW_DURATION){
            viewholder.icon.setImageResource(R.drawable.list_item_use_time_icon_blue);
        }
        else if(durationTime < RED_DURATION){
            viewholder.icon.setImageResource(R.drawable.list_item_use_time_icon_yellow);
        }
        else{
            viewholder.icon.setImageResource(R.drawable.list_item_use_time_icon_red);
        }
    }

    class ViewHolder
    {
        public TextView startTime;
        public ImageView icon;
        public TextView duration;
    }
}
