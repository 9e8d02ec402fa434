/*
 * Shows a modal AlertDialog, built and displayed as soon as the object is constructed, that offers
 * two reminder-mode rows (PopLinear views from the sleep_remind_dialog_view layout) and marks the
 * row whose tag equals the mode passed in. Clicking a row marks only that row, sends a Message
 * with what=1 and the row's tag string to the caller's Handler, then posts cancel() on that same
 * Handler 250 ms later. cancel() can also be called directly.
 */
package com.dalrira.healthguard.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.view.PopLinear;

import java.util.ArrayList;
import java.util.List;

public class SleepRemindDialog implements View.OnClickListener
{
    private static final String TAG = "SleepRemindDialog";
    /**
     * Row labels, index-aligned with SLEEP_REMIND_MODE_TAG_ARRAY: index 0 is the pop-window row
     * and index 1 the lock-phone row.
     */
    public final int[] SLEEPING_REMIND_MODE_ARRAY = {
        R.string.remind_mode_pop,
        R.string.remind_mode_lock_phone,
    };
    
    public static final String REMIND_MODE_POP_WINDOW = "Remind_mode";
    public static final String REMIND_MODE_LOCK_TIME = "Lock_Time";
    /**
     * Rows in the order initView(View) adds them; setModeChoiceItem walks this list to move the
     * chosen mark.
     */
    public final List mViewList = new ArrayList();
    public final String[] SLEEP_REMIND_MODE_TAG_ARRAY = {
        REMIND_MODE_POP_WINDOW,
        REMIND_MODE_LOCK_TIME,
    };

    private final String mSleepSettingMode;
    private final Context mContext;
    private final Handler mHandler;
    private AlertDialog mAlertDialog;
    private PopLinear pop_window;
    private PopLinear pop_lock;
    
    public SleepRemindDialog(final Context context, Handler handler, String mode) {
        mContext = context;
        mHandler = handler;
        mSleepSettingMode = mode;
        initView();
    }

    /**
     * Finds the two rows in the inflated layout, gives each its tag, label and this object as
     * click listener, and marks the one matching mSleepSettingMode.
     */
    private void initView(final View view) {
        // Cleared first so that binding again replaces the rows instead of appending duplicates.
        mViewList.clear();
        pop_window = view.findViewById(R.id.pop_window);
        pop_window.setOnClickListener(this);
        pop_window.setTag(SLEEP_REMIND_MODE_TAG_ARRAY[0]);
        pop_window.setItemName(SLEEPING_REMIND_MODE_ARRAY[0]);
        mViewList.add(pop_window);
        
        pop_lock = view.findViewById(R.id.lock_view);
        pop_lock.setOnClickListener(this);
        pop_lock.setTag(SLEEP_REMIND_MODE_TAG_ARRAY[1]);
        pop_lock.setItemName(SLEEPING_REMIND_MODE_ARRAY[1]);
        mViewList.add(pop_lock);
        // Exactly the row whose tag equals the mode is chosen and the other is cleared; for
        // example, mode "Lock_Time" marks pop_lock only, and a mode matching neither tag leaves
        // both unmarked.
        for (int i=0; i<mViewList.size(); i++) {
            PopLinear tmpObj = (PopLinear)mViewList.get(i);
            Log.d(TAG, " mSleepSettingMode=" + mSleepSettingMode);
            String mPopLinearTag = (String) tmpObj.getTag();
            if(mPopLinearTag != null && mPopLinearTag.equals(mSleepSettingMode)){
                tmpObj.setItemChoice(true);
            }else{
                tmpObj.setItemChoice(false);
            }
        }   
    }
    
    /**
     * Reports the clicked row to the Handler as what=1 with the tag string in obj, so the receiver
     * can tell the modes apart by tag.
     */
    private void setChoiceFunc(final View v) {
        final String item_tag = (String) v.getTag();
        Log.d(TAG, " item name is =" + item_tag);
        final Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = item_tag;
        mHandler.sendMessage(msg);
        if (item_tag.equals(SLEEP_REMIND_MODE_TAG_ARRAY[0])) {
            ;
        } else if (item_tag.equals(SLEEP_REMIND_MODE_TAG_ARRAY[1])) {
        }
    }

    /**
     * Marks the clicked view and clears every other row, compared with equals against the rows in
     * mViewList.
     */
    private void setModeChoiceItem(View viewFromAct) {
        for (int i=0; i<mViewList.size(); i++) {
            PopLinear tmpObj = (PopLinear)mViewList.get(i);
            if (tmpObj.equals(viewFromAct)) {
                ((PopLinear) viewFromAct).setItemChoice(true);
            } else {
                tmpObj.setItemChoice(false);
            }
        }
    }

    public void cancel() {
        if (mAlertDialog != null)
            mAlertDialog.cancel();
    }

    void initView() {
        // The only button is Cancel, which dismisses the dialog; passing null to the positive
        // button adds no visible button.
        mAlertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.remind_mode)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(null, null).create();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.sleep_remind_dialog_view, null);
        // The rows are bound before setView so the dialog shows the initial choice right away.
        initView(view);
        mAlertDialog.setView(view);
        // Back press and touches outside the dialog both cancel it, just like the Cancel button
        // and cancel().
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Showing from the constructor means the Context given must be able to host a dialog
        // window.
        mAlertDialog.show();
    }
    
    @Override
    public void onClick(View view) {
        // The mark is updated before the Handler is notified, and the 250 ms delay keeps the new
        // mark on screen briefly before cancel() closes the dialog on the Handler's thread.
        setModeChoiceItem(view);
        setChoiceFunc(view);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                cancel();
            }
        }, 250);
    }
}
