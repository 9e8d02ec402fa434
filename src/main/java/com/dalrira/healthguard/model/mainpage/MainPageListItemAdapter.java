/*
 * A ListView adapter with three fixed rows: keyguard unlocks, app launches and longest use. Each
 * row shows an icon and a label chosen by row position, plus an amount whose digits and unit text
 * are drawn in two different sizes. The constructor loads the icons and padding once and seeds
 * three zero rows. setListItems later swaps in real ListItem values and refreshes the view.
 * getView reuses recycled rows through a ViewHolder stored in the view tag. It formats counts with
 * getSpannableString and the longest-use duration with getLongestUsedTimeSpannableString.
 */
package com.dalrira.healthguard.model.mainpage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.Utils;

import java.util.ArrayList;

public class MainPageListItemAdapter extends BaseAdapter {
    /**
     * Milliseconds in an hour and in a minute, used to split the longest-use duration.
     */
    private static final long HOUR = 3600000;
    private static final int ITEM_COUNT = 3;
    private static final long MINUTE = 60000;
    public static final int POSITION_APP_LAUNCH = 1;
    public static final int POSITION_COUNT = 3;
    /**
     * These indexes are both list positions and switch cases in getView and getUnitText, so lists
     * passed to setListItems must keep this order.
     */
    public static final int POSITION_KEYGUARD_UNLOCK = 0;
    public static final int POSITION_MOST_USED_TIME = 2;
    private static final String TAG = "MainPageListItemAdapter";
    private Drawable mAppLaunchDrawable;
    private Context mContext;
    private int mDrawablePadding;
    private Drawable mKeyguardUnlockDrawable;
    private Drawable mMostUsedTimeDrawable;
    private final String SPACE = " ";
    /**
     * Created in the constructor and only cleared and refilled afterwards, never reassigned, so
     * the null checks below never fire after construction.
     */
    private volatile ArrayList mListItems = null;

    /**
     * amount is a plain count for positions 0 and 1. For position 2 it is a duration in
     * milliseconds, which getView routes to the hour/minute formatter.
     */
    public static class ListItem {
        public long amount;
        public int position;

        public ListItem(int position, long amount) {
            this.position = position;
            this.amount = amount;
        }
    }

    /**
     * Cached in the row view's tag so that a recycled row skips its findViewById lookups.
     */
    public static class ViewHolder {
        public TextView descriptionTextView;
        public ListItem item;
        public TextView usageTextView;
    }

    public MainPageListItemAdapter(Context context) {
        this.mContext = context;
        this.mListItems = new ArrayList();
        Resources r = context.getResources();
        this.mKeyguardUnlockDrawable = r.getDrawable(R.drawable.main_page_list_item_keyguard_unlock);
        this.mAppLaunchDrawable = r.getDrawable(R.drawable.main_page_list_item_app_launch);
        this.mMostUsedTimeDrawable = r.getDrawable(R.drawable.main_page_list_item_most_used_time);
        this.mDrawablePadding = r.getDimensionPixelSize(R.dimen.main_page_list_item_drawable_padding);
        // Seeds three zero rows, so the list shows placeholders before real data arrives.
        initListItems();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.mListItems == null ? 0 : this.mListItems.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.mListItems == null ? null : this.mListItems.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup parent) {
        View convertView;
        TextView descriptionTextView;
        TextView usageTextView;
        // Unchecked cast: setListItems must be given ListItem objects, or this line throws
        // ClassCastException.
        ListItem item = (ListItem) this.mListItems.get(position);
        if (view == null) {
            // Inflated with a null parent. The pressed-state background is applied only when
            // HealthGuardApplication reports KitKat watch or later.
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.main_page_list_item, null);
            if (HealthGuardApplication.isKitKatWatchOrLater()) {
                convertView.setBackgroundResource(R.drawable.yl_alert_dialog_button_background);
            }
            ViewHolder holder = new ViewHolder();
            holder.descriptionTextView = (TextView) convertView.findViewById(R.id.main_page_list_item_description);
            holder.usageTextView = (TextView) convertView.findViewById(R.id.main_page_list_item_usage);
            holder.item = item;
            convertView.setTag(holder);
            descriptionTextView = holder.descriptionTextView;
            usageTextView = holder.usageTextView;
        } else {
            ViewHolder holder = (ViewHolder) view.getTag();
            convertView = view;
            // A recycled row keeps its TextViews, but its item must be refreshed to the current
            // position.
            holder.item = item;
            descriptionTextView = holder.descriptionTextView;
            usageTextView = holder.usageTextView;
        }
        descriptionTextView.setCompoundDrawablePadding(this.mDrawablePadding);
        // Icon and label are picked by the adapter position, not by item.position, so a reordered
        // list would pair labels with the wrong amounts.
        switch (position) {
            case POSITION_KEYGUARD_UNLOCK:
                // In right-to-left layouts the icon is drawn at the end (right) side instead of
                // the start.
                if (Utils.isRtlLayout()) {
                    descriptionTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.mKeyguardUnlockDrawable, null);
                } else {
                    descriptionTextView.setCompoundDrawablesWithIntrinsicBounds(this.mKeyguardUnlockDrawable, null, null, null);
                }
                descriptionTextView.setText(R.string.main_page_list_item_keyguard_unlock);
                break;
            case POSITION_APP_LAUNCH:
                if (Utils.isRtlLayout()) {
                    descriptionTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.mAppLaunchDrawable, null);
                } else {
                    descriptionTextView.setCompoundDrawablesWithIntrinsicBounds(this.mAppLaunchDrawable, null, null, null);
                }
                descriptionTextView.setText(R.string.main_page_list_item_app_launch);
                break;
            case POSITION_MOST_USED_TIME:
                if (Utils.isRtlLayout()) {
                    descriptionTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.mMostUsedTimeDrawable, null);
                } else {
                    descriptionTextView.setCompoundDrawablesWithIntrinsicBounds(this.mMostUsedTimeDrawable, null, null, null);
                }
                descriptionTextView.setText(R.string.main_page_list_item_most_used);
                break;
        }
        // Only the longest-use row is shown as hours and minutes; the other rows print the raw
        // count followed by a unit.
        if (position == POSITION_MOST_USED_TIME) {
            usageTextView.setText(getLongestUsedTimeSpannableString(position, item.amount));
        } else {
            usageTextView.setText(getSpannableString(position, item.amount));
        }
        return convertView;
    }

    /**
     * Appends without clearing, so each call adds three more zero rows to whatever the list
     * already holds.
     */
    public void initListItems() {
        for (int i = 0; i < ITEM_COUNT; i++) {
            ListItem item = new ListItem(i, 0L);
            this.mListItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * items must not be null, or addAll throws after the old rows have already been cleared.
     */
    public void setListItems(ArrayList items) {
        if (this.mListItems != null) {
            this.mListItems.clear();
        }
        this.mListItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Example: amount 12 with unit "times" builds "12 times". The digit span covers [0,2) and the
     * unit span covers [2,8), leading space included. The amount is always at index 0, so indexOf
     * finds it there.
     */
    private SpannableString getSpannableString(int position, long amount) {
        Resources r = this.mContext.getResources();
        // The leading space is part of the unit span, so it is sized with the unit text.
        String unitString = " " + getUnitText(position);
        String amountStr = String.valueOf(amount);
        String text = amountStr + unitString;
        SpannableString sp = new SpannableString(text);
        int digitStartIndex = text.indexOf(amountStr);
        int digitEndIndex = digitStartIndex + amountStr.length();
        int unitStartIndex = text.indexOf(unitString);
        int unitEndIndex = unitStartIndex + unitString.length();
        int digitSize = r.getDimensionPixelSize(R.dimen.main_page_list_item_digit_size);
        sp.setSpan(new AbsoluteSizeSpan(digitSize), digitStartIndex, digitEndIndex, 0);
        int unitSize = r.getDimensionPixelSize(R.dimen.main_page_list_item_unit_size);
        sp.setSpan(new AbsoluteSizeSpan(unitSize), unitStartIndex, unitEndIndex, 0);
        return sp;
    }

    // Formats a duration as hours and/or minutes, with digits and units in different text sizes.
    private SpannableString getLongestUsedTimeSpannableString(int position, long duration) {
        String hourString;
        SpannableString sp;
        Resources r = this.mContext.getResources();
        // Right-to-left layouts take the hour unit from a different string resource.
        if (Utils.isRtlLayout()) {
            hourString = " " + this.mContext.getString(R.string.hour);
        } else {
            hourString = " " + this.mContext.getString(R.string.page_circle_unit_hours);
        }
        String minuteString = " " + this.mContext.getString(R.string.page_circle_unit_minutes);
        // Integer division truncates. Example: 5,400,000 ms gives 1 hour, and the 1,800,000 ms
        // left gives 30 minutes; leftover seconds are dropped.
        int hourAmount = (int) (duration / HOUR);
        int minuteAmount = (int) ((duration - (hourAmount * HOUR)) / MINUTE);
        String hourAmountString = String.valueOf(hourAmount);
        String minuteAmountString = String.valueOf(minuteAmount);
        int digitSize = r.getDimensionPixelSize(R.dimen.main_page_list_item_digit_size);
        AbsoluteSizeSpan digitAbsoluteSizeSpan = new AbsoluteSizeSpan(digitSize);
        int unitSize = r.getDimensionPixelSize(R.dimen.main_page_list_item_unit_size);
        AbsoluteSizeSpan unitAbsoluteSizeSpan = new AbsoluteSizeSpan(unitSize);
        // Durations under one minute, such as 45,000 ms, show a "less than one" string in the
        // digit size instead of a 0.
        if (hourAmount == 0 && minuteAmount == 0) {
            String timeUnder1MinuteString = this.mContext.getString(R.string.less_than_one_minute_without_unit_format);
            String text = timeUnder1MinuteString + minuteString;
            sp = new SpannableString(text);
            int digitStartIndex = text.indexOf(timeUnder1MinuteString);
            int digitEndIndex = digitStartIndex + timeUnder1MinuteString.length();
            int unitStartIndex = text.indexOf(minuteString);
            int unitEndIndex = unitStartIndex + minuteString.length();
            // SPAN_INCLUSIVE_EXCLUSIVE: text inserted at a span's start joins it, and text inserted
            // at its end does not.
            sp.setSpan(digitAbsoluteSizeSpan, digitStartIndex, digitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(unitAbsoluteSizeSpan, unitStartIndex, unitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (hourAmount == 0 && minuteAmount != 0) {
            String text = minuteAmountString + minuteString;
            sp = new SpannableString(text);
            int digitStartIndex = text.indexOf(minuteAmountString);
            int digitEndIndex = digitStartIndex + minuteAmountString.length();
            int unitStartIndex = text.indexOf(minuteString);
            int unitEndIndex = unitStartIndex + minuteString.length();
            sp.setSpan(digitAbsoluteSizeSpan, digitStartIndex, digitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(unitAbsoluteSizeSpan, unitStartIndex, unitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (hourAmount != 0 && minuteAmount == 0) {
            String text = hourAmountString + hourString;
            sp = new SpannableString(text);
            int digitStartIndex = text.indexOf(hourAmountString);
            int digitEndIndex = digitStartIndex + hourAmountString.length();
            int unitStartIndex = text.indexOf(hourString);
            int unitEndIndex = unitStartIndex + hourString.length();
            sp.setSpan(digitAbsoluteSizeSpan, digitStartIndex, digitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(unitAbsoluteSizeSpan, unitStartIndex, unitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (hourAmount == 0 || minuteAmount == 0) {
            sp = null;
        } else {
            // Both parts are non-zero here, and no space is placed between the hour unit and the
            // minute digits.
            String text = hourAmountString + hourString + minuteAmountString + minuteString;
            sp = new SpannableString(text);
            int hourAmountStartIndex = text.indexOf(hourAmountString);
            int hourAmountEndIndex = hourAmountStartIndex + hourAmountString.length();
            int hourUnitStartIndex = text.indexOf(hourString);
            int hourUnitEndIndex = hourUnitStartIndex + hourString.length();
            // lastIndexOf finds the minute digits even when they match the hour digits. Example: 1
            // h 1 min builds "1 h1 min", and indexOf("1") would return the hour's 0 instead of 3.
            int minuteAmountStartIndex = text.lastIndexOf(minuteAmountString);
            int minuteAmountEndIndex = minuteAmountStartIndex + minuteAmountString.length();
            int minuteUnitStartIndex = text.lastIndexOf(minuteString);
            int minuteUnitEndIndex = minuteUnitStartIndex + minuteString.length();
            // Debug output of the computed span bounds for the two-part case.
            Logger.d(TAG, "hourAmount:" + hourAmount + " minuteAmount:" + minuteAmount);
            Logger.d(TAG, "hourAmountStartIndex:" + hourAmountStartIndex + " hourAmountEndIndex:" + hourAmountEndIndex);
            Logger.d(TAG, "hourUnitStartIndex:" + hourUnitStartIndex + " hourUnitEndIndex:" + hourUnitEndIndex);
            Logger.d(TAG, "minuteAmountStartIndex:" + minuteAmountStartIndex + " minuteAmountEndIndex:" + minuteAmountEndIndex);
            Logger.d(TAG, "minuteUnitStartIndex:" + minuteUnitStartIndex + " minuteUnitEndIndex:" + minuteUnitEndIndex);
            sp.setSpan(digitAbsoluteSizeSpan, hourAmountStartIndex, hourAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(unitAbsoluteSizeSpan, hourUnitStartIndex, hourUnitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // New span objects are needed for the minute part, because setting an already-attached
            // span on the same Spannable moves it instead of adding a second copy.
            sp.setSpan(new AbsoluteSizeSpan(digitSize), minuteAmountStartIndex, minuteAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(unitSize), minuteUnitStartIndex, minuteUnitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Maps a row position to its unit string, and any other position gives "". getView never calls
     * getSpannableString for position 2, so the minutes unit here is not reached from getView.
     */
    private String getUnitText(int position) {
        Resources r = this.mContext.getResources();
        String unitText = "";
        switch (position) {
            case POSITION_KEYGUARD_UNLOCK:
                unitText = r.getString(R.string.page_circle_unit_times);
                break;
            case POSITION_APP_LAUNCH:
                unitText = r.getString(R.string.page_circle_unit_app_counts);
                break;
            case POSITION_MOST_USED_TIME:
                unitText = r.getString(R.string.page_circle_unit_minutes);
                break;
        }
        return unitText;
    }
}
