/*
 * Collects per-app foreground usage from the platform usage service, stores it through
 * AppUsageDao, and answers launch and usage queries from that store. updateAppUseageInfo is the
 * entry point. It reads a saved checkpoint and picks a collector: the event-based
 * getAppUsageInfoBetween, which pairs foreground and background events into hourly snapshots, or a
 * reflective collector for older platforms. It batch-inserts the result and advances the
 * checkpoint only after a successful insert. Collected entries are checked against getExcludeList
 * and marked as privacy entries, and the query methods split ranges at local midnight before
 * calling the DAO.
 */
package com.dalrira.healthguard.model;

import android.annotation.SuppressLint;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import com.dalrira.healthguard.HealthGuardApplication;
import com.dalrira.healthguard.db.AppUsageDao;
import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.PrefsHelper;
import com.dalrira.healthguard.util.TimeDateUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppLaunchInfo {
	private static final String TAG = "AppLauncherInfo";
	private static final boolean DEBUG = true;
	/**
	 * Binder proxy for the package service, fetched once when the class loads; only the pre-M
	 * branch of getExcludeList uses it, through a reflective call.
	 */
	private static IPackageManager iPM = getPrivacySpacePackageManager();
    static Object includeListLock = new Object();
	
    public String launchTime;
    public String launchCount;   
    public static final int MIN_UPDATE_TIME = 50 * 1000;
    public static final int APP_LAUNCHER_INFO_UPDATE_TIME = 60 * 1000;
	public static final String ACTION_TIME_TO_UPDATE = "qiku.intent.ACTION_TIME_TO_UPDATE";
	
	/**
	 * Reads raw usage events between beginTime and endTime and turns them into session snapshots;
	 * the launcher list and the privacy list are rebuilt on every call, so each run reflects the
	 * apps installed at that moment.
	 */
	@SuppressLint("NewApi")
	private static ArrayList getAppUsageInfoBetween(Context context, long beginTime, long endTime) {
		UsageStatsManager usMgr = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
		UsageEvents events = usMgr.queryEvents(beginTime, endTime);
		ArrayList excludeList = getExcludeList();		
		List includeList = getIncludeList(context);
		return getAppUseageInfoList(events, includeList, excludeList);
	}

    /**
     * Walks the event stream once, queuing foreground events. Each background event closes the
     * first queued foreground event with the same package and class that is not later than it,
     * giving a snapshot with launch count 1. A foreground event that never gets a background event
     * yields nothing. On any exception the snapshots built so far are returned.
     */
    @SuppressLint("NewApi")
	private static ArrayList getAppUseageInfoList(UsageEvents events, List includeList, List excludeList) {
		ArrayList eventlist = new ArrayList();
		ArrayList<AppUsageInfo> snapshotList = new ArrayList<AppUsageInfo>();
		Map map =  new HashMap();
		
        try {
        	// The screen state is read once, at collection time, and stamped on every snapshot, so
        	// it does not reflect the screen state when each event happened.
        	boolean isScreenOn = HealthGuardApplication.getInstance().isScreenInteractive();
        	int screenOnStatus = isScreenOn ? 1 : 0;
			while (events.hasNextEvent()) {
				
				// A fresh Event is needed on each pass because foreground events stay queued in
				// eventlist; filling one shared object would overwrite the queued entries.
				UsageEvents.Event event = new UsageEvents.Event();
				events.getNextEvent(event);				
				// A null include list, which comes from a failed launcher query, turns filtering
				// off; otherwise packages without a launcher activity are skipped.
				if ((null != includeList) && !includeList.contains(event.getPackageName())) {
					continue;
				}
				switch(event.getEventType()) {
					case UsageEvents.Event.MOVE_TO_FOREGROUND:
						eventlist.add(event);
						break;
					case UsageEvents.Event.MOVE_TO_BACKGROUND:			
						// pair this background event with the matching foreground event
						Iterator itr = eventlist.iterator();
						while (itr.hasNext()) {
							UsageEvents.Event openevt = (UsageEvents.Event)itr.next();
							String openPackageName = openevt.getPackageName();
							Logger.debug(TAG, "updateAppUseageInfo getAppUseageInfoList openPackageName = " + openPackageName);
							if (openPackageName.equals(event.getPackageName()) && openevt.getClassName().equals(event.getClassName())) {
								// A foreground stamp later than this background stamp cannot start
								// the session, so the search moves on to the next queued entry.
								if(openevt.getTimeStamp()<=event.getTimeStamp()) {
									AppUsageInfo tempSnapshot = new AppUsageInfo();
									tempSnapshot.mPackageName = openPackageName;
									tempSnapshot.mBeginTimeStamp = openevt.getTimeStamp();
									tempSnapshot.mEndTimeStamp = event.getTimeStamp();
									tempSnapshot.mTotalTimeInForeground = event.getTimeStamp() - openevt.getTimeStamp();
									tempSnapshot.mLastTimeUsed = openevt.getTimeStamp();
									tempSnapshot.mLaunchCount = 1;
									// Hours since the epoch; for example a begin of 7 200 000 ms
									// gives hour 2, and the merge below compares these buckets.
									tempSnapshot.mBeginTimeStampInHour = tempSnapshot.mBeginTimeStamp / 3600000L;
									tempSnapshot.isScreenOn = screenOnStatus;
                                    if(excludeList.contains(openPackageName)) {
                                        tempSnapshot.isPrivacy = 1;
                                    } else {
                                        tempSnapshot.isPrivacy = 0;
                                    }
									// merge entries of the same package that start in the same hour
									AppUsageInfo appUsageInfo = (AppUsageInfo)map.get(openPackageName);
									// The map holds only the latest snapshot per package, so a
									// session can merge only into that one. Sessions of app A at
									// 10:05–10:15 and 10:40–10:50 in the same epoch hour become
									// one snapshot with launch count 2 and 20 minutes, while a
									// later session in the next hour starts a new snapshot that
									// replaces A's map entry.
									if (appUsageInfo != null && tempSnapshot.mBeginTimeStampInHour == appUsageInfo.mBeginTimeStampInHour) {
										appUsageInfo.add(tempSnapshot);
									} else {
										map.put(openPackageName, tempSnapshot);
										snapshotList.add(tempSnapshot);
									}
									// Removing the matched foreground event keeps it from closing
									// a later background event of the same activity.
									itr.remove();																	
									break;
								}
							}																				
						}		
						break;
				}
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
        return snapshotList;
    }
    /**
     * From M on, reflectively creates a privacy app manager and reads getPrivacyAppList; before M,
     * calls getHiddenPackageList on the package-manager binder. Only the map keys are used. Any
     * failure is logged, leaving only the privacy-space package, which is appended in every case.
     */
    public static ArrayList getExcludeList() {
        ArrayList list = new ArrayList();
        Map maps = null;
        try {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	    Class<?> privacyManagerClz = Class.forName("com.dalrira.android.privacyspace.PrivacyAppManager");
        	    Object managerObj = privacyManagerClz.newInstance();
        	    Method method = privacyManagerClz.getDeclaredMethod("getPrivacyAppList");
        	    maps = (Map)method.invoke(managerObj);
        	} else {
	            Method method = iPM.getClass().getDeclaredMethod("getHiddenPackageList");
	            maps = (Map)method.invoke(iPM);
        	}
            if (maps != null) {
                list.addAll(maps.keySet());
            }
            if (DEBUG) Log.i(TAG, "getPrivacyAppList:" +maps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        list.add("com.dalrira.android.privacyspace");
        return list;
    }
    /**
     * Returns each package that has at least one MAIN/LAUNCHER activity, listed once even if it
     * has several, or null if the package-manager query throws.
     */
    private static ArrayList getIncludeList(Context appcontext) {
        synchronized (includeListLock) {
            try {
                Intent ithome = new Intent("android.intent.action.MAIN", null);
                ithome.addCategory("android.intent.category.LAUNCHER");
                
                List<ResolveInfo> list = appcontext.getPackageManager().queryIntentActivities(ithome, 0);
                ArrayList arraylist = new ArrayList();
                for (ResolveInfo info : list) {
                    String temp = info.activityInfo.packageName;
                    if(!arraylist.contains(temp)) {
                        arraylist.add(temp);
                    }
                }
                return arraylist;
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
	
	private static IPackageManager getPrivacySpacePackageManager() {		
		IBinder b = ServiceManager.getService("package");
		return IPackageManager.Stub.asInterface(b);
	}
	
	/**
	 * Local midnight of the current day in the default time zone; at 14:30 it returns today's
	 * 00:00:00.000. Setting DAY_OF_MONTH to its own value leaves the date unchanged.
	 */
	private static long getStartTimeOfToday() {
		Date date = new Date();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Returns 0 when startTime is after endTime. A range crossing today's midnight is split into
	 * two DAO counts that are summed: yesterday 20:00 to today 09:00 counts midnight to 09:00 plus
	 * 20:00 to one millisecond before midnight.
	 */
	public static int queryAppLaunchCount(Context context, long startTime, long endTime) {
		int launchCount = 0;
        long startTimeOfToday = getStartTimeOfToday();
		if (startTime <= endTime) {
			if (endTime < startTimeOfToday) {
				launchCount = AppUsageDao.countAppUsage(context, startTime, endTime);				
			} else if (startTime < startTimeOfToday && endTime >= startTimeOfToday) {
			    launchCount = AppUsageDao.countAppUsage(context, startTimeOfToday, endTime) + AppUsageDao.countAppUsage(context, startTime, startTimeOfToday - 1);
			} else if (startTime >= startTimeOfToday) {
			    launchCount = AppUsageDao.countAppUsage(context, startTime, endTime);
			}
		}
		return launchCount;
	}
	
    /**
     * Counts distinct packages in the aggregated stats that have a launcher activity and are not
     * private, not their launches: three qualifying apps give 3 however often they ran.
     */
    @SuppressLint("NewApi")
	private static int queryAppLaunchCountBetween(Context context, long beginTime, long endTime) {
		UsageStatsManager lUsageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
    	List includeList = getIncludeList(context);
		ArrayList excludeList = getExcludeList();
		int launchCount = 0;
		Map<String, UsageStats> lUsageStatsMap = lUsageStatsManager.queryAndAggregateUsageStats(beginTime, endTime);
	    Set<String> keys = lUsageStatsMap.keySet();
	    for(String key: keys){
	        if(includeList.contains(key) && !excludeList.contains(key)){
	        	Log.i(TAG, "key is " + key + " will be added to statistic");
	            launchCount++;
	        }
	    }
        return launchCount;
	}
	
	/**
	 * Reaches the internal usagestats service by reflection and folds each record's packageName,
	 * launchCount and usageTime into one AppUsageInfo per package. The totals carry no time range,
	 * and no begin or end timestamps are set. Returns null when no record has a positive launch
	 * count or any step throws.
	 */
	public static ArrayList queryAppUsageInLowerSdk() {
        Logger.info(TAG, "[getPkgUsageStats]");
        ArrayList<String> packageNames = new ArrayList();
        Map map = null;
        
        Method mGetAllPkgUsageStats = null;
        Method mAsInterface = null;
        
        try {
            Class mServiceManager = Class.forName("android.os.ServiceManager");
            Method mGetService = mServiceManager.getDeclaredMethod("getService", String.class);
            Object oRemoteService = mGetService.invoke(null, "usagestats");
            Class cStub = Class.forName("com.android.internal.app.IUsageStats$Stub");
            mAsInterface = cStub.getMethod("asInterface", IBinder.class);
            Object usageStats = mAsInterface.invoke(null, oRemoteService);
            Class cUsageStats = Class.forName("com.android.internal.app.IUsageStats");
            mGetAllPkgUsageStats = cUsageStats.getMethod("getAllPkgUsageStats", new Class[] {});
            Object oStatsList = mGetAllPkgUsageStats.invoke(usageStats, new Object[] {});
            Class cStats = Class.forName("com.android.internal.os.PkgUsageStats");

            boolean isScreenOn = HealthGuardApplication.getInstance().isScreenInteractive();
            int screenOnStatus = isScreenOn ? 1 : 0;
            ArrayList exList = getExcludeList();
            
            if(mAsInterface != null && oStatsList != null && ((Object[])oStatsList).length > 0) {
                   map = new HashMap<String, AppUsageInfo>();

                for(Object statsList : (Object[])oStatsList) {
                    Field field_packageName = cStats.getDeclaredField("packageName");
                    String packageName = (String)field_packageName.get(statsList);

                    Field field_launchCount = cStats.getDeclaredField("launchCount");
                    int launchCount = field_launchCount.getInt(statsList);

                    Field field_usageTime = cStats.getDeclaredField("usageTime");
                    long usageTime = field_usageTime.getLong(statsList);
                    
                    // Records with no launches are dropped, and any name containing the settings
                    // package string is folded into that package so its variants share one entry.
                    if (launchCount > 0) {
                        if(packageName != null && packageName.contains("com.android.settings")) {
                            packageName = "com.android.settings";
                        }
                        
                        AppUsageInfo info = null;
                        
                        // packageNames records which names are already in map. A repeated package
                        // adds its launch count and usage time to the existing entry.
                        if(packageNames.contains(packageName)) {
                            Logger.info(TAG, "[queryAppUsageInLowerSdk] " + packageName + "  count: " + launchCount + "  time:  " + usageTime);
                            info = (AppUsageInfo)map.get(packageName);
                            info.mLaunchCount = info.mLaunchCount + launchCount;
                            info.mPackageName = packageName;
                            info.mTotalTimeInForeground = info.mTotalTimeInForeground + usageTime;
                            map.put(packageName, info);
                        } else {
                            packageNames.add(packageName);
                            info = new AppUsageInfo();
                            info.mLaunchCount = launchCount;
                            info.mPackageName = packageName;
                            info.mTotalTimeInForeground = usageTime;
                        }
    
                        if (info != null) {
                            info.isScreenOn = screenOnStatus;
                            if (exList.contains(packageName)) {
                                info.isPrivacy = 1;
                            } else {
                                info.isPrivacy = 0;
                            }
                            map.put(packageName, info);
                        }
                    }
                }
            }
            if(map != null && map.size() > 0) {
                return new ArrayList<AppUsageInfo>(map.values());   
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
			e.printStackTrace();
		} 
        return null;
    } 
    
    /**
     * Returns null when startTime is after endTime. A range crossing today's midnight is fetched
     * in two parts, before and after midnight, and concatenated in that order, with midnight
     * passed as a bound to both DAO calls.
     */
    public static ArrayList queryAppUsageInfo(Context context, long startTime, long endTime) {
		ArrayList usageInfo = null;
        long startTimeOfToday = getStartTimeOfToday();
        
		if (startTime <= endTime) {
			if (endTime <= startTimeOfToday) {
				usageInfo = AppUsageDao.queryAppUsage(context, startTime, endTime);				
			} else if (startTime < startTimeOfToday && endTime > startTimeOfToday) {
			    usageInfo = new ArrayList<AppUsageInfo>();
				usageInfo.addAll(AppUsageDao.queryAppUsage(context, startTime, startTimeOfToday));
				usageInfo.addAll(AppUsageDao.queryAppUsage(context, startTimeOfToday, endTime));    
			} else if (startTime >= startTimeOfToday) {
			    usageInfo = AppUsageDao.queryAppUsage(context, startTime, endTime); 			    
			}
		}
		return usageInfo;
	}

    /**
     * The start is the saved checkpoint, or today's midnight when no checkpoint exists or it lies
     * after the current time, for example after the clock was set back.
     */
    public static void updateAppUseageInfo(Context context) {
        Logger.debug(TAG, "updateAppUseageInfo start");
        ArrayList appUsageInfoList = null;
        long startTime = PrefsHelper.getLong(context, "last_app_info_update_tms", -1L);
        long endTime = System.currentTimeMillis();
        if (startTime == -1) {
            startTime =  getStartTimeOfToday();
        }
		if (startTime > endTime){
			startTime = getStartTimeOfToday();
		}

		Logger.debug(TAG, "updateAppUseageInfo startTime:"
		        + TimeDateUtil.formatDateTime(startTime));
		Logger.debug(TAG, "updateAppUseageInfo endTime:"
		        + TimeDateUtil.formatDateTime(endTime));

        // Only the event-based path uses the time window; the older-platform path returns the
        // service's cumulative totals.
        if (HealthGuardApplication.isKitKatWatchOrLater()) {
        	appUsageInfoList = getAppUsageInfoBetween(context, startTime, endTime);
        } else {
        	appUsageInfoList = queryAppUsageInLowerSdk();        	
        } 
        boolean inserted = false;
		if (appUsageInfoList != null && appUsageInfoList.size() > 0) {
		    Logger.debug(TAG, "updateAppUseageInfo appUsageInfoList size = " + appUsageInfoList.size());
			inserted = AppUsageDao.insertAppUsageBatch(context, appUsageInfoList);
		} else {
		    Logger.debug(TAG, "updateAppUseageInfo appUsageInfoList size = 0");
		}
		// The checkpoint moves to endTime only after a successful insert; an empty result or a
		// failed insert leaves it, so the next run rereads that window, extended to the new
		// current time.
		if (inserted) {
			PrefsHelper.setLong(context, "last_app_info_update_tms", endTime);
		}
    }
}
