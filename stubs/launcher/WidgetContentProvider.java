/*
 * Stand-in for the company launcher's widget provider
 * (content://com.dalrira.android.launcher3.WidgetContentProvider), a separate app that the host
 * lacks. It keeps whether the health widget is placed on the home screen and whether the launcher
 * shows the bedtime notice in it:
 * - "IS_WIDGET_ON" answers isExist = 1 while the widget is placed, else 0;
 * - "notice_healthy" shows the notice for widget_status "1" and hides it for "0"; isShown = 1 only
 *   when the widget is placed and shows it.
 * Register it in a test: Robolectric.setupContentProvider(WidgetContentProvider.class, AUTHORITY).
 */
package launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class WidgetContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.dalrira.android.launcher3.WidgetContentProvider";
    public boolean widgetPlaced;
    public boolean noticeShown;
    public Bundle lastNotice;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("IS_WIDGET_ON".equals(method)) {
            result.putInt("isExist", widgetPlaced ? 1 : 0);
        } else if ("notice_healthy".equals(method)) {
            lastNotice = extras;
            noticeShown = widgetPlaced && extras != null && "1".equals(extras.getString("widget_status"));
            result.putInt("isShown", noticeShown ? 1 : 0);
        } else {
            return null;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
