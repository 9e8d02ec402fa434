/*
 * History screen for one date's screen-on sessions. The date comes from a PageTag in the intent,
 * and a CursorLoader with id 0 queries the screen on/off provider for sessions within its range
 * and feeds them to the list adapter, while MaxUseTimeTask fills the description with the longest
 * use. Tapping the date bar opens a lazily inflated selector of the last seven dates; picking one
 * repeats the label, task and query for that range. Back first closes an open selector.
 */
package com.dalrira.healthguard.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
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
import com.dalrira.healthguard.db.HealthProviderUris;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.model.UseTimeHistoryAdapter;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.view.DateSelectorLayout;
import com.dalrira.healthguard.view.DateSelectorLayout.OnDateSelectorActionListener;

import java.util.Calendar;

public class UseTimeHistoryActivity extends QkSwipeBackBaseActivity implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, OnDateSelectorActionListener {

    private TextView descriptionTextView;
    private TextView descriptionSmallTextView;
    ListView historyListView;
    private DateSelectorLayout dateSelector;
    View listContainer;
    private View dateSelectorContainer;
    private ImageView backButton;

    /**
     * Captured once in initFromIntent as the current time; the date label and the selector's seven
     * dates are both computed relative to it.
     */
    private Calendar baseCalendar;
    /**
     * The range being shown; initFromIntent takes it from the intent extra and onDateSelected
     * replaces it.
     */
    private PageTag selectedTag;
    UseTimeHistoryAdapter adapter;

    private final String startTimeKey = "start_time";
    private final String endTimeKey = "end_time";

    /**
     * onCreateLoader reads the range back under the same keys.
     */
    private Bundle buildTimeRangeBundle(long startTime, long endTime) {
        Bundle bundle = new Bundle();
        bundle.putLong(startTimeKey, startTime);
        bundle.putLong(endTimeKey, endTime);
        return bundle;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1: 5 March has MONTH 2 and is formatted with 3 and
     * 5.
     */
    private String formatDateLabel(Calendar base, Calendar target) {
        String dateLabel;
        TimeDateUtil.logCalendar(base);
        TimeDateUtil.logCalendar(target);
        Resources res = getResources();
        if (TimeDateUtil.isToday(base, target)) {
            dateLabel = res.getString(R.string.date_today);
        } else {
            dateLabel = String.format(res.getString(R.string.month_day_format_for_main_top_bar), target.get(Calendar.MONTH) + 1, target.get(Calendar.DAY_OF_MONTH));
        }
        return dateLabel;
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        // selectedTag is only replaced when the extra exists and is non-null.
        if (intent.hasExtra("key_activity_intent_time_use")) {
            PageTag tag = (PageTag) intent.getExtra("key_activity_intent_time_use");
            if (tag != null) {
                selectedTag = tag;
            }
        }
        baseCalendar = Calendar.getInstance();
        loadMaxUseTime(selectedTag);
        updateDateLabel(selectedTag);
        Bundle bundle = buildTimeRangeBundle(selectedTag.getStartTime(), selectedTag.getEndTime());
        // initLoader reuses a loader already holding id 0 instead of starting a new query;
        // onDateSelected uses restartLoader to force one.
        getLoaderManager().initLoader(0, bundle, this);
    }

    private void loadMaxUseTime(PageTag tag) {
        // A fresh task each time, since an AsyncTask instance can be executed only once.
        MaxUseTimeTask task = new MaxUseTimeTask(this);
        task.execute(new PageTag[]{tag});
    }

    final void setDescription(String value) {
        descriptionTextView.setText(getString(R.string.use_time_history_desc_format, value));
    }

    private void initViews() {
        descriptionTextView = (TextView) findViewById(R.id.description_textview);
        descriptionSmallTextView = (TextView) findViewById(R.id.description_textview_small);
        // Shows "0" until the task's result replaces it.
        setDescription("0");
        descriptionSmallTextView.setText(R.string.use_time_alert);
        historyListView = (ListView) findViewById(R.id.history_list_view);
        // Starts with no cursor; onLoadFinished swaps the query result in.
        adapter = new UseTimeHistoryAdapter(this, R.layout.list_view_item_screen_on_off_history, null, new String[]{"_screen_on_time", "_screen_on_off_duration"}, null, 0);
        historyListView.setAdapter(adapter);
        dateSelectorContainer = findViewById(R.id.top_bar_date_selector_container);
        dateSelectorContainer.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.top_bar_back);
        if (HealthGuardApplication.isKitKatWatchOrLater()) {
            backButton.setBackgroundResource(R.drawable.circle_ripple_background);
        }
        backButton.setOnClickListener(this);
    }

    private void updateDateLabel(PageTag tag) {
        TextView dateTextView = (TextView) dateSelectorContainer.findViewById(R.id.date_selector_show_date_textview);
        // The label uses the tag's start time, so the first moment of the range names it.
        Calendar target = TimeDateUtil.toCalendar(tag.getStartTime());
        String monthDay = formatDateLabel(baseCalendar, target);
        dateTextView.setText(monthDay);
        Logger.d("ScreenOnOffHistoryActivity", " monthDay: " + monthDay);
    }

    private void showDateSelector() {
        // A ViewStub can be inflated only once, so the selector is found and wired on the first
        // call and reused after that.
        if (dateSelector == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.date_selector_ui_view_stub);
            viewStub.inflate();
            dateSelector = (DateSelectorLayout) findViewById(R.id.date_selector_ui);
            dateSelector.setOnClickListener(this);
            dateSelector.setOnDateSelectorActionListener(this);
        }
        addDatesToSelector();
        dateSelector.show();
    }

    private void addDatesToSelector() {
        Logger.d("ScreenOnOffHistoryActivity", "addDateIntoDateSelector----");
        // Dates are added once; later openings keep the existing entries and highlight.
        if (dateSelector.areContentsAdded()) {
            Logger.d("ScreenOnOffHistoryActivity", "addDateIntoDateSelector----areContentsAdded true...return");
            return;
        }
        // One entry per day, today first, going back a week.
        for (int i = 0; i < 7; i++) {
            PageTag pageTag = new PageTag();
            pageTag.setIndex(i);
            Logger.d("ScreenOnOffHistoryActivity", "buildItems index:" + i + " tag.index:" + pageTag.getIndex());
            // Offset i counts back from baseCalendar: 0 is the current date, 6 the one six back.
            long startTime = TimeDateUtil.getStartOfDayRolledMillis(baseCalendar, -i);
            long endTime = TimeDateUtil.getEndOfDayRolledMillis(baseCalendar, -i);
            pageTag.setStartTime(startTime);
            pageTag.setEndTime(endTime);
            Logger.d("ScreenOnOffHistoryActivity", "i :" + i + pageTag.toString());
            // Every entry except the first gets the sub-label.
            boolean showSubLabel = i != 0;
            dateSelector.addDate(pageTag, baseCalendar, showSubLabel);
            if (pageTag.getIndex() == 0) {
                dateSelector.setDateSelectorHighlight(pageTag);
            }
        }
    }

    public void onCursorSwapped(Loader loader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onBackPressed() {
        // An open selector is closed first; only a second Back leaves the screen.
        if (dateSelector != null && dateSelector.isShowing()) {
            dateSelector.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_date_selector_container:
                showDateSelector();
                break;

            case R.id.top_bar_back:
                finish();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which runs after super.onCreate
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_time_history);
        setSwipeBackEnableOnCreate(true);
        // initViews must run first: initFromIntent writes to the date label, and the task writes
        // to the description view.
        initViews();
        initFromIntent();
    }

    public Loader onCreateLoader(int id, Bundle args) {
        Uri contentProviderUri = HealthProviderUris.screenOnOffUri;
        String[] projection = {"_id", "_screen_on_time", "_screen_on_off_duration"};
        long startTime = args.getLong(startTimeKey);
        long endTime = args.getLong(endTimeKey);
        Logger.d("ScreenOnOffHistoryActivity", "onCreateLoader startTime:" + TimeDateUtil.formatDateTime(startTime) + " endTime:" + TimeDateUtil.formatDateTime(endTime));
        // Keeps sessions that both started and ended within the range, so a session crossing
        // either bound is left out; rows come newest _id first.
        String selection = "_screen_on_time >= " + startTime + " AND " + "_screen_off_time <= " + endTime;
        return new CursorLoader(this, contentProviderUri, projection, selection, null, " _id DESC ");
    }

    public void onDateSelected(PageTag tag) {
        Logger.d("ScreenOnOffHistoryActivity", "onDateSelected --> tag. " + tag.toString());
        selectedTag = tag;
        loadMaxUseTime(tag);
        updateDateLabel(tag);
        Bundle bundle = buildTimeRangeBundle(tag.getStartTime(), tag.getEndTime());
        // Jumps back to the top so the new range is shown from its first row.
        historyListView.setSelection(0);
        getLoaderManager().restartLoader(0, bundle, this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The loader has one id, so every finished load is the screen on/off cursor.
     */
    public void onLoadFinished(Loader loader, Object data) {
        onCursorSwapped(loader, (Cursor) data);
    }

    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference before the loader closes its cursor.
        adapter.swapCursor(null);
    }
}
