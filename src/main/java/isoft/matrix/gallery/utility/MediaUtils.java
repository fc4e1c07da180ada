/*
 * Static helpers for a gallery that read images and videos from MediaStore into lists held as
 * static fields on MainActivity. They also format durations and dates, delete MediaStore rows, and
 * check permissions and the network. loadImageAlbums rebuilds MainActivity.allImages, dateGroups
 * and imageAlbums from an image query, and loadVideos rebuilds MainActivity.folders from a video
 * query; both clear their lists before filling them. The two scanner clients ask the media scanner
 * to index one file and, once it finishes, rerun the matching loader on the main thread.
 * indexOfAlbum and indexOfVideoFolder look names up in those rebuilt lists, and
 * ZoomOutPageTransformer scales and shifts ViewPager pages by their distance from the pager's
 * centre.
 */
package isoft.matrix.gallery.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.model.Album;
import isoft.matrix.gallery.model.DateGroup;
import isoft.matrix.gallery.model.FolderItem;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.model.PhotoInfo;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Has no instance state of its own: every list its methods fill or search lives on MainActivity,
 * so calls from different threads touch the same data.
 */
public final class MediaUtils {

    /**
     * Returns 32 lowercase hex characters, the first 16 of SHA-256's 32 digest bytes at two digits
     * each; the input is a fixed string, so every call returns the same value.
     */
    public static String getGalleryHash() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest("gallery".getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < 16; i++) { // first 16 bytes as hex
                // Masking with 0xff turns a negative byte into its unsigned value, so a byte of -1
                // becomes "ff" instead of a sign-extended eight-digit int.
                String hex = Integer.toHexString(0xff & hashBytes[i]);
                // toHexString drops leading zeros, so a byte of 0x0a gives "a"; the padding keeps
                // every byte two characters wide and the total length fixed at 32.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are both required on every Java platform, so this only rewraps
            // checked exceptions that should not occur as an unchecked one.
            throw new RuntimeException(e);
        }
    }

    /**
     * Splits milliseconds into clock fields, e.g. 3725000 ms gives 3725 s, so seconds 5, minutes
     * 62 % 60 = 2 and hours 1, printed "01:02:05"; 125000 ms has zero hours and prints "02:05".
     */
    public static String formatDuration(long durationInMillis) {
        long seconds = (durationInMillis / 1000) % 60;
        long minutes = (durationInMillis / (1000 * 60)) % 60;
        // Hours wrap at 24 and days are not shown, so 90000000 ms (25 hours) prints as "01:00:00".
        long hours = (durationInMillis / (1000 * 60 * 60)) % 24;

        if(hours>0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * timestamp must be epoch milliseconds as decimal text; anything else makes Long.parseLong
     * throw NumberFormatException. The output uses the device's default time zone and a 12-hour
     * clock with an English AM or PM marker.
     */
    public static String formatDate(String timestamp) {
        // A new SimpleDateFormat per call avoids sharing one instance, since SimpleDateFormat is
        // not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy hh:mm:ss a", Locale.ENGLISH);
        return sdf.format(new Date(Long.parseLong(timestamp)));
    }

    /**
     * Removes the MediaStore row whose DATA column equals this file's path; only the index row is
     * deleted, and the file on disk is left to the caller.
     */
    public static void deleteMediaEntry(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            // The canonical path resolves symbolic links and "." or ".." segments; when resolving
            // fails, the absolute path is used as is.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" files table spans every media type, so the row is removed whether the
        // file was indexed as an image, a video or anything else.
        Uri filesUri = MediaStore.Files.getContentUri("external");

        int numDeletedEntries = resolver.delete(
               filesUri,
               MediaStore.Images.ImageColumns.DATA + "=?",
                new String[]{canonicalPath});

        // The second try runs only when the first matched no row and the absolute path differs
        // from the canonical one; if they are equal, the same query would just repeat.
        if (numDeletedEntries == 0 && !file.getAbsolutePath().equals(canonicalPath)) {
         resolver.delete(filesUri, MediaStore.Images.ImageColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
        }
    }




    /**
     * Rebuilds MainActivity's image lists: allImages gets one ImageItem per image, dateGroups one
     * DateGroup per calendar day and imageAlbums one Album per folder display name, with each
     * PhotoInfo flagged from the saved favourite paths. It runs synchronously on the caller's
     * thread and changes static lists, which is why ImageScanner posts it to the main thread.
     */
    public static void loadImageAlbums(Context context){


        // Clearing first makes a reload replace the earlier results instead of extending them; any
        // index held into these lists is stale after this call.
        MainActivity.imageAlbums.clear();
        MainActivity.dateGroups.clear();
        MainActivity.allImages.clear();
        // Per-folder paths collect here and are copied into MainActivity.imageAlbums only after the
        // cursor is exhausted.
        ArrayList<Album> albums = new ArrayList<>();
        // Starts as an empty list so that, when reading favourites throws, the fallback scans
        // below still have a list to compare against.
        ArrayList<String> imagePaths = new ArrayList<>();
        try {
            PreferenceStore ps = new PreferenceStore();
            imagePaths = ps.getImagePaths(context);
        }catch (Exception e){
            // Reached only when reading the favourite paths threw; imagePaths is still the empty
            // list, so no image in this scan matches a favourite.
            try {
                e.printStackTrace();
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                String[] projection = {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images. Media.DATE_TAKEN
                };

                String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
                String selection = null;
                String[] selectionArgs = null;

                Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);

                int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                int column_index_img_date = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                ImageItem albumImageItem;
                Log.e("XXXXXXXXXXXXX----> ","LLLLLLLLLLLLLLLLL-column_index_img_date--> "+column_index_img_date);

                Integer exists = null;
                Integer albumexists = null;
                int id = 0;
                int ai = 0;
                // the last parsed date is kept for rows whose date cannot be parsed
                String date = null;
                // Here date is declared outside the loop and carries over between rows, unlike the
                // main scan further down.
                while (cursor.moveToNext()) {
                    String absoluteFileName = cursor.getString(column_index_data);


                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                        String dt = cursor.getString(column_index_img_date);
                        date = sdf.format(new Date(Long.parseLong(dt)));
                    } catch (Exception parseError) {
                        try {
                            parseError.printStackTrace();
                            if (date == null) {
                                // A row whose date fails to parse before any row has parsed has no
                                // earlier day to borrow, so it is skipped completely and appears
                                // in no list.
                                continue;
                            }
                            albumImageItem = new ImageItem();
                            albumImageItem.date = date;
                            albumImageItem.path = absoluteFileName;
                            MainActivity.allImages.add(albumImageItem);

                            exists = null;
                            for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
                                if (MainActivity.dateGroups.get(i).date.equals(date)) {
                                    exists = 1;
                                    id = i;
                                    break;
                                } else {
                                    exists = null;
                                }
                            }
                            if (exists != null) {
                                try {
                                    ArrayList<String> paths = new ArrayList<>();
                                    paths.addAll(MainActivity.dateGroups.get(id).paths);
                                    paths.add(absoluteFileName);
                                    MainActivity.dateGroups.get(id).paths = paths;
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            } else {
                                ArrayList<String> paths = new ArrayList<>();
                                paths.add(absoluteFileName);
                                DateGroup pic = new DateGroup();
                                pic.date = date;
                                pic.paths = paths;
                                pic.coverPath = absoluteFileName;
                                MainActivity.dateGroups.add(pic);

                            }

                            albumexists = null;
                            for (int i = 0; i < albums.size(); i++) {
                                if (albums.get(i).name.equals(cursor.getString(column_index_folder_name))) {
                                    albumexists = 1;
                                    ai = i;
                                    break;
                                } else {
                                    albumexists = null;
                                }
                            }
                            if (albumexists != null) {
                                ArrayList<String> paths = new ArrayList<>();
                                paths.addAll(albums.get(ai).paths);
                                paths.add(absoluteFileName);
                                albums.get(ai).paths = paths;
                            } else {
                                ArrayList<String> paths = new ArrayList<>();
                                paths.add(absoluteFileName);
                                Album newAlbum = new Album();
                                newAlbum.name = cursor.getString(column_index_folder_name);
                                newAlbum.paths = paths;
                                albums.add(newAlbum);
                            }

                        } catch (Exception e2) {
                            e2.printStackTrace();
                            if (date == null) {
                                albumImageItem = new ImageItem();
                                albumImageItem.date = date;
                                albumImageItem.path = absoluteFileName;
                                MainActivity.allImages.add(albumImageItem);

                                for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
                                    if (MainActivity.dateGroups.get(i).date.equals(date)) {
                                        exists = 1;
                                        break;
                                    } else {
                                        exists = null;
                                    }
                                }
                                if (exists != null) {
                                    ArrayList<String> paths = new ArrayList<>();
                                    paths.add(absoluteFileName);
                                    DateGroup pic = new DateGroup();
                                    pic.date = date;
                                    pic.paths = paths;
                                    pic.coverPath = absoluteFileName;
                                    MainActivity.dateGroups.add(pic);
                                } else {
                                    ArrayList<String> paths = new ArrayList<>();
                                    paths.addAll(MainActivity.dateGroups.get(id).paths);
                                    paths.add(absoluteFileName);
                                    MainActivity.dateGroups.get(id).paths = paths;
                                }

                                for (int i = 0; i < albums.size(); i++) {
                                    if (albums.get(i).name.equals(cursor.getString(column_index_folder_name))) {
                                        albumexists = 1;
                                        ai = i;
                                        break;
                                    } else {
                                        albumexists = null;
                                    }
                                }
                                if (albumexists != null) {
                                    ArrayList<String> paths = new ArrayList<>();
                                    paths.add(absoluteFileName);
                                    Album newAlbum = new Album();
                                    newAlbum.name = cursor.getString(column_index_folder_name);
                                    newAlbum.paths = paths;
                                    albums.add(newAlbum);
                                } else {
                                    ArrayList<String> paths = new ArrayList<>();
                                    paths.addAll(albums.get(ai).paths);
                                    paths.add(absoluteFileName);
                                    albums.get(ai).paths = paths;
                                }
                            }
                        }
                        // The row was added above under the last parsed date, so it is not added again below.
                        continue;
                    }




                    if (date != null) {


                        albumImageItem = new ImageItem();
                        albumImageItem.date = date;
                        albumImageItem.path = absoluteFileName;
                        MainActivity.allImages.add(albumImageItem);

                        exists = null;
                        for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
                            if (MainActivity.dateGroups.get(i).date.equals(date)) {
                                exists = 1;
                                id = i;
                                break;
                            } else {
                                exists = null;
                            }
                        }
                        if (exists != null) {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.addAll(MainActivity.dateGroups.get(id).paths);
                            paths.add(absoluteFileName);
                            MainActivity.dateGroups.get(id).paths = paths;
                        } else {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(absoluteFileName);
                            DateGroup pic = new DateGroup();
                            pic.date = date;
                            pic.paths = paths;
                            pic.coverPath = absoluteFileName;
                            MainActivity.dateGroups.add(pic);

                        }

                        albumexists = null;
                        for (int i = 0; i < albums.size(); i++) {
                            if (albums.get(i).name.equals(cursor.getString(column_index_folder_name))) {
                                albumexists = 1;
                                ai = i;
                                break;
                            } else {
                                albumexists = null;
                            }
                        }
                        if (albumexists != null) {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.addAll(albums.get(ai).paths);
                            paths.add(absoluteFileName);
                            albums.get(ai).paths = paths;
                        } else {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(absoluteFileName);
                            Album newAlbum = new Album();
                            newAlbum.name = cursor.getString(column_index_folder_name);
                            newAlbum.paths = paths;
                            albums.add(newAlbum);
                        }

                    }
                }

                    // In this branch every PhotoInfo is marked as not favourite, which agrees with
                    // the empty imagePaths.
                    for (Album album : albums) {
                        Album newAlbum = new Album();
                        newAlbum.name = album.name;
                        ArrayList<PhotoInfo> photos = new ArrayList<>();
                        for (String path : album.paths) {
                            for (String favouritePath : imagePaths){
                                if(favouritePath.equals(path)){
                                    Integer exist = 1;
                                    break;
                                }else {
                                    Integer exist = null;
                                }
                            }
                            PhotoInfo photoInfo = new PhotoInfo();
                            photoInfo.path = path;
                            photoInfo.favourite = false;

                            photos.add(photoInfo);
                            album.images = photos;
                        }
                        MainActivity.imageAlbums.add(album);
                    }



            }catch (Exception scanError){
                // Any exception from the first fallback scan lands here, and the lists are not
                // cleared again, so rows it already added stay. Nothing catches an exception
                // thrown in this second scan, so it leaves the method.
                scanError.printStackTrace();
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                String[] projection = {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images. Media.DATE_TAKEN
                };

                String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
                String selection = null;
                String[] selectionArgs = null;

                Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);

                int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                int column_index_img_date = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                ImageItem albumImageItem;
                Log.e("XXXXXXXXXXXXX----> ","LLLLLLLLLLLLLLLLL-column_index_img_date--> "+column_index_img_date);

                Integer exists = null;
                Integer albumexists = null;
                int ai =0;
                while (cursor.moveToNext()) {
                    String absoluteFileName = cursor.getString(column_index_data);


                    String date = null;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
                    String dt = cursor.getString(column_index_img_date);

                    long timeStamp = Long.parseLong(dt);
                    date = sdf.format(new Date(timeStamp));



                    if (date == null){
                        albumImageItem = new ImageItem();
                        albumImageItem.date = date;
                        albumImageItem.path = absoluteFileName;
                        MainActivity.allImages.add(albumImageItem);

                        exists = null;
                        for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
                            if (MainActivity.dateGroups.get(i).date.equals(date)) {
                                exists = 1;
                                break;
                            } else {
                                exists = null;
                            }
                        }
                        albumexists = null;
                        for (int i = 0; i < albums.size(); i++) {
                            if (albums.get(i).name.equals(cursor.getString(column_index_folder_name))) {
                                albumexists = 1;
                                ai = i;
                                break;
                            } else {
                                albumexists = null;
                            }
                        }
                        if (exists != null) {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(absoluteFileName);
                            DateGroup pic = new DateGroup();
                            pic.date = date;
                            pic.paths = paths;
                            pic.coverPath = absoluteFileName;
                            MainActivity.dateGroups.add(pic);
                        } else {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.addAll(MainActivity.dateGroups.get(0).paths);
                            paths.add(absoluteFileName);
                            MainActivity.dateGroups.get(0).paths = paths;

                        }

                        if (albumexists != null) {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(absoluteFileName);
                            Album newAlbum = new Album();
                            newAlbum.name = cursor.getString(column_index_folder_name);
                            newAlbum.paths = paths;
                            albums.add(newAlbum);
                        } else {
                            ArrayList<String> paths = new ArrayList<>();
                            paths.addAll(albums.get(ai).paths);
                            paths.add(absoluteFileName);
                            albums.get(ai).paths = paths;
                        }

                    }



                }

                for (Album album : albums) {
                    Album newAlbum = new Album();
                    newAlbum.name = album.name;
                    ArrayList<PhotoInfo> photos = new ArrayList<>();
                    for (String path : album.paths) {
                        for (String favouritePath : imagePaths){
                            if(favouritePath.equals(path)){
                                Integer exist = 1;
                                break;
                            }else {
                                Integer exist = null;
                            }
                        }
                        PhotoInfo photoInfo = new PhotoInfo();
                        photoInfo.path = path;
                        photoInfo.favourite = true;

                        photos.add(photoInfo);
                        album.images = photos;
                    }
                    MainActivity.imageAlbums.add(album);
                }


            }
            // The scan above has filled the shared lists, so the one below must not add them again.
            return;

        }


        // Normal path: the favourite paths were read, and the lists cleared at the top are filled
        // by a single pass over the image table.
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images. Media.DATE_TAKEN
        };

        // Newest first. The first row seen for a day creates its group, so each group's coverPath
        // is its newest image and dateGroups runs from the newest day down.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        String selection = null;
        String[] selectionArgs = null;

        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);

        // getColumnIndexOrThrow throws IllegalArgumentException if a requested column is missing
        // from the cursor, so a missing column stops the load here, before any row is read.
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        int column_index_img_date = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
        ImageItem albumImageItem;
        Log.e("XXXXXXXXXXXXX----> ","LLLLLLLLLLLLLLLLL-column_index_img_date--> "+column_index_img_date);

        Integer exists = null;
        Integer albumexists = null;
        int id = 0;
        int ai = 0;
        // Each row goes to three places: allImages, the DateGroup for its day and the Album for
        // its folder. Both lookups are linear scans, so n images spread over d days and a folders
        // cost about n times (d + a) comparisons.
        while (cursor.moveToNext()) {
            String absoluteFileName = cursor.getString(column_index_data);


            String date = null;
            // The key keeps only the day, in the device's time zone, with English month names; for
            // example, images taken at 09:00 and at 22:00 on one day get the same key and land in
            // one group.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
            String dt = cursor.getString(column_index_img_date);
            // An image without DATE_TAKEN is dated by its file's last change.
            if (dt == null) dt = String.valueOf(new File(absoluteFileName).lastModified());

            // A non-numeric DATE_TAKEN makes Long.parseLong throw here. That leaves the
            // method with the shared lists partly rebuilt and imageAlbums still empty.
            long timeStamp = Long.parseLong(dt);
            date = sdf.format(new Date(timeStamp));

            if (date != null) {
                albumImageItem = new ImageItem();
                albumImageItem.date = date;
                albumImageItem.path = absoluteFileName;
                MainActivity.allImages.add(albumImageItem);

                // exists is reset for every row so that a match from the previous row cannot carry
                // over; id is read only when exists is set.
                exists = null;
                for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
                    if (MainActivity.dateGroups.get(i).date.equals(date)) {
                        exists = 1;
                        id = i;
                        break;
                    } else {
                        exists = null;
                    }
                }
                if (exists != null) {
                    // The group's list is replaced by a grown copy instead of being appended to in
                    // place, so a paths list handed out earlier keeps its old contents; each
                    // append copies the whole list.
                    ArrayList<String> paths = new ArrayList<>();
                    paths.addAll(MainActivity.dateGroups.get(id).paths);
                    paths.add(absoluteFileName);
                    MainActivity.dateGroups.get(id).paths = paths;
                } else {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(absoluteFileName);
                    DateGroup pic = new DateGroup();
                    pic.date = date;
                    pic.paths = paths;
                    // The first row of a day sets coverPath, and later rows of that day only add
                    // paths, so the cover stays the day's newest image.
                    pic.coverPath = absoluteFileName;
                    MainActivity.dateGroups.add(pic);

                }

                albumexists = null;
                for (int i = 0; i < albums.size(); i++) {
                    // Albums are keyed by BUCKET_DISPLAY_NAME, not by directory path, so two
                    // folders with the same name in different places merge into one album.
                    if (albums.get(i).name.equals(cursor.getString(column_index_folder_name))) {
                        albumexists = 1;
                        ai = i;
                        break;
                    } else {
                        albumexists = null;
                    }
                }
                if (albumexists != null) {
                    // Same copy-and-replace as for the day groups, so an album's path list is
                    // never changed in place.
                    ArrayList<String> paths = new ArrayList<>();
                    paths.addAll(albums.get(ai).paths);
                    paths.add(absoluteFileName);
                    albums.get(ai).paths = paths;
                } else {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(absoluteFileName);
                    // A new album's list starts with this row, which the newest-first sort makes
                    // the album's newest image.
                    Album newAlbum = new Album();
                    newAlbum.name = cursor.getString(column_index_folder_name);
                    newAlbum.paths = paths;
                    albums.add(newAlbum);
                }

            }



        }

        // Each album gets one PhotoInfo per path, in cursor order, marked when it is a favourite.
        for (Album album : albums) {
            Album newAlbum = new Album();
            newAlbum.name = album.name;
            ArrayList<PhotoInfo> photos = new ArrayList<>();
            // Every album was created with one path, so images is always assigned here. Example:
            // favourites [P] and album paths [P, Q] give photos P marked favourite and Q not.
            for (String path : album.paths) {
                // exist is reset for each path, so a match on one path does not mark the next one.
                Integer exist = null;
                // With no saved favourites the scan is skipped, so exist stays null and every
                // photo is left unmarked.
                if(imagePaths != null && imagePaths.size() != 0) {
                    for (String favouritePath : imagePaths) {
                        if (favouritePath.equals(path)) {
                            exist = 1;
                            break;
                        } else {
                            exist = null;
                        }
                    }
                }
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.path = path;
                photoInfo.favourite = exist != null;

                photos.add(photoInfo);
                album.images = photos;
            }
            // imageAlbums ends up ordered by each folder's newest image, newest folder first,
            // because albums are created in cursor order.
            MainActivity.imageAlbums.add(album);
        }
    }



    /**
     * Below API 23 permissions are granted at install time, so it returns true, and it also
     * returns true for a null context. Otherwise exactly permissions[0] to permissions[2] are
     * checked, so the call must pass at least three.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (int i = 0; i < 3; i++) {
                // The first permission that is not granted ends the check with false; the rest are
                // not looked at.
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Same pattern and locale as the day keys in loadImageAlbums. Calendar.add rolls across month
     * and year ends, so the first day of a month yields the last day of the previous month.
     */
    public static String getYesterdayDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE,-1);
        return sdf.format(calendar.getTime());
    }

    /** Index of the album of this name in MainActivity.imageAlbums, which each reload rebuilds in a new order; -1 once it is gone. */
    public static int indexOfAlbum(String name) {
        for (int i = 0; i < MainActivity.imageAlbums.size(); i++) {
            if (MainActivity.imageAlbums.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the video folder of this name in MainActivity.folders, as indexOfAlbum. */
    public static int indexOfVideoFolder(String name) {
        for (int i = 0; i < MainActivity.folders.size(); i++) {
            if (MainActivity.folders.get(i).folderName.equals(name)) {
                return i;
            }
        }
        return -1;
    }




    /**
     * Rebuilds MainActivity.folders from the video table, one FolderItem per BUCKET_DISPLAY_NAME.
     * videoUrls, mediaPaths and durations are parallel lists that share one index per video, and
     * rows come newest first by DATE_TAKEN, so both the lists and the folder order run from
     * newest.
     */
    public static void loadVideos(Context context){
        MainActivity.folders.clear();
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // DATA is listed twice; both column indexes below resolve to that same column, so
        // videoUrls and mediaPaths receive equal values.
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video. Media.DURATION
        };

        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
        String selection = null;
        String[] selectionArgs = null;

        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, sortOrder);

        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_index_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        // DURATION is read as text; it holds milliseconds, which formatDuration accepts once
        // parsed to a long.
        int column_index_vid_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        int column_indexq_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        FolderItem folder;
        ArrayList<String> video_url_array;
        ArrayList<String> videoPath_array;
        ArrayList<String> video_duration_array;

        while (cursor.moveToNext()) {
            String absoluteFileName = cursor.getString(column_index_data);

            // exists holds the index of the folder with this name, or null when this row is the
            // first video of that folder.
            Integer exists = null;
            for (int i = 0; i < MainActivity.folders.size(); i++) {
                if (MainActivity.folders.get(i).folderName.equals(cursor.getString(column_index_folder_name))) {
                    exists =  i;
                    break;
                } else {
                    exists = null;
                }
            }
            // A row of a folder already seen is appended to that folder's lists.
            if (exists != null) {
                // The three appends always run together, which keeps the three lists the same
                // length and their indexes aligned.
                MainActivity.folders.get(exists).videoUrls.add(absoluteFileName);
                MainActivity.folders.get(exists).mediaPaths.add(cursor.getString(column_indexq_data));
                MainActivity.folders.get(exists).durations.add(cursor.getString(column_index_vid_duration));
                continue;
            }
            video_url_array = new ArrayList<>();
            videoPath_array = new ArrayList<>();
            video_duration_array = new ArrayList<>();

            video_url_array.add(absoluteFileName);
            videoPath_array.add(cursor.getString(column_indexq_data));

            video_duration_array.add(cursor.getString(column_index_vid_duration));

            folder = new FolderItem();
            folder.selected = false;
            folder.videoUrls = video_url_array;
            folder.mediaPaths = videoPath_array;
            folder.durations = video_duration_array;
            // A folder's path is taken from its first row, which the sort makes the folder's
            // newest video.
            folder.path = cursor.getString(column_indexq_data);
            folder.folderName = cursor.getString(column_index_folder_name);
            MainActivity.folders.add(folder);
        }

        for (int k = 0; k < MainActivity.folders.size(); k++) {
            for (int y = 0; y < MainActivity.folders.get(k).videoUrls.size(); y++) {
            }
        }
    }






    /**
     * On API 23 and up it checks whether the active network declares the INTERNET capability,
     * which says the network is meant to reach the internet but does not prove it can. With no
     * active network the capabilities are null and it returns false. Older versions use
     * NetworkInfo and also count a connection that is still being set up.
     */
    public static boolean isNetworkConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        } else {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return false;
    }





    /**
     * Indexes one file through the media scanner and then reloads the video folders. Constructing
     * an instance starts the whole sequence: connect, scan once connected, then reload and
     * disconnect when the scan completes.
     */
    public static final class VideoScanner implements MediaScannerConnection.MediaScannerConnectionClient{

        private MediaScannerConnection scanner;
        private String filePath;
        /**
         * mimeType is never assigned, so scanFile receives null and the scanner infers the type
         * from the file's extension.
         */
        private String mimeType;
        Context context;

        public VideoScanner(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            // Set before connect(): the scan can start in it and complete on another thread.
            this.context = context;
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Called once the connection is up; scanning before this point would not reach the
            // scanner service.
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Besides the single file just scanned, this broadcast asks the system to scan the
            // external storage root.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            // loadVideos clears and refills MainActivity.folders, so it is posted to the main
            // thread, where the UI reads those lists, instead of running on the callback's thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run()
                {

                   MediaUtils.loadVideos(context);

                }
            });
            // Disconnecting right after posting is fine because the posted reload reads MediaStore
            // through the context and not through this connection.
            this.scanner.disconnect();
        }
    }




    /**
     * Same sequence as VideoScanner, except that completion reloads the image lists with
     * loadImageAlbums.
     */
    public static final class ImageScanner implements MediaScannerConnection.MediaScannerConnectionClient{

        private MediaScannerConnection scanner;
        private String filePath;
        private String mimeType;
        Context context;

        public ImageScanner(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.context = context;
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run()
                {

                    // Runs on the main thread, so the three image lists are cleared and refilled
                    // in a single step between UI frames; a large library keeps that thread busy
                    // for the whole scan.
                    loadImageAlbums(context);

                }
            });
            this.scanner.disconnect();
        }
    }




    /**
     * Shrinks and shifts each page by its distance from the pager's centre, so neighbouring pages
     * appear smaller and pulled in towards the current one.
     */
    public static final class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private int maxTranslateOffsetX;
        private ViewPager viewPager;

        public ZoomOutPageTransformer(Context context) {
            // 250 dp converted to pixels and rounded: at density 2 this is 500.5, truncated to
            // 500.
            this.maxTranslateOffsetX = (int) (context.getResources().getDisplayMetrics().density * 250f + 0.5f);
        }

        @Override
        public final void transformPage(View view, float position) {
            if (this.viewPager == null) {
                // The pager is taken from the first page seen and cached; the cast relies on each
                // page being a direct child of the ViewPager.
                this.viewPager = (ViewPager) view.getParent();
            }

            // distance of the page centre from the pager centre, scaled by the pager width
            float offset = (view.getLeft() - this.viewPager.getScrollX() + view.getMeasuredWidth() / 2
                    - this.viewPager.getMeasuredWidth() / 2) * 0.38f / this.viewPager.getMeasuredWidth();
            // Example with pager and page both 1000 px wide, scrollX 0 and the page's left edge at
            // 1000: (1000 + 500 - 500) * 0.38 / 1000 = 0.38, so scale is 0.62. A centred page has
            // offset 0 and keeps scale 1.
            float scale = 1f - Math.abs(offset);
            // Once a page's centre is 1/0.38, about 2.6 pager widths, away, scale is zero or below
            // and the page keeps whatever scale and translation it had last.
            if (scale > 0){
                view.setScaleX(scale);
                view.setScaleY(scale);
                // The shift runs against the offset, so the earlier example moves the page 500 *
                // 0.38 = 190 px left, towards the centre.
                view.setTranslationX(-maxTranslateOffsetX * offset);
            }
            // Elevation follows scale, so the centred page sits above its neighbours; far pages
            // can get zero or negative elevation.
            ViewCompat.setElevation(view, scale);
        }
    }
}
