/*
 * Gathers static helpers for the app's UI. They build SpannableStrings that size and colour
 * numbers and their units, format durations as hours and minutes, and turn history records into
 * short date labels. Others play a notification sound and read system properties or the default
 * home app to identify the device and launcher. The only calls between these methods are
 * formatDuration using isRtlLayout to choose the hour unit, and isQikuLauncher building on
 * getLauncherPackageName.
 */
package com.dalrira.healthguard.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.dalrira.healthguard.R;
import com.dalrira.healthguard.model.history.HistoryRecordItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";
    
    
    /**
     * Builds number + spaceStr + unit and gives the number and the unit separate absolute text
     * sizes. With number 75, spaceStr " " and unit "%", the text is "75 %", the number span covers
     * 0 to 2 and the unit span covers 3 to 4.
     */
    public static SpannableString formatNumberWithUnit(int number, int numberSize,  
        String unit, int unitSize,String spaceStr){  
    	SpannableString text = null;
    	String ns=String.valueOf(number);
    	AbsoluteSizeSpan numberSizeSpan=new AbsoluteSizeSpan(numberSize);
    	AbsoluteSizeSpan unitSizeSpan=new AbsoluteSizeSpan(unitSize);
    	String totalStr=ns+spaceStr+unit;
        text = new SpannableString(totalStr);  
  
        //start and end of the number  
        int start=totalStr.indexOf(ns);  
        // The number's start index is always 0, because the text begins with it.
        int end=start+ns.length();  
        text.setSpan(new AbsoluteSizeSpan(numberSize), start, end,  
             Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
        //start and end of the unit  
        start=totalStr.indexOf(unit);  
        end=start+unit.length();  
        text.setSpan(new AbsoluteSizeSpan(unitSize), start, end,  
             Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
          
        return text;
    }

    /**
     * Splits durationInMillis into whole hours and leftover whole minutes, drops the seconds, and
     * picks one of four layouts: a less-than-a-minute text, minutes only, hours only, or hours
     * then minutes. Amounts get durationSize and, when datacolor is not -1, that colour; units get
     * unitSize and the history text colour.
     */
    public static SpannableString formatDuration(Context context, long durationInMillis, int durationSize, int unitSize, int datacolor, String spaceStr) {
    	SpannableString spanString = null;
    	Resources res = context.getResources();
    	String hour;
    	// RTL locales use a different hour string resource. Both variants are padded with a space
    	// on each side, so a following minute amount stays separated.
    	if (Utils.isRtlLayout()) {
    		hour = " "+context.getString(R.string.hour)+" ";
    	} else {
           hour = " "+context.getString(R.string.page_circle_unit_hours)+" ";
    	}

    	String minute = " " + context.getString(R.string.page_circle_unit_minutes);

    	int footColor = context.getResources().getColor(R.color.history_used_directions_text_color);
		// Example: 5,430,000 ms gives 5,430,000 / 3,600,000 = 1 hour, then (5,430,000 - 3,600,000)
		// / 60,000 = 30 minutes, and the leftover 30 seconds are dropped. The 1000L keeps the
		// subtraction in long arithmetic.
		int hourAmount = (int)(durationInMillis / (1000 * 60 * 60));
		int minuteAmount = (int)((durationInMillis - hourAmount * (1000L * 60 * 60)) / (1000 * 60));
		String hourAmountString = String.valueOf(hourAmount);
		String minuteAmountString = String.valueOf(minuteAmount);
		String totalString;
		int hourAmountStartIndex;
		int hourAmountEndIndex;
		int hourUnitStartIndex;
		int hourUnitEndIndex;
		int minuteAmountStartIndex;
		int minuteAmountEndIndex;
		int minuteUnitStartIndex;
		int minuteUnitEndIndex;
		
		ForegroundColorSpan colorSpan = null;
		// -1 means no colour for the amounts. Because -1 is also the int value of opaque white,
		// white cannot be requested through datacolor.
		if(datacolor != -1) {
		    colorSpan = new ForegroundColorSpan(datacolor);
		}

		// Any duration under 60,000 ms lands here, including 0, because both integer divisions
		// truncate to 0.
		if (hourAmount == 0 && minuteAmount == 0) {//小于一分钟
		    // The localized less-than-one-minute text takes the amount's size and colour, and the
		    // padded minute unit follows it.
		    String apiStr =  context.getString(R.string.less_than_one_minute_without_unit_format);
		    String totalStr = apiStr + minute;

		    spanString = new SpannableString(totalStr);
			minuteAmountStartIndex = totalStr.indexOf(apiStr);
			minuteAmountEndIndex = minuteAmountStartIndex + apiStr.length();
			minuteUnitStartIndex = totalStr.indexOf(minute);
			minuteUnitEndIndex = minuteUnitStartIndex + minute.length();

			spanString.setSpan(new AbsoluteSizeSpan(durationSize), minuteAmountStartIndex, minuteAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (colorSpan != null) {
			    spanString.setSpan(colorSpan,minuteAmountStartIndex, minuteAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			spanString.setSpan(new ForegroundColorSpan(footColor), minuteUnitStartIndex, minuteUnitEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new AbsoluteSizeSpan(unitSize), minuteUnitStartIndex, minuteUnitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		} else if (hourAmount == 0 && minuteAmount != 0) { //x分钟

			totalString = minuteAmountString + spaceStr + minute;
	        spanString = new SpannableString(totalString);
	        minuteAmountStartIndex = totalString.indexOf(minuteAmountString);
	        minuteAmountEndIndex = minuteAmountStartIndex + minuteAmountString.length();
	        minuteUnitStartIndex = totalString.indexOf(minute);
	        minuteUnitEndIndex = minuteUnitStartIndex + minute.length();

	        spanString.setSpan(new AbsoluteSizeSpan(durationSize), minuteAmountStartIndex, minuteAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	        if (colorSpan != null) {
	            spanString.setSpan(colorSpan, minuteAmountStartIndex, minuteAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	        }

	        spanString.setSpan(new ForegroundColorSpan(footColor), minuteUnitStartIndex, minuteUnitEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        spanString.setSpan(new AbsoluteSizeSpan(unitSize), minuteUnitStartIndex, minuteUnitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

	    } else if (hourAmount != 0 && minuteAmount == 0) { // x小时
	    	
		// Exact hours, such as 7,200,000 ms giving "2" + spaceStr + hour, end with the padded hour
		// string and so carry a trailing space.
		totalString = hourAmountString + spaceStr + hour; 
		spanString = new SpannableString(totalString);
		hourAmountStartIndex = totalString.indexOf(hourAmountString);
		hourAmountEndIndex = hourAmountStartIndex + hourAmountString.length();
		hourUnitStartIndex = totalString.indexOf(hour);
		hourUnitEndIndex = hourUnitStartIndex + hour.length();
		
		spanString.setSpan(new AbsoluteSizeSpan(durationSize), hourAmountStartIndex, hourAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (colorSpan != null) {
		    spanString.setSpan(colorSpan, hourAmountStartIndex, hourAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		spanString.setSpan(new ForegroundColorSpan(footColor), hourUnitStartIndex, hourUnitEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new AbsoluteSizeSpan(unitSize), hourUnitStartIndex, hourUnitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

	    } else if (hourAmount != 0 && minuteAmount != 0){//x小时x分钟
	        totalString = hourAmountString + spaceStr + hour + minuteAmountString + spaceStr + minute;
	        spanString = new SpannableString(totalString);

		hourAmountStartIndex = totalString.indexOf(hourAmountString);
		// lastIndexOf is needed because the hour and minute digits can be equal: for 1 h 1 min,
		// indexOf would return the hour's "1", while lastIndexOf finds the minute's.
		minuteAmountStartIndex = totalString.lastIndexOf(minuteAmountString);

		hourAmountEndIndex = hourAmountStartIndex + hourAmountString.length();
		hourUnitStartIndex = totalString.indexOf(hour);
		hourUnitEndIndex = hourUnitStartIndex + hour.length();

		minuteAmountEndIndex = minuteAmountStartIndex + minuteAmountString.length();
		minuteUnitStartIndex = totalString.lastIndexOf(minute);
		minuteUnitEndIndex = minuteUnitStartIndex + minute.length();
		Logger.d(TAG, "hourAmount:" + hourAmount + " minuteAmount:" + minuteAmount);
		//For Debug
		Logger.d(TAG, "hourAmountStartIndex:" + hourAmountStartIndex + " hourAmountEndIndex:" + hourAmountEndIndex);
		Logger.d(TAG, "hourUnitStartIndex:" + hourUnitStartIndex + " hourUnitEndIndex:" + hourUnitEndIndex);
		Logger.d(TAG, "minuteAmountStartIndex:" + minuteAmountStartIndex + " minuteAmountEndIndex:" + minuteAmountEndIndex);
		Logger.d(TAG, "minuteUnitStartIndex:" + minuteUnitStartIndex + " minuteUnitEndIndex:" + minuteUnitEndIndex);
		//设置hourAmount样式
		spanString.setSpan(new AbsoluteSizeSpan(durationSize), hourAmountStartIndex, hourAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (colorSpan != null) {
		    // A fresh ForegroundColorSpan is made for each amount, because setting the same span
		    // object a second time would move it off the hour rather than colour both ranges.
		    spanString.setSpan(new ForegroundColorSpan(datacolor), hourAmountStartIndex, hourAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		//设置hourUnit样式
		spanString.setSpan(new ForegroundColorSpan(footColor), hourUnitStartIndex, hourUnitEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new AbsoluteSizeSpan(unitSize), hourUnitStartIndex, hourUnitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		//设置minuteAmount样式
		spanString.setSpan(new AbsoluteSizeSpan(durationSize), minuteAmountStartIndex, minuteAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (colorSpan != null) {
		    spanString.setSpan(new ForegroundColorSpan(datacolor), minuteAmountStartIndex, minuteAmountEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		//设置minuteUnit样式
		spanString.setSpan(new ForegroundColorSpan(footColor), minuteUnitStartIndex, minuteUnitEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new AbsoluteSizeSpan(unitSize), minuteUnitStartIndex, minuteUnitEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

	    }
        return spanString;
    }
    
    /**
     * Applies one absolute size and one colour over the whole of text.
     */
    public static SpannableString createStyledText(String text, int textSize, int color){
    	SpannableString styled=new SpannableString(text);
    	styled.setSpan(new AbsoluteSizeSpan(textSize), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	styled.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	return styled;
    }

	/**
	 * Loads the raw sound into a new SoundPool with up to 4 streams on the notification stream.
	 * Playback is left to SoundLoadListener, which fires when the asynchronous load reports
	 * completion.
	 */
	public static final void playLockSound(Context context) {
		Log.d("Utils","playLockSoundEffect()");
			HandlerThread ht = new HandlerThread("Utils");
			ht.start();
			Handler asyncPlayer = new Handler(ht.getLooper());

			int mLockSoundId;
		    SoundPool mLockSoundPool;
		    mLockSoundPool = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 100);
		    mLockSoundId = mLockSoundPool.load(context, R.raw.message05, 1);
		    mLockSoundPool.setOnLoadCompleteListener(new SoundLoadListener(mLockSoundPool, mLockSoundId));
		    // Nothing is posted to asyncPlayer, so its thread is ended here rather than left running.
		    ht.quit();
	}

	/**
	 * True only when the product-type system property equals LE or SE exactly, case included.
	 */
	public static boolean isLeOrSeProduct() {
		String product = SystemProperties.get("ro.qiku.product.type");
		if ("LE".equals(product) || "SE".equals(product)) {
			return true;
		}
		return false;
	}
    
    /**
     * Each element must be a HistoryRecordItem.RecordItem or the cast throws ClassCastException.
     * An empty list returns an empty array, and a null list throws on size().
     */
    public static final Object[] formatRecordDates (Context context, List recordsList) {
		List valuesList = new ArrayList();
		if (recordsList.size() != 0) {
			Iterator recordsIterator = recordsList.iterator();
			while(recordsIterator.hasNext()) {
				HistoryRecordItem.RecordItem item = (HistoryRecordItem.RecordItem) recordsIterator.next();
				// The localized month marker in the formatted start time becomes "/" and the day
				// marker is removed, giving a short month/day label; the labels keep the list's
				// order.
				String itemTimeString = TimeDateUtil.formatMonthSlashDay(item.getStartTime());
				itemTimeString = itemTimeString.replace(context.getString(R.string.history_format_date_month), "/")
									           .replace(context.getString(R.string.history_format_date_day), "");
				
				valuesList.add(itemTimeString);
			}
		}
		return valuesList.toArray();
	}    
    
    /**
     * Resolves which activity handles the home intent by default. When nothing resolves, ri is
     * null and the resulting NullPointerException is caught, so the method returns null.
     */
    public static String getLauncherPackageName(Context context){  
    	String currentLauncherPackageName = null;  
    	  
    	try  
    	{  
    		PackageManager pkgMgr = context.getPackageManager();  
    		Intent it = new Intent(Intent.ACTION_MAIN);  
    		it.addCategory(Intent.CATEGORY_HOME);          
    		ResolveInfo ri = pkgMgr.resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY );  
    		currentLauncherPackageName = ri.activityInfo.packageName;  
    		Logger.info(TAG, "currentLauncherPackageName is " + currentLauncherPackageName);
    	}catch(Exception e){  
    		e.printStackTrace(); 
    		currentLauncherPackageName = null;
    	}  
    	return currentLauncherPackageName;
    }
    
    /**
     * True only when ro.build.uiversion equals the fixed string exactly; a failed property read is
     * printed and leaves the result false.
     */
    public static boolean is360UiVersion() {
        boolean is360UiVersion = false;
        try {
            String uiVersion = SystemProperties.get("ro.build.uiversion");
            is360UiVersion = "360UI:V2.0".equals(uiVersion);    
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is360UiVersion;
    }
    
    /**
     * Follows Locale.getDefault() for the process, not the configuration of any particular
     * Context.
     */
    public static boolean isRtlLayout() {
        if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL){
            return true;
        }

        return false;
    }

    /**
     * A null or empty name from a failed lookup returns false; otherwise the default home package
     * must equal one of three fixed names exactly.
     */
    public static boolean isQikuLauncher(Context context) {
        String launcherPackageName = getLauncherPackageName(context);
        if(!TextUtils.isEmpty(launcherPackageName)) {
            if ("com.dalrira.android.launcher3".equals(launcherPackageName)
                    || "com.dalrira.android.launcher2".equals(launcherPackageName)
                    || "com.yulong.android.launcher3".equals(launcherPackageName)) {
                return true;
            }
        }
        return false;
    }
}
