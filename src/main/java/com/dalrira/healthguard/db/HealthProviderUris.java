/*
 * Content URIs for the database tables, one per table. Each uses the authority
 * com.dalrira.healthguard.db.HealthProvider with the table name as its path. AppGuideDbUtil passes
 * appGuideUri for each query, update and insert it makes.
 */
package com.dalrira.healthguard.db;

import android.net.Uri;

public class HealthProviderUris {
    /**
     * The path segment must equal the appguide_and_screenon_time table name created in
     * HealthDbHelper.onCreate.
     */
    public static final Uri appGuideUri = Uri.parse("content://com.dalrira.healthguard.db.HealthProvider/appguide_and_screenon_time");
    public static final Uri appLaunchTimesUri = Uri.parse("content://com.dalrira.healthguard.db.HealthProvider/app_launch_times");
    public static final Uri familyUri = Uri.parse("content://com.dalrira.healthguard.db.HealthProvider/family");
    public static final Uri keyguardUnlockTimesUri = Uri.parse("content://com.dalrira.healthguard.db.HealthProvider/keyguard_unlock_times");
    public static final Uri phoneCallDurationUri = Uri.parse("content://com.dalrira.healthguard.db.HealthProvider/phone_call_duration");
    public static final Uri screenOnOffUri = Uri.parse("content://com.dalrira.healthguard.db.HealthProvider/screen_on_off");
    public static final Uri sleepingUri = Uri.parse("content://com.dalrira.healthguard.db.HealthProvider/sleeping");
    public static final Uri statisticUri = Uri.parse("content://com.dalrira.healthguard.db.HealthProvider/statistic");
}
