/*
 * Sorts app-usage records into thirteen time slots by the hour of their begin timestamp: hour 0,
 * then two-hour slots from 1–2 through 21–22, then hour 23. add() folds together records that
 * share a package and a slot into one AppUsageInfo, listed under that slot's TimeLineInfo in mMap,
 * which getData() returns. clear() empties both maps together.
 */
package com.dalrira.healthguard.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TimeLineData {
    /**
     * One slot's merged per-package entries together with its display bounds; timeInterval stays
     * null until setUp runs.
     */
    public static class TimeLineInfo {
        ArrayList list;
        public String timeInterval;
        final TimeLineData timeLineData;
        public String startTime;
        public String endTime;
        public int order;
        
        public TimeLineInfo(TimeLineData timelinedata) {
            timeLineData = timelinedata;
            startTime = "";
            endTime = "";
            // Stays -1 until setUp recognises a slot key; the recognised slots get 1 to 13 in the
            // order of the day starting from midnight.
            order = -1;
            list = new ArrayList();
        }

        public void add(AppUsageInfo appusageinfo) {
            list.add(appusageinfo);
        }

        public ArrayList get() {
            return list;
        }

        public boolean isNow(String s) {
            return timeInterval.equals(s);
        }

        /**
         * Maps a slot key to its label strings and order; for example, "c_yin" gives end "05:00"
         * and order 3, while an unknown key leaves the empty strings and -1 in place.
         */
        public void setUp(String s) {
            timeInterval = s;
            if (s.equals(timeLineData.time_zi_last)) {
                startTime = "－00:00";
                endTime = "01:00";
                order = 1;
            } else if (s.equals(timeLineData.time_chou)) {
                startTime = "－01:00";
                endTime = "03:00";
                order = 2;
            } else if (s.equals(timeLineData.time_yin)) {
                startTime = "－03:00";
                endTime = "05:00";
                order = 3;
            } else if (s.equals(timeLineData.time_mao)) {
                startTime = "－05:00";
                endTime = "07:00";
                order = 4;
            } else if (s.equals(timeLineData.time_chen)) {
                startTime = "－07:00";
                endTime = "09:00";
                order = 5;
            } else if (s.equals(timeLineData.time_si)) {
                startTime = "－09:00";
                endTime = "11:00";
                order = 6;
            } else if (s.equals(timeLineData.time_wu)) {
                startTime = "－11:00";
                endTime = "13:00";
                order = 7;
            } else if (s.equals(timeLineData.time_wei)) {
                startTime = "－13:00";
                endTime = "15:00";
                order = 8;
            } else if (s.equals(timeLineData.time_shen)) {
                startTime = "－15:00";
                endTime = "17:00";
                order = 9;
            } else if (s.equals(timeLineData.time_you)) {
                startTime = "－17:00";
                endTime = "19:00";
                order = 10;
            } else if (s.equals(timeLineData.time_xu)) {
                startTime = "－19:00";
                endTime = "21:00";
                order = 11;
            } else if (s.equals(timeLineData.time_hai)) {
                startTime = "－21:00";
                endTime = "23:00";
                order = 12;
            } else if (s.equals(timeLineData.time_zi_first)) {
                startTime = "－23:00";
                endTime = "00:00";
                order = 13;
            }
        }

    }

    /**
     * Slot keys; their letter prefixes a to m sort alphabetically in the same order as the order
     * values set in setUp.
     */
    String time_zi_last = "a_last_zi_shi";
    String time_chou = "b_chou";
    String time_yin = "c_yin";
    String time_mao = "d_mao";
    String time_chen = "e_chen";
    String time_si = "f_si";
    String time_wu = "g_wu";
    String time_wei = "h_wei";
    String time_shen = "i_shen";
    String time_you = "j_you";
    String time_xu = "k_xu";
    String time_hai = "l_hai";
    String time_zi_first = "m_first_zi";
    /**
     * A single Calendar reused by getHour for every lookup, in the default time zone from
     * Calendar.getInstance().
     */
    Calendar calendar;
    /**
     * Slot key to TimeLineInfo; a slot appears only after its first record arrives.
     */
    HashMap mMap;
    
    /**
     * Package name plus slot key to the merged AppUsageInfo for that pair.
     */
    HashMap mTemp;
    private int getHour(long timeStamp) {
        calendar.setTimeInMillis(timeStamp);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * The slot comes from the begin timestamp only. Key example: "com.x" + "c_yin" gives
     * "com.xc_yin". A copy of the first record for a key is listed in its slot; later ones are
     * folded into it with AppUsageInfo.add, so each package shows once per slot.
     */
    public void add(AppUsageInfo appusageinfo) {
        String timeInterval = getTimeInterval(appusageinfo.mBeginTimeStamp);
        String key = appusageinfo.mPackageName + timeInterval;
        AppUsageInfo existingInfo = (AppUsageInfo) mTemp.get(key);
        if (existingInfo != null) {
            existingInfo.add(appusageinfo);
        } else {
            // A copy, so merging later records here leaves the caller's object untouched.
            AppUsageInfo slotInfo = new AppUsageInfo();
            slotInfo.mPackageName = appusageinfo.mPackageName;
            slotInfo.mBeginTimeStamp = appusageinfo.mBeginTimeStamp;
            slotInfo.isScreenOn = appusageinfo.isScreenOn;
            slotInfo.add(appusageinfo);
            mTemp.put(key, slotInfo);
            // The first record in a slot creates that slot's TimeLineInfo and sets it up, so slots
            // with no records never appear in getData().
            TimeLineInfo timelineinfo = (TimeLineInfo) mMap.get(timeInterval);
            if (timelineinfo == null) {
                timelineinfo = new TimeLineInfo(this);
                timelineinfo.setUp(timeInterval);
                mMap.put(timeInterval, timelineinfo);
            }
            timelineinfo.add(slotInfo);
        }
    }

    /**
     * Both maps are cleared together so that mTemp never holds a merged entry that is missing from
     * mMap's lists.
     */
    public void clear() {
        mMap.clear();
        mTemp.clear();
    }

    public HashMap getData() {
        return mMap;
    }

    /**
     * HOUR_OF_DAY is always 0 to 23, so each hour reaches one branch; for example, 04:30 gives
     * hour 4 and "c_yin", and 23:10 gives "m_first_zi".
     */
    public String getTimeInterval(long timeStamp) {
        String s = null;
        int hour = getHour(timeStamp);
        if (hour == 0)
            s = time_zi_last;
        else if (1 == hour || 2 == hour)
            s = time_chou;
        else if (3 == hour || 4 == hour)
            s = time_yin;
        else if (5 == hour || 6 == hour)
            s = time_mao;
        else if (7 == hour || 8 == hour)
            s = time_chen;
        else if (9 == hour || 10 == hour)
            s = time_si;
        else if (11 == hour || 12 == hour)
            s = time_wu;
        else if (13 == hour || 14 == hour)
            s = time_wei;
        else if (15 == hour || 16 == hour)
            s = time_shen;
        else if (17 == hour || 18 == hour)
            s = time_you;
        else if (19 == hour || 20 == hour)
            s = time_xu;
        else if (21 == hour || 22 == hour)
            s = time_hai;
        else if (23 == hour)
            s = time_zi_first;
        return s;
    }

    public TimeLineData() {
        time_zi_last = "a_last_zi_shi";
        time_chou = "b_chou";
        time_yin = "c_yin";
        time_mao = "d_mao";
        time_chen = "e_chen";
        time_si = "f_si";
        time_wu = "g_wu";
        time_wei = "h_wei";
        time_shen = "i_shen";
        time_you = "j_you";
        time_xu = "k_xu";
        time_hai = "l_hai";
        time_zi_first = "m_first_zi";
        calendar = Calendar.getInstance();
        mMap = new HashMap();
        mTemp = new HashMap();
    }
}
