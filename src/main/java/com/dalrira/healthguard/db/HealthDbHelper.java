/*
 * Opens the app's SQLite database and creates its eight tables. It also moves older schema
 * versions forward. onCreate uses CREATE TABLE IF NOT EXISTS, so onUpgrade can run it again to add
 * any tables an older version lacks. After that, upgradeTables adds columns to tables that already
 * exist, chosen by version range. The table names match the path segments in HealthProviderUris.
 */
package com.dalrira.healthguard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.dalrira.healthguard.util.Logger;

public class HealthDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "HealthGuard_DBHelper";

    public HealthDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "onDowngrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
        // SQLiteOpenHelper's default onDowngrade throws an SQLiteException, so opening the
        // database at a lower version still fails after this log line.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug(TAG, "onCreate");
        db.execSQL("CREATE TABLE IF NOT EXISTS sleeping (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT ,_switch INTEGER NOT NULL, _sleeping_time TEXT NOT NULL, _remainder_mode TEXT NOT NULL, _unlock_time TEXT NOT NULL, _has_locked INTEGER );");
        db.execSQL("CREATE TABLE IF NOT EXISTS statistic (_id INTEGER PRIMARY KEY AUTOINCREMENT, _title TEXT NOT NULL, _abstract TEXT NOT NULL, _url TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS screen_on_off (_id INTEGER PRIMARY KEY AUTOINCREMENT, _screen_on_time INTEGER NOT NULL, _screen_off_time INTEGER NOT NULL, _screen_on_off_duration INTEGER NOT NULL, _screen_on_off_record_time INTEGER NOT NULL, _screen_on_off_is_fake INTEGER );");
        db.execSQL("CREATE TABLE IF NOT EXISTS phone_call_duration (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_in_call_log INTEGER NOT NULL, _phone_call_duration INTEGER NOT NULL, _phone_call_time INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS keyguard_unlock_times (_id INTEGER PRIMARY KEY AUTOINCREMENT, _keyguard_unlock_times INTEGER NOT NULL, _keyguard_unlock_record_time INTEGER NOT NULL);");
        // This table has no _id. Its primary key is _app_start_time, so two rows with the same
        // start time conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS app_launch_times (_app_start_time INTEGER PRIMARY KEY, _app_end_time INTEGER NOT NULL, _last_time_used INTEGER NOT NULL, _time_in_foreground INTEGER NOT NULL, _app_launch_count INTEGER NOT NULL, _tms_in_hour INTEGER NOT NULL, _app_package_name TEXT NOT NULL, _is_screen_on INTEGER, _is_privacy INTEGER );");
        db.execSQL("CREATE TABLE IF NOT EXISTS family (_id INTEGER PRIMARY KEY AUTOINCREMENT, _phone_number TEXT NOT NULL ,_is_authorized TEXT NOT NULL );");
        db.execSQL("CREATE TABLE IF NOT EXISTS appguide_and_screenon_time (_id_app_guide INTEGER PRIMARY KEY AUTOINCREMENT, _status_app_guide INTEGER ,_sleep_status_app_guide INTEGER ,_screen_on_temp_time_app_guide INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "onUpgrade oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // The switch tests only newVersion, so any upgrade that ends at 9 (for example 8→9 or 3→9)
        // drops sleeping. onCreate then recreates it empty, and its rows are lost.
        switch (newVersion) {
            case 9:
                db.execSQL("DROP TABLE IF EXISTS sleeping");
                break;
        }
        // onCreate runs before the ALTER steps. A table it creates here already has every column,
        // while tables that existed before keep their old columns until upgradeTables adds them.
        onCreate(db);
        upgradeTables(db, oldVersion, newVersion);
    }

    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One try covers all three steps. If one ALTER throws, for example on a column that
        // already exists, the later ones do not run and the error is only logged.
        try {
            Logger.debug(TAG, "upgradeDbToAddFakeScreenOnOff oldVersion:" + oldVersion + " newVersion:" + newVersion);
            // Each step runs when the upgrade crosses its version boundary. Going from 2 to 9 runs
            // all three steps, while going from 8 to 9 runs only the last.
            if (oldVersion <= 2 && newVersion >= 3) {
                String sql = "ALTER TABLE screen_on_off ADD _screen_on_off_is_fake INTEGER DEFAULT 0 ";
                Logger.debug(TAG, "upgradeDbToAddFakeScreenOnOff sql:" + sql);
                db.execSQL(sql);
            }
            if (oldVersion <= 7 && newVersion >= 8) {
                Logger.debug(TAG, "upgradeDbToAddFakeScreenOnOff oldVersion:" + oldVersion);
                Logger.debug(TAG, "upgradeDbToAddFakeScreenOnOff newVersion:" + newVersion);
                // DEFAULT 1 makes every existing launch row count as recorded with the screen on.
                db.execSQL("ALTER TABLE app_launch_times ADD _is_screen_on INTEGER DEFAULT 1 ");
            }
            if (oldVersion <= 8 && newVersion >= 9) {
                Logger.debug(TAG, "upgradeDbToAddFakeScreenOnOff oldVersion:" + oldVersion);
                Logger.debug(TAG, "upgradeDbToAddFakeScreenOnOff newVersion:" + newVersion);
                // DEFAULT 0 leaves existing launch rows marked as not private.
                db.execSQL("ALTER TABLE app_launch_times ADD _is_privacy INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "upgradeDbToAddFakeScreenOnOff Exception = " + e.getMessage());
        }
    }
}
