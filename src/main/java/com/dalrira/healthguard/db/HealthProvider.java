/*
 * Exposes the app's SQLite health tables to other components through Android's ContentProvider
 * interface. A static UriMatcher turns each incoming content URI into an integer code. Every CRUD
 * method switches on that code to pick a table name. It either passes the caller's selection
 * through or, for the numeric item URIs, replaces it with an _id match. onCreate must run first
 * because it builds the database helper that every other method uses, and each call then fetches
 * its own database handle. Errors inside the switches are logged and swallowed, so callers get 0
 * rows or a null result instead of an exception.
 */
package com.dalrira.healthguard.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalrira.healthguard.util.Logger;

public class HealthProvider extends ContentProvider {
    /**
     * Every uriMatcher pattern and URI_TASK are built from this value, so a URI with any other
     * authority matches nothing here.
     */
    public static final String AUTHORITY = "com.dalrira.healthguard.db.HealthProvider";
    /**
     * Prefix for the URIs that insert returns: the table name and new row id are appended, so row
     * 12 of sleeping comes back as URI_TASK + "sleeping/12".
     */
    public static final String URI_TASK = "content://" + AUTHORITY + "/";

    private static final UriMatcher uriMatcher;
    
    /**
     * Match codes returned by uriMatcher. Codes 1 to 4 are collection/item pairs for sleeping and
     * statistic; the remaining codes address whole tables only and have no item form.
     */
    private static final int TABLE_INDEX = 1;
    private static final int TABLE_INDEX_ITEM = 2;
    private static final int TABLE_ALARM_INDEX = 3;
    private static final int TABLE_ALARM_INDEX_ITEM = 4;
    private static final int TABLE_KEY_GUARD_UNLOCK_TIMES_INDEX = 5;
    private static final int TABLE_SCREEN_ON_OFF_TIMES_INDEX = 6;
    private static final int TABLE_APP_LAUNCH_TIMES_INDEX = 7;
    private static final int TABLE_FAMILY_INDEX = 8;
    private static final int PHONE_CALL_DURATION_INDEX = 9;
    private static final int TABLE_APPGUIDE_AND_SCREENON_TIME=10;

    static {
        // NO_MATCH is the root code, so an unregistered path yields a code that no switch below
        // has a case for. The # wildcard matches only a numeric segment: sleeping/7 gives
        // TABLE_INDEX_ITEM, while sleeping/abc matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "sleeping", TABLE_INDEX);
        uriMatcher.addURI(AUTHORITY, "sleeping"+"/#", TABLE_INDEX_ITEM);
        uriMatcher.addURI(AUTHORITY, "statistic", TABLE_ALARM_INDEX);
        uriMatcher.addURI(AUTHORITY, "statistic"+"/#", TABLE_ALARM_INDEX_ITEM);
        uriMatcher.addURI(AUTHORITY, "keyguard_unlock_times", TABLE_KEY_GUARD_UNLOCK_TIMES_INDEX);
        uriMatcher.addURI(AUTHORITY, "screen_on_off", TABLE_SCREEN_ON_OFF_TIMES_INDEX);
        uriMatcher.addURI(AUTHORITY, "app_launch_times", TABLE_APP_LAUNCH_TIMES_INDEX);
        uriMatcher.addURI(AUTHORITY, "family", TABLE_FAMILY_INDEX);
        uriMatcher.addURI(AUTHORITY, "phone_call_duration", PHONE_CALL_DURATION_INDEX);
        uriMatcher.addURI(AUTHORITY, "appguide_and_screenon_time", TABLE_APPGUIDE_AND_SCREENON_TIME);
    }
    
    private Context context;
    /**
     * Set in onCreate; every CRUD method opens its SQLiteDatabase from this helper.
     */
    private HealthDbHelper databaseHelper;
    private ContentResolver contentResolver;
    
    /**
     * The framework creates the provider through this constructor and then calls onCreate, where
     * the real setup happens.
     */
    public HealthProvider() {    		
	}

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	int count = 0;
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	try {
	    	// Only sleeping and statistic rows can be deleted; any other URI leaves count at 0 and
	    	// removes nothing.
	    	switch (uriMatcher.match(uri)) {
			case TABLE_INDEX:
				count = db.delete("sleeping", selection, selectionArgs);
				break;
			case TABLE_INDEX_ITEM:			
				// Segment 0 is the table name and segment 1 is the numeric id that the # pattern
				// guarantees; the caller's selection and args are ignored for item URIs.
				String id = uri.getPathSegments().get(1);
				count = db.delete("sleeping", "_id = ?", new String[]{id});
				break;
			case TABLE_ALARM_INDEX:
				count = db.delete("statistic", selection, selectionArgs);
				break;
			case TABLE_ALARM_INDEX_ITEM:
				id = uri.getPathSegments().get(1);
				count = db.delete("statistic", "_id = ?", new String[]{id});
				break;
			}
    	} catch (Exception e) {
    		// When db.delete throws, count has not been assigned yet, so the method returns 0.
    		Logger.error("HealthProvider", " delete error occurs : " + e.getMessage());
    	}
    	return count;
    }

    @Override
    public String getType(Uri uri) {
    	// Stays null for unmatched URIs and for tables with no case here, such as screen_on_off or
    	// phone_call_duration.
    	String result = null;
    	
    	switch(uriMatcher.match(uri)) {
    	case TABLE_INDEX:
    		result = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.qiku.healthguard.db.HealthProvider" 
    				+ "sleeping";
    		break;
    	case TABLE_INDEX_ITEM:
    		result = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.qiku.healthguard.db.HealthProvider" 
    				+ "sleeping";
    		break;
    	case TABLE_ALARM_INDEX:
    		result = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.qiku.healthguard.db.HealthProvider" 
    				+ "statistic";
    		break;
    	case TABLE_ALARM_INDEX_ITEM:
    		result = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.qiku.healthguard.db.HealthProvider" 
    				+ "statistic";
    		break;		
    	case TABLE_FAMILY_INDEX:
    		result = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.qiku.healthguard.db.HealthProvider"
    		        + "family";
    		break;
    	}
    	
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values){
    	long id = 0;
    	// Stays null when the URI matches no table or db.insert throws, which is how callers can
    	// tell that nothing was written.
    	Uri insertedUri = null;
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	
    	try {
    		switch(uriMatcher.match(uri)) {
			// The item URIs of sleeping and statistic insert into the same table as their
			// collection URIs; the id in the path is not used.
			case TABLE_INDEX:
			case TABLE_INDEX_ITEM:
				// SQLiteDatabase.insert returns -1 when the row cannot be written, and that value
				// is appended to the returned URI like any other id.
				id = db.insert("sleeping", null, values);
				insertedUri = Uri.parse(URI_TASK + "sleeping" + "/" + id);
				break;
			case TABLE_ALARM_INDEX:
			case TABLE_ALARM_INDEX_ITEM:
				id = db.insert("statistic", null, values);
				insertedUri = Uri.parse(URI_TASK + "statistic" + "/" + id);				
				break;
			case TABLE_KEY_GUARD_UNLOCK_TIMES_INDEX:
				id = db.insert("keyguard_unlock_times", null, values);
				insertedUri = Uri.parse(URI_TASK + "keyguard_unlock_times" + "/" + id);
				Logger.d("HealthProvider","insert KEYGUARD_UNLOCK_TIMES_ID uri1:"+insertedUri);
				break;
			case TABLE_SCREEN_ON_OFF_TIMES_INDEX:
				id = db.insert("screen_on_off", null, values);
				insertedUri = Uri.parse(URI_TASK + "screen_on_off" + "/" + id);
				break;
			case TABLE_APP_LAUNCH_TIMES_INDEX:
				id = db.insert("app_launch_times", null, values);
				insertedUri = Uri.parse(URI_TASK + "app_launch_times" + "/" + id);				
				break;
			case TABLE_FAMILY_INDEX:
				id = db.insert("family", null, values);
				insertedUri = Uri.parse(URI_TASK + "family" + "/" + id);				
				break;
			case PHONE_CALL_DURATION_INDEX:
				id = db.insert("phone_call_duration", null, values);
				insertedUri = Uri.parse(URI_TASK + "phone_call_duration" + "/" + id);
				Logger.d("HealthProvider","insert --> HealthDBIndex.PHONE_CALL_DURATION_ID id:"+id+" uri1:"+insertedUri);
				break;
			case TABLE_APPGUIDE_AND_SCREENON_TIME:
				id = db.insert("appguide_and_screenon_time", null, values);
				insertedUri = Uri.parse(URI_TASK + "appguide_and_screenon_time" + "/" + id);
				Logger.d("HealthProvider","insert --> HealthDBIndex.APPGUIDE_AND_SCREENON_TIME_TABLE id:"+id+" uri1:"+insertedUri);
				break;
			}
    	} catch (Exception ex) {
    		Logger.error("HealthProvider", " insert > "+ex.getMessage());
    	}
    	
    	return insertedUri;
    }

    @Override
    public boolean onCreate(){
    	// Returning true reports a successful load to the framework; the helper gets the database
    	// file name and version, and database handles are fetched later in each call.
    	context = getContext();
    	contentResolver = context.getContentResolver();
    	databaseHelper = new HealthDbHelper (context, "health_guard.db", null, 9);
    	
    	return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
    	Cursor cursor = null;
    	
    	// The returned Cursor belongs to the caller, which must close it.
    	SQLiteDatabase db = databaseHelper.getReadableDatabase();    	
    	try {
    		switch (uriMatcher.match(uri)) {
    		// sleeping, family and phone_call_duration always sort by ascending _id and ignore
    		// sortOrder; the other tables use the caller's order.
    		case TABLE_INDEX:
    			cursor = db.query("sleeping", projection, selection, selectionArgs, 
    					null, null, "_id asc");
    			break;
    		case TABLE_INDEX_ITEM:
    			String id = uri.getPathSegments().get(1);
    			
    			cursor = db.query("sleeping", projection, "_id = ?", 
    					new String[]{id}, null, null, "_id asc");
    			break;			
    		case TABLE_ALARM_INDEX:
    			cursor = db.query("statistic", projection, selection, selectionArgs, null, null, sortOrder);
    			break;
    		case TABLE_ALARM_INDEX_ITEM:
    			id = uri.getPathSegments().get(1);
    			cursor = db.query("statistic", projection, "_id = ?", 
    					new String[]{id}, null, null, sortOrder);
    			break;
    		case TABLE_KEY_GUARD_UNLOCK_TIMES_INDEX:
    			cursor =db.query("keyguard_unlock_times",projection,selection, selectionArgs,null, null, sortOrder );
            break;
            case TABLE_SCREEN_ON_OFF_TIMES_INDEX:
                cursor = db.query("screen_on_off",projection,selection, selectionArgs,null, null, sortOrder);
                break;
            case TABLE_APP_LAUNCH_TIMES_INDEX:
                cursor =db.query("app_launch_times",projection,selection, selectionArgs,null, null, sortOrder);
                break;
            case TABLE_FAMILY_INDEX:
                cursor = db.query("family", projection, selection, selectionArgs, null, null, "_id asc");
                break;
            case PHONE_CALL_DURATION_INDEX:
            	Logger.d("HealthProvider"," HealthProvider::query --> HealthDBIndex.PHONE_CALL_DURATION_ID projection:"+projection+"\n  selection:"+selection);
            	cursor = db.query("phone_call_duration", projection, selection, selectionArgs, null, null, "_id asc");
            	break;
    		case TABLE_APPGUIDE_AND_SCREENON_TIME:
    			cursor =db.query("appguide_and_screenon_time", projection, selection, selectionArgs, null, null, sortOrder);
    			break;
    		}
    	} catch(Exception ex) {
    		// On failure the cursor stays null, as it does for an unmatched URI, so callers must
    		// null-check the result.
    		Logger.error("HealthProvider", ex.getMessage());
    	}
    	
    	return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    	// A null values argument returns 0 before any table is touched, although the writable
    	// handle has already been opened.
    	int count = 0;
    	SQLiteDatabase db = databaseHelper.getWritableDatabase();
    	try {
	    	if(null == values) {
	    		return count;
	    	}
	    	// Tables without a case here (keyguard_unlock_times, app_launch_times,
	    	// phone_call_duration) return 0 and nothing is updated.
	    	switch (uriMatcher.match(uri)) {
			case TABLE_INDEX:
				count = db.update("sleeping", values, selection, selectionArgs);
				break;
			case TABLE_INDEX_ITEM:
				String id = uri.getPathSegments().get(1);
				count = db.update("sleeping", values, "_id = ?", new String[]{id});
				break;
			case TABLE_ALARM_INDEX:
				count = db.update("statistic", values, selection, selectionArgs);
				break;
			case TABLE_ALARM_INDEX_ITEM:
				id = uri.getPathSegments().get(1);
				count = db.update("statistic", values, "_id = ?", new String[]{id});
				break;
			case TABLE_SCREEN_ON_OFF_TIMES_INDEX:
			    count = db.update("screen_on_off", values, selection, selectionArgs);
			    break;
			case TABLE_FAMILY_INDEX:
			    count = db.update("family", values, selection, selectionArgs);
			    break;
			case TABLE_APPGUIDE_AND_SCREENON_TIME:
			    count = db.update("appguide_and_screenon_time", values, selection, selectionArgs);
			    break;
			}
    	} catch (Exception e) {
    		Logger.error("HealthProvider", " update error occurs : " + e.getMessage());
    	}
    	
    	return count;
    }

}
