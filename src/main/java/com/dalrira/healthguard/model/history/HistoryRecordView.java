package com.dalrira.healthguard.model.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalrira.healthguard.model.PageTag;
import com.dalrira.healthguard.model.history.HistoryRecordItem.Globe;
import com.dalrira.healthguard.model.history.HistoryRecordItem.RecordItem;
import com.dalrira.healthguard.model.history.HistoryRecordItem.RefreshListener;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Shows the loaded days as one bar per day, its height the day's screen-on time, today at the
 * right and older days to the left (drag to scroll). Tapping a bar selects that day and reports it
 * through the RefreshListener; the selected day is kept by its index across setItem calls.
 */
public class HistoryRecordView extends View {
    private final ArrayList items = new ArrayList();
    private Object[] dates = new Object[0];
    private RefreshListener refreshListener;
    private int selectedIndex = 0;
    private final float density;
    private final int slotWidth;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public HistoryRecordView(Context context) {
        this(context, null);
    }

    public HistoryRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = Globe.density > 0 ? Globe.density : getResources().getDisplayMetrics().density;
        slotWidth = (int) (48 * density);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF888888);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Takes a copy of the days (any order), newest first, and links each one to the day before it
     * so that the comparison with the previous day can be shown.
     */
    public void setItem(List list) {
        items.clear();
        items.addAll(list);
        // RecordItem sorts the higher index (older day) first, so reversed gives today first.
        Collections.sort(items, Collections.reverseOrder());
        for (int i = 0; i < items.size(); i++) {
            RecordItem item = (RecordItem) items.get(i);
            RecordItem next = i + 1 < items.size() ? (RecordItem) items.get(i + 1) : null;
            item.setLastItem(next != null && next.getIndex() == item.getIndex() + 1 ? next : null);
        }
        dates = Utils.formatRecordDates(getContext(), items);
        if (getSelectedItem() == null && !items.isEmpty()) {
            selectedIndex = ((RecordItem) items.get(0)).getIndex();
        }
        invalidate();
        if (refreshListener != null) {
            refreshListener.onRefresh(getSelectedItem());
        }
    }

    public void setRefreshView(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The selected day's tag; before any day is loaded, today's.
     */
    public PageTag getRecordViewPageTag() {
        RecordItem item = getSelectedItem();
        if (item == null) {
            Calendar calendar = Calendar.getInstance();
            return new PageTag(0, TimeDateUtil.getCertainClockMillis(calendar, 0),
                    TimeDateUtil.getNextCertainClockMillis(calendar, 0));
        }
        return new PageTag(item.getIndex(), item.getStartTime(), item.getEndTime());
    }

    public void destoryViewData() {
        items.clear();
        dates = new Object[0];
        refreshListener = null;
    }

    private RecordItem getSelectedItem() {
        for (Object o : items) {
            if (((RecordItem) o).getIndex() == selectedIndex) {
                return (RecordItem) o;
            }
        }
        return null;
    }

    /** Left edge of the bar slot at list position i (0 = newest, at the right). */
    private int slotLeft(int i) {
        return getWidth() - (i + 1) * slotWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Globe.fullScreenWidth : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (160 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long max = 1;
        for (Object o : items) {
            max = Math.max(max, ((RecordItem) o).getScreenOnOffDuration());
        }
        float textHeight = textPaint.getTextSize() * 1.5f;
        float barArea = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight;
        float bottom = getPaddingTop() + barArea;
        for (int i = 0; i < items.size(); i++) {
            RecordItem item = (RecordItem) items.get(i);
            float left = slotLeft(i) + slotWidth / 4f;
            float right = left + slotWidth / 2f;
            float top = bottom - Math.max(2 * density, barArea * item.getScreenOnOffDuration() / max);
            barPaint.setColor(item.getIndex() == selectedIndex ? 0xFF03A4ED : 0x6603A4ED);
            canvas.drawRect(left, top, right, bottom, barPaint);
            if (i < dates.length && dates[i] != null) {
                canvas.drawText(dates[i].toString(), (left + right) / 2, getHeight() - getPaddingBottom()
                        - textPaint.descent(), textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    // scrollX runs from 0 (today at the right edge) down to minus the hidden width.
                    int hidden = Math.max(0, items.size() * slotWidth - getWidth());
                    int dx = (int) (event.getX() - downX);
                    scrollTo(Math.max(-hidden, Math.min(0, getScrollX() - dx)), 0);
                    downX += dx;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    int position = (getWidth() - (int) event.getX() - getScrollX()) / slotWidth;
                    if (position >= 0 && position < items.size()) {
                        RecordItem item = (RecordItem) items.get(position);
                        selectedIndex = item.getIndex();
                        invalidate();
                        if (refreshListener != null) {
                            refreshListener.onRefresh(item);
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
