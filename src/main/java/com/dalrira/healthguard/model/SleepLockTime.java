/*
 * Shows a popup at the bottom of the screen listing lock-time choices and reports the chosen one
 * to the caller's Handler. The constructor inflates the popup and fills it with one row per label,
 * tagging each row with the value at the same index of SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY and
 * checking the row whose tag equals lockTimeIndex. Clicking a row checks only that row and sends a
 * message with what 2 and the row's tag as obj; show and cancel display and dismiss the popup.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.view.CustomPopWindow;
import com.dalrira.healthguard.view.PopLinear;

public class SleepLockTime implements View.OnClickListener {
	private static final String TAG = "ChoiceSleepMode";

	private final Context mContext;
	private final Handler mHandler;

	private LinearLayout mLayout;
	private View mPopupView;
	private final Resources res;
	
	/**
	 * Row labels, the first being a header row; the array must stay the same length as the tag
	 * array, because constructView indexes both with the same index.
	 */
	public final int[] SLEEPING_SETTING_LOCK_TIME_ARRAY = {R.string.remind_mode_lock_time,
			R.string.remind_mode_time_0,
			R.string.remind_mode_time_1,
			R.string.remind_mode_time_2,
			R.string.remind_mode_time_3,
	};

	/**
	 * Row tags by index, so clicking the third row sends 30; the header row also carries 0, so a
	 * lockTimeIndex of 0 matches the header.
	 */
	public final int[] SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY = {0,
			15,
			30,
			45,
			60,
	};
	
	private String mSleepSettingMode;
	PopupWindow mPopupWindow;
	public static final String REMIND_MODE_LOCK_TIME  = "Lock_Time";

	private final int mLockTimeIndex;

	public static final int DRAG_IMG_NOT_SHOW = 0;
	public static final int DRAG_IMG_SHOW = 1;

	public SleepLockTime(Context context, Handler handler,int lockTimeIndex) {

		mContext = context;
		mHandler = handler;
		mLockTimeIndex = lockTimeIndex;
		res = mContext.getResources();
		init();
	}

	private void constructView(int[] arrays) {
		for (int i = 0; i < arrays.length; i++) {
			PopLinear mPopLinear = new PopLinear(mContext);
			// The header row gets no icon and no listener, so a click can never choose it.
			if (i == 0) {
				mPopLinear.setIconVisible(false);
				mPopLinear.setOnClickListener(null);
			} else {
				mPopLinear.setOnClickListener(this);
				Log.d(TAG, " name=" + res.getString(arrays[i]));
			}
			mPopLinear.setTag(SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY[i]);
			Logger.i(TAG," constructView >  mLockTimeIndex="+ mLockTimeIndex);
			// The tags are distinct, so at most one row starts checked, and a value that is not in
			// the array checks none.
			if (mLockTimeIndex == SLEEPING_SETTINGS_LOCK_TIME_TAG_ARRAY[i]) {
				mPopLinear.setItemChoice(true);
			}
			mPopLinear.setItemName(res.getString(arrays[i]));
			mLayout.addView(mPopLinear);
		}
	}

	/**
	 * initView must run first, because it creates mLayout, which initData adds its rows to.
	 */
	private void init() {
		// 初始化视图
		initView();
		// 初始化数据
		initData();
	}

	private void initData() {

		// 增加选项
		addItemView();
	}

	private void initPopWindow() {
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the custom layout/view
		mPopupView = inflater.inflate(R.layout.pop_choice_sleep_mode, null);
		mLayout = (LinearLayout) mPopupView.findViewById(R.id.pop_mode_choice);

		mPopupWindow = new CustomPopWindow(mPopupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean mReturn = false;
				switch (keyCode) {
				// A first MENU key-down dismisses a showing popup and consumes the event; repeats,
				// key-ups and all other keys return false.
				case KeyEvent.KEYCODE_MENU:
					if (event.getRepeatCount() == 0
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							Log.d(TAG, " mPopupWindow.dismiss() ");
							mPopupWindow.dismiss();
						}
						mReturn = true;
					}
				default:
					break;
				}
				return mReturn;
			}
		});
	}

	private void initView() {
		// 初始化PopWindow
		initPopWindow();
	}

	private void setChoiceFunc(View v) {
		// constructView set the tag as an int, so this cast unboxes it.
		int mChoiceName = (Integer) v.getTag();
		Logger.i(TAG, " setChoiceFunc > name=" + mChoiceName);
			Message message = Message.obtain();
			message.what = 2;
			message.obj = mChoiceName;
			mHandler.sendMessage(message);
	}

	/**
	 * Each call appends another full set of rows, and setIconChoiceView walks only the first set.
	 */
	public final void addItemView() {
		constructView(SLEEPING_SETTING_LOCK_TIME_ARRAY);
	}

	public void cancel() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 切换选项的勾选效果
		setIconChoiceView(v);
		setChoiceFunc(v);
	}
	
	public void setIconChoiceView(View v) {
		Log.d(TAG, " setModeChoiceItem > mSleepSettingMode=" + mSleepSettingMode);
		for (int i = 0; i < SLEEPING_SETTING_LOCK_TIME_ARRAY.length; i++) {
			PopLinear mLinear = (PopLinear) mLayout.getChildAt(i);
				// Compares the boxed Integer tags with equals, so equal values match even when
				// they are different objects.
				if (mLinear.getTag().equals(v.getTag())) {
					mLinear.setItemChoice(true);
				} else {
					mLinear.setItemChoice(false);
				}
		}
	}

	public void show() {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			// Gravity.BOTTOM with zero offsets puts the popup at the bottom edge; calling show
			// while the popup is already showing does nothing.
			mPopupWindow.showAtLocation(mPopupView, Gravity.BOTTOM,0, 0);
		}
	}

}
