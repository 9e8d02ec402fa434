/*
 * Backs a list view of per-day usage history entries. Loaded entries can arrive on any thread
 * through OnLoadHistoryItemTaskFinished and are put into a blocking queue under mLock. A
 * background ConsumeThread drains the queue in batches and posts each batch to UiHandler, which
 * inserts the items into a linked list kept in ascending tag-index order and refreshes the view.
 * getView draws each entry's date label relative to mCurrentCalendar, a usage degree and color
 * bucketed by screen duration, the time used, and a dot on the selected row. Today's entry (index
 * 0) can be replaced in place through onRefreshPageInfoTaskFinished.
 */
package com.dalrira.healthguard.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.listener.HistoryItemRefreshListener;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;
import com.dalrira.healthguard.view.Page;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class HistoryItemAdapter extends BaseAdapter implements HistoryItemRefreshListener {
    /**
     * Both are in milliseconds, matching the durations passed to getHourAndMinutes and compared in
     * getView.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private static final long MINUTE = 60 * 1000;

    /**
     * Message codes that UiHandler switches on: add a drained batch, redraw the list, or replace
     * today's entry.
     */
    private static final int MSG_ADD_ITEM = 101;

    private static final int MSG_REFRESH_LIST = 100;

    private static final int MSG_REFRESH_TODAY_ITEM = 102;

    private static final String ORDERED_INSERT_TAG = "orderedInsert";

    private static final String TAG = "HistoryItemAdapter";

    private Context mContext;

    private Calendar mCurrentCalendar;

    private Drawable mDotDrawable;

    /**
     * These three pixel sizes are read once in the constructor; getView switches between them per
     * row depending on whether the row is selected.
     */
    private int mDotDrawablePadding;
    
    private int mDateTextViewWithoutDotLeftMargin;

    private int mDateTextViewWithDotLeftMargin;

    /**
     * Stays null until the first addItem call. orderedInsert keeps it in ascending tag-index
     * order, so index 0 (today) sits at the head.
     */
    LinkedList mHistoryItemsList;

    private String mHourMinuteFormat;

    /**
     * Monitor shared by producers and ConsumeThread: puts, notify, wait and drain all happen while
     * holding it.
     */
    Object mLock = new Object();

    private String mMinuteFormat;

    UiHandler mUiHandler;

    /**
     * Row that shows the dot; the first row is selected by default.
     */
    private int mSelectedPosition = 0;

    /**
     * Created without a capacity bound, so put waits only if Integer.MAX_VALUE items pile up.
     */
    LinkedBlockingQueue mBuffer;

    /**
     * Started in the constructor and looping for the adapter's lifetime; it stops only when an
     * exception escapes its loop.
     */
    private ConsumeThread mConsumeThread;

    public HistoryItemAdapter(Context context) {
        mContext = context;
        mDotDrawable = mContext.getResources().getDrawable(R.drawable.history_list_item_dot, null);
        mDotDrawablePadding = mContext.getResources().getDimensionPixelSize(
                R.dimen.history_list_item_dot_padding);
        mDateTextViewWithoutDotLeftMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.history_list_item_date_text_view_without_dot_left_margin);
        mDateTextViewWithDotLeftMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.history_list_item_date_text_view_with_dot_left_margin);
        // A Handler built with no Looper argument binds to the Looper of the thread running this
        // constructor, so every message is handled on that thread.
        mUiHandler = new UiHandler(this);
        mHourMinuteFormat = mContext.getResources().getString(R.string.hour_minute_format);
        mMinuteFormat = mContext.getResources().getString(R.string.minute_format);
        // Must exist before the consumer thread starts on the next lines, because its run loop
        // reads mBuffer straight away.
        mBuffer = new LinkedBlockingQueue<HistoryItem>();
        mConsumeThread = new ConsumeThread(this);
        mConsumeThread.start();
    }

    /**
     * Logs every list entry. It is only reached from orderedInsert, after the list has been
     * checked for null.
     */
    private void debugList() {
        Logger.debug(TAG, "debugList ================================================== BEGIN");

        for (int i = 0; i < mHistoryItemsList.size(); i++) {
            Logger.debug(TAG, "debugList item i:" + i + " "
                    + ((HistoryItem) mHistoryItemsList.get(i)).toString());
        }

        Logger.debug(TAG, "debugList ================================================== END");
    }

    /**
     * Returns the today or yesterday string, else a month/day string. Calendar.MONTH is
     * zero-based, hence the +1: an entry on March 5 passes 3 and 5 to the format.
     */
    private String getDayOfMonth(Calendar currentDay, Calendar eachDay) {
        TimeDateUtil.logCalendar(currentDay);
        TimeDateUtil.logCalendar(eachDay);

        Resources resources = mContext.getResources();

        if (TimeDateUtil.isToday(currentDay, eachDay)) {
            return resources.getString(R.string.date_today);
        } else if (TimeDateUtil.isYesterday(currentDay, eachDay)) {
            return resources.getString(R.string.date_yesterday);
        } else {
            return String.format(
                    resources.getString(R.string.month_day_format_for_main_top_bar),
                    (eachDay.get(Calendar.MONTH) + 1),
                    eachDay.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Any duration under one minute, including zero and negatives, gives the less-than-a-minute
     * text. Otherwise hours and leftover minutes are truncated: 5,580,000 ms gives 1 hour and 33
     * minutes through the hour-minute format, and 2,700,000 ms gives 0 hours, so the minute format
     * with 45.
     */
    private String getHourAndMinutes(long duration) {
        String showText = "";

        if (duration <= 0) {
            Logger.debug(TAG, "getHourAndMinutes --> duration 111 " + 0);
            showText = mContext.getResources().getString(R.string.less_than_one_minute_format);
        } else if (duration > 0 && duration / MINUTE < 1) {
            Logger.debug(TAG, "getHourAndMinutes --> duration 222 " + 0);
            showText = mContext.getResources().getString(R.string.less_than_one_minute_format);
        } else {
            int hours = (int) (duration / HOUR);
            // HOUR is a long, so hours * HOUR is computed in long and cannot overflow int.
            int minutes = (int) ((duration - hours * HOUR) / MINUTE);

            if (hours == 0) {
                Logger.debug(TAG, "getHourAndMinutes --> duration 333" + String.format(mMinuteFormat, minutes));
                showText = String.format(mMinuteFormat, minutes);
            } else {
                Logger.debug(TAG, "getHourAndMinutes --> duration 444" + String.format(mHourMinuteFormat, hours, minutes));
                showText = String.format(mHourMinuteFormat, hours, minutes);
            }
        }

        return showText;
    }

    /**
     * Inserts while keeping ascending index order. after means a lower index and before means a
     * higher one. A null list or item is ignored. An item whose index equals any existing index
     * matches no branch, so it is logged and dropped. Example: for indexes [0,2,5] and item 3,
     * neither end test holds; at i=1, 3 lies strictly between 2 and 5, so it goes in at position
     * 2.
     */
    private void orderedInsert(LinkedList list, HistoryItem item) {
        if (list == null || item == null) {
            return;
        } else {
            if (list.size() == 0) {
                list.add(item);
            } else {
                if (item.after((HistoryItem)list.getFirst())) {
                    list.addFirst(item);
                } else if (item.before((HistoryItem)list.getLast())) {
                    list.addLast(item);
                } else {
                    for (int i = 0; i < list.size() - 1; i++) {
                        HistoryItem iterI = (HistoryItem)list.get(i);
                        HistoryItem iterIPlus1 = (HistoryItem)list.get(i + 1);

                        if (item.before(iterI) && item.after(iterIPlus1)) {
                            list.add(i + 1, item);
                            return;
                        }
                    }
                    Logger.error(TAG, "orderedInsert Error Occurs ---> item No Inserted ." + item);
                    debugList();
                }
            }
        }
    }

    /**
     * May run on any thread. Only today's entry (index 0) or entries whose info is not empty are
     * buffered; all others are dropped. If put is interrupted, the entry is lost and only logged.
     */
    public void OnLoadHistoryItemTaskFinished(HistoryItem info) {
        try {
            if (info.tag.getIndex() == 0 || !info.info.isEmpty()) {
                Logger.debug(TAG, "HistoryItemAdapter::OnLoadHistoryItemTaskFinished -----------------info:" + info.tag.getIndex());
                synchronized (mLock) {
                    Logger.debug(TAG, "HistoryItemAdapter::OnLoadHistoryItemTaskFinished mBuffer.put info-->" + info.tag.getIndex());
                    mBuffer.put(info);
                    Logger.debug(TAG, "HistoryItemAdapter::OnLoadHistoryItemTaskFinished mLock.notify() -->" + info.tag.getIndex());
                    // notify must be called while holding mLock, or it throws
                    // IllegalMonitorStateException. It wakes ConsumeThread if it is waiting for
                    // entries.
                    mLock.notify();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.error(TAG, "HistoryItemAdapter::OnLoadHistoryItemTaskFinished e:" + e.getMessage());
        }
    }

    /**
     * Called on the handler thread from MSG_ADD_ITEM. It creates the list on first use, and each
     * call posts its own refresh, so a batch of n items posts n refresh messages.
     */
    public void addItem(HistoryItem info) {
        if (mHistoryItemsList == null) {
            mHistoryItemsList = new LinkedList();
        }

        Logger.debug(TAG, "addItem --> item index:" + info.tag.getIndex());

        //Add the item in order
        orderedInsert(mHistoryItemsList, info);
        mUiHandler.obtainMessage(MSG_REFRESH_LIST).sendToTarget();
    }

    /**
     * A null list is ignored. Every element is cast to HistoryItem.
     */
    public void addItems(ArrayList items) {
        if (items != null) {
            Logger.debug(TAG, "addItems: size:" + items.size());
            for (int i = 0; i < items.size(); i++) {
                addItem((HistoryItem) items.get(i));
            }
        }
    }

    /**
     * Holding mLock keeps ConsumeThread from draining at the same moment. A batch it already
     * drained and posted still reaches addItems after this returns. This method does not refresh
     * the view itself.
     */
    public void clearAllInfos() {
        synchronized (mLock) {
          clearBuffer();
          if (mHistoryItemsList != null) {
            mHistoryItemsList.clear();
          }
        }
    }

    public void clearBuffer() {
        if (mBuffer != null) {
          mBuffer.clear();
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows until the list is created, so the view never calls getItem or getView
        // before the first insert.
        return mHistoryItemsList == null ? 0 : mHistoryItemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistoryItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts whenever an entry with a lower
        // index is inserted ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        HistoryItem itemInfo = (HistoryItem) mHistoryItemsList.get(position);

        Logger.debug(TAG, "getView itemInfo:" + itemInfo.toString());

        // New rows cache their three TextViews in a ViewHolder stored as the view tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.history_item, null);

            holder = new ViewHolder();
            holder.dateTextView = (TextView) view.findViewById(R.id.history_list_item_date);
            holder.degreeTextView = (TextView) view.findViewById(R.id.history_list_item_degree);
            holder.useTimeTextView = (TextView) view.findViewById(R.id.history_list_item_use_time);

            holder.item = itemInfo;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
            holder.item = itemInfo;
        }

        TextView dateTextView = holder.dateTextView;
        TextView degreeTextView = holder.degreeTextView;
        TextView useTimeTextView = holder.useTimeTextView;

        // Fresh Calendar in the default time zone, set to the entry's start time for the today,
        // yesterday or month/day test.
        Calendar itemCalendar = Calendar.getInstance();

        itemCalendar.setTimeInMillis(itemInfo.tag.getStartTime());

        dateTextView.setText(getDayOfMonth(mCurrentCalendar, itemCalendar));

        /**
         * Get degree.
         */
        int degreeTextColor = 0;
        // Buckets are above 6h, (4h,6h], (2h,4h] and at most 2h, so every value picks a color and
        // each boundary falls into the lower bucket. Exactly 4h (14,400,000 ms) shows middle.
        if (itemInfo.info.screenOnOffDuration > 6 * HOUR) {
            degreeTextView.setText(R.string.history_list_degree_legendary);
            degreeTextColor = mContext.getResources().getColor(
                    R.color.history_list_degree_legendary_color);
        } else if (itemInfo.info.screenOnOffDuration <= 6 * HOUR
                && itemInfo.info.screenOnOffDuration > 4 * HOUR) {
            degreeTextView.setText(R.string.history_list_degree_heavy);
            degreeTextColor = mContext.getResources().getColor(
                    R.color.history_list_degree_heavy_color);
        } else if (itemInfo.info.screenOnOffDuration <= 4 * HOUR
                && itemInfo.info.screenOnOffDuration > 2 * HOUR) {
            degreeTextView.setText(R.string.history_list_degree_middle);
            degreeTextColor = mContext.getResources().getColor(
                    R.color.history_list_degree_middle_color);
        } else if (itemInfo.info.screenOnOffDuration <= 2 * HOUR) {
            degreeTextView.setText(R.string.history_list_degree_light);
            degreeTextColor = mContext.getResources().getColor(
                    R.color.history_list_degree_light_color);
        }
        degreeTextView.setTextColor(degreeTextColor);
        /**
         * End of getting degree.
         */

        if (itemInfo.tag.getIndex() == 0) {
            useTimeTextView.setText(getHourAndMinutes(itemInfo.info.screenOnOffDuration
                    + itemInfo.info.usedTimeSinceLastScreenOn));
        } else {
            useTimeTextView.setText(getHourAndMinutes(itemInfo.info.screenOnOffDuration));
        }

        // Rows are recycled, so both branches must set the drawable and the margin. Otherwise a
        // reused view would keep a stale dot.
        if (mSelectedPosition == position) {
            dateTextView.setCompoundDrawablesWithIntrinsicBounds(mDotDrawable, null, null, null);

            dateTextView.setCompoundDrawablePadding(mDotDrawablePadding);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams)dateTextView.getLayoutParams();
            params.leftMargin = mDateTextViewWithDotLeftMargin;
            dateTextView.setLayoutParams(params);

            Logger.debug(TAG, "mSelectedPosition :" + position);
        } else {
            dateTextView.setCompoundDrawables(null, null, null, null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dateTextView.getLayoutParams();
            params.leftMargin = mDateTextViewWithoutDotLeftMargin;
            dateTextView.setLayoutParams(params);
        }

        return view;
    }

    @Override
    public void onRefreshPageInfoTaskFinished(HistoryItem info) {
        // Hands the update to the handler thread, so the list is only changed and redrawn there.
        mUiHandler.obtainMessage(MSG_REFRESH_TODAY_ITEM, info).sendToTarget();
    }

    public void setCurrentCalendar(Calendar calendar) {
        mCurrentCalendar = calendar;
    }

    public void setSelected(int position) {
        mSelectedPosition = position;
        // Redraws all rows so the dot moves from the old position to the new one.
        notifyDataSetChanged();
    }

    /**
     * Ordered by tag index alone, reversed: a lower index compares greater. Comparing index 1 with
     * index 4 returns 1, so item 1 is after item 4.
     */
    public static class HistoryItem implements Comparable {
        public PageTag tag;
        public Page.PageInfo info;

        public HistoryItem() {
            tag = new PageTag();
            info = new Page.PageInfo();
        }

        public boolean after(HistoryItem b) {
            // compareTo only ever returns -1, 0 or 1, so these exact tests cover the lower and
            // higher cases.
            return compareTo(b) == 1;
        }

        public boolean before(HistoryItem b) {
            return compareTo(b) == -1;
        }

        public int compareTo(HistoryItem another) {
            int result = 0;

            if (tag.getIndex() < another.tag.getIndex()) {
                result = 1;
            } else if (tag.getIndex() == another.tag.getIndex()) {
                result = 0;
            } else if (tag.getIndex() > another.tag.getIndex()) {
                result = -1;
            }

            return result;
        }

        @Override
        public int compareTo(Object another) {
            return compareTo((HistoryItem)another);
        }

        public boolean sameDayAs(HistoryItem b) {
            // True only for equal indexes; start and end times are not compared.
            return compareTo(b) == 0 ? true : false;
        }

        @Override
        public String toString() {
            return tag.toString() + " \n " + info.toString();
        }
    }

    public static class ViewHolder {
        /**
         * getView assigns this field but never reads it back.
         */
        public HistoryItem item;
        public TextView dateTextView;
        public TextView degreeTextView;
        public TextView useTimeTextView;
    }

    public class ConsumeThread extends Thread {

        /**
         * Set explicitly by the constructor, which is handed the adapter that starts this thread.
         */
        final HistoryItemAdapter adapter;

        public ConsumeThread(HistoryItemAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            try {
                // The loop ends only when an exception, including InterruptedException from wait,
                // leaves it.
                while (true) {
                    synchronized (adapter.mLock) {
                        Logger.debug(TAG, "ConsumeThread wait ------ ");
                        // A notify sent while this thread was between two rounds is lost, so only
                        // wait while nothing is buffered.
                        if (adapter.mBuffer.isEmpty()) {
                            adapter.mLock.wait();
                        }
                        Logger.debug(TAG, "ConsumeThread mBuffer.size --> " + adapter.mBuffer.size());
                        // If wait returns with nothing buffered, an empty list is posted and
                        // addItems adds nothing.
                        ArrayList items = new ArrayList();
                        adapter.mBuffer.drainTo(items);
                        adapter.mUiHandler.obtainMessage(MSG_ADD_ITEM, items).sendToTarget();
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "ConsumeThread::run e:" + e.getMessage());
            }
        }
    }

    /**
     * Runs on the Looper thread captured in the adapter's constructor; every list insertion made
     * through messages happens here.
     */
    class UiHandler
            extends Handler {
        final HistoryItemAdapter adapter;

        UiHandler(HistoryItemAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (MSG_REFRESH_LIST == msg.what) {
                    adapter.notifyDataSetChanged();
                } else if (MSG_ADD_ITEM == msg.what) {
                    if ((msg.obj instanceof ArrayList)) {
                        // msg.obj still holds the list strongly while this runs, so get returns
                        // it.
                        WeakReference weakList = new WeakReference((ArrayList) msg.obj);
                        adapter.addItems((ArrayList) weakList.get());
                    }
                } else if (MSG_REFRESH_TODAY_ITEM == msg.what) {
                    Logger.debug(TAG, " handleMessage --> MSG_REFRESH_TODAY_ITEM");
                    // As with the batch above, msg.obj keeps the item reachable, so the null check
                    // only catches a null payload.
                    WeakReference weakItem = new WeakReference((HistoryItem)msg.obj);
                    HistoryItem item = (HistoryItem)weakItem.get();
                    if (item != null) {
                        // An index 0 update overwrites today's entry only; while today is not in
                        // the list, and for updates with any other index, nothing changes.
                        for (int i = 0 ; i < adapter.mHistoryItemsList.size(); i++) {
                            HistoryItem itemTmp = (HistoryItem) adapter.mHistoryItemsList.get(i);
                            Logger.debug(TAG, "handleMessage --> MSG_REFRESH_TODAY_ITEM item.tag.index i:" + i);
                            if (item.tag.getIndex() == 0 && itemTmp.tag.getIndex() == 0) {
                                Logger.debug(TAG, "handleMessage --> MSG_REFRESH_TODAY_ITEM item.tag.index == 0 found");
                                itemTmp.tag = item.tag;
                                itemTmp.info = item.info;
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    } else {
                        Logger.debug(TAG, "handleMessage --> MSG_REFRESH_TODAY_ITEM item is null return");
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "" + e.getMessage());
            }
        }
    }
}
