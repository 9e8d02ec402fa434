/*
 * Chooses the resources for sleep tips and the percentage shown in sleep titles. getTipInfo maps
 * today's weekday to 1 to 7 and fills a TipInfo. For days 1 to 4 the title and pictures are drawn
 * at random from small switch tables; for days 5 to 7 they come from the matching WeekResource
 * entry. Type 1 selects reminder-dialog resources and type 2 selects lock-view resources.
 * getRandomTipIndex picks a percentage band by hour of day, and buildHighlightedTitle colours that
 * percentage once it has been formatted into a title.
 */
package com.dalrira.healthguard.sleep;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

public class RecordDescriptor {

    /**
     * Colours the three characters that end at the last '%' in the text, which with a two-digit
     * percentage are the number and its sign. For "… 85% …" the span runs from the '8' up to and
     * including the '%'. When the text is empty, the preset range 2 to 5 is kept.
     */
    public SpannableString buildHighlightedTitle(Context context, String text) {
        SpannableString spanString = new SpannableString(text);
        int color = context.getResources().getColor(R.color.sleep_remind_title_text_color);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        int start = 2;
        int end = 5;
        if(!TextUtils.isEmpty(text)) {
            end = text.lastIndexOf("%") + 1;
            start = end - 3;
        }
        spanString.setSpan(colorSpan, start, end, 0);
        return spanString;
    }
    /**
     * Gets the tip info.
     *
     * @param type 1 for the reminder dialog, 2 for the lock view
     * @param context the context
     * @return the tip info
     */
    public TipInfo getTipInfo(int type, Context context) {
        int week = TimeDateUtil.getTodayWeekIndex();
        // A week index of 0 becomes 7, the weekday value of the Sunday entry in WeekResource, so
        // the tables below see 1 to 7.
        if(week == 0) {
            week = 7;
        }
        return getTipInfoForWeek(type, week);
    }
    
    /**
     * Gets the tip info for week.
     *
     * @param type the type
     * @param week the week
     * @return the tip info for week
     */
    private TipInfo getTipInfoForWeek(final int type, int week) {
        Logger.d("RecordDescript", " category ="+type + " week="+week);
        // Week 0 yields null instead of a TipInfo, and the callers check for null before using the
        // result.
        if(week == 0 ) {
            return null;
        }
        // Fields left unset stay 0. Type 2 never sets imageRes, and any type other than 1 or 2
        // returns a TipInfo with all three ids at 0.
        TipInfo tipInfo = new TipInfo();
        int index = 0;
        switch(type) {
            case 1: // reminder dialog
                if(week >= 1 && week <= 4) {
                    // RandomRange(1, 4) yields 1, 2 or 3, since its upper bound is exclusive. The
                    // title uses one draw, and the image and background share a second draw. Those
                    // two are therefore picked by the same index, which may differ from the
                    // title's.
                    final RandomRange randomRange = new RandomRange(this, 1, 4);
                    tipInfo.titleRes = getDateTitleRes(randomRange.randomInRange());
                    int dayIndex = randomRange.randomInRange();
                    tipInfo.imageRes = getDrawableImageRes(dayIndex);
                    tipInfo.backgroundRes = getBackgroundRes(1, dayIndex);
                } else {
                    // Scans the three WeekResource entries and copies the one whose weekday equals
                    // the given week. With no match, the fields keep their default 0.
                    for(index = 0; index < weekResources.length; index ++) {
                        WeekResource weekResource = weekResources[index];
                        if(weekResource.weekday == week) {
                            tipInfo.titleRes = weekResource.titleRes;
                            tipInfo.imageRes = weekResource.imageRes;
                            tipInfo.backgroundRes = weekResource.dialogBgRes;
                        }
                    }
                }
                break;
            case 2: // lock view
                if(week >= 1 && week <= 4) {
                    // Same random scheme as the dialog case, but only a title and a lock-view
                    // background are chosen.
                    final RandomRange randomRange = new RandomRange(this, 1, 4);
                    tipInfo.titleRes = getDateTitleRes(randomRange.randomInRange());
                    int dayIndex = randomRange.randomInRange();
                    tipInfo.backgroundRes = getBackgroundRes(2, dayIndex);
                } else {
                    for(index = 0; index < weekResources.length; index ++) {
                        WeekResource weekResource = weekResources[index];
                        if(weekResource.weekday == week) {
                            tipInfo.titleRes = weekResource.detailTitleRes;
                            tipInfo.backgroundRes = weekResource.lockBgRes;
                        }
                    }
                }
                break;
            default:
                break;
        }
        
        return tipInfo;
    }

    private final int[] weekSelectorTitles = { R.string.sleep_week_selector_monday,
            R.string.sleep_week_selector_tuesday, R.string.sleep_week_selector_wednesday,
            R.string.sleep_week_selector_thursday, R.string.sleep_week_selector_friday,
            R.string.sleep_week_selector_saturday, R.string.sleep_week_selector_sunday };

    /**
     * Only the Friday, Saturday and Sunday entries are listed, matching weekdays 5, 6 and 7.
     */
    private final WeekResource[] weekResources = { WeekResource.FridayResouce, WeekResource.SaturdayResouce,
            WeekResource.SundayResouce };
    
    /**
     * Gets the date title res.
     *
     * @param index the index
     * @return the date title res
     */
    private int getDateTitleRes(int index) {
        Logger.d("RecordDescript", " obtainTitleDetailStr  > index="+index);
        // Indexes 1 to 4 map to the date-selector strings for Monday to Thursday; any other index
        // returns -1.
        int resId = -1;
        switch(index) {
            case 1:
                resId = R.string.sleep_date_selector_monday;
                break;
            case 2:
                resId = R.string.sleep_date_selector_tuesday;
                break;
            case 3:
                resId = R.string.sleep_date_selector_wednesday;
                break;
            case 4:
                resId = R.string.sleep_date_selector_thursday;
                break;
            default:
                break;
        }
        return resId;
    }
    
    /**
     * Gets the drawable image res.
     *
     * @param index the index
     * @return the drawable image res
     */
    private int getDrawableImageRes(int index) {
        Logger.d("RecordDescript", " obtainDrawSrc  > index="+index);
        // Indexes 1 to 4 select a dialog image, with 2 and 4 sharing the same drawable; other
        // indexes return -1.
        int resourceId = R.drawable.sleep_view_dialog_img_2;
        switch (index) {
        case 1:
            resourceId = R.drawable.sleep_view_dialog_img_1;
            break;
        case 2:
            resourceId = R.drawable.sleep_view_dialog_img_2;
            break;
        case 3:
            resourceId = R.drawable.sleep_view_dialog_img_3;
            break;
        case 4:
            resourceId = R.drawable.sleep_view_dialog_img_2;
            break;
        default:
            resourceId = -1;
            break;
        }
        return resourceId;
    }
    
    /**
     * Gets the background res.
     *
     * @param category the category
     * @param index the index
     * @return the background res
     */
    private int getBackgroundRes(final int category, int index) {
        Logger.d("RecordDescript", " obtainDrawBac  > index="+index + " ,category="+category);
        int resId = R.drawable.sleep_keyguard_view_dialog_bac_2;
        // Category 1 picks reminder-dialog backgrounds and category 2 picks lock-view backgrounds.
        // In both, indexes 2 and 4 share a drawable, and an unknown category or index returns -1.
        switch (category) {
        case 1:
            switch (index) {
            case 1:
                resId = R.drawable.sleep_keyguard_view_dialog_bac_1_5;
                break;
            case 2:
                resId = R.drawable.sleep_keyguard_view_dialog_bac_2;
                break;
            case 3:
                resId = R.drawable.sleep_keyguard_view_dialog_bac_3_7;
                break;
            case 4:
                resId = R.drawable.sleep_keyguard_view_dialog_bac_2;
                break;
            default:
                resId = -1;
                break;
            }
            break;
        case 2:
            switch (index) {
            case 1:
                resId = R.drawable.sleep_keyguard_view_bac_1;
                break;
            case 2:
                resId = R.drawable.sleep_keyguard_view_bac_2;
                break;
            case 3:
                resId = R.drawable.sleep_keyguard_view_bac_3;
                break;
            case 4:
                resId = R.drawable.sleep_keyguard_view_bac_2;
                break;
            default:
                resId = -1;
                break;
            }
            break;
        default:
            resId = -1;
            break;
        }
        return resId;
    }
    
    /**
     * Gets the random tip index.
     * @param curMillis current time in millis
     * @return a random percentage depending on the current hour
     */
    public int getRandomTipIndex(long curMillis) {
        RandomRange randomRange;
        String hour = TimeDateUtil.formatHour(curMillis) ;
        // The hour string is parsed to an int before the switch. Because the upper bound is
        // exclusive, hour 22 gives 83 to 85, hour 23 gives 87 to 90, hours 0 and 1 give 92 to 94,
        // and every other hour gives 96 to 98. For example, 23:30 gives a value from 87 to 90.
        switch (Integer.valueOf(hour)) {
        case 22:
            randomRange = new RandomRange(this, 83, 86);
            break;
        case 23:
            randomRange = new RandomRange(this, 87, 91);
            break;
        case 0:
        case 1:
            randomRange = new RandomRange(this, 92, 95);
            break;
        default:
            randomRange = new RandomRange(this, 96, 99);
            break;
        }
        return randomRange.randomInRange();
    }
}
