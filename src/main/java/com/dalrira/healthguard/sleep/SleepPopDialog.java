/*
 * Reminder dialog shown at the bottom of the screen as a system alert window. onCreate sets the
 * window type, a width chosen by orientation and bottom gravity, then sets the content layout and
 * calls initViews. initViews wires the clicks and binds the title and a reminder-dialog tip from a
 * RecordDescriptor. Clicks on the whole panel or on the go-check text are forwarded to the
 * package-visible callback field through the two listener classes.
 */
package com.dalrira.healthguard.sleep;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.util.TimeDateUtil;

/**
 * The Class SleepPopDialog.
 */
public class SleepPopDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private RelativeLayout rootView;
    private ImageView mIconImage;
    /**
     * Not set in this class, and the click listeners read it only at click time. It must therefore
     * be assigned before the user can tap the dialog.
     */
    PopDialogCallback callback;
    private TextView reminderTitleView;
    private TextView reminderSummaryView;
    private TextView goCheckView;
    private RecordDescriptor recordDescriptor;
    
    /**
     * Instantiates a new sleep pop dialog.
     *
     * @param context the context whose theme the dialog takes
     */
    protected SleepPopDialog(Context context) {
        super(context);
        // Kept for the resource, string and drawable lookups in the bind methods.
        this.context = context;
        recordDescriptor = new RecordDescriptor();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SleepPopDialog", " onCreate");
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        View decor = window.getDecorView();
        // Zero decor padding lets the layout reach the window edges.
        decor.setPadding(0, 0, 0, 0);
        // TYPE_SYSTEM_ALERT lets the dialog appear above other apps; Android requires the
        // system-alert-window permission for this type.
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        Resources resources = getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        // In landscape the width comes from a dimension resource, while in portrait the dialog
        // spans the full width; in both cases the height wraps the content.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) resources.getDimension(R.dimen.sleep_pop_view_landscape_width);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // The content must be set before initViews, or its findViewById calls would find nothing.
        this.setContentView(R.layout.sleep_reminder_dialog);
        initViews();
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.reminder_dialog);
        rootView.setOnClickListener(new PopDialogRootClickListener(this));
        titleView = (TextView) findViewById(R.id.title);
        mIconImage = (ImageView) findViewById(R.id.dialog_img);

        reminderTitleView = (TextView) findViewById(R.id.reminder_title);
        reminderSummaryView = (TextView) findViewById(R.id.reminder_summery);
        goCheckView = (TextView) findViewById(R.id.go_check);
        goCheckView.setOnClickListener(new PopDialogGoCheckClickListener(this));
        bindTitle();
        bindPopInfo();
    }

    /**
     * Bind pop info.
     */
    public void bindPopInfo() {
        // 1: reminder dialog tips
        TipInfo tipInfo = recordDescriptor.getTipInfo(1, context);
        if (tipInfo != null) {
            // The background and icon drawables are looked up through the stored context, and the
            // tip's title resource becomes the summary text.
            Drawable backgroundDrawable = context.getDrawable(tipInfo.backgroundRes);
            setRootBackground(backgroundDrawable);
            Drawable iconDrawable = context.getDrawable(tipInfo.imageRes);
            setIconBackground(iconDrawable);
            setSummaryText(context.getString(tipInfo.titleRes));
        }
    }

    /**
     * Sets the root background drawable.
     *
     * @param drawable the new background drawable
     */
    public void setRootBackground(Drawable drawable) {
        if (rootView != null) {
            rootView.setBackground(drawable);
        }
    }

    /**
     * Sets the summary text.
     *
     * @param summaryText the new summary string
     */
    public void setSummaryText(String summaryText) {
        if (reminderSummaryView != null) {
            reminderSummaryView.setText(summaryText);
        }
    }

    /**
     * Bind title.
     */
    public void bindTitle() {
        // reminderTitleView is null until onCreate has run, so calling bindTitle earlier has no
        // effect.
        if (reminderTitleView != null) {
            String curTitleStr = null;
            // Same night-or-day choice as the lock view's title. At night a random percentage is
            // formatted in and highlighted; by day a fixed default text is shown.
            if (TimeDateUtil.isNightTime()) {
                String formatStr = context.getResources().getString(R.string.sleep_reminder_title);
                int percentage = recordDescriptor.getRandomTipIndex(System.currentTimeMillis());
                curTitleStr = String.format(TimeDateUtil.locale, formatStr, percentage);
                reminderTitleView.setText(recordDescriptor.buildHighlightedTitle(context, curTitleStr));
            } else {
                curTitleStr = context.getString(R.string.sleep_mode_default_text);
                reminderTitleView.setText(curTitleStr);
            }
        }
    }

    /**
     * Sets the icon background drawable.
     *
     * @param drawable the new icon background
     */
    public void setIconBackground(Drawable drawable) {
        if (mIconImage != null) {
            mIconImage.setBackground(drawable);
        }
    }
}
