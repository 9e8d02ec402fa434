package com.dalrira.healthguard.model.activityscreenonoff;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.util.TimeDateUtil;

/**
 * One row per screen on/off record of the shown day: the screen-on time and the screen-off time.
 * A record with _screen_on_off_is_fake = 1 was closed by ScreenOnOffModel at midnight, not by a
 * real screen-off, so its end is shown as the day boundary, 24:00.
 */
public class ScreenOnOffHistoryAdapter extends SimpleCursorAdapter {
    private PageTag currentPageTag;

    public ScreenOnOffHistoryAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    public void setCurrentPageTag(PageTag pageTag) {
        currentPageTag = pageTag;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long onTime = cursor.getLong(cursor.getColumnIndex("_screen_on_time"));
        long offTime = cursor.getLong(cursor.getColumnIndex("_screen_off_time"));
        boolean isFake = cursor.getInt(cursor.getColumnIndex("_screen_on_off_is_fake")) == 1;
        ((TextView) view.findViewById(R.id.list_item_screen_on_time)).setText(TimeDateUtil.formatHourMinute(onTime));
        ((TextView) view.findViewById(R.id.list_item_screen_off_time))
                .setText(isFake ? "24:00" : TimeDateUtil.formatHourMinute(offTime));
    }
}
