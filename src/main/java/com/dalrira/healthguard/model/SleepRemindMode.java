/*
 * Builds a PopupWindow, shown at the bottom, whose list is made in code: a header row with no icon
 * and no click listener, then the pop-window and lock-phone mode rows. The constructor inflates
 * the layout, creates the window and fills the rows, but nothing is displayed until show() is
 * called. Clicking a mode row moves the chosen mark to it and sends a Message with what=1 and the
 * row's tag to the caller's Handler. The window stays open after a choice and is closed only by
 * cancel() or by the menu key.
 */
package com.dalrira.healthguard.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.view.CustomPopWindow;
import com.dalrira.healthguard.view.PopLinear;

public class SleepRemindMode implements View.OnClickListener
{
    private static final String TAG = "SleepRemindMode";
    
    /**
     * Row labels, index-aligned with SLEEP_REMIND_MODE_TAG_ARRAY; index 0 is the header row.
     */
    public final int[] SLEEPING_REMIND_MODE_ARRAY = {    
         R.string.remind_mode,
         R.string.remind_mode_pop,
         R.string.remind_mode_lock_phone,
         };
    
    public static final String REMIND_MODE_POP_WINDOW = "Remind_mode";
    public static final String REMIND_MODE_LOCK_TIME = "Lock_Time";
    public final String[] SLEEP_REMIND_MODE_TAG_ARRAY = {    
         "",
         REMIND_MODE_POP_WINDOW,
         REMIND_MODE_LOCK_TIME,
         };
    
    private final String mSleepSettingMode;
    private final Resources res;
    private final Context mContext;
    private final Handler mHandler;
    private View mPopupView;
    PopupWindow mPopupWindow;
    private LinearLayout mLayout;
    public static final int DRAG_IMG_NOT_SHOW = 0;
    public static final int DRAG_IMG_SHOW = 1;
    
    public SleepRemindMode(final Context context, Handler handler, String mode) {
        mContext = context;
        mHandler = handler;
        mSleepSettingMode = mode;
        res = mContext.getResources();
        init();
    }

    /**
     * For each index i, builds one row with label array[i] and tag SLEEP_REMIND_MODE_TAG_ARRAY[i],
     * so the two arrays must have the same length.
     */
    private void constructView(int[] array) {
        for (int i=0; i<array.length; i++) {
            PopLinear popLinearView = new PopLinear(mContext);
            // The header row gets no click listener, so it can never be chosen by a tap.
            if (i == 0) {
                popLinearView.setIconVisible(false);
                popLinearView.setOnClickListener(null);
            } else {
                popLinearView.setOnClickListener(this);
            }
            popLinearView.setTag(SLEEP_REMIND_MODE_TAG_ARRAY[i]);
            // Only the matching row is marked and the others are left untouched; for example, mode
            // "Lock_Time" marks the row at i=2.
            if (mSleepSettingMode.equals(SLEEP_REMIND_MODE_TAG_ARRAY[i])) {
                popLinearView.setItemChoice(true);
            }
            popLinearView.setItemName(res.getString(array[i]));
            // Rows are appended in array order, so child index i of mLayout matches array index i,
            // which setModeChoiceItem relies on.
            mLayout.addView(popLinearView);
        }
    }

    /**
     * initView must run first, because constructView adds rows to mLayout, which initPopWindow
     * creates.
     */
    private void init() {
        initView();
        initData();
    }

    private void initData() {
        addItemView();
    }

    private void initPopWindow() {
        mPopupView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.pop_choice_sleep_mode, null);
        mLayout = mPopupView.findViewById(R.id.pop_mode_choice);
        mPopupWindow = new CustomPopWindow(mPopupView, 
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        
        mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the first ACTION_DOWN of the menu key is consumed, and it closes the popup
                // if it is open; repeats, key-up events and other keys are passed on.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0) &&(event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void initView() {
        initPopWindow();
    }

    /**
     * Sends what=1 with the clicked row's tag in obj; the popup itself stays open.
     */
    private void setChoiceFunc(View view) {
        String tag = (String) view.getTag();
        Log.d(TAG, " item name is =" + tag);
        final Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = tag;
        mHandler.sendMessage(msg);
    }
    
    private final void setChoiceItemState(int position) {
    }
    
    /**
     * Visits as many children as there are labels (three) and marks the one whose tag equals the
     * clicked view's tag, clearing the rest, including the header.
     */
    private void setModeChoiceItem(View itemView) {
        for (int i=0; i<SLEEPING_REMIND_MODE_ARRAY.length; i++) {
            PopLinear popView = (PopLinear) mLayout.getChildAt(i);
            if (popView.getTag().equals(itemView.getTag())) {
                popView.setItemChoice(true);
            } else {
                popView.setItemChoice(false);
            }
        }
    }
    
    public final void addItemView() {
        constructView(SLEEPING_REMIND_MODE_ARRAY);
    }
    
    /**
     * Safe to call at any time; it dismisses the popup only if it is showing.
     */
    public void cancel() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
    
    @Override
    public void onClick(View view) {
        setModeChoiceItem(view);
        setChoiceFunc(view);
    }
    
    public void show() {
        // The isShowing check stops a second show() from trying to display a window that is
        // already open; the popup is placed at the bottom with zero offsets.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation((View) mPopupView.findViewById(R.id.pop_mode_choice), Gravity.BOTTOM, 0x0, 0x0);
        }
    }
}
