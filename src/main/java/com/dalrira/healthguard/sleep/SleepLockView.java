/*
 * Sleep lock panel that shows the clock, date, a title with a sleep percentage, a tip and the lock
 * time. The constructor inflates the layout into itself, reads an optional date format attribute
 * and sets fonts. It then binds the title and a lock-view tip from a RecordDescriptor, while
 * outside code fills the clock and date texts through the setters. Every touch is consumed by the
 * view itself, so its child views never react to taps.
 */
package com.dalrira.healthguard.sleep;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.Date;

/**
 * View for keyguard view.
 */
public class SleepLockView extends RelativeLayout {
    private TextView timeView;
    private TextView monthView;
    private TextView weekView;
    private TextView titleView;
    private TextView summaryView;
    private TextView lockTimeView;
    private RelativeLayout rootLayout;
    private final Date date = new Date();
    // Date format read from the DateFormat attribute
    private String format;
    private RecordDescriptor recordDescriptor;

    /**
     * Instantiates a new sleep lock view.
     *
     * @param context the context
     */
    public SleepLockView(Context context) {
        // Chains to the two-argument constructor with no attributes, then refreshes TimeDateUtil's
        // locale after the title has already been bound there.
        this(context, null);
        TimeDateUtil.updateLocale();
    }

    /**
     * Instantiates a new sleep lock view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public SleepLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout direction follows the locale, so right-to-left languages mirror the panel.
        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
            com.dalrira.healthguard.StyleableAttrs.DateFormat, 0, 0);
        // The TypedArray is recycled in finally, so it is released even if reading fails. format
        // stays null when the attribute is absent.
        try {
            format = typedArray.getString(0);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's views directly to this
        // RelativeLayout.
        View view = inflater.inflate(R.layout.sleep_lock_view, this);

        timeView = (TextView) view.findViewById(R.id.time);
        // The clock digits use the thin Roboto face and the lock time uses the regular one, both
        // loaded by file path from the system font directory.
        Typeface typeface = Typeface.createFromFile("/system/fonts/Roboto-Thin.ttf");
        timeView.setTypeface(typeface);

        monthView = (TextView) view.findViewById(R.id.month);
        weekView = (TextView) view.findViewById(R.id.week);

        titleView = (TextView) view.findViewById(R.id.lock_title);
        summaryView = (TextView) view.findViewById(R.id.lock_summury);
        lockTimeView = (TextView) view.findViewById(R.id.lock_time);
        typeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
        lockTimeView.setTypeface(typeface);
        rootLayout = (RelativeLayout) view.findViewById(R.id.sleep_lock_view);
        // The descriptor must exist before bindTitle and bindTip run, since both read it.
        recordDescriptor = new RecordDescriptor();
        bindTitle();
        bindTip();
    }

    /**
     * Bind tip.
     */
    public void bindTip() {
        // 2: lock view tips
        TipInfo tipInfo = recordDescriptor.getTipInfo(2, getContext());
        if (tipInfo != null) {
            setLockViewBac(tipInfo.backgroundRes);
            // In the lock view the tip's title resource is shown as the summary text, and its
            // background becomes the panel background.
            setSummury(getContext().getString(tipInfo.titleRes));
        }
    }

    /**
     * Bind title.
     */
    public void bindTitle() {
        if (titleView != null) {
            String curTitleStr = "";
            // At night the title is a formatted string holding a random percentage for the current
            // hour, with that number highlighted. Otherwise a fixed default text is shown.
            if (TimeDateUtil.isNightTime()) {
                String formatStr = getContext().getResources().getString(R.string.sleep_reminder_title);
                int percentage = recordDescriptor.getRandomTipIndex(System.currentTimeMillis());
                curTitleStr = String.format(TimeDateUtil.locale, formatStr, percentage);
                titleView.setText(recordDescriptor.buildHighlightedTitle(getContext(), curTitleStr));
            } else {
                curTitleStr = getContext().getString(R.string.sleep_mode_default_text);
                titleView.setText(curTitleStr);
            }
        }
    }

    @Override
    public void dispatchWindowSystemUiVisiblityChanged(int visibility) {
        super.dispatchWindowSystemUiVisiblityChanged(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("SleepLockView", "onAttachedToWindow");
        // Refreshes TimeDateUtil's locale each time the view is attached to a window.
        TimeDateUtil.updateLocale();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("SleepLockView", "onDetachedFromWindow");
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.d("SleepLockView", "onFocusChanged");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every touch event away from the child views.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes all touches, so none are handed back up to the parent.
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d("SleepLockView", "onVisibilityChanged");
    }

    /**
     * Sets the lock time.
     *
     * @param time the new lock time
     */
    public void setLockTime(String time) {
        // This setter does nothing when the layout lacks the matching view, and the same null
        // guard holds for each setter below.
        if (lockTimeView != null) {
            lockTimeView.setText(time);
        }
    }

    /**
     * Sets the lock view bac.
     *
     * @param resId the new lock view bac
     */
    public void setLockViewBac(int resId) {
        if (rootLayout != null) {
            rootLayout.setBackgroundResource(resId);
        }
    }

    /**
     * Sets the month.
     *
     * @param month the new month
     */
    public void setMonth(String month) {
        if (monthView != null) {
            monthView.setText(month);
        }
    }

    /**
     * Sets the summury.
     *
     * @param summury the new summury
     */
    public void setSummury(String summury) {
        if (summaryView != null) {
            summaryView.setText(summury);
        }
    }

    /**
     * Sets the time.
     *
     * @param time the new time
     */
    public void setTime(String time) {
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * Sets the week.
     *
     * @param week the new week
     */
    public void setWeek(String week) {
        if (weekView != null) {
            weekView.setText(week);
        }
    }
}
