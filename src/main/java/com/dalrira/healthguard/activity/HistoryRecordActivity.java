/*
 * Shows a day-by-day usage history screen: it binds to the health service, can request one record
 * page for each of the last 60 days, and renders the chosen day's totals and how they compare with
 * the previous record. RecordItem objects passed to onRecordItemSelected are queued in itemBuffer
 * for a consumer thread, with bufferLock used to signal it. addItem keeps historyItems ordered by
 * the items' after/before checks, with the latest at the head, and posts message 100 to the
 * handler. The history view calls onRefresh to fill in the date, the description line and the
 * three detail counters.
 */
package com.dalrira.healthguard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.ipc.HealthGuardService2;
import com.dalrira.healthguard.listener.RecordItemListener;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.model.history.HistoryLoadPageInfoTaskManager;
import com.dalrira.healthguard.model.history.HistoryRecordItem.Globe;
import com.dalrira.healthguard.model.history.HistoryRecordItem.RecordItem;
import com.dalrira.healthguard.model.history.HistoryRecordItem.RefreshListener;
import com.dalrira.healthguard.model.history.HistoryRecordView;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("HandlerLeak")
public class HistoryRecordActivity extends Activity  implements RecordItemListener, RefreshListener{  
	private static final String TAG = "HistoryRecordActivity";

    private ServiceConnection serviceConnection = new HistoryServiceConnection(this);
    
	HealthGuardService2 remoteService = null;

    private TextView ymdView =  null;
	private TextView detailUseDescView =  null;
	private TextView appUserView = null;
	private TextView fraquenceUserView = null;
	private TextView timeUserView = null;
    
	boolean serviceBound = false; 
	HistoryRecordView historyRecordView = null;
	private ImageView historyRecordIcon;
	
	private LinearLayout fraquenceUserLayout = null;
	private LinearLayout appUserLayout = null;
	private LinearLayout timeUserLayout = null;
	
	HistoryLoadPageInfoTaskManager taskManager;
	
	/**
	 * Created in startBufferThread before the consumer thread starts; onRecordItemSelected fills
	 * it while holding bufferLock.
	 */
	LinkedBlockingQueue itemBuffer;
	Object bufferLock = new Object();
	
	/**
	 * Passes the parcelable list stored under "key_enter_history_info" to the history view; a
	 * missing intent, missing extras, or a null or empty list leaves the view unchanged. It needs
	 * historyRecordView, so it must run after initViews.
	 */
	private void loadItemsFromIntent() {
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				ArrayList arrayList = bundle.getParcelableArrayList("key_enter_history_info");
				if (arrayList != null && arrayList.size() > 0) {
					historyRecordView.setItem(arrayList);
				}
			}
		}
	}
	
	/**
	 * Keeps the list ordered with the latest item first; null arguments are ignored. For a list
	 * [D3, D1], an item D2 is neither after D3 nor before D1, so the loop places it at index 1,
	 * giving [D3, D2, D1].
	 */
	private void insertItemSorted(LinkedList linkedList, RecordItem recordItem){
		if(linkedList == null || recordItem == null){
			return;
		}
		
		if ( linkedList.size() == 0) {
			linkedList.add(recordItem);
		} else if (recordItem.after((RecordItem)linkedList.getFirst())) {
			linkedList.addFirst(recordItem);
		} else if (recordItem.before((RecordItem)linkedList.getLast())) {
			linkedList.addLast(recordItem);
		} else {
			RecordItem laterItem;
			RecordItem earlierItem;
			// Checks each adjacent (later, earlier) pair; if no pair strictly brackets the item,
			// the loop ends without adding it.
			for (int i = 0; i < linkedList.size()-1; i++) {
				laterItem = (RecordItem)linkedList.get(i);
				earlierItem = (RecordItem)linkedList.get(i + 1);
				if (recordItem.before(laterItem) 
						&& recordItem.after(earlierItem)) {
					linkedList.add(i + 1, recordItem);
					break;
				}
			}
		}
	}

	private View.OnClickListener clickListener = new HistoryRecordClickListener(this);
    
	/**
	 * Resources are read first so that later rendering has its sizes and strings, and the buffer
	 * thread starts before the views are wired up.
	 */
	private void initData() {
		initResources();
		startBufferThread();
		initViews();
	}
	
	private void startBufferThread(){
	    itemBuffer= new LinkedBlockingQueue(); 
		Thread bufferConsumeThread = new HistoryConsumeThread(this);
		bufferConsumeThread.start();
		
	}
	
	/**
	 * Entry point that triggers the 60 page requests.
	 */
	final void buildItems() {
	    loadHistoryItems();
	}

    /**
     * Does nothing when taskManager is null. Page i covers the range from getCertainClockMillis to
     * getNextCertainClockMillis with an offset of -i days, so index 0 is today and index 59 is the
     * oldest.
     */
    private void loadHistoryItems() {
        if (taskManager != null) {
            Calendar calendar = Calendar.getInstance();
            Logger.d(TAG, "buildItems BEGIN");
            // one page per day, going back 60 days from today
            for (int i = 0; i < 60; i++) {
                TimeDateUtil.logCalendar(calendar);
                PageTag tag = new PageTag();
                tag.setIndex(i);
                Logger.d(TAG, "buildItems index:" + i + " tag.index:" + tag.getIndex());

                tag.setStartTime(TimeDateUtil.getCertainClockMillis(calendar, -1 * i));
                tag.setEndTime(TimeDateUtil.getNextCertainClockMillis(calendar, -1 * i));
                Logger.d(TAG, "buildItems start time----> " + TimeDateUtil.formatDateTime(tag.getStartTime()));
                Logger.d(TAG, "buildItems end time---->" + TimeDateUtil.formatDateTime(tag.getEndTime()));

                // Passes this activity as the listener, along with the page index and the time
                // bounds.
                taskManager.loadHistoryItems(this, tag.getIndex(), tag.getStartTime(), tag.getEndTime());
            }
            Logger.d(TAG, "buildItems +++++++++++++++++++++++++++++++++++++++++++ END");
        }
    }
	
	private void initViews(){
		this.fraquenceUserLayout = (LinearLayout) findViewById(R.id.fraquence_user_layout);
		this.appUserLayout = (LinearLayout) findViewById(R.id.app_user_layout);
		this.timeUserLayout = (LinearLayout) findViewById(R.id.time_user_layout);
	  
		this.fraquenceUserLayout.setOnClickListener(clickListener);
		this.appUserLayout.setOnClickListener(clickListener);
		this.timeUserLayout.setOnClickListener(clickListener);
	  
	    historyRecordIcon = (ImageView) findViewById(R.id.history_record);
	    
		if (HealthGuardApplication.isRippleSupported()) {
			historyRecordIcon.setBackgroundResource(R.drawable.circle_ripple_background);
		} 
	 
	    historyRecordIcon.setOnClickListener(clickListener);

		this.ymdView =  (TextView) findViewById(R.id.ymd);
		this.detailUseDescView =  (TextView) findViewById(R.id.detail_use_desc);
		this.fraquenceUserView =  (TextView) findViewById(R.id.fraquence_user);
		this.appUserView =  (TextView) findViewById(R.id.app_user);
		this.timeUserView =  (TextView) findViewById(R.id.time_user);
		this.historyRecordView = (HistoryRecordView) findViewById (R.id.history_record_view);
		this.historyRecordView.setRefreshView(this);
	}
	
	/**
	 * Text sizes, colors and strings, all filled in by initResources and read in onRefresh.
	 */
	int titleUnitSize = 0;
	int directionsTextColor = 0;
	int titleTextColor = 0;
	int titleTextSize = 0;
	
	String useTimeDescription = null;
	String yesterdayPositiveText = null;
	String yesterdayNegativeText = null;

	/**
	 * Loads the title and detail dimensions, colors and unit strings in one pass, including the
	 * detail fields declared further down.
	 */
	private void initResources() {
		titleUnitSize = getResources().getDimensionPixelSize(R.dimen.history_used_time_title_text_unit_size);
		directionsTextColor = getResources().getColor(R.color.history_used_directions_text_color);
		titleTextColor = getResources().getColor(R.color.history_used_time_title_text_color);
		titleTextSize = getResources().getDimensionPixelSize(R.dimen.history_used_time_title_text_size);
		useTimeDescription = getResources().getString(R.string.history_use_time_description_text);
		yesterdayPositiveText = getResources().getString(R.string.history_yesterday_time_description_positive_text);
		yesterdayNegativeText = getResources().getString(R.string.history_yesterday_time_description_negative_text);
		detailCountSize = getResources().getDimensionPixelSize(R.dimen.history_item_use_detail_count_size);
		detailCountUnitSize = getResources().getDimensionPixelSize(R.dimen.history_item_use_detail_count_unit_size);
		detailTimesUnit = getResources().getString(R.string.history_item_use_detail_times_unit);
		detailNumberUnit = getResources().getString(R.string.history_item_use_detail_numb_unit);
	}

    /**
     * Starting the service before binding it keeps the service running on its own after this
     * activity unbinds.
     */
    private void bindHealthGuardService(){
		Intent intent = new Intent(HistoryRecordActivity.this,HealthGuardService.class);
		startService(intent);
		bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
		Logger.d(TAG, "bindHealthGuardService");
    }
	
	private void unbindHealthGuardService(){
	    // bindService ran in onCreate, so the connection is released whether or not it connected.
	    unbindService(serviceConnection);
	}
	
	/**
	 * Null items are ignored. LinkedBlockingQueue here has no capacity bound, so put does not
	 * wait; if it is interrupted, the item is logged and dropped.
	 */
	@Override
    public void onRecordItemSelected(RecordItem info) {
        try {
            if (info != null) {
                Logger.d(TAG, "HistoryItemAdapter::OnLoadHistoryItemTaskFinished -----------------info:" + info.getIndex());
                // notify wakes at most one thread waiting on bufferLock, so the put and the notify
                // are done together under the same lock.
                synchronized (bufferLock) {
                    Logger.d(TAG, "HistoryItemAdapter::OnLoadHistoryItemTaskFinished mBuffer.put info-->" + info.getIndex());
                    itemBuffer.put(info);
                    Logger.d(TAG, "HistoryItemAdapter::OnLoadHistoryItemTaskFinished mLock.notify() -->" + info.getIndex());
                    bufferLock.notify();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.e(TAG, "HistoryItemAdapter::OnLoadHistoryItemTaskFinished e:" + e.getMessage());
        }
    }	
	
	int detailCountSize = 0;
	int detailCountUnitSize = 0;
	String detailTimesUnit = null;
	String detailNumberUnit = null;

	/**
	 * Adds the elements one by one through addItem; null or empty lists are ignored. Each element
	 * must be a RecordItem, or the cast fails.
	 */
	public void addItems(ArrayList arrayList) {
		if (arrayList != null && arrayList.size() > 0) {
			Logger.d(TAG, "addItems: size:" + arrayList.size());
			for (int i = 0; i < arrayList.size(); i++) {
				addItem((RecordItem)arrayList.get(i));
			}
		}
	}
	
	/**
	 * Created lazily by addItem and cleared to null in onDestroy.
	 */
	LinkedList historyItems;
	Handler handler = new HistoryRecordHandler(this);

    /**
     * info must not be null, because its index is logged before insertItemSorted runs its own null
     * check.
     */
    public void addItem(RecordItem info) {
        if (historyItems == null) {
            historyItems = new LinkedList();
        }
        Logger.d(TAG, "addItem --> item index:" + info.getIndex());
        insertItemSorted(historyItems, info);

        if (historyItems == null || historyItems.size() == 0) {
            Logger.d(TAG, "addItem mHistoryItemsList size = 0");
        } else {
            Logger.d(TAG, "addItem mHistoryItemsList size = " + historyItems.size());
        }
        // Posted even when insertItemSorted skipped the item.
        Message msg = handler.obtainMessage(100);
        msg.sendToTarget();
    }
    
    /**
     * Returns this record's screen duration minus that of its linked previous record, or 0 when
     * there is none. For example, 3,600,000 against 3,000,000 gives 600,000.
     */
    public long getExceedTime(RecordItem item) {
        long d = 0;
        if (item.getLastItem() != null) {
            d = item.getScreenOnOffDuration() - item.getLastItem().getScreenOnOffDuration();
        }
        return d;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, and before super.onCreate here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		super.onCreate(savedInstanceState);
		// Density is captured once for the process, while the screen size is refreshed on each
		// creation.
		if (Globe.density == 0) {
			Globe.density = getResources().getDisplayMetrics().density;
		}

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Globe.fullScreenHeight = displayMetrics.heightPixels;
		Globe.fullScreenWidth = displayMetrics.widthPixels;

		setContentView(R.layout.activity_history_record);
		// The locale is read once per creation; onRefresh uses languageCode to choose the Hindi
		// wording.
		rtlLayout = Utils.isRtlLayout();
		languageCode = Locale.getDefault().getLanguage();
		bindHealthGuardService();
		// initData must come first, because it finds historyRecordView, which loadItemsFromIntent
		// fills.
		initData();
		loadItemsFromIntent();
	}
	
	/**
	 * Unbinds first, then drops pending handler messages and the item list so that no queued
	 * message 100 is delivered after destruction.
	 */
	@Override
	protected void onDestroy() {
	    unbindHealthGuardService();
	    if(historyRecordView != null){
	        historyRecordView.destoryViewData();
	    }
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (historyItems != null) {
			historyItems.clear();
			historyItems = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	String languageCode = null;
	private DisplayMetrics displayMetrics = null;

	/**
	 * Builds the line "description + total duration", and adds " + comparison + difference" when
	 * the difference from the previous record goes past ±60,000. Example: 3,600,000 against
	 * 3,000,000 gives 600,000, which is the "more" case on a day other than the first-use day.
	 */
	@Override
	public void onRefresh(RecordItem info) {
		if (info == null) {
			return;
		}
		  
		ymdView.setText(TimeDateUtil.formatMonthDay(info.getStartTime()));
        SpannableString descriptionText = Utils.createStyledText(useTimeDescription, titleUnitSize, directionsTextColor);
		SpannableString durationText = Utils.formatDuration(
		        this, 
		        info.getScreenOnOffDuration(), 
		        titleTextSize, 
		        titleUnitSize,
		        titleTextColor, 
		        "");
		
        long exceedTime = getExceedTime(info);

        SpannableString compareText = null;
        SpannableString differenceText = null;
        
        // "OVER" flag: 1=less or 0=more
        int timeOverFlag = 1;
        Logger.i(TAG, " onRefresh > getExceedTime(item)=" + exceedTime);
        // When the record falls on the same month and day as the first use, there is no meaningful
        // earlier day to compare with. Only the flag is set, so just the description and the
        // duration are shown.
        if (exceedTime > 60 * 1000) {
            String startDay = TimeDateUtil.formatMonthDay(info.getStartTime());
            String firstUseDay = TimeDateUtil.formatMonthDay(info.getFirstUseTime());
            if (startDay.equals(firstUseDay)) {
                timeOverFlag = 1;
            } else {
            	if (("hi").equals(languageCode)) {
            		descriptionText = Utils.createStyledText("कुल उपयोग",
                            titleUnitSize, directionsTextColor);
            	}
           
                compareText = Utils.createStyledText(yesterdayPositiveText,
                        titleUnitSize, directionsTextColor);
                differenceText = Utils.formatDuration(this,
                        getExceedTime(info), titleTextSize,
                        titleUnitSize, titleTextColor, "");
                timeOverFlag = 0;
            }
		} else if (exceedTime < -60 * 1000) {
		    // A negative difference is shown as its absolute value, after the "negative"
		    // comparison text.
		    timeOverFlag = 1;
			compareText = Utils.createStyledText(yesterdayNegativeText, 
                    titleUnitSize, directionsTextColor);
			differenceText = Utils.formatDuration(
			        this, 
			        Math.abs(getExceedTime(info)), 
			        titleTextSize, 
			        titleUnitSize,
			        titleTextColor, 
			        "");
		}
		
		SpannableString suffixText = null;
		
		// Hindi needs an extra trailing word after the exceeded time
		if((timeOverFlag == 0) && (("hi").equals(languageCode))) {
	           suffixText = Utils.createStyledText(" ज्यादा",
                       titleUnitSize, directionsTextColor);    			
		}

		// Separates the total duration from the comparison phrase.
		SpannableString tempSpace = Utils.createStyledText(" ", 
                titleUnitSize, directionsTextColor);

		SpannableStringBuilder finalString = new SpannableStringBuilder();
		// The comparison part is appended only when both compareText and differenceText exist.
		// suffixText exists only in the "more" case, which also sets both.
		if (compareText != null && differenceText != null) {
			if (!(suffixText == null))
				finalString.append(descriptionText).append(
						durationText).append(tempSpace).append(compareText).append(differenceText)
						.append(suffixText);
			else
				finalString.append(descriptionText).append(
						durationText).append(tempSpace).append(compareText).append(differenceText);
		} else {
			finalString.append(descriptionText).append(durationText);
		}
		
		detailUseDescView.setText(finalString);
		// The detail counters always show unlock times, app launches and the longest single use.
		// They are formatted with the detail sizes, and the duration gets a color of -1.
		fraquenceUserView.setText(Utils.formatNumberWithUnit(info.getKeyguardUnlockTimes(),
                    detailCountSize, detailTimesUnit, detailCountUnitSize, " "));
		appUserView.setText(Utils.formatNumberWithUnit(info.getAppLaunchCount(),
                    detailCountSize, detailNumberUnit, detailCountUnitSize, " "));
		timeUserView.setText(Utils.formatDuration(this, info.getLongestUsedTime(),
                    detailCountSize, detailCountUnitSize, -1, " "));
	}
	
	private boolean rtlLayout = false;
}
