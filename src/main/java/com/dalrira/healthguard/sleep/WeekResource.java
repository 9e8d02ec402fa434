/*
 * Fixed resource sets for weekdays 5, 6 and 7, which RecordDescriptor finds by comparing weekday.
 * Each entry pairs a title, image and background for the reminder dialog with a title and
 * background for the lock view. In every entry both title ids name the same string.
 */
package com.dalrira.healthguard.sleep;

import com.dalrira.healthguard.R;

enum WeekResource {
    FridayResouce(5, R.string.sleep_date_selector_friday, R.drawable.sleep_view_dialog_img_5, R.drawable.sleep_keyguard_view_dialog_bac_1_5, R.string.sleep_date_selector_friday, R.drawable.sleep_keyguard_view_bac_5),
    SaturdayResouce(6, R.string.sleep_date_selector_saturday, R.drawable.sleep_view_dialog_img_6, R.drawable.sleep_keyguard_view_dialog_bac_6, R.string.sleep_date_selector_saturday, R.drawable.sleep_keyguard_view_bac_6),
    SundayResouce(7, R.string.sleep_date_selector_sunday, R.drawable.sleep_view_dialog_img_7, R.drawable.sleep_keyguard_view_dialog_bac_3_7, R.string.sleep_date_selector_sunday, R.drawable.sleep_keyguard_view_bac_7);
    /**
     * Compared with the 1 to 7 index from getTipInfo, where 7 also covers index 0.
     */
    int weekday;
    int titleRes;
    int imageRes;
    int dialogBgRes;
    int detailTitleRes;
    int lockBgRes;
    private WeekResource(int weekday, int titleRes, int imageRes, int dialogBgRes, int detailTitleRes, int lockBgRes) {
        this.weekday = weekday;
        this.titleRes = titleRes;
        this.imageRes = imageRes;
        this.dialogBgRes = dialogBgRes;
        this.detailTitleRes = detailTitleRes;
        this.lockBgRes = lockBgRes;
    }
}
