/*
 * Saves a bitmap as a PNG through MediaStore on a background thread, then opens a share chooser
 * for it, reporting progress to the caller's Handler with the MSG_SHARE_* codes. takeScreenShot
 * reads the activity's views and returns a bitmap that can be passed to execute. The URI and file
 * path of each saved image are kept in preferences, and the constructor of the next ShareTask
 * deletes that image on a separate thread. doInBackground returns a ShareResult that carries the
 * bitmap, so onPostExecute can recycle it on the UI thread.
 */
package com.dalrira.healthguard.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalrira.healthguard.util.Logger;
import com.dalrira.healthguard.util.PrefsHelper;

import java.io.File;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class ShareTask extends AsyncTask<Bitmap, Integer, ShareTask.ShareResult> {
    private static final String TAG = "ShareTask";

    private static final String SCREENSHOTS_DIR_NAME = "Screenshots";
    private static final String SCREENSHOT_FILE_NAME_TEMPLATE = "HealthGuard_Screenshot_%s.png";
    private static final String KEY_PREVIOUSLY_SAVED_URI = "previously_saved_uri";
    private static final String KEY_PREVIOUSLY_SAVED_FILE_PATH = "previously_saved_file_path";

    /**
     * Message.what values sent to mHandler: START from doInBackground, SAVE_BITMAP_FAILED for a
     * null bitmap or a failed save, SUCCEEDED after the chooser starts.
     */
    public static final int MSG_SHARE_START = 1200;
    public static final int MSG_SHARE_SAVE_BITMAP_FAILED =  1201;
    public static final int MSG_SHARE_SUCCEEDED = 1202;
    private Handler mHandler;
    Activity mActivity;

    public ShareTask(Activity activity,Handler handler){
        mHandler = handler;
        mActivity = activity;

        // Runs on every construction, so creating a task removes the previous task's image even if
        // this task is never executed.
        deletePreviouslySavedBitmap();
    }

    private Intent createShareChooserIntent(Uri uri,String subject) {
        Intent intent = Intent.createChooser(createShareIntent(uri,subject), null);
        //Use intent FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK for activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private Intent createShareIntent(Uri uri, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Tells receiving apps the stream is a PNG, matching the format saveBitmapToMediaStore
        // writes.
        intent.setType("image/png");

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }

    /**
     * Returns the content URI of the new image, or null when any step throws; the preferences are
     * written only after the image data and its size are stored.
     */
    private Uri saveBitmapToMediaStore(Bitmap bitmap, Context context) {
        Uri uri = null;
        try {
            File screenshotDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    SCREENSHOTS_DIR_NAME);
            screenshotDir.mkdirs();
            long dateTaken = System.currentTimeMillis();
            final String imageFileName = String.format(SCREENSHOT_FILE_NAME_TEMPLATE,
                    new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(dateTaken)));
            // MediaStore takes DATE_TAKEN in milliseconds but DATE_ADDED and DATE_MODIFIED in
            // seconds, so 1,500,750 ms becomes 1500 s here.
            long dateSeconds = dateTaken / 1000;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            String imageFilePath = new File(screenshotDir,imageFileName).getAbsolutePath();
            Logger.d(TAG, " imageFilePath: " + imageFilePath + " imageFileName:" + imageFileName + " screenshotDir:" + screenshotDir);
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            OutputStream out;
            values.put(MediaStore.Images.ImageColumns.DATA, imageFilePath);
            values.put(MediaStore.Images.ImageColumns.TITLE, imageFileName);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageFileName);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
            values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
            values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.WIDTH, width);
            values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
            // The row is inserted first so that openOutputStream can write the image data through
            // the returned URI.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            out = resolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            values.clear();
            // SIZE is known only after the stream is closed, so it is set by a second update that
            // reads the length of the file at imageFilePath.
            values.put(MediaStore.Images.ImageColumns.SIZE, new File(imageFilePath).length());
            resolver.update(uri, values, null, null);

            Logger.d(TAG, "saveBitmapToMediaStore uri:" + uri);
            // Recorded so that the next ShareTask's constructor can delete this image.
            PrefsHelper.setString(mActivity,KEY_PREVIOUSLY_SAVED_URI,uri.toString());
            PrefsHelper.setString(mActivity,KEY_PREVIOUSLY_SAVED_FILE_PATH,imageFilePath);
        } catch (Exception e) {
            if (e != null) {
                Logger.d(TAG, "saveBitmapToMediaStore ERROR OCCURS:" + e.getMessage());
            }
            // Any failure, including one after the insert, becomes null, which makes
            // doInBackground send MSG_SHARE_SAVE_BITMAP_FAILED.
            uri = null;
        }
        return uri;
    }

    public void deletePreviouslySavedBitmap() {
        // Read here, before this task can save and record its own image.
        final String stringUri = PrefsHelper.getString(mActivity, KEY_PREVIOUSLY_SAVED_URI, "");
        final String filePath = PrefsHelper.getString(mActivity, KEY_PREVIOUSLY_SAVED_FILE_PATH, "");
        // Removes the MediaStore row and then the file off the calling thread; each step is
        // skipped when its stored value is empty or the file is absent, and any exception is only
        // logged.
        Thread deletePreviouslySavedBitmapThread = new Thread() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(stringUri)) {
                        mActivity.getContentResolver().delete(Uri.parse(stringUri), null, null);
                    }

                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e != null ? e.getMessage() : "");
                }
            }
        };
        deletePreviouslySavedBitmapThread.start();
    }

    @Override
    protected ShareResult doInBackground(Bitmap... params) {
        // Only the first bitmap argument is used; MSG_SHARE_START is posted before any saving
        // begins.
        mHandler.obtainMessage(MSG_SHARE_START).sendToTarget();

        ShareResult mShareResult =new ShareResult();
        Bitmap mbitmap = params[0];
        // Kept on the result so that onPostExecute can recycle it whatever the outcome.
        mShareResult.originalBitmap = mbitmap;
        if(mbitmap == null){
            mHandler.obtainMessage(MSG_SHARE_SAVE_BITMAP_FAILED).sendToTarget();
            mShareResult.set(false,null);

        }else{
            Uri mUri = saveBitmapToMediaStore(mbitmap,mActivity.getBaseContext());
            Logger.d(TAG,"saveBitmapToMediaStore uri: " +mUri);
            if(mUri == null){
                mHandler.obtainMessage(MSG_SHARE_SAVE_BITMAP_FAILED).sendToTarget();
                mShareResult.set(false,null);
            }else{
                mShareResult.set(true,mUri);
            }

        }
        return mShareResult ;
    }

    @Override
    protected void onPostExecute(ShareResult shareResult) {
        super.onPostExecute(shareResult);
        // Runs on the UI thread; the bitmap is recycled first on success and failure alike, so the
        // caller must not use it after passing it to execute.
        if(shareResult != null){
            if(shareResult.originalBitmap != null && !shareResult.originalBitmap.isRecycled()){
                shareResult.originalBitmap.recycle();
                shareResult.originalBitmap = null;
            }

            if(shareResult.mResult && shareResult.mUri != null){
                try {
                    // MSG_SHARE_SUCCEEDED is posted only if startActivity returns; an exception is
                    // printed and no message is sent.
                    Intent shareChooserIntent = createShareChooserIntent(shareResult.mUri,"share");
                    mActivity.startActivity(shareChooserIntent);
                    mHandler.obtainMessage(MSG_SHARE_SUCCEEDED).sendToTarget();

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Captures the decor view's drawing cache and crops off the status bar rows: a display 1920 px
     * high with the visible frame starting at 72 px yields rows 72 to 1919, a bitmap 1848 px high
     * and as wide as the display.
     */
    public Bitmap takeScreenShot() {
        // View是你需要截图的View
        View view = mActivity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Logger.d("TAG", "takeScreenShot statusBarHeight:" + statusBarHeight);

        // 获取屏幕长和高
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);//取得窗口属性
        int width = dm.widthPixels;
        int height = dm.heightPixels-statusBarHeight;

        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height);
        // The cropped bitmap is created before the cache is released.
        view.destroyDrawingCache();
        return b;
    }

    /**
     * mResult is true only together with a non-null mUri; onPostExecute clears originalBitmap
     * after recycling it.
     */
    public class ShareResult {
        public boolean mResult;
        public Uri mUri;
        public Bitmap originalBitmap;

        public void set(boolean result ,Uri uri){
            this.mResult = result;
            this.mUri = uri;
        }
    }
}
