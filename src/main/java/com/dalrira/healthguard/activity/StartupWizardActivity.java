/*
 * Start screen that starts and binds the health guard service. It then either shows two guide
 * pages with a dot indicator and a start button, or, when no guide is needed, posts enterMainTask
 * to a background looper after a one-second delay. The service connection fills enterMainInfo and
 * asks historyLoader for seven ranges of records, which arrive through onRecordItemSelected into
 * historyItems. Once canEnterMain is set, the start button hands both to MainActivity through the
 * intent; onDestroy unbinds and stops the looper.
 */
package com.dalrira.healthguard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalrira.healthguard.MainActivity;
import com.dalrira.healthguard.R;
import com.dalrira.healthguard.db.AppGuideDbUtil;
import com.dalrira.healthguard.ipc.HealthGuardService2;
import com.dalrira.healthguard.listener.RecordItemListener;
import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.model.history.HistoryLoadPageInfoTaskManager;
import com.dalrira.healthguard.model.history.HistoryRecordItem.RecordItem;
import com.dalrira.healthguard.model.mainpage.EnterMainInfo;
import com.dalrira.healthguard.service.HealthGuardService;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.view.Indicator;
import com.dalrira.healthguard.view.PageScrollGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StartupWizardActivity extends Activity implements View.OnClickListener, RecordItemListener {

    /**
     * Created in the constructor so removeCallbacks and postDelayed always refer to the same
     * instance.
     */
    Runnable enterMainTask;
    /**
     * Milliseconds before enterMainTask runs when the guide is skipped.
     */
    final int delayMillis = 1000;
    private PageScrollGroup pageContainer;
    private Indicator indicator;
    private Button startButton;

    private final String initialViewKey = "initial_view";
    private HandlerThread handlerThread;
    Handler handler;
    Context context;
    private ImageView[] dotImages;
    /**
     * True only when the guide pages are shown; it also decides whether Back cancels the pending
     * auto-entry.
     */
    private boolean isInitialView = false;

    HealthGuardService2 remoteService;

    boolean serviceBound;
    /**
     * Set by the service connection only after every remote read succeeded; onClick does nothing
     * until then.
     */
    boolean canEnterMain;
    EnterMainInfo enterMainInfo = new EnterMainInfo();
    /**
     * Filled by onRecordItemSelected; onClick casts it to ArrayList for the parcelable extra, so
     * it must stay an ArrayList of Parcelable items.
     */
    List historyItems = new ArrayList();
    HistoryLoadPageInfoTaskManager historyLoader;
    private ServiceConnection serviceConnection = new StartupServiceConnection(this);

    public StartupWizardActivity() {
        canEnterMain = false;
        serviceBound = false;
        handlerThread = null;
        enterMainTask = new StartupEnterRunnable(StartupWizardActivity.this);
    }

    private void initialize() {
        // Order matters: initViews reads isInitialView and posts to handler, and both are set
        // here.
        initThreadAndCheckState();
        initViews();
    }

    private void initThreadAndCheckState() {
        context = this;
        // enterMainTask is posted to this thread's looper, not the UI thread. onDestroy
        // quits it.
        handlerThread = new HandlerThread("Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        boolean appGuideNeeded = AppGuideDbUtil.isAppGuideNeeded(context);
        isInitialView = appGuideNeeded;
        // The guide pages are only shown for Chinese locales; elsewhere they are marked as seen.
        if (appGuideNeeded && !isChineseLocale()) {
            isInitialView = false;
            AppGuideDbUtil.updateOrInsert(context, "_status_app_guide", 1);
        }

        Log.d("StartupWizardActivity", " isInitialView=" + isInitialView);
    }

    private boolean isChineseLocale() {
        String lang = getResources().getConfiguration().locale.getLanguage();
        return lang.endsWith("zh");
    }

    private void initViews() {
        pageContainer = (PageScrollGroup) findViewById(R.id.info_container);
        pageContainer.setOnViewChangeListener(new StartupViewChangeListener(this));
        indicator = (Indicator) findViewById(R.id.viewContainer);
        pageContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        // Pages are added init_2 first, then init_1, which holds the start button; the guide is
        // marked seen as soon as it is built.
        if (isInitialView) {
            view = inflater.inflate(R.layout.activity_startup_wizard_init_2, null);
            pageContainer.addView(view);
            view = inflater.inflate(R.layout.activity_startup_wizard_init_1, null);
            pageContainer.addView(view);
            AppGuideDbUtil.updateOrInsert(context, "_status_app_guide", 1);
            startButton = (Button) findViewById(R.id.init_1_btn);
            startButton.setOnClickListener(this);

            int count = pageContainer.getChildCount();
            dotImages = new ImageView[count];
            Log.d("StartupWizardActivity", " Count=" + pageContainer.getChildCount());
            // One indicator dot per page, two here; the background and style calls repeat for each
            // dot.
            for (int i = 0; i < pageContainer.getChildCount(); i++) {
                indicator.setBgResId(R.drawable.float_round_dots);
                indicator.setIndicatorStyle(1);
                indicator.addIndication();
            }
            highlightCurrentDot();
        } else {
            pageContainer.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            // Removing first keeps at most one pending entry even if initViews runs again.
            handler.removeCallbacks(enterMainTask);
            handler.postDelayed(enterMainTask, delayMillis);
        }
    }

    /**
     * Only the dot at the current page index is highlighted; the others are left as they are.
     */
    final void highlightCurrentDot() {
        if (pageContainer != null) {
            int position = pageContainer.getCurrentItem();
            int count = pageContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                if (i == position) {
                    indicator.highlight(i);
                }
            }
        }
    }

    private void startAndBindService() {
        // Started as well as bound, so the service keeps running after unbindService in onDestroy.
        Intent intent = new Intent(this, HealthGuardService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.d("StartupWizardActivity", "bindHealthGuardService");
    }

    private void unbindHealthGuardService() {
        // bindService ran in onCreate, so the connection is released whether or not it connected.
        unbindService(serviceConnection);
    }


    final void refreshHistory() {
        buildHistoryItems();
    }

    /**
     * Without a loader, because the service has not connected yet, nothing is built. Otherwise it
     * asks for seven ranges, from index 0 with offset 0 through index 6 with offset -6, and each
     * result is reported back to this activity as the RecordItemListener.
     */
    private void buildHistoryItems() {
        if (historyLoader != null) {
            Calendar calendar = Calendar.getInstance();
            int index = 0;
            Logger.d("StartupWizardActivity", "buildItems +++++++++++++++++++++++++++++++++++++++++++ BEGIN");
            do {
                TimeDateUtil.logCalendar(calendar);
                PageTag pageTag = new PageTag();
                pageTag.setIndex(index);
                Logger.d("StartupWizardActivity", "buildItems index:" + index + " tag.index:" + pageTag.getIndex());
                pageTag.setStartTime(TimeDateUtil.getCertainClockMillis(calendar, -index));
                pageTag.setEndTime(TimeDateUtil.getNextCertainClockMillis(calendar, -index));
                Logger.d("StartupWizardActivity", "buildItems ----------------------------- start time----> " + TimeDateUtil.formatDateTime(pageTag.getStartTime()));
                Logger.d("StartupWizardActivity", "buildItems ----------------------------- end time---->" + TimeDateUtil.formatDateTime(pageTag.getEndTime()));
                historyLoader.loadHistoryItems(this, pageTag.getIndex(), pageTag.getStartTime(), pageTag.getEndTime());
                ++index;
            } while (index < 7);
            Logger.d("StartupWizardActivity", "buildItems +++++++++++++++++++++++++++++++++++++++++++ END");
        }
    }

    @Override
    public void onRecordItemSelected(RecordItem recordItem) {
        // Items are appended in arrival order; nothing here sorts them or drops duplicates.
        historyItems.add(recordItem);
    }

    public void onClick(View v) {
        // Clicks before the service data is ready are ignored, not queued.
        if (canEnterMain) {
            Intent enterIntent = new Intent(this, MainActivity.class);
            enterIntent.putExtra("key_enter_main_info", enterMainInfo);
            enterIntent.putParcelableArrayListExtra("key_enter_history_info", (ArrayList<? extends Parcelable>) historyItems);
            startActivity(enterIntent);
            // finish removes the wizard from the back stack, so Back in MainActivity does not
            // return here.
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_wizard);
        // Binding is asynchronous, so the views are built while the connection is still pending.
        startAndBindService();
        initialize();
    }

    protected void onDestroy() {
        unbindHealthGuardService();
        if (handlerThread != null) {
            // Quitting the looper drops any enterMainTask still pending.
            handlerThread.quit();
            handlerThread = null;
        }
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the delayed auto-entry only when the guide is not shown; with the guide,
        // nothing is posted.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isInitialView && handler != null) {
            handler.removeCallbacks(enterMainTask);
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }
}
