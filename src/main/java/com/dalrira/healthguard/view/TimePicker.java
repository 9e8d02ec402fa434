/*
 * Shows a time of day as hour, minute and AM/PM wheels inflated from a layout, and keeps the
 * chosen values in fields. Scrolling a wheel fires its changing listener, which parses the
 * selected label back into hour, min or mIsAm and then calls onTimeChanged. onTimeChanged reports
 * the hour as 0..23 to the registered listener. setCurrentHour and setCurrentMinute drive the
 * wheels the other way, from a 0..23 hour. In 12-hour view the hour field holds 1..12 and mIsAm
 * gives the half; switching views rebuilds the wheel data and reselects the system clock time.
 */
package com.dalrira.healthguard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.listener.ScrollChangeListener;
import com.dalrira.healthguard.model.ArrayWheelAdapter;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class TimePicker extends FrameLayout {
	
	private static final String TAG = "TimePicker";
	
	
	 /**
	  * Installed by initView so the listener field starts non-null; it ignores every event.
	  */
	 private static final OnTimeChangedListener NO_OP_CHANGE_LISTENER = new NoOpTimeChangedListener();
	    private static final int HOURS_IN_HALF_DAY = 12;
	 	private OnTimeChangedListener mOnTimeChangedListener;
	 	 private boolean mIs24HourView;
	 	 
	 Wheel3DView hourWV = null;
	 Wheel3DView minWV = null;
	 Wheel3DView apmWV=null;
	 
	 String[] hourArrayString = null;
	 String[] minArrayString = null;
	 String[] apmArrayString = null;
	 
	 /**
	  * hour is the selected hour label as a number: 0..23 in 24-hour view, 1..12 otherwise, with
	  * mIsAm giving the half. min is 0..59 and apm is the AM/PM wheel index.
	  */
	 int hour,min,apm;
	 private Locale mCurrentLocale;
	 private Calendar mTempCalendar;
	 private final String[] mAmPmStrings;
	 
	 boolean mIsAm;
	 /**
	  * Snapshot of the clock taken by each setData call; setInitialTime reads its hour and minute
	  * from it.
	  */
	 Calendar currentCalendar = null;
	
	 
	 public TimePicker(Context context)
	    {
	        this(context, null);
	    }
	 
	 public TimePicker(Context context, AttributeSet attrs)
	    {
	        this(context, attrs, 0);
	        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
	    }
	 
	 public TimePicker(Context context, AttributeSet attrs, int defStyle)
	    {
	        super(context, attrs, defStyle);
	        
	        setCurrentLocale(TimeDateUtil.locale);
	        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.time_picker_layout, this, true);
	        // Must be filled before initView, because setData reads it through getAPMArray.
	        // DateFormatSymbols with no argument uses the default locale, not mCurrentLocale.
	        mAmPmStrings = new DateFormatSymbols().getAmPmStrings();
	        // mIs24HourView is still false here, so the wheels start with 12-hour labels.
	        initView();
	    }
	 
	 
	 public void initView()
	    {
	        hourWV = (Wheel3DView) findViewById(R.id.time_hour);
	        minWV = (Wheel3DView) findViewById(R.id.time_minute);
	        apmWV = (Wheel3DView) findViewById(R.id.time_apm);
	        
	        hourWV.setVisibleItems(7);
	        minWV.setVisibleItems(7);
	        apmWV.setVisibleItems(7);
	        
	        hourWV.setCurItemColor(0xFF03A4ED);
	        minWV.setCurItemColor(0xFF03A4ED);
	        apmWV.setCurItemColor(0xFF03A4ED);
	        
	        hourWV.setCyclic(true);
	        minWV.setCyclic(true);
	        // The AM/PM wheel has only two items, so it does not wrap around.
	        apmWV.setCyclic(false);
	        
	        hourWV.setSensitivity(2);
	        minWV.setSensitivity(2);
	        apmWV.setSensitivity(2);
	        // The no-op listener is set before setData, because selecting items in setInitialTime
	        // may trigger the changing listeners, which call onTimeChanged.
	        setOnTimeChangedListener(NO_OP_CHANGE_LISTENER);
	        setData();
	    }

    private void setData()
    {
        currentCalendar = Calendar.getInstance();
        hourArrayString = getHourArray();
        apmArrayString = getAPMArray();
        minArrayString = getMinArray();
        
        hourWV.setAdapter(new ArrayWheelAdapter(hourArrayString));
        minWV.setAdapter(new ArrayWheelAdapter(minArrayString));
        apmWV.setAdapter(new ArrayWheelAdapter(apmArrayString));
        
        hourWV.addChangingListener(new ScrollChangeListener()
        {
            @SuppressLint("NewApi")
			@Override
            public void onChanged(View wheel, int oldValue, int newValue)
            { 
                // Labels are parsed, not indexed: in 24-hour view "07" gives 7, and in 12-hour
                // view item 6 ("7") gives 7.
                hour = Integer.parseInt(hourArrayString[hourWV.getCurrentItem()]);
            	Logger.log(TAG, " hourWV.getCurrentItem()="+hourWV.getCurrentItem()+",hour="+hour);
                onTimeChanged();
            } 
        });
        
        apmWV.addChangingListener(new ScrollChangeListener()
        {
            @Override
            public void onChanged(View wheel, int oldValue, int newValue)
            {
                // Index 0 holds the AM string and index 1 the PM string, as built by getAPMArray.
                apm = apmWV.getCurrentItem();
                if(apm == 0){
                    mIsAm = true;
                }else if(1==apm){
                    mIsAm = false;
                }
                // re-read the hour so it matches the newly selected half of the day
                if(!is24HourView()){
                	hour = Integer.parseInt(hourArrayString[hourWV.getCurrentItem()]);
                }
                onTimeChanged();
            } 
        });
        
        minWV.addChangingListener(new ScrollChangeListener()
        {
            @Override
            public void onChanged(View wheel, int oldValue, int newValue)
            {
                min = Integer.parseInt(minArrayString[minWV.getCurrentItem()]);
                onTimeChanged();
            } 
        });
        setInitialTime();
    } 
    public String[] getAPMArray(){
        String [] array = new String[2]; 
        array[0] = mAmPmStrings[0];
        array[1] = mAmPmStrings[1];
        return array;
    }
    
    public void setCurrentHour(int currentHour)
    {
        // The argument is compared as an hour of day 0..23, so setting the hour already shown does
        // nothing and fires no callback.
        if(currentHour != getCurrentHour())
        {
            // In 12-hour view, 15 becomes hour 3 with PM (wheel index 2), 12 stays 12 with PM, and
            // 0 becomes 12 with AM.
            if (!is24HourView())
            {
                // convert [0,23] ordinal to wall clock display
                if(currentHour >= HOURS_IN_HALF_DAY)
                {
                    mIsAm = false;
                    if(currentHour > HOURS_IN_HALF_DAY)
                    {
                        currentHour = currentHour - HOURS_IN_HALF_DAY;
                    }
                }
                else
                {
                    mIsAm = true;
                    if (currentHour == 0)
                    {
                        currentHour = HOURS_IN_HALF_DAY;
                    }
                }
            }
            this.hour = currentHour;
            // In the 24-hour view, the labels "00".."23" make the index equal the hour; in the
            // 12-hour view item i holds i+1.
            hourWV.setCurrentItem(is24HourView() ? hour : hour - 1);
            int value = mIsAm ? 0 : 1;
            // This also runs in 24-hour view, where the AM/PM wheel is hidden.
            apmWV.setCurrentItem(indexOfLabel(mAmPmStrings[value],apmArrayString));
            onTimeChanged();
        }
    }
    
    public void setIs24HourView(boolean is24HourView)
    {
        if(this.mIs24HourView != is24HourView)
        {
            this.mIs24HourView = is24HourView;
            apmWV.setVisibility(is24HourView ? View.GONE : View.VISIBLE);
            // Rebuilding the labels also runs setInitialTime, so the selection jumps to the
            // current system time rather than keeping the previous choice.
            setData();
        }
    }
    
    public boolean is24HourView()
    {
        return mIs24HourView;
    }
    
    public void setCurrentMinute(int currentMinute)
    {
        if(currentMinute != getCurrentMinute())
        {
            this.min = currentMinute;
            // Minute labels "00".."59" sit at the index equal to their value, so the minute itself
            // is the item index.
            minWV.setCurrentItem(min);
            onTimeChanged();
        }
    }
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener)
    {
        mOnTimeChangedListener = onTimeChangedListener;
    }
	 
    final void onTimeChanged()
    {
        // The accessibility event goes out before the listener call, on every change from a wheel
        // or a setter.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if(mOnTimeChangedListener != null)
        {
            mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute(), mIsAm);
        }
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setCurrentLocale(newConfig.locale);
        TimeDateUtil.updateLocale();
    }
    private void setCurrentLocale(Locale locale)
    {
        if (!locale.equals(mCurrentLocale))
        {
            mCurrentLocale = locale;
            mTempCalendar = Calendar.getInstance(locale);
        }
    }
    public int getCurrentHour()
    {
        int currentHour = hour;
        if(!is24HourView())
        {
            // convert [1,12] ordinal to wall clock display
            if(mIsAm)
            {
                // AM: 12 gives 0 and 1..11 stay the same. PM: 12 gives 12 and 3 gives 15.
                currentHour = currentHour % HOURS_IN_HALF_DAY;
            }
            else
            {
                currentHour = (currentHour % HOURS_IN_HALF_DAY) + HOURS_IN_HALF_DAY;
            }
        }
        return currentHour;
    }
    
    public int getCurrentMinute()
    {
        return min;
    }
    public String getCurrentTimeString()
    {
        int hour = getCurrentHour();
        int minute = getCurrentMinute();
        String str = "";
        if(is24HourView())
        {
            str = str + (hour < 10?"0"+hour:""+hour);
            str = str + (minute < 10?":0"+minute:":"+minute);
        }
        else
        {
            int value = mIsAm ? 0 : 1;
            // getCurrentHour returns 0..23, so PM hours above 12 are brought back to 1..11 here;
            // 12 PM stays 12.
            if(!mIsAm && hour > HOURS_IN_HALF_DAY)
                hour -= HOURS_IN_HALF_DAY;
            str = str + mAmPmStrings[value] + " ";
            // The hour part starts with its own space, so two spaces follow the AM/PM label. For
            // example, 15:05 gives the PM string followed by "  03:05".
            str = str + (hour < 10?" 0"+hour:" "+hour);
            str = str + (minute < 10?":0"+minute:":"+minute);
        }
        
        return str;
    }
    private static class NoOpTimeChangedListener implements OnTimeChangedListener
    {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute, boolean isAm)
        {
        }
    }
    /**
     * Selects the time held in currentCalendar on the hour, AM/PM and minute wheels, converting it
     * to the label format of the active view.
     */
    void setInitialTime(){
        // the 24-hour and minute labels carry a leading zero below 10
        int hourOfDay = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = currentCalendar.get(Calendar.MINUTE);
        if(!mIs24HourView){
            // The 12-hour labels run 1..12 and AM/PM follows the time: 0:xx is 12 AM, 13:xx is 1 PM.
            // The hour is stored here too, as the wheel reports no change if it already shows it.
            mIsAm = hourOfDay < HOURS_IN_HALF_DAY;
            // Maps 0..23 onto 1..12: 0 gives (0+11)%12+1 = 12, 13 gives 1, and 12 gives 12.
            hourOfDay = (hourOfDay + HOURS_IN_HALF_DAY - 1) % HOURS_IN_HALF_DAY + 1;
            hour = hourOfDay;
        }
        // The label text is built in the same format as getHourArray so indexOfLabel can find it.
        hourWV.setCurrentItem(indexOfLabel(((mIs24HourView && hourOfDay < 10 ? "0" : "")+hourOfDay),hourArrayString));
        if(!mIs24HourView){
            int value = mIsAm ? 0 : 1;
            apmWV.setCurrentItem(indexOfLabel(mAmPmStrings[value],apmArrayString));
        }
        minWV.setAdapter(new ArrayWheelAdapter(minArrayString));
        // The minute label gets a leading zero to match getMinArray; for example, 5 gives "05".
        minWV.setCurrentItem(indexOfLabel(((minute < 10 ? "0" : "")+minute),minArrayString));
    }
    /**
     * A linear search using equals. A label that is not in the array gives 0, so a format mismatch
     * selects the first item instead of failing.
     */
    int indexOfLabel(String label ,String[] array){
        for(int i =0 ;i<array.length;i++){
            if(label.equals(array[i])){
                return i;
            }
        }
        return 0;
    }
    /**
     * 24-hour labels are "00".."23", each at the index equal to its hour. 12-hour labels are
     * "1".."12" without a leading zero, each at its hour minus one.
     */
    public String[] getHourArray(){

        String[] array;
        if (mIs24HourView) {
            array = new String[24];
            for (int i = 0; i < 24; i++) {
            	if(i<10){
            		array[i] = "0"+i;
                	}else{
                		array[i] = ""+i;
                }
                
            }
        } else {
            array = new String[HOURS_IN_HALF_DAY];
            for (int i = 0; i < HOURS_IN_HALF_DAY; i++) {
                array[i] = ""+(i + 1);
            }
        }
        return array;
    }
    /**
     * Builds the labels "00".."59", so each index equals its minute value.
     */
    public String[] getMinArray(){

        String[] array ;
            array = new String[60];
            for (int i = 0; i < 60; i++) {
            	if(i<10){
            		array[i] = "0"+i;
                	}else{
                		array[i] = ""+i;
                }
                
            }
        return array;
    }

    public interface OnTimeChangedListener {
        /**
         * hourOfDay comes from getCurrentHour and is 0..23 in both views. isAm is the stored mIsAm
         * flag, passed in 24-hour view as well.
         */
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, boolean isAm);
    }
}
