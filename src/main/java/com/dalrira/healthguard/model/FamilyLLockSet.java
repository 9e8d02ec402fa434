/*
 * Builds and at once shows a dialog for picking a lock duration of 30, 60, 90 or 120 from four
 * PopLinear items. The constructor runs initView(), which creates the dialog, inflates its layout
 * and wires the items through initView(View). A click marks the chosen item, sends its tag value
 * to the caller's Handler as message what 2, and closes the dialog 250 ms later. The caller learns
 * the choice only through that Handler.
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

public class FamilyLLockSet implements View.OnClickListener  {
	private static final String TAG = "FamilyLLockSet";
	private final Context mContext;
	private final Handler mHandler;
	
	private AlertDialog mAlertDialog;

	private final List mViewList;
    private PopLinear mNinetyItem;
    private PopLinear mSixtyItem;
    private PopLinear mThirtyItem;
    private PopLinear mOneTwentyItem;
    
    private final int mLockTimeIndex;
    
    public final int[] FAMILY_SETTING_LONG_LOCK_ARRAY = {
        R.string.family_remind_mode_time_0,
        R.string.family_remind_mode_time_1,
        R.string.family_remind_mode_time_2,
        R.string.family_remind_mode_time_3,
    };
    public final int[] FAMILY_SETTINGS_LONG_LOCK_TAG_ARRAY = new int[]{30,60,90,120};
	
	/**
	 * Constructing the object shows the dialog immediately; the handler must be non-null because
	 * every click sends to it and posts on it.
	 */
	public FamilyLLockSet(Context context, Handler handler,int lockTimeIndex) { 
		mContext = context;
		mHandler = handler;
		
		mLockTimeIndex = lockTimeIndex;
		mViewList = new ArrayList();
		
		initView();
	}
	/**
	 * The items get tags 30, 60, 90 and 120 and the matching name strings in the order they are
	 * added to mViewList, the order every later loop walks.
	 */
	private void initView(View dialogView) {
		// reset the list
		mViewList.clear();
		
		mNinetyItem = (PopLinear)dialogView.findViewById(R.id.ninety_item);
		mNinetyItem.setOnClickListener(this);
		// set the tags
		mNinetyItem.setTag(FAMILY_SETTINGS_LONG_LOCK_TAG_ARRAY[0]);
		// set the item names
		mNinetyItem.setItemName(FAMILY_SETTING_LONG_LOCK_ARRAY[0]);
		// add to list
		mViewList.add(mNinetyItem);

		mThirtyItem = (PopLinear)dialogView.findViewById(R.id.thirty_item);
		mThirtyItem.setOnClickListener(this);
		// set the tags
		mThirtyItem.setTag(FAMILY_SETTINGS_LONG_LOCK_TAG_ARRAY[1]);
		// set the item names
		mThirtyItem.setItemName(FAMILY_SETTING_LONG_LOCK_ARRAY[1]);
		// add to list
		mViewList.add(mThirtyItem);
		
		mOneTwentyItem = (PopLinear)dialogView.findViewById(R.id.one_twenty_item);
		mOneTwentyItem.setOnClickListener(this);
		// set tags
		mOneTwentyItem.setTag(FAMILY_SETTINGS_LONG_LOCK_TAG_ARRAY[2]);
		// set the item names
		mOneTwentyItem.setItemName(FAMILY_SETTING_LONG_LOCK_ARRAY[2]);
		// add to list
		mViewList.add(mOneTwentyItem);

		mSixtyItem = (PopLinear)dialogView.findViewById(R.id.sixty_item);
		mSixtyItem.setOnClickListener(this);
		// set the tags
		mSixtyItem.setTag(FAMILY_SETTINGS_LONG_LOCK_TAG_ARRAY[3]);
		// set the name
		mSixtyItem.setItemName(FAMILY_SETTING_LONG_LOCK_ARRAY[3]);
		// add to the list
		mViewList.add(mSixtyItem);
		
		for(int i = 0; i < mViewList.size(); i++)
		{
			PopLinear temPop = (PopLinear)mViewList.get(i);
			Log.d(TAG, " mLockTimeIndex="+mLockTimeIndex+",(Integer)popline.getTag()="+(Integer)temPop.getTag());
							
			// lockTimeIndex is compared with the tag values, not with list positions, so only 30,
			// 60, 90 or 120 marks an item; any other value leaves all four unmarked.
			if(mLockTimeIndex == (Integer)temPop.getTag())
			{
				temPop.setItemChoice(true);
			}else{
			    temPop.setItemChoice(false);			
			}
		}
	}
	private void setChoiceFunc(View view){
		int item = (Integer)view.getTag();
		Log.d(TAG, " item name is =" + item);
		Message msg = Message.obtain();
		// The tag value travels in obj as an Integer, and the receiving handler recognises this
		// message by what 2.
		msg.what = 2;
		msg.obj = item;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Radio-style selection: the clicked view is marked and every other item is cleared.
	 */
	private void setModeChoiceItem(View view) {
		for(int i = 0; i < mViewList.size(); i++) {
			PopLinear temPop = (PopLinear)mViewList.get(i);
			if (temPop.equals(view)) {
				((PopLinear) view).setItemChoice(true);
			} else {
			    temPop.setItemChoice(false);
			}
		}
	}
	
    public void cancel() {
        if (null != mAlertDialog) {
            mAlertDialog.cancel();
        }
    }
    
    void initView() {
        mAlertDialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setTitle(R.string.family_remind_mode_lock_time)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(null, null)
        .create();
        
        LayoutInflater inflate = LayoutInflater.from(mContext);
        View dialogView = inflate.inflate(R.layout.family_locktime_dialog_view, null);
        initView(dialogView);
        mAlertDialog.setView(dialogView);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        // set dismiss listener
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Showing comes last, so the dialog appears with its items wired and the initial choice
        // already marked.
        mAlertDialog.show();
    }

    @Override
    public void onClick(View v) {
		setModeChoiceItem(v);
		setChoiceFunc(v);
		// The 250 ms delay leaves the new mark visible before the dialog closes; cancel() then
		// runs on the handler's thread.
		mHandler.postDelayed(new Runnable() {
					public void run() {
						cancel();
					}
				}, 250);
    }
}
