/*
 * Stand-in for the system media store (authority "media"), which the Robolectric host lacks.
 * Images inserted under content://media/external/images/media are kept as rows of their columns;
 * a row's stream is the file named by its _data column, as on a device.
 * Register it in a test: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    public final Map<Long, ContentValues> images = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        images.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = images.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    /**
     * Only the row is removed, and the file named by _data stays in place. The system media store
     * also deletes that file.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return images.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    /**
     * Only a uri ending in a row id gets an answer, and selection, its arguments and sort order
     * are ignored. A collection uri fails in parseId, whereas the system media store filters and
     * lists the collection.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues row = images.get(ContentUris.parseId(uri));
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = images.get(ContentUris.parseId(uri));
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(row.getAsString(MediaStore.Images.ImageColumns.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = images.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE);
    }
}
