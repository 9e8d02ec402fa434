/*
 * Edits the sleep-mode settings: an on/off switch, a sleep time, a wake-up time, and a reminder
 * mode that is either "Remind_mode" (pop-up) or "Lock_Time" (phone lock). The values sit in
 * attrItem, which loadSleepData fills from a SleepModeDataCenter. Switch and mode changes are
 * written back through that data center, which saves and unbinds from its service in onDestroy.
 * Background requests run as WidgetStateLoader tasks, started by requestSleepData with one of two
 * keys. Each time edit builds a new dialog, type 3 for sleep time and type 4 for wake-up time, and
 * hands that type to the dialog's button listeners.
 */
package com.dalrira.healthguard.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.android.widget.QkSwipeBackBaseActivity;
import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.model.SleepAttrItem;
import com.dalrira.healthguard.model.SleepLockVDialog;
import com.dalrira.healthguard.model.SleepModeDataCenter;
import com.dalrira.healthguard.model.SleepRemindDialog;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.view.QKPreference;
import com.dalrira.healthguard.view.QKSwitchPreference;
import com.dalrira.healthguard.view.QKSwitchPreference.OnSwitchClickChangeListener;
import com.dalrira.healthguard.view.TimePicker;
import com.dalrira.healthguard.view.TimePicker.OnTimeChangedListener;

public class SleepSettingsActivity extends QkSwipeBackBaseActivity
        implements View.OnClickListener, OnSwitchClickChangeListener, OnTimeChangedListener {

    private static final String TAG = "SleepSettingsActivity";

    /**
     * The two request keys that requestSleepData sends. onCreate uses the first; both Remind_mode
     * paths use the second.
     */
    final String getSleepDataKey = "get_sleep_data";
    final String getWidgetExistKey = "get_widget_exist";

    private QKSwitchPreference sleepSwitch;
    QKPreference sleepTimePref;
    private QKPreference remindModePref;
    QKPreference unlockTimePref;
    private ImageView healthGuardButton;
    ImageView lockImage;
    private TextView remindTitleView;

    SleepRemindDialog remindDialog;
    SleepLockVDialog lockDialog;
    /**
     * volatile, so a write on one thread is visible to later reads on any other thread.
     */
    volatile SleepModeDataCenter dataCenter;

    AlertDialog timePickerDialog;
    TimePicker timePicker;

    /**
     * Starts as a default SleepAttrItem; loadSleepData overwrites its fields in place.
     */
    volatile SleepAttrItem attrItem = new SleepAttrItem();

    /**
     * Holds at most one task, because requestSleepData cancels the previous task before starting
     * another.
     */
    private WidgetStateLoader dataTask = null;
    /**
     * Start values for the picker. The fields default to 0, so if unlockTime was never set the
     * wake-up picker opens at 00:00.
     */
    private int sleepHour, sleepMinute, wakeHour, wakeMinute;

    /**
     * Reads attrItem throughout, so it must run after loadSleepData has filled it; otherwise the
     * screen shows default values.
     */
    final void initViews(){
        sleepSwitch = (QKSwitchPreference) findViewById(R.id.sleep_set);
        sleepSwitch.setOnSwitchClickChangeListener(this);
        sleepSwitch.setSwitchButtonChecked(attrItem.iSwitch);

        sleepTimePref = (QKPreference) findViewById(R.id.sleep_time);
        remindModePref = (QKPreference) findViewById(R.id.remind_mode);
        unlockTimePref = (QKPreference) findViewById(R.id.unlock_time);

        remindTitleView = (TextView) findViewById(R.id.sleep_remind_title);
        healthGuardButton = (ImageView) findViewById(R.id.health_guard);
        if (HealthGuardApplication.isKitKatWatchOrLater()) {
            healthGuardButton.setBackgroundResource(R.drawable.circle_ripple_background);
        }
        healthGuardButton.setOnClickListener(this);
        sleepTimePref.setOnClickListener(this);
        remindModePref.setOnClickListener(this);
        unlockTimePref.setOnClickListener(this);
        lockImage = (ImageView) findViewById(R.id.img);
        // The Remind_mode check appears twice: first to hide the title and request the widget
        // check, then below to set the status text.
        if ("Remind_mode".equals(attrItem.remindMode)) {
            remindTitleView.setVisibility(View.INVISIBLE);
            requestSleepData(getWidgetExistKey);
        }
        sleepTimePref.setStatus(attrItem.sleepTime);
        if ("Remind_mode".equals(attrItem.remindMode)) {
            remindModePref.setStatus(R.string.remind_mode_pop);
        } else if ("Lock_Time".equals(attrItem.remindMode)) {
            remindModePref.setStatus(R.string.remind_mode_lock_phone);
        }
        unlockTimePref.setStatus(attrItem.unlockTime);
    }

    private void requestSleepData(String requestKey) {
        if (dataTask != null) {
            // cancel(true) also asks to interrupt a running task. The reference is cleared before
            // a new task replaces it.
            dataTask.cancel(true);
            dataTask = null;
        }
        dataTask = new WidgetStateLoader(SleepSettingsActivity.this);
        dataTask.execute(requestKey);
    }

    private final void setSwitchStatus(boolean enable) {
        // Forwards straight to the data center, which must already be set when the switch is used.
        dataCenter.setSwitchStatus(enable);
    }

    private void loadSleepTime(){
        Logger.info(TAG," set sleepTime = " + attrItem.sleepTime);
        // parseClockTime returns the hour at index 0 and the minute at index 1, as both time
        // loaders read it.
        int[] time = TimeDateUtil.parseClockTime(attrItem.sleepTime);
        sleepHour = time[0];
        sleepMinute = time[1];
    }

    final void applyRemindMode(String remindMode){
        if ("Remind_mode".equals(remindMode)) {
            remindModePref.setStatus(R.string.remind_mode_pop);
            requestSleepData(getWidgetExistKey);
            remindTitleView.setVisibility(View.INVISIBLE);
        } else if ("Lock_Time".equals(remindMode)) {
            remindModePref.setStatus(R.string.remind_mode_lock_phone);
            lockImage.setBackgroundResource(R.drawable.sleep_mode_lock_img);
            remindTitleView.setVisibility(View.VISIBLE);
        }
        // The status and view updates run on every call; the data center is written only when the
        // mode actually changes.
        if(!remindMode.equals(attrItem.remindMode)) {
            attrItem.remindMode = remindMode;
            dataCenter.setRemainMode(attrItem.remindMode);
        }
    }

    private void loadUnlockTime(){
        // A null unlock time leaves wakeHour and wakeMinute as they were.
        if (attrItem.unlockTime != null) {
            int[] time = TimeDateUtil.parseClockTime(attrItem.unlockTime);
            wakeHour = time[0];
            wakeMinute = time[1];
        }
    }

    /**
     * Passed to each SleepRemindDialog created in onClick.
     */
    private Handler sleepHandler = new SleepSettingsHandler(this);


    @Override
    public void finish() {
        super.finish();
    }

    private BroadcastReceiver closeDialogsReceiver = new CloseDialogsReceiver(this);

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the system
     * close-dialogs broadcast for the whole life of the activity.
     */
    private void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogsReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.health_guard:
                finish();
                break;
            case R.id.sleep_time:
                showTimePicker(3);
                break;
            case R.id.unlock_time:
                showTimePicker(4);
                break;
            case R.id.remind_mode:
                // A new SleepRemindDialog is created on each tap and given the current mode.
                remindDialog = new SleepRemindDialog(this, sleepHandler, attrItem.remindMode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleeping_mode);
        setSwipeBackEnableOnCreate(true);
        registerCloseReceiver();
        // Started with the sleep-data key. dataCenter can still be null afterwards, which
        // onDestroy allows for.
        requestSleepData(getSleepDataKey);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        unregisterCloseReceiver();
        // Settings are saved before the data center unbinds from the service. A quick back leaves
        // the screen before the loader has created the data center, with nothing to save.
        if (dataCenter != null) {
            dataCenter.save();
            dataCenter.unbindHealthGuardService();
        }
        if (attrItem != null) {
            attrItem = null;
        }
        // A task that is already cancelled is left alone; otherwise it is cancelled and its
        // reference dropped.
        if (dataTask != null) {
            if (!dataTask.isCancelled()) {
                dataTask.cancel(true);
                dataTask = null;
            }
        }
        super.onDestroy();
    }

    private void unregisterCloseReceiver() {
        this.unregisterReceiver(closeDialogsReceiver);
    }

    @Override
    public void onSwitchClick(boolean enable) {
        Logger.info(TAG," onSwitchClick > =" + enable);
        setSwitchStatus(enable);
    }

    /**
     * 从数据中心加载睡眠设置
     */
    final void loadSleepData() {
        // A null result keeps attrItem's current values. Copying field by field keeps the same
        // attrItem instance in use.
        SleepAttrItem result = dataCenter.initOrGetSleepDate();
        if (result != null) {
            attrItem.iSwitch = result.iSwitch;
            attrItem.sleepTime = result.sleepTime;
            attrItem.remindMode = result.remindMode;
            attrItem.unlockTime = result.unlockTime;
        }
        Logger.info(TAG, "  initData  > SleepAttrItem : " + attrItem.toString());
    }

    final boolean isWidgetExist() {
        boolean isWidgetExist = false;
        try {
            // Queries a provider through its call method; any exception is logged and treated as
            // no widget.
            Bundle bundle = this.getContentResolver()
                    .call(Uri.parse("content://com.dalrira.android.launcher3.WidgetContentProvider"),
                            "IS_WIDGET_ON", null, null);
            if (bundle != null) {
                // Only an isExist of exactly 1 counts. A missing key gives -1, and a null bundle
                // skips this step; both end as false.
                int isOn = bundle.getInt("isExist", -1);
                isWidgetExist = isOn == 1;
            }

        }catch (Exception e ) {
            Logger.error(TAG, "isWidgetExist error:" + e.getMessage());
        }
        return isWidgetExist;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute, boolean isAm) {
    }

    final public void showTimePicker(int type) {
        // A fresh dialog per tap. type chooses the title and the start time and is handed to both
        // button listeners, so they know which value is being set.
        timePickerDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setNegativeButton(R.string.cancel, new SleepDialogCancelListener(this, type))
                .setPositiveButton(R.string.ok, new SleepTimeSetListener(this, type))
                .create();
        // A type other than 3 or 4 leaves the title unset and the picker at its own default time.
        if (type == 3) {
            timePickerDialog.setTitle(R.string.sleeping_mode_sleep_time);
        } else if (type == 4) {
            timePickerDialog.setTitle(R.string.sleeping_mode_wake_up);
        }

        View root = LayoutInflater.from(this).inflate(R.layout.time_picker_anim_dialog, null);
        timePickerDialog.setView(root);
        timePicker = (TimePicker)root.findViewById(R.id.timePicker);
        timePicker.setOnTimeChangedListener(this);
        // 24-hour view, so the loaded hour, 0 to 23, is shown as it is.
        timePicker.setIs24HourView(true);

        if (type == 3) {
            loadSleepTime();
            timePicker.setCurrentHour(sleepHour);
            timePicker.setCurrentMinute(sleepMinute);
        } else if (type == 4) {
            loadUnlockTime();
            timePicker.setCurrentHour(wakeHour);
            timePicker.setCurrentMinute(wakeMinute);
        }
        // Back or a touch outside cancels the dialog without running either button's listener.
        timePickerDialog.setCancelable(true);
        timePickerDialog.setCanceledOnTouchOutside(true);

        timePickerDialog.setOnDismissListener(new SleepDialogDismissNoop(this));
        timePickerDialog.show();
    }
}
