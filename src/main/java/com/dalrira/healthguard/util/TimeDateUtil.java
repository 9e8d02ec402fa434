/*
 * Converts between "HH:mm" clock strings, epoch milliseconds and Calendar values for lock
 * scheduling and for display. Clock strings are split by parseClockTime and placed on today's date
 * by getCalendarForTime, which getUnlockTimeMillis, getMillisOfClock and isNightTime build on. Day
 * bounds come from getStartOfDay and getEndOfDay, which isToday and isYesterday pair with
 * isBetween, a second-precision comparison built from isGreaterThan and isSameTime. Several
 * formatters read the shared static locale, so calling updateLocale changes the output of later
 * calls. Every Calendar comes from Calendar.getInstance, so results follow the device's default
 * time zone.
 */
package com.dalrira.healthguard.util;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;
import android.util.Log;

import com.dalrira.healthguard.HealthGuardApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeDateUtil {

    private static long DAY_IN_MILLIS = 24 * 3600;

    /**
     * Used by the fixed-pattern formatters; starts as the default locale at class load, and within
     * this class only updateLocale replaces it.
     */
    public static Locale locale = Locale.getDefault();
    public static int getCurrentYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }
    /**
     * Places the limit clock time on today's date when it is strictly later than the current clock
     * time, otherwise on tomorrow's. For current "22:30" and limit "07:00", 7 is below 22, so the
     * result is tomorrow at 07:00; equal times such as "07:00" and "07:00" also roll to tomorrow.
     * Both strings need at least an hour and a minute part, and the result's seconds and
     * milliseconds are those of the moment of the call.
     */
    public static long getUnlockTimeMillis(String currentTimeStr, String limitTimeStr) {
        int lockHour, lockMinute;
        int unlockHour, unlockMinute;
        long unlockTimeInMillis = 0;
        int arrayCurrentTime[] = parseClockTime(currentTimeStr);
        lockHour = arrayCurrentTime[0];
        lockMinute = arrayCurrentTime[1];
        int arrayLimitTime[] = parseClockTime(limitTimeStr);
        unlockHour = arrayLimitTime[0];
        unlockMinute = arrayLimitTime[1];
        Logger.info("TimeDateUtil", " setUnlockTimeInMillis > lockHour="+ lockHour +",lockMinute=" + lockMinute +
                ",unlockHour="+ unlockHour + ",unlockMinute="+unlockMinute);
        // The three branches cover every ordering of hour and then minute, so the initial 0 is
        // never returned.
        if (unlockHour > lockHour) {
            unlockTimeInMillis = computeUnlockTime(false, arrayLimitTime);
        } else if (unlockHour == lockHour) {
            if (unlockMinute > lockMinute) {
                unlockTimeInMillis = computeUnlockTime(false, arrayLimitTime);
            } else if (unlockMinute <= lockMinute) {
                unlockTimeInMillis = computeUnlockTime(true, arrayLimitTime);
            }
        } else if (unlockHour < lockHour) {
            unlockTimeInMillis = computeUnlockTime(true, arrayLimitTime);
        }
        return unlockTimeInMillis;
    }
    /**
     * Works on a copy, so cur is unchanged; it moves rolls days (negative goes back) and returns
     * the last millisecond, 23:59:59.999, of that day.
     */
    public static long getEndOfDayRolledMillis(Calendar cur, int rolls) {
        Calendar c = toCalendar(cur.getTimeInMillis());
        c.add(Calendar.DATE, rolls);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }
    private static long computeUnlockTime(boolean nextDay, int[] arrayLimitTime) {
        Calendar c = getCalendarForTime(arrayLimitTime[0], arrayLimitTime[1]);
        Logger.info("TimeDateUtil", " setHandleUnlockTime > origin =" +
                formatDateTime(c.getTimeInMillis()) + " ,roll=" + nextDay);
        // Adding one DATE rather than 24 hours of milliseconds keeps the same wall-clock hour and
        // minute across a daylight-saving change.
        if (nextDay) {
            c.add(Calendar.DATE, 1);
        }
        Logger.info("TimeDateUtil", " setHandleUnlockTime > Now =" + formatDateTime(c.getTimeInMillis()));
        return c.getTimeInMillis();
    }
    /**
     * Returns null, after a debug log, when ymd can't be parsed, including when it is null.
     * SimpleDateFormat parses leniently by default, so a single-digit month or day comes back with
     * a leading zero and an out-of-range field rolls into the next unit.
     */
    public static String normalizeDate(String ymd) {
        String normalized = null;
        try {
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
            Date date = simpleFormat.parse(ymd);
            normalized = formatDate(date);
        } catch (Exception e) {
            Logger.debug("TimeDateUtil", "parse error:" + ymd);
        }
        return normalized;
    }
    public static String formatDate(Date datetime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
        return format.format(datetime);
    }
    /**
     * Only the date, hour and minute are set; seconds and milliseconds keep the values of the
     * moment of the call, so two calls for the same clock time can differ in those fields.
     */
    public static Calendar getCalendarForTime(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        int year = getCurrentYear();
        c.set(Calendar.YEAR, year);
        int month = getCurrentMonth();
        c.set(Calendar.MONTH, month);
        int day = getCurrentDay();
        c.set(Calendar.DATE, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    public static void logCalendarMillis(long nowtime) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(nowtime);
        logCalendar(current);
    }

    public static void logCalendar(Calendar c) {
        Logger.debug("TimeDateUtil", "debugCalendar: "
                + c.get(Calendar.YEAR) + "-"
                + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DATE) + " "
                + c.get(Calendar.HOUR_OF_DAY) + ":"
                + c.get(Calendar.MINUTE) + ":"
                + c.get(Calendar.SECOND));
    }
    /**
     * Compares whole minutes since the epoch by integer division, so seconds are ignored, lock is
     * inclusive and unlock exclusive. With lock at 10:00:30 and the current time 10:00:05, both
     * fall in the same minute and the result is true; anywhere in unlock's minute the result is
     * already false.
     */
    public static boolean isInLockPeriod(long lock, long unlock,long currentTime) {
        boolean result = (currentTime / 60000) >= (lock / 60000)
                && (currentTime / 60000) < (unlock / 60000);
        Logger.debug("TimeDateUtil", "isLockView > cur time = " + formatDateTime(currentTime) +
                ",Lock time = " + formatDateTime(lock) + ",UnLock time = " + formatDateTime(unlock));
        return result;
    }

    /**
     * The first field that differs decides the result, and equal calendars return false.
     * Milliseconds are never compared, so calendars that differ only within one second count as
     * equal here.
     */
    public static boolean isGreaterThan(Calendar c1, Calendar c2) {
        Logger.debug("TimeDateUtil", "greaterThan ====== BEGIN");
        // compare field by field, most significant first
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE,
                Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
        for (int field : fields) {
            if (c1.get(field) != c2.get(field)) {
                return c1.get(field) > c2.get(field);
            }
        }
        return false;
    }
    /**
     * Inclusive at both ends at second precision: c equal to start or to end counts as between.
     * The three debug lines only log the inputs.
     */
    public static boolean isBetween(Calendar c, Calendar start, Calendar end) {
        Logger.debug("TimeDateUtil", "between ----> c, c1, c2");
        Logger.debug("TimeDateUtil", "         ----> c");
        logCalendar(c);
        Logger.debug("TimeDateUtil", "         ----> c1");
        logCalendar(start);
        Logger.debug("TimeDateUtil", "         ----> c2");
        logCalendar(end);
        return isSameOrBefore(start, c) && isSameOrAfter(end, c);
    }
    public static int getCurrentMonth() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MONTH);
    }
    public static long getStartOfDayRolledMillis(Calendar cur, int rolls) {
        Calendar c = toCalendar(cur.getTimeInMillis());
        c.add(Calendar.DATE, rolls);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
    /**
     * Returns a new calendar for the instant in the default time zone.
     */
    public static Calendar toCalendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }
    /**
     * The copy holds the same instant but takes the default time zone and settings, not those of
     * c.
     */
    public static Calendar copyCalendar(Calendar c) {
        Calendar copy = Calendar.getInstance();
        copy.setTimeInMillis(c.getTimeInMillis());
        return copy;
    }
    /**
     * Equal to the second; milliseconds are ignored, matching isGreaterThan.
     */
    public static boolean isSameTime(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DATE) == c2.get(Calendar.DATE)
                && c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY)
                && c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE)
                && c1.get(Calendar.SECOND) == c2.get(Calendar.SECOND);
    }
    /**
     * Returns one int per colon-separated part, so "7:05" gives {7, 5} and "07:05:30" gives {7, 5,
     * 30}. A non-numeric part throws NumberFormatException, and values are not range-checked.
     * Callers index [0] and [1], so input without a colon fails there.
     */
    public static int[] parseClockTime(String str) {
        String[] allTime = str.split(":");
        int [] lockActionTime = new int[allTime.length];
        for (int i =0; i < allTime.length; i++) {
            lockActionTime[i] = Integer.parseInt(allTime[i]);
        }
        return lockActionTime;
    }
    public static int getCurrentDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Today's date at the given hour and minute, with the current seconds and milliseconds kept.
     */
    public static long getMillisOfClock(String str) {
        int [] lockActionTime = parseClockTime(str);
        Calendar c = getCalendarForTime(lockActionTime[0], lockActionTime[1]);
        logCalendar(c);
        return c.getTimeInMillis();
    }
    /**
     * Gives the same result as getCertainClockMillis for the same arguments.
     */
    public static long getCertainClockMillisRolled(Calendar cur, int rolls) {
        return getCertainClockMillis(cur, rolls);
    }
    /**
     * 24-hour date and time text in the shared locale; used by the debug logs above.
     */
    public static String formatDateTime(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
        return format.format(date);
    }
    /**
     * Returns a new calendar at 00:00:00.000 of c's day; c is copied first, so the caller's
     * calendar is never modified.
     */
    private static Calendar getStartOfDay(Calendar c) {
        c = toCalendar(c.getTimeInMillis());
        Calendar r = copyCalendar(c);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int split = 0;
        if (hour >= split && hour < split) {
            r.add(Calendar.DATE, -1);
            r.set(Calendar.HOUR_OF_DAY, 0);
            r.set(Calendar.MINUTE, 0);
            r.set(Calendar.SECOND, 0);
            r.set(Calendar.MILLISECOND, 0);
        } else {
            r.set(Calendar.HOUR_OF_DAY, 0);
            r.set(Calendar.MINUTE, 0);
            r.set(Calendar.SECOND, 0);
            r.set(Calendar.MILLISECOND, 0);
        }
        return r;
    }
    /**
     * Strictly earlier at second precision: calendars equal to the second give false.
     */
    public static boolean isLessThan(Calendar c1, Calendar c2) {
        return !isGreaterThan(c1, c2) && !isSameTime(c1, c2);
    }
    public static int getCurrentHour() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY);
    }
    /**
     * Midnight of c's day moved by rolls days, so rolls 0 gives that day's 00:00:00.000 and -1 the
     * day before.
     */
    public static long getCertainClockMillis(Calendar c, int rolls) {
        Calendar rollC = getStartOfDay(c);
        rollC.add(Calendar.DATE, rolls);
        Logger.debug("TimeDateUtil", "getCertainClockMillsOfADayRollFromCalendar BEGIN: roll:" + rolls);
        logCalendar(c);
        logCalendar(rollC);
        Logger.debug("TimeDateUtil", "getCertainClockMillsOfADayRollFromCalendar END");
        return rollC.getTimeInMillis();
    }
    public static String formatDay(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",locale);
        return format.format(date);
    }
    /**
     * When the application's version check passes, the pattern is treated as a skeleton and
     * reordered to suit the default locale, so "MMMMd" may come out day-first; otherwise the
     * pattern is used exactly as given.
     */
    @SuppressLint("NewApi")
    private static SimpleDateFormat getLocalizedFormat(String pattern) {
        SimpleDateFormat format;
        if (HealthGuardApplication.isJellyBeanMr2OrLater()) {
            String builtPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
            // The best pattern may hold ICU's stand-alone weekday 'c', which only Android's
            // java.text knows; 'E' is the same weekday.
            format = new SimpleDateFormat(builtPattern.replace('c', 'E'), Locale.getDefault());
        } else {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
        }
        return format;
    }
    /**
     * A copy is moved to 00:00:00.000 of the next day; setting SECOND to -1 then makes the lenient
     * calendar roll back one second, giving 23:59:59 of c's own day with milliseconds 0. A time of
     * 23:59:59.500 therefore lies after this end by milliseconds, though isBetween, which ignores
     * milliseconds, still counts it inside.
     */
    private static Calendar getEndOfDay(Calendar c) {
        c = toCalendar(c.getTimeInMillis());
        Calendar r = copyCalendar(c);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int split = 0;
        if (hour >= split && hour < split) {
            r.set(Calendar.HOUR_OF_DAY, 0);
            r.set(Calendar.MINUTE, 0);
            r.set(Calendar.SECOND, 0);
            r.set(Calendar.MILLISECOND, 0);
        } else {
            r.add(Calendar.DATE, 1);
            r.set(Calendar.HOUR_OF_DAY, 0);
            r.set(Calendar.MINUTE, 0);
            r.set(Calendar.SECOND, 0);
            r.set(Calendar.MILLISECOND, 0);
        }
        r.set(Calendar.SECOND, -1);
        return r;
    }
    /**
     * True when c1 is later than or equal to c2 at second precision.
     */
    public static boolean isSameOrAfter(Calendar c1, Calendar c2) {
        return isGreaterThan(c1, c2) || isSameTime(c1, c2);
    }
    public static int getCurrentMinute() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MINUTE);
    }

    /**
     * The last second of c's day, 23:59:59.000, moved by rolls days; rolls 1 gives the end of the
     * next day.
     */
    public static long getNextCertainClockMillis(Calendar c, int rolls) {
        Calendar rollC = getEndOfDay(c);
        rollC.add(Calendar.DATE, rolls);
        Logger.debug("TimeDateUtil", "getNextCertainClockMillsOfADayRollFromCalendar BEGIN: roll:" + rolls);
        logCalendar(c);
        logCalendar(rollC);
        Logger.debug("TimeDateUtil", "getNextCertainClockMillsOfADayRollFromCalendar END");
        return rollC.getTimeInMillis();
    }
    /**
     * Uses the default locale, not the shared locale that updateLocale sets.
     */
    public static String formatDateDefault(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    /**
     * True when c1 is earlier than or equal to c2 at second precision.
     */
    public static boolean isSameOrBefore(Calendar c1, Calendar c2) {
        return isLessThan(c1, c2) || isSameTime(c1, c2);
    }
    public static int getCurrentSecond() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.SECOND);
    }
    /**
     * A fixed locale with 24-hour "HH:mm", so this text does not change with updateLocale.
     */
    public static String formatHourMinute(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return format.format(date);
    }
    /**
     * True when cNow lies between 00:00:00 and 23:59:59 of baseCalendar's day, both ends included,
     * judged at second precision in the default time zone.
     */
    public static boolean isToday(Calendar baseCalendar, Calendar cNow) {
        Logger.debug("TimeDateUtil", "isToday------------------> BEGIN");
        logCalendar(baseCalendar);
        logCalendar(cNow);
        Calendar dayStart = getStartOfDay(baseCalendar);
        Calendar dayEnd = getEndOfDay(baseCalendar);
        logCalendar(dayStart);
        logCalendar(dayEnd);

        if (isBetween(cNow, dayStart, dayEnd)) {
            Logger.debug("TimeDateUtil", "isToday------------------> END return true");
            return true;
        } else {
            Logger.debug("TimeDateUtil", "isToday------------------> END return false");
            return false;
        }
    }
    public static long getCurrentTimeMillis() {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();
    }
    public static String formatHour(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat("HH", locale);
        return format.format(date);
    }
    /**
     * Same test as isToday after both bounds move back one day, so cNow must fall within the day
     * before baseCalendar's day.
     */
    public static boolean isYesterday(Calendar baseCalendar, Calendar cNow) {
        Logger.debug("TimeDateUtil", "isYesterday------------------> BEGIN");
        logCalendar(baseCalendar);
        logCalendar(cNow);
        Calendar dayStart = getStartOfDay(baseCalendar);
        Calendar dayEnd = getEndOfDay(baseCalendar);
        logCalendar(dayStart);
        logCalendar(dayEnd);
        dayStart.add(Calendar.DATE, -1);
        dayEnd.add(Calendar.DATE, -1);
        logCalendar(dayStart);
        logCalendar(dayEnd);
        if (isBetween(cNow, dayStart, dayEnd)) {
            Logger.debug("TimeDateUtil", "isYesterday------------------> END return true");
            return true;
        } else {
            Logger.debug("TimeDateUtil", "isYesterday------------------> END return false");
            return false;
        }
    }
    public static String getTodayString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
        Date date = new Date();
        return format.format(date);
    }
    /**
     * Localized month name and day; the null check covers a format that could not be built.
     */
    public static String formatMonthDay(long timeMillis) {
        SimpleDateFormat format = getLocalizedFormat("MMMMd");
        if (format == null) {
            return null;
        }
        Date date = new Date();
        date.setTime(timeMillis);
        return format.format(date);
    }
    public static String getCurrentHourMinute() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", locale);
        Date date = new Date();
        return format.format(date);
    }
    public static String formatMonthSlashDay(long timeMillis) {
        SimpleDateFormat format = getLocalizedFormat("MM/dd");
        if (format == null) {
            return null;
        }
        Date date = new Date();
        date.setTime(timeMillis);
        return format.format(date);
    }
    /**
     * Midnight at the start of the day that contains timeMillis, in the default time zone.
     */
    public static long getDayStartMillis(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return getCertainClockMillis(c, 0);
    }
    public static String getWeekdayShortName() {
        SimpleDateFormat format = getLocalizedFormat("EEE");
        if (format == null) {
            return null;
        }
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        return format.format(date);
    }
    /**
     * DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting one gives 0 for Sunday
     * through 6 for Saturday.
     */
    public static int getTodayWeekIndex() {
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }
    public static int getHourOfDay(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return c.get(Calendar.HOUR_OF_DAY);
    }
    public static int getMinuteOfHour(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        return c.get(Calendar.MINUTE);
    }
    /**
     * True only during the first second of the day, 00:00:00; each field is read from a separate
     * Calendar instance.
     */
    public static boolean isMidnight() {
        Logger.debug("TimeDateUtil", "curren time is " + formatDateTime(getCurrentTimeMillis()));
        return getCurrentHour() == 0 && getCurrentMinute() == 0 && getCurrentSecond() == 0;
    }
    /**
     * Truncates to 00:00:00.000 of the day containing timeMillis.
     */
    public static long getMidnightMillis(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * When the default language code ends in "my" or "th", the shared locale becomes English;
     * otherwise it follows the default locale. Only formatters that read the shared locale see the
     * change, and it lasts until the next call.
     */
    public static void updateLocale() {
        Locale currentLocale = Locale.getDefault();
        String localeName = currentLocale.getLanguage();
        Log.d("0602", "language = " + localeName);
        if (localeName.endsWith("my") || localeName.endsWith("th")) {
            locale = Locale.ENGLISH;
        } else {
            locale = currentLocale;
        }
    }

    /**
     * Both bounds are today's 07:00 and 22:00 carrying the current seconds and milliseconds, and
     * both ends count as night: at 06:30 or 23:00 the result is true, at 12:00 false.
     */
    public static boolean isNightTime() {
        long currentTime = System.currentTimeMillis();
        long startTime = getCalendarForTime(7, 0).getTimeInMillis();
        long endTime = getCalendarForTime(22, 0).getTimeInMillis();
        return currentTime <= startTime || currentTime >= endTime;
    }

    /**
     * 00:00:00.000 of the current day in the default time zone.
     */
    public static long getTodayStartMillis() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The last millisecond, 23:59:59.999, of the current day.
     */
    public static long getTodayEndMillis() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    /**
     * Truncates c in place to midnight of its own day; unlike the other day helpers it changes the
     * caller's calendar rather than a copy.
     */
    public static void normalize(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
}
