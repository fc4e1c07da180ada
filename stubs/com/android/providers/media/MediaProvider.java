// Stand-in for the device's media store (authority "media"): rows for the image and video files
// under external storage, queried, deleted and rescanned the way the app asks for them.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * Rows live in an in-memory SQLite table filled in onCreate, so unlike the device's persistent
 * media database they vanish when the process ends.
 */
public class MediaProvider extends ContentProvider {
    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " bucket_display_name TEXT, _display_name TEXT, datetaken INTEGER, duration INTEGER,"
                + " mime_type TEXT, media_type INTEGER)");
        scanTree(Environment.getExternalStorageDirectory());
        return true;
    }

    /** Adds every media file below dir; hidden folders are skipped as the device's scanner does. */
    private void scanTree(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Folders holding a .nomedia file are still scanned here, whereas the device's
                // scanner skips them.
                if (!child.getName().startsWith(".")) {
                    scanTree(child);
                }
            } else {
                scan(child);
            }
        }
    }

    /** Adds or refreshes the row of one file, or drops it when the file is gone; returns its uri. */
    private Uri scan(File file) {
        String path = file.getAbsolutePath();
        String mimeType = mimeType(file.getName());
        if (!file.isFile() || mimeType == null) {
            db.delete("files", "_data=?", new String[]{path});
            return null;
        }
        int mediaType = mimeType.startsWith("image/") ? IMAGE : VIDEO;
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("bucket_display_name", file.getParentFile().getName());
        values.put("_display_name", file.getName());
        values.put("datetaken", file.lastModified());
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        if (mediaType == VIDEO) {
            values.put("duration", duration(path));
        }
        long id = db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(mediaType == IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    private static String duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        // Only these extensions count as media here; the device's scanner knows many more types.
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return "image/" + extension;
            case "mp4":
            case "3gp":
            case "webm":
            case "mkv":
                return "video/" + extension;
            default:
                return null;
        }
    }

    /** The rows a uri names: images, videos or all files, narrowed to one row by a trailing id. */
    private String where(Uri uri, String selection) {
        String where = uri.getPathSegments().contains("images") ? "media_type=" + IMAGE
                : uri.getPathSegments().contains("video") ? "media_type=" + VIDEO : "1";
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where += " AND _id=" + last;
        }
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (MediaStore.SCAN_FILE_CALL.equals(method)) {
            File file = new File(arg);
            if (file.isDirectory()) {
                scanTree(file);
            } else {
                result.putParcelable(Intent.EXTRA_STREAM, scan(file));
            }
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are refused here with null, while the real provider adds the row and returns its
        // uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always 0: no row is changed, while the real provider updates matching rows.
        return 0;
    }
}
