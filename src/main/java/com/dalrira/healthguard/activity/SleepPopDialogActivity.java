/*
 * Shows a sleep reminder in a full-width window pinned to the bottom of the screen, filled from
 * RecordDescriptor tips. onCreate creates the tip source before initViews. initViews then sets the
 * title, loads tip 1's background, image and summary, sets a click listener on the dialog body,
 * and posts a runnable to run after five seconds. finish is overridden to add a fade transition on
 * every exit.
 */
package com.dalrira.healthguard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.sleep.RecordDescriptor;
import com.dalrira.healthguard.sleep.TipInfo;
import com.dalrira.healthguard.util.TimeDateUtil;

public class SleepPopDialogActivity extends Activity{

    private RelativeLayout reminderDialog;
    /**
     * Created in onCreate before initViews, since updateTitle and loadReminderContent both read
     * it.
     */
    private RecordDescriptor tipManager;

    private TextView goCheckView;
    private TextView reminderTitleView;
    private TextView reminderSummaryView;
    private TextView titleView;
    private ImageView dialogImage;

    private void initViews(){

        reminderDialog = (RelativeLayout) findViewById(R.id.reminder_dialog);
        reminderDialog.setOnClickListener(new SleepPopGoMainListener(this));

        titleView = (TextView)findViewById(R.id.title);
        dialogImage = (ImageView)findViewById(R.id.dialog_img);
        reminderTitleView = (TextView)findViewById(R.id.reminder_title);
        reminderSummaryView = (TextView) findViewById(R.id.reminder_summery);
        goCheckView = (TextView) findViewById(R.id.go_check);

        updateTitle();
        loadReminderContent();

        // 5*1000 is five seconds in millis. The Handler is created on the UI thread, so the
        // runnable runs on that thread's looper.
        new Handler().postDelayed(new SleepPopFinishRunnable(this),5*1000);
    }

    private void exitAnimation(){
         overridePendingTransition(R.anim.fade_in , R.anim.fade_out);
    }

    public void loadReminderContent() {
        TipInfo info = tipManager.getTipInfo(1, this);
        // A null tip leaves the layout's own background, image and summary. The summary view
        // receives the string of the tip's titleRes.
        if (info != null) {
            setDialogBackground(info.backgroundRes);
            setImageBackground(info.imageRes);
            setSummaryText(getString(info.titleRes));
        }
    }

    public void setDialogBackground(int res){
        if (reminderDialog != null){
            reminderDialog.setBackgroundResource(res);
        }
    }

    public void setSummaryText(String summary) {
        if(reminderSummaryView != null) {
            reminderSummaryView.setText(summary);
        }
    }

    public void updateTitle(){

        if (reminderTitleView == null){
            return;
        }
        // At night the title embeds a tip index chosen from the current millis, and the result
        // gets highlight spans; by day a fixed text is shown.
        if(TimeDateUtil.isNightTime()) {
            String reminder = getResources().getString(R.string.sleep_reminder_title);
            reminder = String.format(TimeDateUtil.locale, reminder , tipManager.getRandomTipIndex(System.currentTimeMillis()));
            Spanned title = tipManager.buildHighlightedTitle(this, reminder);
            reminderTitleView.setText(title);
        }else{
            String tips = getString(R.string.sleep_mode_default_text);
            reminderTitleView.setText(tips);
        }
    }

    public void setImageBackground(int res){
        if (dialogImage != null){
            dialogImage.setBackgroundResource(res);
        }
    }

    @Override
    public void finish(){
        super.finish();
        // overridePendingTransition applies to the transition started by the preceding finish, so
        // placing it here gives the fade on every close.
        exitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        Window window = getWindow();
        // Window animations are set before super.onCreate. Size and gravity are set after
        // setContentView, making the window full width and only as tall as its content, at the
        // bottom.
        window.setWindowAnimations(R.style.ActivityDialogAnim);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_reminder_dialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        tipManager = new RecordDescriptor();
        initViews();
    }
}
