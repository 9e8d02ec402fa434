/*
 * One page that shows screen-on statistics in a PageInfoColorView and a tip for the current
 * two-hour period. Loaded data arrives through OnLoadPageInfoTaskFinished on a worker thread. It
 * is posted to UiHandler, which applies it on the UI thread only when mTagIndex is 0. Child views
 * are bound in onFinishInflate, so the setters that touch them need inflation to have finished.
 * Tapping the color view opens HistoryRecordActivity with the list given to setEnterHistoryInfo.
 */
package com.dalrira.healthguard.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.activity.HistoryRecordActivity;
import com.dalrira.healthguard.listener.PageInfoLoadListener;
import com.dalrira.healthguard.model.HistoryItemAdapter;
import com.dalrira.healthguard.model.PageIndicatorModel;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class Page extends RelativeLayout implements PageInfoLoadListener {

	private static final String TAG = "Page";

	private static final boolean TEST = true;

	/**
	 * These values index mTwoHourPeriodTipIds, so the constants and the array must stay in the
	 * same order.
	 */
	private static final int TWO_HOUR_PERIOD_ZI = 0;
	private static final int TWO_HOUR_PERIOD_CHOU = 1;
	private static final int TWO_HOUR_PERIOD_YIN = 2;
	private static final int TWO_HOUR_PERIOD_MAO = 3;
	private static final int TWO_HOUR_PERIOD_CHEN = 4;
	private static final int TWO_HOUR_PERIOD_SI = 5;
	private static final int TWO_HOUR_PERIOD_WU = 6;
	private static final int TWO_HOUR_PERIOD_WEI = 7;
	private static final int TWO_HOUR_PERIOD_SHEN = 8;
	private static final int TWO_HOUR_PERIOD_YOU = 9;
	private static final int TWO_HOUR_PERIOD_XU = 10;
	private static final int TWO_HOUR_PERIOD_HAI = 11;

	/**
	 * Indexed by the type from whichTwoHourPeriod. getTip throws ArrayIndexOutOfBoundsException
	 * for any type outside 0 to 11.
	 */
	private static final int[] mTwoHourPeriodTipIds = new int[] { R.string.two_hour_period_zi, R.string.two_hour_period_chou, R.string.two_hour_period_yin,
			R.string.two_hour_period_mao, R.string.two_hour_period_chen, R.string.two_hour_period_si, R.string.two_hour_period_wu, R.string.two_hour_period_wei,
			R.string.two_hour_period_shen, R.string.two_hour_period_you, R.string.two_hour_period_xu, R.string.two_hour_period_hai, };

	private PageInfoColorView mPageInfoColorView;
	private ViewPositionInfo mPageInfoColorViewPositionInfo = new ViewPositionInfo();
	TextView mTimeTextView;
	TextView mTipTextView;
	/**
	 * Starts at 0, so a page never given another index applies loaded data.
	 */
	int mTagIndex = 0;
	/**
	 * Converts a duration into the scale color and arc angle used by setScreenOnOffDuration.
	 */
	PageIndicatorModel mIndicatorModel = new PageIndicatorModel();
	Context mContext;
	private Handler mUiHandler;
	private static final int MSG_NOTIFY_UI = 100;
	private long mUsedTimeSinceLastScreenOn;
	/**
	 * A raw list handed to the history activity as a parcelable extra, so its elements must be
	 * Parcelable. It stays null until setEnterHistoryInfo is called.
	 */
	ArrayList items;

	public Page(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// A Handler built without a Looper argument binds to the constructing thread's Looper. For
		// an inflated view that is the UI thread, so handleMessage runs there.
		mUiHandler = new UiHandler();
	}

	/**
	 * <h1>为数字部分设置颜色、字号和字体</h1>
	 * 
	 * @param amountText
	 *            数字字符串
	 * @param unitText
	 *            单位字符串
	 * 
	 * @return 格式化完成的SpannableString, 找不到子字符串时为null
	 * 
	 * @see SpannableString 可变字符串
	 * @see ForegroundColorSpan 前景颜色样式
	 * @see AbsoluteSizeSpan 绝对字体设置样式
	 * @see TypefaceSpan 字体设置
	 */
	private SpannableString getTextDigitSpannableString(String amountText, String unitText) {

		// Stays null unless both substrings are found, so callers must handle a null result.
		SpannableString result = null;
		String text = amountText + unitText;

		// 获取应用程序资源对象
		Resources resources = mContext.getResources();

		SpannableString spannableString = new SpannableString(text);

		Logger.d(TAG, " amountText: " + amountText + " unitText:" + unitText + " text:" + text);

		// 查找Digit的子字符串
		int startIndexForDigit = text.indexOf(amountText);
		if (-1 != startIndexForDigit) {
			int endIndexForDigit = startIndexForDigit + amountText.length();

			Logger.d(TAG, " startIndexForDigit: " + startIndexForDigit + " endIndexForDigit:" + endIndexForDigit);

			// 设置Digit的前景颜色
			int digitForegroundColor = resources.getColor(R.color.main_activity_diagnose_text_view_setting_color);
			spannableString.setSpan(new ForegroundColorSpan(digitForegroundColor), startIndexForDigit, endIndexForDigit, 0);

			// 查找单位的子字符串
			int startIndexForUnit = text.indexOf(unitText);
			if (-1 != startIndexForUnit) {
				int endIndexForUnit = startIndexForUnit + unitText.length();

				Logger.d(TAG, " startIndexForUnit: " + startIndexForUnit + " endIndexForUnit:" + endIndexForUnit);
				int digitTextSize = resources.getDimensionPixelSize(R.dimen.page_info_below_content_view_digit_size);
				// 为Digit设置绝对字体大小和字体
				spannableString.setSpan(new AbsoluteSizeSpan(digitTextSize), startIndexForDigit, endIndexForDigit, 0);
				// TypefaceSpan takes a font family name, not a file path.
				spannableString.setSpan(new TypefaceSpan("Roboto-Light"), startIndexForDigit, endIndexForDigit, 0);
				result = spannableString;
			}
		}

		return result;
	}

	private void setupViews() {

		mPageInfoColorView = (PageInfoColorView) findViewById(R.id.page_info_color_view);
		mPageInfoColorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(mContext, HistoryRecordActivity.class);
					// Passes whatever list was last set, including null.
					intent.putParcelableArrayListExtra("key_enter_history_info", items);
					mContext.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mTimeTextView = (TextView) findViewById(R.id.page_tip_time_textview);
		mTipTextView = (TextView) findViewById(R.id.page_tip_description_textview);

		// Loads the typeface from a fixed system font path, and both text views share it.
		Typeface typeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");

		mTimeTextView.setTypeface(typeface);
		mTipTextView.setTypeface(typeface);
	}

	private TwoHourPeriodInfo whichTwoHourPeriod(Calendar now) {

		TwoHourPeriodInfo info = new TwoHourPeriodInfo();

		// HOUR_OF_DAY ranges from 0 to 23, and the branches below cover all 24 values.
		int hour = now.get(Calendar.HOUR_OF_DAY);

		// This period wraps midnight, so it tests both 23 and 0. Hour 23 gives start 23 and end 1.
		// Hour 14 falls to the WEI branch with 13 to 15 and type 7.
		if ((hour >= 23 && hour < 24) || (hour >= 0 && hour < 1)) {
			info.startHour = 23;
			info.endHour = 1;
			info.type = TWO_HOUR_PERIOD_ZI;
		} else if (hour >= 1 && hour < 3) {
			info.startHour = 1;
			info.endHour = 3;
			info.type = TWO_HOUR_PERIOD_CHOU;
		} else if (hour >= 3 && hour < 5) {
			info.startHour = 3;
			info.endHour = 5;
			info.type = TWO_HOUR_PERIOD_YIN;
		} else if (hour >= 5 && hour < 7) {
			info.startHour = 5;
			info.endHour = 7;
			info.type = TWO_HOUR_PERIOD_MAO;
		} else if (hour >= 7 && hour < 9) {
			info.startHour = 7;
			info.endHour = 9;
			info.type = TWO_HOUR_PERIOD_CHEN;
		} else if (hour >= 9 && hour < 11) {
			info.startHour = 9;
			info.endHour = 11;
			info.type = TWO_HOUR_PERIOD_SI;
		} else if (hour >= 11 && hour < 13) {
			info.startHour = 11;
			info.endHour = 13;
			info.type = TWO_HOUR_PERIOD_WU;
		} else if (hour >= 13 && hour < 15) {
			info.startHour = 13;
			info.endHour = 15;
			info.type = TWO_HOUR_PERIOD_WEI;
		} else if (hour >= 15 && hour < 17) {
			info.startHour = 15;
			info.endHour = 17;
			info.type = TWO_HOUR_PERIOD_SHEN;
		} else if (hour >= 17 && hour < 19) {
			info.startHour = 17;
			info.endHour = 19;
			info.type = TWO_HOUR_PERIOD_YOU;
		} else if (hour >= 19 && hour < 21) {
			info.startHour = 19;
			info.endHour = 21;
			info.type = TWO_HOUR_PERIOD_XU;
		} else if (hour >= 21 && hour < 23) {
			info.startHour = 21;
			info.endHour = 23;
			info.type = TWO_HOUR_PERIOD_HAI;
		}
		return info;
	}

	@Override
	public void OnLoadPageInfoTaskFinished(PageInfo info) {
		if (info == null)
			return;

		// Null is dropped here, so handleMessage can read fields without a check. The message
		// carries the info to the UI thread.
		mUiHandler.obtainMessage(MSG_NOTIFY_UI, info).sendToTarget();
	}

	public int getTagIndex() {
		return mTagIndex;
	}

	public String getTip(int type) {
		int id = mTwoHourPeriodTipIds[type];
		return mContext.getResources().getString(id);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Logger.d(TAG, "onFinishInflate -----");

		setupViews();
	}

	public void refreshPageInfo(HistoryItemAdapter.HistoryItem item) {

		if (item == null)
			return;

		Logger.d(TAG, "refreshPageInfo ----> ");

		PageInfo info = item.info;

		// Only the tag index is taken from the item, and its info is not shown.
		setTagIndex(item.tag.getIndex());
	}

	public void setEnterHistoryInfo(ArrayList items) {
		this.items = items;
	}

	/**
	 * <h1>设置整个手机屏幕亮屏持续时间, 单位为ms(毫秒)</h1>
	 * 
	 * @param duration
	 *            持续时间
	 */
	public void setScreenOnOffDuration(long duration, boolean asyncAnimation) {

		// 根据持续时间计算刻度和角度
		int scale = mIndicatorModel.getScale(duration);
		// Scale and angle are both derived from the same duration, and they are set on the view
		// before the duration itself.
		float angle = mIndicatorModel.getDegreeToDraw(duration);

		// 设置视图外观
		mPageInfoColorView.setScaleColor(scale);
		// 设置角度
		mPageInfoColorView.setAngle(angle);

		// 设置亮屏持续时间
		mPageInfoColorView.setScreenOnOffDurationInMillis(duration, asyncAnimation);
	}

	/**
	 * <h1>设置亮屏状态下触摸屏幕的次数</h1>
	 * 
	 * @param times
	 *            屏幕触摸的次数
	 */
	public void setScreenTouchTimes(int times) {
		Logger.d(TAG, "setScreenTouchTimes times:" + times);
		Resources res = mContext.getResources();
	}

	public void setTagIndex(int index) {
		mTagIndex = index;
		Logger.e(TAG, "mTagIndex set to:" + mTagIndex);
	}
	
	public void setTwoHourPeriodTip() {
		Calendar calendar = Calendar.getInstance();

		TwoHourPeriodInfo info = whichTwoHourPeriod(calendar);

		// whichTwoHourPeriod always yields a type from 0 to 11 here, so the array lookup stays in
		// range.
		String tip = getTip(info.type);
		mTipTextView.setText(tip);
		String timeFormat = mContext.getResources().getString(R.string.two_hour_period_time_format);
		try {
			// Formats the two hours as integers, for example 23 and 1 for ZI. If the format does
			// not fit two ints, the exception is printed and the old time text stays.
			mTimeTextView.setText(String.format(TimeDateUtil.locale, timeFormat, info.startHour, info.endHour));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setUsedTimeSinceLastScreenOn(long interval) {

		mUsedTimeSinceLastScreenOn = interval;
		Logger.d(TAG, "setUsedTimeSinceLastScreenOn --> mUsedTimeSinceLastScreenOn:" + mUsedTimeSinceLastScreenOn);

	}

	/**
	 * <h1>页面信息</h1>
	 */
	public static class PageInfo {

		/**
		 * 锁屏解锁次数
		 */
		public int keyguardUnlockTimes;
		/**
		 * 亮屏持续时间
		 */
		public long screenOnOffDuration;
		/**
		 * 亮屏状态下触摸屏幕的次数
		 */
		public int screenTouchTimes;
		/**
		 * 应用启动次数
		 */
		public int appLaunchCount;
		/**
		 * 距离上次亮屏时间
		 */
		public long usedTimeSinceLastScreenOn;

		public long longestUsedTime;
		
		/**
		 * Emptiness depends only on screenOnOffDuration. A page with unlock or launch counts but
		 * zero duration still counts as empty.
		 */
		public boolean isEmpty() {
			return (screenOnOffDuration == 0);
		}
		
		@Override
		public String toString() {
			// longestUsedTime is not included in this text.
			return " keyguardUnlockTimes:" +keyguardUnlockTimes
					+ " screenOnOffDuration:" +screenOnOffDuration
					+ " appLaunchCount:" +appLaunchCount
					+ " screenTouchTimes:" +screenTouchTimes
					+ " usedTimeSinceLastScreenOn:" +usedTimeSinceLastScreenOn;
		}

	}

	/**
	 * endHour can be smaller than startHour when the period crosses midnight.
	 */
	class TwoHourPeriodInfo {
		public int startHour;
		public int endHour;
		public int type;
	}

	class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Only the page whose tag index is 0 applies loaded data, and other pages drop it.
			if (MSG_NOTIFY_UI == msg.what && mTagIndex == 0 ){
				PageInfo info = (PageInfo) msg.obj;

				Logger.d(TAG, "UiHandler::handleMessage --> msg.what:"+msg.what+" Page---> MSG_NOTIFY_UI:"+ (PageTag) Page.this.getTag() + " info:"+ info.toString());

				// Only these two fields reach the page; the other PageInfo fields are not shown.
				setUsedTimeSinceLastScreenOn(info.usedTimeSinceLastScreenOn);
				setScreenOnOffDuration(info.screenOnOffDuration, true);
			}
		}
	}

	class ViewPositionInfo {
		/**
		 * A circle's center and radius, from which the four getters derive its bounding box.
		 */
		public int centerX;
		public int centerY;
		public int radius;

		/**
		 * <h2>打印视图位置和大小信息</h2>
		 */
		public void dump() {
			Logger.d(TAG, " centerX:" + centerX + " centerY:" + centerY + " radius:" + radius + " left:" + getLeft() + " top:" + getTop() + " right:" + getRight() + " bottom:" + getBottom());
		}

		/**
		 * <h2>获取视图底部边缘至竖直上方向原点的距离</h2>
		 * 
		 * @return 底部边缘距离
		 */
		public int getBottom() {
			// With centerY 100 and radius 40, the bottom is 140 and the top is 60.
			return centerY + radius;
		}

		/**
		 * <h2>获取视图左边缘至水平左方向原点的距离</h2>
		 * 
		 * @return 左边缘距离
		 */
		public int getLeft() {
			return centerX - radius;
		}

		/**
		 * <h2>获取视图右边缘至水平右方向原点的距离</h2>
		 * 
		 * @return 右边缘距离
		 */
		public int getRight() {
			return centerX + radius;
		}

		/**
		 * <h2>获取视图顶部边缘至竖直上方向原点的距离</h2>
		 * 
		 * @return 顶部边缘距离
		 */
		public int getTop() {
			return centerY - radius;
		}
	}
}
