/*
 * Shows the app usage of one time period as a timeline of icon rows plus five bar charts. onCreate
 * reads the period from the intent and builds the views, then starts the "app_usage"
 * HandlerThread. It sends message 1 to usageHandler on that thread. The load methods fill the
 * shared volatile lists appUsageList, timeLineData and timeLineInfos, then post UPDATE_UI to
 * uiHandler, which rebuilds the views. Picking another date in onDateSelected resets
 * startTime/endTime and sends message 1 again. onDestroy waits for the worker before it clears the
 * shared lists.
 */
package com.dalrira.healthguard.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.android.widget.QkSwipeBackBaseActivity;
import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.model.AppLaunchInfo;
import com.dalrira.healthguard.model.AppUsageInfo;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.model.TimeLineData;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.util.Utils;
import com.dalrira.healthguard.view.BarChart;
import com.dalrira.healthguard.view.DateSelectorLayout;
import com.dalrira.healthguard.view.FixedGridLayout;
import com.dalrira.healthguard.view.MyCoordinatorLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Serves both as the click listener for the close icon and as the date selector's listener, so
 * both actions are handled on this instance.
 */
public class AppUsageDetailActivity extends QkSwipeBackBaseActivity implements View.OnClickListener,
		DateSelectorLayout.OnDateSelectorActionListener {
	private TextView dateTextView;
	MyCoordinatorLayout mainContent;
	LinearLayout usageFlowContainer;
	private LinearLayout chartTextLayout;
	AppBarLayout appBarLayout;
	NestedScrollView scrollView;
	private int barChartMaxHeight;
	private Calendar calendar;//当前日期Calendar
	private LayoutInflater layoutInflater;
	/**
	 * The four id arrays are parallel: index i of each one names the top label, bar, container and
	 * bottom label of one chart. Their order is 3, 2, 4, 1, 5, so setupBarCharts fills barCharts
	 * in that order and nextBarChart hands out the views numbered 3 first.
	 */
	private int[] labelTopIds = { R.id.label_top_3, R.id.label_top_2,
			R.id.label_top_4, R.id.label_top_1, R.id.label_top_5 };
	private int[] lineChartIds = { R.id.line_chart_3, R.id.line_chart_2,
			R.id.line_chart_4, R.id.line_chart_1, R.id.line_chart_5 };
	private int[] chartContainerIds = { R.id.chart_container_3,
			R.id.chart_container_2, R.id.chart_container_4,
			R.id.chart_container_1, R.id.chart_container_5 };
	private int[] labelBottomIds = { R.id.label_bottom_3, R.id.label_bottom_2,
			R.id.label_bottom_4, R.id.label_bottom_1, R.id.label_bottom_5 };
	View chartBarLayout;
	View labelBar;
	PackageManager packageManager;
	/**
	 * The volatile fields are written by the load code and read when the UI is rebuilt, so each
	 * thread sees the other's latest reference.
	 */
	private volatile ArrayList timeLineInfos;
	private volatile TimeLineData timeLineData;
	volatile ArrayList appUsageList;
	/**
	 * -1 marks an unset bound, and onCreate closes the activity if the intent's tag carries it.
	 */
	private volatile long startTime = -1;
	private volatile long endTime = -1;
	boolean initialized = true;
	volatile ArrayList barCharts;
	/**
	 * Index of the chart nextBarChart returns next. It runs from 0 to barCharts.size(), and
	 * resetChartCursor sets it back to 0.
	 */
	private int chartCursor = 0;
	/**
	 * Created once by addPlaceholderView and reused on every later rebuild.
	 */
	View placeholderItemView;
	private PageTag currentPageTag;
	private ArrayList lowerSdkUsages;
	int downY = 0;
	private HandlerThread usageThread = null;
	private Handler usageHandler = null;
	Handler uiHandler;
	/**
	 * Holds the package returned by Utils.getLauncherPackageName, which isShowableApp then leaves
	 * out.
	 */
	private String selfPackageName = null;
	private final String TAG = "AppUsageDetailActivity";
	final int MINUTES_PER_DAY = 24 * 60;
	private ArrayList excludeList;
	/**
	 * Stays true unless onCreate finds a non-empty exclude list, so isShowableApp never calls
	 * contains on a null or empty excludeList.
	 */
	private boolean noExcludeList = true;
	
	/**
	 * Handlers and comparators are built here, before onCreate, so they already exist when the
	 * first load sorts lists or posts UPDATE_UI. Each one receives this activity.
	 */
	public AppUsageDetailActivity() {
		uiHandler = new AppUsageDetailUiHandler(this);
		usageComparator = new AppUsageComparator(this);
		timeLineComparator = new TimeLineComparator(this);
		descriptionComparator = new BarChartComparator(this);
	}
	
	

	 /**
	  * Maps minutes to a height percentage in steps, not in proportion. For example 45 min gives
	  * 50, 200 min gives 70, 301 min gives 100, and 0 or a negative value gives 0.
	  */
	 int toChartPercent(int minutes) {
	        int height;
	        if (minutes <= 300) {
	            if (minutes > 100) {
	                height = 70;
	            } else if (minutes > 30) {
	                height = 50;
	            } else if (minutes > 10) {
	                height = 30;
	            } else if (minutes > 0) {
	                height = 10;
	            } else {
	                height = 0;
	            }
	        } else {
	            height = 100;
	        }
	        return height;
	    }

	@Override
	public void onDateSelected(PageTag pageTag) {
		// This is a reference comparison: the same PageTag instance is ignored, but an equal yet
		// distinct tag still reloads.
		if (currentPageTag != pageTag) {
			startTime = pageTag.getStartTime();
			endTime = pageTag.getEndTime();
			currentPageTag = pageTag;
			// calendar still holds the "today" instance from onCreate.
			Calendar selectedDate = TimeDateUtil.toCalendar(pageTag.getStartTime());
			String date = formatDateLabel(this.calendar, selectedDate);
			dateTextView.setText(date);
			if (usageHandler != null) {
				// Removing a pending message 1 before sending a new one folds quick successive
				// date changes into a single query for the newest range. usageHandler is null once
				// onDestroy has run.
				usageHandler.removeMessages(1);
				usageHandler
						.sendEmptyMessage(1);
			}
		}
	}

	int toMinutes(long duration) {
		// Integer division truncates, so 119999 ms gives 1 minute and anything under 60000 ms
		// gives 0.
		return (int) (duration / (60 * 1000));
	}

	/**
	 * Returns the "today" string, or the month/day pattern filled with a 1-based month
	 * (Calendar.MONTH is 0-based, so March gives 3) and the day of the month. If String.format
	 * throws, the result stays empty.
	 */
	private String formatDateLabel(Calendar today, Calendar selectedDate) {
		TimeDateUtil.logCalendar(today);
		TimeDateUtil.logCalendar(selectedDate);
		String result = "";
		Resources resources = getResources();
		if (TimeDateUtil.isToday(today, selectedDate)) {
			result = resources.getString(R.string.date_today);
		} else {
			String pattern = resources.getString(R.string.month_day_format_for_main_top_bar);

			try {
				result = String.format(pattern, selectedDate.get(Calendar.MONTH) + 1, selectedDate.get(Calendar.DAY_OF_MONTH));
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Adds one row for each entry in timeLineInfos, in its sorted order. The placeholder is added
	 * only when at least one row was added, so an empty list leaves the container untouched.
	 */
	final void addTimeLineViews() {
		boolean shouldAdd = false;
		for (Object timeLineInfo : timeLineInfos) {
			shouldAdd = true;
			addTimeLineView((TimeLineData.TimeLineInfo) timeLineInfo);
		}
		if (shouldAdd) {
			addPlaceholderView();
		}
	}

	private void addTimeLineView(TimeLineData.TimeLineInfo timeLineInfo) {
		// A null parent means the inflated root's XML layout params are not applied.
		View itemView = layoutInflater.inflate(
				R.layout.app_usage_detail_item, null);
		TextView startTimeText = (TextView) itemView
				.findViewById(R.id.textView1);
		TextView endTimeText = (TextView) itemView.findViewById(R.id.textView2);
		View lineIndicater = itemView.findViewById(R.id.line_indicater);
		long time = System.currentTimeMillis();
		// The row is highlighted only when the current time lies in [startTime, endTime] and this
		// slot is the one that getTimeInterval maps the current time to.
		if (startTime <= time && time <= endTime) {
			if (timeLineInfo.isNow(this.timeLineData
					.getTimeInterval(time))) {
				lineIndicater.setBackgroundResource(R.drawable.shijianzhou_bl);
			}
		}
		startTimeText.setText(timeLineInfo.startTime);
		endTimeText.setText(timeLineInfo.endTime);
		FixedGridLayout container = (FixedGridLayout) itemView
				.findViewById(R.id.fix_grid_container);
		ArrayList<AppUsageInfo> usages = timeLineInfo.get();
		String packageName;
		Logger.log("AppUsageDetailActivity", "addTimeLineView start");
		// The row is added whenever usages is non-empty, even if isShowableApp rejects every entry
		// and the row ends up with no icons.
		if(usages != null && usages.size() > 0) {
			for(int index = 0, len = usages.size(); index < len; index++) {
				AppUsageInfo appUsageInfo = usages.get(index);
				packageName = appUsageInfo.mPackageName;
				if(isShowableApp(packageName, appUsageInfo.isScreenOn)){
					ImageView imageView = new ImageView(this);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					layoutParams.resolveLayoutDirection(Gravity.LEFT);
					imageView.setLayoutParams(layoutParams);
					try {
						imageView.setImageDrawable(this.packageManager
								.getApplicationIcon(packageName));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						imageView
								.setImageResource(R.drawable.default_app_icon);
					}
					container.addView(imageView);
				}
				
			}
			usageFlowContainer.addView(itemView);
		}
		Logger.log("AppUsageDetailActivity", "addTimeLineView end");
	}
	
	boolean isShowableApp(String packageName, int isScreenOn) {
		Logger.log("AppUsageDetailActivity", "tempPackageName is " + packageName);
		// All of these must hold: a non-empty name, not excluded, isScreenOn non-zero, not
		// selfPackageName, and not one fixed package name.
		return !TextUtils.isEmpty(packageName) && (noExcludeList || !excludeList.contains(packageName)) && isScreenOn != 0 && !packageName.equals(this.selfPackageName )&&
				!packageName.equals("com.yulong.android.coolsafe");
		
	}

	/**
	 * Does nothing when barCharts is null or empty. Otherwise every chart is hidden and disabled
	 * until data arrives.
	 */
	final void hideBarCharts() {
		if (barCharts != null && barCharts.size() > 0) {
			for (Object barChart : barCharts) {
				((BarChart) barChart).hide();
				((BarChart) barChart).setEnable(false);
			}
		}
	}

	@SuppressLint("NewApi")
	private void initViews() {
		mainContent = (MyCoordinatorLayout) this
				.findViewById(R.id.main_content);
		dateTextView = (TextView) this
				.findViewById(R.id.date_selector_show_date_textview);
		chartBarLayout = findViewById(R.id.chart_bar_layout);
		labelBar = findViewById(R.id.label_bar);
		usageFlowContainer = (LinearLayout) this
				.findViewById(R.id.app_usage_flow_detail);
		usageFlowContainer
				.addOnLayoutChangeListener(new AppUsageLayoutListener(this));
		chartTextLayout = (LinearLayout) this
				.findViewById(R.id.chart_text_layout);
		appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
		barChartMaxHeight =(int)getResources().getDimension(R.dimen.bar_chart_max_height);
		Calendar selectedDate = TimeDateUtil.toCalendar(startTime);
		String dateText = formatDateLabel(this.calendar, selectedDate);
		dateTextView.setText(dateText);
		setupBarCharts();
		// Each new child of usageFlowContainer fades in over 300 ms. The 0.5 delay is a fraction
		// of that duration, so child n starts at n × 150 ms.
		Animation animation = new AlphaAnimation(0, 1);  
        animation.setDuration(300);  
        LayoutAnimationController controller = new LayoutAnimationController(animation);  
        controller.setDelay(0.5f);
        usageFlowContainer.setLayoutAnimation(controller);  

			scrollView.setVerticalFadingEdgeEnabled(true);
		ImageView healthGuard = (ImageView) findViewById(R.id.health_guard);
		if(HealthGuardApplication.isRippleSupported()) {
			healthGuard.setBackgroundResource(R.drawable.circle_ripple_background);
		}
		healthGuard.setOnClickListener(this);
		// These listeners receive this activity so they can act on its fields.
		appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
		scrollView.setOnTouchListener(new AppUsageTouchListener(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.health_guard:
			finish();
			break;
		}
		
	}
	
	final void expandAppBar() {
		// The second argument false expands the bar at once, without animation.
		appBarLayout.setExpanded(true, false);
	}

	/**
	 * Builds five charts, each from the same index of the four id arrays, and copies the top
	 * label's content description onto the chart.
	 */
	private void setupBarCharts() {
		Logger.log("AppUsageDetailActivity", "setupBarCharts start");
		for (int index = 0; index < 5; ++index) {
			BarChart barChart = new BarChart();
			TextView labelTop = (TextView) findViewById(labelTopIds[index]);
			labelTop.setLines(1);
			barChart.setupChildView(labelTop,
					(ImageView) findViewById(labelBottomIds[index]),
					findViewById(lineChartIds[index]),
					findViewById(chartContainerIds[index]));
			barChart.setMaxHeight(barChartMaxHeight);
			barChart.setContentDescription(labelTop.getContentDescription());
			barCharts.add(barChart);
		}
		Logger.log("AppUsageDetailActivity", "setupBarCharts end");
	}

	/**
	 * Builds a single always-highlighted row from 00:00 to 24:00 from lowerSdkUsages. It uses the
	 * same filter as addTimeLineView, and the row is added only when that list is non-empty.
	 */
	final void addLowerSdkTimeLineView() {
		View itemView = layoutInflater.inflate(
				R.layout.app_usage_detail_item, null);
		TextView startTimeText = (TextView) itemView
				.findViewById(R.id.textView1);
		TextView endTimeText = (TextView) itemView.findViewById(R.id.textView2);
		View lineIndicater = itemView.findViewById(R.id.line_indicater);
		lineIndicater.setBackgroundResource(R.drawable.shijianzhou_bl);
		startTimeText.setText("00:00");
		endTimeText.setText("24:00");
		FixedGridLayout container = (FixedGridLayout) itemView
				.findViewById(R.id.fix_grid_container);
		Logger.log("AppUsageDetailActivity", "addTimeLineViewInLowerSdk start");
		if(lowerSdkUsages != null && lowerSdkUsages.size() > 0) {
			String packageName;
			for(Object itemTemp : lowerSdkUsages) {
				AppUsageInfo appUsageInfo = (AppUsageInfo) itemTemp;
				packageName = appUsageInfo.mPackageName;
				if(isShowableApp(packageName, appUsageInfo.isScreenOn)) {
					ImageView imageView = new ImageView(this);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					layoutParams.resolveLayoutDirection(Gravity.LEFT);
					imageView.setLayoutParams(layoutParams);
					try {
						imageView.setImageDrawable(this.packageManager
								.getApplicationIcon(packageName));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						imageView
								.setImageResource(R.drawable.default_app_icon);
					}
					container.addView(imageView);
				}
			}
			usageFlowContainer.addView(itemView);
		}
		Logger.log("AppUsageDetailActivity", "addTimeLineView end");
	}

	/**
	 * The cached view is re-added with height 0. Because ViewGroup.addView rejects a child that
	 * already has a parent, it must have been removed from usageFlowContainer before this call.
	 */
	private void addPlaceholderView() {
		if (placeholderItemView == null) {
			placeholderItemView = layoutInflater.inflate(
					R.layout.app_usage_detail_item, null);
			TextView startTimeText = (TextView) placeholderItemView
					.findViewById(R.id.textView1);
			TextView endTimeText = (TextView) placeholderItemView
					.findViewById(R.id.textView2);
			View lineIndicater = placeholderItemView
					.findViewById(R.id.line_indicater);
			FixedGridLayout container = (FixedGridLayout) placeholderItemView
					.findViewById(R.id.fix_grid_container);
			startTimeText.setVisibility(View.INVISIBLE);
			endTimeText.setVisibility(View.INVISIBLE);
			container.setVisibility(View.INVISIBLE);
			lineIndicater.setBackgroundResource(R.drawable.gray_line);
		}

		ViewGroup.LayoutParams layoutParams = placeholderItemView
				.getLayoutParams();
		// Params are set only after the first add, so the first call builds new MATCH_PARENT × 0
		// params and later calls reuse the object with its height reset to 0.
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
		} else {
			layoutParams.height = 0;
		}
		usageFlowContainer.addView(placeholderItemView, layoutParams);
	}

	final void resetChartCursor() {
		chartCursor = 0;
	}

	/**
	 * Returns charts in barCharts order and then null once all of them have been handed out. Call
	 * resetChartCursor before each pass.
	 */
	final BarChart nextBarChart() {
		BarChart barChart = null;
		if (chartCursor < barCharts.size()) {
			barChart = (BarChart) barCharts.get(chartCursor);
			chartCursor++;
		}
		return barChart;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, and the window flags are set
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_useage_detail);
		setSwipeBackEnableOnCreate(true);
		
		Intent intent = getIntent();
		if(intent.hasExtra("key_activity_intent_app_use")){
			PageTag pageTag = (PageTag) intent.getExtra("key_activity_intent_app_use");
			startTime = pageTag.getStartTime();
			endTime = pageTag.getEndTime();
			// A tag with either bound at -1 closes the activity before any view or thread is
			// created.
			if(startTime == - 1 || endTime == -1) {
				this.finish();
				return;
			}
		}
		initialized = true;

		// The order matters. The lists and calendar must exist before initViews, and the worker
		// thread starts last so the first load finds every shared field ready.
		calendar = Calendar.getInstance();
		appUsageList = new ArrayList();
		barCharts = new ArrayList();
		timeLineData = new TimeLineData();
		timeLineInfos = new ArrayList();
		layoutInflater = LayoutInflater.from(this);
		packageManager = getPackageManager();
		selfPackageName = Utils.getLauncherPackageName(this);
		excludeList = AppLaunchInfo.getExcludeList();
		if(excludeList != null && excludeList.size() > 0) {
			noExcludeList = false;
		}
		initViews();
		hideBarCharts();
		usageThread = new HandlerThread("app_usage");
		usageThread.start();
		usageHandler = new AppUsageLoadHandler(this, usageThread.getLooper());

		// message 1 starts loading the usage data on the worker thread
		usageHandler.removeMessages(1);
		usageHandler.sendEmptyMessage(1);

	}

	/**
	 * Entries sharing a package name are merged: the first one stays in appUsageList and later
	 * ones are added into it. Every entry still goes into timeLineData individually. UPDATE_UI is
	 * sent even when the query returned nothing, so the views of the previous period are cleared.
	 */
	final void loadAppUsage() {
		ArrayList appUsageInfos = AppLaunchInfo.queryAppUsageInfo(this,
				startTime, endTime);
		TimeDateUtil.logCalendarMillis(startTime);
		TimeDateUtil.logCalendarMillis(endTime);
		// Maps a package name to its first entry. That entry is the same object placed in
		// appUsageList, so add() on it updates the list entry in place.
		HashMap checkDuplicateMap = new HashMap();
		appUsageList.clear();
		timeLineData.clear();
		timeLineInfos.clear();
		if (appUsageInfos != null && appUsageInfos.size() > 0) {
			for (Object itemTemp : appUsageInfos) {
				AppUsageInfo appUsageInfo = (AppUsageInfo) itemTemp;
				AppUsageInfo tempAppUsageInfo = (AppUsageInfo) checkDuplicateMap
						.get(appUsageInfo.mPackageName);
				if (tempAppUsageInfo != null) {
					tempAppUsageInfo.add(appUsageInfo);
				} else {
					checkDuplicateMap.put(appUsageInfo.mPackageName,
							appUsageInfo);
					appUsageList.add(appUsageInfo);
				}
				timeLineData.add(appUsageInfo);
			}
			checkDuplicateMap.clear();
			// Copies the values of timeLineData's map. Their order is then fixed by
			// timeLineComparator.
			timeLineInfos.addAll(timeLineData.getData().values());
			Collections.sort(appUsageList,
					usageComparator);
			Collections.sort(timeLineInfos, timeLineComparator);
		}
		// Removing a pending UPDATE_UI first means back-to-back loads cause one rebuild.
		uiHandler.removeMessages(AppUsageDetailUiHandler.UPDATE_UI);
		uiHandler.sendEmptyMessage(AppUsageDetailUiHandler.UPDATE_UI);
		Logger.log("AppUsageDetailActivity", "addTimeLineViewInLowerSdk end");
	}
	
	/**
	 * Replaces appUsageList only when the query returns entries, so an empty result keeps the
	 * previous list. Entries are not merged by package. UPDATE_UI is sent either way.
	 */
	final void loadLowerSdkAppUsage() {
		lowerSdkUsages = AppLaunchInfo.queryAppUsageInLowerSdk();
		if(lowerSdkUsages != null && lowerSdkUsages.size() > 0) {
			appUsageList.clear();
			for(Object itemTemp : lowerSdkUsages) {
				AppUsageInfo appUsageInfo = (AppUsageInfo) itemTemp;
				appUsageList.add(appUsageInfo);
			}
			Collections.sort(appUsageList, usageComparator);
		}
		uiHandler.removeMessages(AppUsageDetailUiHandler.UPDATE_UI);
		uiHandler.sendEmptyMessage(AppUsageDetailUiHandler.UPDATE_UI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running on "app_usage" reads the fields cleared below, so it is let finish.
		if(this.usageThread != null) {
			// quit stops the looper, and join then blocks until the worker has left its current
			// message.
			this.usageThread.quit();
			try {
				this.usageThread.join();
			} catch (InterruptedException e) {
			}
		}
		// removeCallbacksAndMessages(null) also cancels any runnable posted to it.
		if(this.uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		if(this.usageHandler != null) {
			this.usageHandler.removeMessages(1);
			this.usageHandler = null;
		}
		if(this.usageThread != null) {
			this.usageThread.quit();
			this.usageThread = null;
		}
		// From here on, the shared lists are null, so anything that still runs must check them
		// first.
		if(this.appUsageList != null) {
			this.appUsageList.clear();
			this.appUsageList = null;
		}
		if(this.timeLineInfos != null) {
			timeLineInfos.clear();
			this.timeLineInfos = null;
		}
		if(this.barCharts != null) {
			barCharts.clear();
			barCharts = null;
		}
		if(this.lowerSdkUsages != null) {
			lowerSdkUsages.clear();
			lowerSdkUsages = null;
		}
		if(this.excludeList != null) {
			this.excludeList.clear();
			this.excludeList = null;
		}
		
	}
	
	/**
	 * usageComparator orders appUsageList, and timeLineComparator orders timeLineInfos.
	 */
	protected Comparator usageComparator;

	protected Comparator timeLineComparator;
	protected Comparator descriptionComparator;

}
