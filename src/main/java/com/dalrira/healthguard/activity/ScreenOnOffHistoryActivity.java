/*
 * Shows one day's screen-on and screen-off records in a list, with a top-bar date label and a
 * seven-day selector for picking the day. The chosen day is held in pageTag. Its start and end
 * millis drive three things: the label, a CursorLoader query on the screen on/off provider URI,
 * and an UnlockTimesLoader, which starts only while the health service is bound. Picking another
 * day replaces pageTag and restarts loader 0 with the new range. onCreate must build the views
 * before initData, because initData uses the adapter and top bar; the service bound at the end of
 * initData is unbound in onDestroy.
 */
package com.dalrira.healthguard.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.android.widget.QkSwipeBackBaseActivity;
import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.ipc.HealthGuardService2;
import com.dalrira.healthguard.db.HealthProviderUris;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.model.activityscreenonoff.ScreenOnOffHistoryAdapter;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.view.DateSelectorLayout;

import java.util.Calendar;

/**
* @Description 某天屏幕开机/关机记录历史
*/
public class ScreenOnOffHistoryActivity extends QkSwipeBackBaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener,DateSelectorLayout.OnDateSelectorActionListener{

    private static final String TAG = "ScreenOnOffHistoryActivity";
    /**
     * Set to the current time in initData. Every day range and the today/yesterday label are
     * computed from it, so it is the screen's reference "today".
     */
    private Calendar calendar;
    /**
     * The day being shown. onDateSelected replaces it, and the selector reads it for its highlight
     * when it is first built.
     */
    PageTag pageTag;
    private View topBarDateContainer;
    private DateSelectorLayout dateSelector;
    private ListView historyListView;
    private ImageView backButton;
    private ScreenOnOffHistoryAdapter historyAdapter;
    /**
     * Bundle keys shared by buildLoaderArgs and onCreateLoader. If the two sides used different
     * keys, getLong would return 0 for both bounds.
     */
    private final String startTimeKey = "start_time";
    private final String endTimeKey = "end_time";
    //service connect
    HealthGuardService2 remoteService;
    /**
     * loadUnlockTimes starts a load only when this is true and remoteService is non-null.
     */
    boolean serviceBound;

    /**
     * Passes daysAgo negated as the roll offset, so 2 becomes -2 and the range lies before
     * calendar's day; 0 gives calendar's own day.
     */
    private long getStartTimeDaysAgo(int daysAgo) {
        return TimeDateUtil.getStartOfDayRolledMillis(calendar, daysAgo * -1);
    }

    /**
     * Uses the same negated offset as getStartTimeDaysAgo, so the pair forms one day's range for a
     * PageTag.
     */
    private long getEndTimeDaysAgo(int daysAgo) {
        return TimeDateUtil.getEndOfDayRolledMillis(calendar, daysAgo * -1);
    }

    private Bundle buildLoaderArgs(long startTime, long endTime) {
        Bundle bundle = new Bundle();
        bundle.putLong(startTimeKey, startTime);
        bundle.putLong(endTimeKey, endTime);
        return bundle;
    }

    /**
     * Assigned first in initViews so that showUnlockTimes(0) has a view to fill.
     */
    private TextView descriptionView;

    /**
     * 计算日期 (如：今天，昨天，12月1日，2月1日。。。
     *
     * @param today    当前日期
     * @param selected 用户选择的某天
     */
    private String formatDateLabel(Calendar today, Calendar selected){
        TimeDateUtil.normalize(today);
        TimeDateUtil.normalize(selected);
        Resources resources = getResources();
        String dateString = null;

        // Checked in order: today, then yesterday. Any other day, older or newer, falls through to
        // the month/day format.
        if (TimeDateUtil.isToday(today, selected)) {
            dateString = resources.getString(R.string.date_today);
        }else if (TimeDateUtil.isYesterday(today, selected)){
            dateString = resources.getString(R.string.date_yesterday);
        }else {
            // Calendar.MONTH is zero-based, so 1 December reads as MONTH 11 and is passed as 12,
            // with day 1.
            dateString = String.format(resources.getString(R.string.month_day_format_for_main_top_bar),
                    selected.get(Calendar.MONTH) + 1, selected.get(Calendar.DAY_OF_MONTH));
        }
        return dateString;
    }

    /**
     * 修改顶部显示的日期
     */
    private void updateDateLabel(PageTag pageTag){
        TextView label = (TextView) topBarDateContainer.findViewById(R.id.date_selector_show_date_textview);

        // The label comes from the tag's start millis alone, compared with the screen's reference
        // calendar.
        Calendar selectedCalendar = TimeDateUtil.toCalendar(pageTag.getStartTime());
        String monthDay = formatDateLabel(calendar, selectedCalendar);
        label.setText(monthDay);
        Logger.debug(TAG, " monthDay: " + monthDay);
    }

    private void showDateSelector() {
        // The ViewStub can be inflated only once, so the selector and its days are built on first
        // use and reused after that.
        if (dateSelector == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.date_selector_ui_view_stub);
            viewStub.inflate();
            dateSelector = (DateSelectorLayout) findViewById(R.id.date_selector_ui);
            dateSelector.setOnDateSelectorActionListener(this);
            // The last seven days; addDate puts each one first, so today, added first, ends up last.
            for (int daysAgo = 0; daysAgo < 7; daysAgo++) {
                dateSelector.addDate(new PageTag(daysAgo, getStartTimeDaysAgo(daysAgo), getEndTimeDaysAgo(daysAgo)),
                        calendar, daysAgo != 0);
            }
            // Set only when the selector is first built, from the pageTag current at that moment;
            // later calls just show the existing selector.
            dateSelector.setDateSelectorHighlight(pageTag);
        }
        dateSelector.show();
    }

    /**
     * times is unboxed to int, so it must not be null. The count is formatted with
     * TimeDateUtil.locale.
     */
    void showUnlockTimes(Integer times){
        int count = times;
        Context context = getBaseContext();
        String description = context.getString(R.string.screen_on_off_history_keyguard_unlock_times_desc_format);
        try {
            descriptionView.setText(String.format(TimeDateUtil.locale, description, count));
        }catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so the window setup comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_on_off_history);
        setSwipeBackEnableOnCreate(true);
        // initViews has to come first because initData uses the adapter and top-bar view it
        // creates.
        initViews();
        initData();
    }

    private void initData(){
        calendar = Calendar.getInstance();
        pageTag = new PageTag();
        //get intent info
        Intent intent = getIntent();
        // With extras, the passed tag's index and range are copied into the fresh pageTag rather
        // than keeping the parcel object.
        if (intent != null && intent.getExtras() != null) {
            PageTag tag = intent.getExtras().getParcelable("key_activity_intent_fraquence_use");
            Logger.info(TAG, " pageTag =" + tag.toString());
            pageTag.setIndex(tag.getIndex());
            pageTag.setStartTime(tag.getStartTime());
            pageTag.setEndTime(tag.getEndTime());
        } else {
            // Without extras the screen defaults to today: index 0, with the range from
            // getStartTimeDaysAgo(0) to getEndTimeDaysAgo(0).
            pageTag.setIndex(0);
            pageTag.setStartTime(getStartTimeDaysAgo(0));
            pageTag.setEndTime(getEndTimeDaysAgo(0));
        }

        updateDateLabel(pageTag);
        historyAdapter.setCurrentPageTag(pageTag);
        // bindHealthService is called below this line, so this starts a load only if serviceBound
        // is already true here.
        loadUnlockTimes(pageTag);

        //开始设值显示数据
        Bundle args = buildLoaderArgs(pageTag.getStartTime(), pageTag.getEndTime());
        // Loader id 0 is the only loader; onDateSelected restarts this same id with a new range.
        getLoaderManager().initLoader(0, args, this);
        bindHealthService();
    }

    void loadUnlockTimes(PageTag pageTag) {
        if (serviceBound && remoteService != null) {
            // Each call creates and runs a new loader for the given tag's day.
            UnlockTimesLoader unlockTimesLoader = new UnlockTimesLoader(this);
            unlockTimesLoader.execute(pageTag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_screen_on_off_history_top_bar_back:
                finish();
                break;

            case R.id.top_bar_date_selector_container:
                showDateSelector();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open date selector. Only when the selector is absent or hidden does
        // the activity handle back normally.
        if (dateSelector != null && dateSelector.isShowing()){
            dateSelector.hide();
            return;
        }
        super.onBackPressed();
    }

    private void initViews(){
        descriptionView = (TextView) findViewById(R.id.description_textview);
        // Shows a count of 0 until a real count is set.
        showUnlockTimes(0);
        historyListView = (ListView) findViewById(R.id.history_list_view);
        // The adapter starts with a null cursor; onLoadFinished supplies one later through
        // swapCursor.
        historyAdapter = new ScreenOnOffHistoryAdapter(this, R.layout.list_view_item_screen_on_off_history,
                null, new String[] { "_screen_on_time",
                "_screen_off_time"}, null,0);
        historyListView.setAdapter(historyAdapter);

        //top bar
        topBarDateContainer = findViewById(R.id.top_bar_date_selector_container);
        topBarDateContainer.setOnClickListener(this);
        //back
        backButton = (ImageView) findViewById(R.id.activity_screen_on_off_history_top_bar_back);
        // The ripple background is applied only where isKitKatWatchOrLater is true; otherwise the
        // layout's default background stays.
        if (HealthGuardApplication.isKitKatWatchOrLater()) {
            backButton.setBackgroundResource(R.drawable.circle_ripple_background);
        }
        backButton.setOnClickListener(this);
    }

    @Override
    public void onDateSelected(PageTag pageTag){
        Logger.debug(TAG, "onDateSelected --> tag. " + pageTag.toString());

        // pageTag is replaced first so the adapter and label use the new day. The list then
        // scrolls to its top, and restartLoader drops the old query and runs one for the new
        // range.
        this.pageTag = pageTag;
        loadUnlockTimes(pageTag);
        updateDateLabel(pageTag);
        historyAdapter.setCurrentPageTag(this.pageTag);
        Bundle args = buildLoaderArgs(pageTag.getStartTime(), pageTag.getEndTime());
        historyListView.setSelection(0);
        getLoaderManager().restartLoader(0, args, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindHealthService();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //建立查询参数
        Uri baseUri = HealthProviderUris.screenOnOffUri;
        String[] columns = new String[] {
                "_id",
                "_screen_on_time",
                "_screen_off_time",
                "_screen_on_off_is_fake"
        };

        // Each bound defaults to 0 if its key is missing from args.
        long start = args.getLong(startTimeKey);
        long end = args.getLong(endTimeKey);

        Logger.debug(TAG, "onCreateLoader startTime:" + TimeDateUtil.formatDateTime(start) + " endTime:" + TimeDateUtil.formatDateTime(end));
        // A row matches only if it starts at or after start and ends before end, so a session
        // spanning either boundary is left out. With start 1000 and end 2000, on 1000/off 1500 is
        // kept, but on 900/off 1100 is dropped.
        String where = "_screen_on_time >= " + start + " AND _screen_off_time < " + end;
        // Highest _id first.
        String orderBy = " _id DESC ";
        return new CursorLoader(this, baseUri, columns, where, null, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorSwapped(loader, data);
    }

    public void onCursorSwapped(Loader<Cursor> loader,
                            Cursor data){
        // The new cursor goes to the adapter; swapCursor returns the old one without closing it,
        // since the loader manages cursor lifetime.
        historyAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Null drops the adapter's reference to a cursor the loader is releasing.
        historyAdapter.swapCursor(null);
        Logger.debug(TAG, "onLoaderReset , swapCursor(null)");
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection serviceConnection = new ScreenOnOffServiceConnection(this);

    private void bindHealthService() {
        Intent intent = new Intent(this, HealthGuardService.class);
        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy, until it is stopped some other way.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.debug(TAG, "bindHealthGuardService");
    }

    private void unbindHealthService() {
        // bindService ran in onCreate, so the connection is released whether or not it connected.
        unbindService(serviceConnection);
    }
}
