/*
 * Shows the main page of screen-use figures for today and opens detail screens from its list.
 * onCreate starts and binds the health service; on connection the task manager loads today's page.
 * The result returns through OnLoadPageInfoTaskFinished as a handler message that fills the page
 * and list. The service calls onRefresh and onRefreshDone through a binder wrapper, and onResume
 * calls them directly. Screenshot sharing reports through the same handler, which onDestroy clears
 * so late results are dropped.
 */
package com.dalrira.healthguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrira.healthguard.ipc.HealthGuardService2;
import com.dalrira.healthguard.ipc.UiRefreshListener;
import com.dalrira.healthguard.activity.AppUsageDetailActivity;
import com.dalrira.healthguard.activity.ScreenOnOffHistoryActivity;
import com.dalrira.healthguard.activity.SleepSettingsActivity;
import com.dalrira.healthguard.activity.UseTimeHistoryActivity;
import com.dalrira.healthguard.listener.PageInfoLoadListener;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.model.ScreenOnOffModel;
import com.dalrira.healthguard.model.ShareTask;
import com.dalrira.healthguard.model.mainpage.EnterMainInfo;
import com.dalrira.healthguard.model.mainpage.MainPageListItemAdapter;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.view.LoadPageInfoTaskManager;
import com.dalrira.healthguard.view.Page;
import com.dalrira.healthguard.db.AppGuideDbUtil;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, UiRefreshListener, PageInfoLoadListener {
    private final String LOGTAG = "MainActivity";

    /**
     * Created with the activity, so the same instance goes to both bindService and unbindService.
     */
    private ServiceConnection serviceConnection = new HealthServiceConnection(this);
    /**
     * These three are package-private so HealthServiceConnection can set them; serviceBound
     * becomes true only after a connection.
     */
    HealthGuardService2 remoteService;
    LoadPageInfoTaskManager taskManager;
    boolean serviceBound;

    private Context context;

    private ScreenOnOffModel screenModel;
    private Calendar calendar;
    MainPageListItemAdapter listAdapter;
    private ListView historyList;
    private View loadingView;
    private boolean loading = false;
    private ImageView settingButton;
    private View topBarIcon;

    /**
     * Constructed on the thread that builds the activity, the main thread, so loader and share
     * messages are handled there. onDestroy sets it to null.
     */
    private MainActivityHandler handler = new MainActivityHandler(this);

    /**
     * Does nothing until the service is connected. The negation of tagIndex is passed as the
     * offset for both the start and the end time; the only caller, reloadToday, passes 0.
     */
    private void buildPage(int tagIndex) {
        if (!serviceBound || taskManager == null) {
            return;
        }

        Logger.d(LOGTAG, "buildPage ----------------------------- BEGIN index:" + tagIndex + "----------------------------");
        Logger.d(LOGTAG, "buildPage ----------------------------- index:" + tagIndex);
        Calendar cal = Calendar.getInstance();
        PageTag tag = new PageTag();
        // The tag index is fixed at 0 whatever tagIndex is, which is the value refreshPageInfo
        // requires before refreshing.
        tag.setIndex(0);

        tag.setStartTime(TimeDateUtil.getCertainClockMillis(cal,
                tagIndex * (-1)));
        tag.setEndTime(TimeDateUtil.getNextCertainClockMillis(cal,
                tagIndex * (-1)));
        Logger.i(LOGTAG, "buildPage ----------------------------- startTime=" + TimeDateUtil.formatDateTime(tag.getStartTime()) + ", endTime=" + TimeDateUtil.formatDateTime(tag.getEndTime()));

        Page page = getPage();
        page.setTwoHourPeriodTip();
        page.setTag(tag);
        page.setTagIndex(tag.getIndex());

        // The activity is the listener here, so the loaded info arrives in
        // OnLoadPageInfoTaskFinished.
        taskManager.addTask(this, tag.getIndex(), tag.getStartTime(), tag.getEndTime());

        Logger.d(LOGTAG, "buildPage ----------------------------- END index:" + tagIndex + "----------------------------");
    }

    /**
     * Zeroes the page's used-time and screen-on values and redraws the tip; none of the fields of
     * info are read.
     */
    private void applyEnterInfo(EnterMainInfo info) {
                    Page page = getPage();
                    page.setUsedTimeSinceLastScreenOn(0L);
                    page.setScreenOnOffDuration(0L, true);
                    page.setTwoHourPeriodTip();
    }

    private void applyHistoryInfo(ArrayList list) {
        Page page = getPage();
        page.setEnterHistoryInfo(list);
    }
    /**
     * Reads an optional EnterMainInfo and history list from the launching intent. Either may be
     * absent, and each is applied only when present.
     */
    private void readIntentExtras() {
        Intent i = getIntent();

        if (i == null || i.getExtras() == null) {
            return;
        }

        Bundle b = i.getExtras();
        EnterMainInfo info = (EnterMainInfo) b.getParcelable("key_enter_main_info");
        ArrayList list = b.getParcelableArrayList("key_enter_history_info");
        if (info != null) {
            Logger.d(LOGTAG, " info: " + info.toString());
            applyEnterInfo(info);
        }
        if (list != null) {
            Logger.d(LOGTAG, " list.size: " + list.size());
            applyHistoryInfo(list);
        }
    }
    private void initFields() {
        context = getBaseContext();
        calendar = Calendar.getInstance();
        screenModel = new ScreenOnOffModel(this);
        // Binding starts here, but connection callbacks run on the main thread after onCreate
        // returns, so initViews finishes first.
        bindHealthService();
    }

    private void initViews() {
        settingButton = (ImageView) findViewById(R.id.main_top_bar_setting);
        if (HealthGuardApplication.isKitKatWatchOrLater()) {
            settingButton.setBackgroundResource(R.drawable.circle_ripple_background);
        }

        topBarIcon = findViewById(R.id.main_top_bar_icon);
        settingButton.setOnClickListener(this);
        findViewById(R.id.main_top_bar_share).setOnClickListener(this);
        // The top bar icon stays visible until the setting button's handler records that the sleep
        // guide was seen.
        if (AppGuideDbUtil.isSleepGuideNeeded(context)) {
            topBarIcon.setVisibility(View.VISIBLE);
        } else {
            topBarIcon.setVisibility(View.GONE);
        }

        historyList = (ListView) findViewById(R.id.history_list_view);
        historyList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        historyList.setOnItemClickListener(this);

        listAdapter = new MainPageListItemAdapter(context);
        historyList.setAdapter(listAdapter);
        if (Utils.isLeOrSeProduct()) {
            findViewById(R.id.health_guard).setVisibility(View.GONE);
        } else {
            findViewById(R.id.health_guard).setVisibility(View.VISIBLE);
        }
    }

    private void refreshCalendar() {
        calendar = Calendar.getInstance();
    }

    /**
     * Package-private so the connection and the handler can call it; it rebuilds the page for
     * offset 0.
     */
    final void reloadToday() {
        refreshCalendar();

        buildPage(0);
    }

    final void showScreenshotFailed() {
        Toast.makeText(context, R.string.save_screenshot_failed,
                Toast.LENGTH_SHORT).show();
    }

    private void bindHealthService() {
        Intent intent = new Intent(this, HealthGuardService.class);
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        Logger.d(LOGTAG, "bindHealthGuardService");
    }

    private void unbindHealthService() {
        // serviceBound is set only in onServiceConnected: while connected, the service's one
        // refresh listener, this activity, is cleared so it no longer calls a destroyed screen.
        if (serviceBound) {
            try {
                remoteService.registerRefreshListener(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // bindService ran in onCreate, so the connection is released whether or not it connected.
        unbindService(serviceConnection);
    }

    final void showLoading() {
        Logger.d(LOGTAG, "showLoading ---- ");
        loading = true;

        // The loading view lives in a ViewStub and is inflated on first use.
        if (loadingView == null) {
            Logger.d(LOGTAG, "showLoading inflate---");
            ViewStub stub = (ViewStub) findViewById(R.id.main_loading);
            stub.inflate();
            loadingView = findViewById(R.id.loading_container);
            // Taps on the overlay reach onClick, which matches no case for it, so they are
            // consumed without action.
            loadingView.setOnClickListener(this);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * loadingView stays null until showLoading first inflates it, hence the check.
     */
    final void hideLoading() {
        Logger.d(LOGTAG, "hideLoading ---- ");

        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }
        loading = false;
    }

    final Page getPage() {
        return (Page) findViewById(R.id.page);
    }

    /**
     * Reloads only a page showing index 0. The tag is set only by buildPage, which runs only once
     * taskManager exists, so a non-null tag means addTask has a manager.
     */
    private void refreshPageInfo() {
        Logger.d(LOGTAG, "refreshPageInfo ---- ");

        Page page = getPage();
        if (page == null) {
            return;
        }
        if (page.getTagIndex() != 0) {
            return;
        }

        PageTag tag = (PageTag) page.getTag();
        if (null == tag) {
            Logger.d(LOGTAG, "refreshPageInfo, null == tag return");
            return;
        }

        // Here the page itself is the listener, unlike buildPage, which passes the activity.
        taskManager.addTask(page, tag.getIndex(),
                tag.getStartTime(), tag.getEndTime());
    }

    /**
     * Posting message 102 hands the info to MainActivityHandler on the main thread. Nothing is
     * posted once onDestroy has cleared the handler.
     */
    @Override
    public void OnLoadPageInfoTaskFinished(Page.PageInfo info) {
        if (handler != null) {
            handler.obtainMessage(102, info)
                    .sendToTarget();
        }
    }

    /**
     * Called by the service through MainActivityBinder and directly from onResume; refreshPageInfo
     * runs on the calling thread.
     */
    @Override
    public void onRefresh() throws RemoteException {
        Logger.d(LOGTAG, "onRefreshPageInfo -----");
        refreshPageInfo();
    }

    @Override
    public IBinder asBinder() {
        return new MainActivityBinder(this);
    }

    /**
     * Posts message 101, which makes the handler call reloadToday on the main thread.
     */
    @Override
    public void onRefreshDone() throws RemoteException {
        if (handler != null) {
            handler.obtainMessage(101)
                    .sendToTarget();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.main_top_bar_setting:
                // On the first visit, the guide flag is stored as 1 and the top bar icon is hidden
                // before sleep settings open.
                if (AppGuideDbUtil.isSleepGuideNeeded(context)) {
                    AppGuideDbUtil.updateOrInsert(context, "_sleep_status_app_guide", 1L);
                    topBarIcon.setVisibility(View.GONE);
                }
                Intent sleepIntent = new Intent(context, SleepSettingsActivity.class);
                sleepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sleepIntent);
                break;
            case R.id.main_top_bar_share:
                // The screenshot is taken here, before execute runs. The task reports through the
                // handler, whose share messages show and hide the loading view.
                ShareTask shareTask = new ShareTask(this, handler);
                shareTask.execute(shareTask.takeScreenShot());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, and the flags make the status
        // and navigation bars translucent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//hide titlebar of application
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // initFields runs first because initViews needs context; readIntentExtras runs last
        // because it writes into the inflated page.
        initFields();
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        // Unbinding first clears the service's listener. Nulling the handler afterward drops
        // queued messages and turns later loader or refresh callbacks into no-ops.
        unbindHealthService();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        Intent intent;
        // Positions match the rows MainActivityHandler builds: 0 unlock times, 1 app launches, 2
        // longest used time.
        switch (position) {
            case 0:
                try {
                    intent = new Intent(context, ScreenOnOffHistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // The current page tag is passed so the detail screen covers the same time
                    // range. A failure while reading it is caught and printed.
                    PageTag tag = (PageTag) getPage().getTag();
                    intent = new Intent(context, AppUsageDetailActivity.class);
                    intent.putExtra("key_activity_intent_app_use", tag);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    PageTag tag = (PageTag) getPage().getTag();
                    intent = new Intent(context, UseTimeHistoryActivity.class);
                    intent.putExtra("key_activity_intent_time_use", tag);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // refresh current status when health guard becomes visible to user
        Logger.d(LOGTAG, "MainActivity::onResume-----");
        // The locale is updated before refreshing. onRefreshDone only posts reloadToday, so
        // onRefresh's refreshPageInfo runs first. Before the service connects, both end early.
        TimeDateUtil.updateLocale();
        try {
            onRefreshDone();
            onRefresh();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
