/*
 * Shows one folder of hidden photos from MainActivity.hiddenPhotoFolders in two pagers that follow
 * each other's selection: the full-image mainPager, whose adapter is attached in onResume, and the
 * thumbnail previewPager, attached in onCreateView. The folder index and starting page come from
 * the fragment arguments. Every action (share, delete, unhide, wallpaper, info, slideshow) finds
 * the current photo through mainPager.getCurrentItem() in that folder's images or paths lists.
 * Delete and unhide work through the tblhideimg table in the background, then after a one-second
 * delay remove the page's entries from both shared lists and refresh both adapters.
 */
package isoft.matrix.gallery.viewer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.FolderPagerAdapter;
import isoft.matrix.gallery.adapter.PhotoGridAdapter;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.widget.CustomViewPager;

import zenvitec.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen viewer for one folder with two pagers kept on the same index: mainPager shows the
 * full images and previewPager shows the thumbnail strip. Page N in either pager is entry N of
 * MainActivity.hiddenPhotoFolders.get(position).imagePaths.
 */
public class PhotoViewFragment5 extends Fragment {

    /**
     * prevBorderView and currBorderView hold the thumbnails whose border drawable the strip's
     * listener swaps between highlighted and plain.
     */
    View rootView, prevBorderView, currBorderView;
    RelativeLayout previewLayout;
    CustomViewPager mainPager;
    /**
     * Stays null until the first slideshow starts, which is why both the restart step and
     * onDestroyView check it before removing callbacks.
     */
    Handler slideshowHandler;
    /**
     * dbHelper and database are replaced on each delete or unhide run and closed at the end of
     * that run, so they hold no open connection between runs.
     */
    GalleryDatabase dbHelper;
    SQLiteDatabase database;
    ViewPager previewPager;
    TextView titleText;
    Runnable slideshowRunnable;
    VisibilityListener chromeListener;
    /**
     * Both streams are used only by copyFile and are reassigned on every call.
     */
    private FileOutputStream outStream;
    private FileInputStream inStream;
    /**
     * Folder index into MainActivity.hiddenPhotoFolders. The main pager's onPageScrolled and
     * onPageSelected take a parameter with the same name that hides this field, while the click
     * handlers and tasks read the field.
     */
    int position;
    PhotoGridAdapter gridAdapter;
    FolderPagerAdapter photoAdapter;
    /**
     * slideIndex is the page the slideshow last asked for. currentPage is the strip page selected
     * last, kept so the next selection can reset that thumbnail's border.
     */
    int slideIndex = 0, currentPage = 0;
    /**
     * True while the toolbar and thumbnail strip are shown. It chooses white or black as the
     * background of the main page view being recoloured.
     */
    boolean chromeVisible = true;
    /**
     * settledPage is the last page passed to the main pager's onPageSelected(int). targetPage is the page whose
     * background was last recoloured, so scroll callbacks recolour only when it changes.
     */
    int initialPos, scrollState = 0, settledPage = 0, targetPage = 0;
    /**
     * Both maps are handed to the adapters at construction and only read here: previewViews by
     * thumbnail page index, gridViews by main page index. A page with no entry gives null from
     * get.
     */
    private Map<Integer, View> previewViews = new HashMap<>();
    private Map<Integer, View> gridViews = new HashMap<>();
    View currPreviewView;
    /**
     * The strip page that was current before the latest strip selection.
     */
    int lastPage = 0;
    /**
     * Given to the strip adapter so a thumbnail choice moves the main pager to the same index.
     */
    PageSelectListener pageSelectListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // The custom action bar layout holds three sections; only layout_vp_actionbar, which has
        // the delete, unlock and share buttons, is left visible by the next lines.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) view.findViewById(R.id.txt_title_ac);
        ImageView delete = (ImageView) view.findViewById(R.id.img_delete_vp);
        ImageView makePrivate = (ImageView) view.findViewById(R.id.img_edit_vp);
        ImageView img_share = (ImageView) view.findViewById(R.id.img_share_vp);
        // The edit button shows an unlocked icon here because its click runs UnhideTask, which
        // restores the photo.
        makePrivate.setImageResource(R.drawable.ic_unlocked);
        titleText.setText("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view);
        view.findViewById(R.id.layout).setVisibility(View.GONE);
        view.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        view.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);

        mainPager = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        previewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        ImageView btn_favourite = (ImageView) rootView.findViewById(R.id.btn_favourite);
        previewLayout = (RelativeLayout) rootView.findViewById(R.id.layout_preview_viewpager);

        btn_favourite.setVisibility(View.GONE);
        // Hides the status bar for the whole activity window; nothing in this class clears the
        // flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // "position" selects the folder in MainActivity.hiddenPhotoFolders and "pos" the starting page.
        // getInt returns 0 for a key that is absent.
        Bundle bundle = this.getArguments();
        position = bundle.getInt("position");
        initialPos = bundle.getInt("pos");

        // Logs the folder index at error level.
        Log.e("pos", "pos" + position);

        // Passed to PhotoGridAdapter. A call with true hides the toolbar and strip, paints the
        // current main page black and sets chromeVisible false; a call with false shows them
        // again, paints it white and sets chromeVisible true.
        chromeListener = new VisibilityListener() {
            @Override
            public final void onVisibilityChanged(boolean isVisible) {
                // The view of the page the main pager shows now is looked up at call time, so the
                // colour follows the current page.
                currPreviewView = gridViews.get(mainPager.getCurrentItem());
                if (isVisible) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.GONE);

                    currPreviewView.setBackgroundColor(Color.BLACK);
                    chromeVisible = false;
                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(View.VISIBLE);

                    currPreviewView.setBackgroundColor(Color.WHITE);
                    chromeVisible = true;
                }
            }
        };

        // A thumbnail tap from the strip adapter moves the main pager, whose onPageSelected then
        // moves the strip to the same index.
        pageSelectListener = new PageSelectListener() {
            @Override
            public final void onPageSelected(int pos) {
                mainPager.setCurrentItem(pos);
            }
        };

        // The strip adapter is built here, but the main adapter only in onResume, so gridViews has
        // nothing from the main pager before the first resume.
        photoAdapter = new FolderPagerAdapter(getContext(), MainActivity.hiddenPhotoFolders, position, pageSelectListener, previewViews);
        previewPager.setAdapter(photoAdapter);
        // Set before the strip listener is added further down, so this first selection fires no
        // strip onPageSelected and currentPage stays 0 until the user moves the strip.
        previewPager.setCurrentItem(initialPos);
        // No child clipping plus a page margin lets neighbouring thumbnails draw beside the
        // centred one.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        // Keeps up to three thumbnail pages alive on each side of the current one.
        previewPager.setOffscreenPageLimit(3);
        // The transformer from MediaUtils runs on every strip page while it scrolls; false keeps
        // the default drawing order.
        previewPager.setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));

        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
                // Saves IDLE, DRAGGING or SETTLING for onPageScrolled, which must know whether the
                // finger is still down.
                scrollState = state;
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // After the finger lifts, no recolour is done; onPageSelected colours the page the
                // pager settles on.
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    return;
                }

                // position is the page at the left edge and positionOffset the fraction scrolled
                // toward position + 1. Both branches of the settledPage test choose the same way.
                // Settled on 3, dragging toward 4 gives position 3: offset 0.2 picks 4 and offset
                // 0.7 picks 3. Dragging back toward 2 gives position 2: offset 0.8 picks 2 and 0.3
                // picks 3.
                int newTarget;
                if (position == settledPage) {
                    if (positionOffset < 0.5) {
                        newTarget = position + 1;
                        if (newTarget == targetPage) {
                            return;
                        }
                    } else {
                        newTarget = position;
                        if (newTarget == targetPage) {
                            return;
                        }
                    }
                } else if (positionOffset < 0.5) {
                    newTarget = position + 1;
                    if (newTarget == targetPage) {
                        return;
                    }

                } else {
                    newTarget = position;
                    if (newTarget == targetPage) {
                        return;
                    }
                }

                // Reached only when the chosen page changed, so repeated scroll callbacks for the
                // same target recolour once.
                targetPage = newTarget;
                // If targetPage has no entry in gridViews, get returns null and setBackgroundColor
                // throws; the exception is printed and the scroll goes on.
                try {
                    currPreviewView = gridViews.get(targetPage);
                    if (chromeVisible) {
                        currPreviewView.setBackgroundColor(Color.WHITE);
                    } else {
                        currPreviewView.setBackgroundColor(Color.BLACK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onPageSelected(int position) {
                // The strip's own onPageSelected(int) calls mainPager.setCurrentItem back with the same index.
                // Selecting the page a pager already shows reports no new selection, which stops
                // the two handlers from calling each other forever.
                previewPager.setCurrentItem(position);
                try {
                    // Colours the newly selected page to match the current chrome state; a missing
                    // map entry is caught as in onPageScrolled.
                    currPreviewView = gridViews.get(position);
                    if (chromeVisible) {
                        currPreviewView.setBackgroundColor(Color.WHITE);
                    } else {
                        currPreviewView.setBackgroundColor(Color.BLACK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both markers reset to the selected page, so the next drag compares its callbacks
                // against this page.
                settledPage = position;
                targetPage = position;
            }
        });
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {

            }

            @Override
            public final void onPageScrolled(int position, float offset, int offsetPixels) {
                // Both references point to the thumbnail at initialPos. That thumbnail gets the
                // highlighted border only while the strip's current item is initialPos, and the
                // plain border otherwise.
                currBorderView = previewViews.get(initialPos);
                prevBorderView = previewViews.get(initialPos);
                if (initialPos == previewPager.getCurrentItem()) {
                    currBorderView.setBackgroundResource(R.drawable.border_image);
                } else {
                    prevBorderView.setBackgroundResource(R.drawable.border_image_normal);
                }
            }

            @Override
            public final void onPageSelected(int position) {
                // Moves the main pager first. Its own onPageSelected then calls back into the
                // strip with the index the strip already shows.
                mainPager.setCurrentItem(position);
                // The old currentPage is saved before being overwritten. Moving from 2 to 5 sets
                // lastPage 2, which gets the plain border, and currentPage 5, which gets the
                // highlighted one.
                lastPage = currentPage;
                prevBorderView = previewViews.get(lastPage);

                currentPage = position;
                currBorderView = previewViews.get(currentPage);

                try {
                    // When the same page is reported again, only the highlight is applied so the
                    // thumbnail is not reset to plain.
                    if (lastPage != currentPage) {
                        prevBorderView.setBackgroundResource(R.drawable.border_image_normal);
                    }
                    currBorderView.setBackgroundResource(R.drawable.border_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent iShare = new Intent(Intent.ACTION_SEND);
                iShare.setType("image/*");
                Context context = getContext();
                context.getPackageName();
                iShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "isoft.matrix.gallery" + ".my.package.name.provider", new File(MainActivity.hiddenPhotoFolders.get(position).images.get(mainPager.getCurrentItem()))));
                startActivity(Intent.createChooser(iShare, "Share via"));
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Nothing is deleted unless the user picks OK in this dialog.
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setMessage("You want to delete?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Reads every tblhideimg row and acts only on rows whose location column
                        // equals data.
                        dbHelper = new GalleryDatabase(getContext());
                        database = dbHelper.getReadableDatabase();
                        String selectQuery = "SELECT * FROM tblhideimg";
                        Cursor cursor = database.rawQuery(selectQuery, null);
                        // data is the current page's entry in the folder's paths list, the value
                        // stored as location in tblhideimg.
                        String data = MainActivity.hiddenPhotoFolders.get(position).paths.get(mainPager.getCurrentItem());
                        // For a matching row, the location file, the current images file and that
                        // file's parent folder are deleted, then every row with that location is
                        // removed. File.delete on a folder succeeds only when the folder is empty.
                        if (cursor.getCount() > 0) {
                            // k counts the rows while ENCRP exists; the file deleted is the
                            // row's own location, not the k-th file listed under ENCRP, so no
                            // other photo's file is touched.
                            int k = 0;
                            if (cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    try {
                                        String folder_location = cursor.getString(cursor.getColumnIndex("location"));
                                        String image_path = cursor.getString(cursor.getColumnIndex("image"));
                                        String root = Environment.getExternalStorageDirectory().toString();
                                        File myDir = new File(root + "/ENCRP/");
                                        // If ENCRP does not exist under external storage, no row
                                        // is acted on, yet MediaScanTask still drops the current
                                        // page from the viewer.
                                        if (myDir.isDirectory() == true) {
                                            File[] fList = myDir.listFiles();
                                            if (data.equals(folder_location)) {
                                                File sourceEncrypt_delete = new File(folder_location);
                                                sourceEncrypt_delete.delete();
                                                new File(MainActivity.hiddenPhotoFolders.get(position).images.get(mainPager.getCurrentItem())).delete();
                                                new File(MainActivity.hiddenPhotoFolders.get(position).images.get(mainPager.getCurrentItem())).getParentFile().delete();
                                                database.delete("tblhideimg", "location=?", new String[]{data});
                                            }
                                            k++;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Move to next row
                                    cursor.moveToNext();
                                }
                            }
                        }

                        // The cursor and database are closed after the loop. MediaScanTask then
                        // shows a spinner, starts a rescan and, a second later, removes the page.
                        cursor.close();
                        database.close();
                        new MediaScanTask().execute();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves the files and rows as they are.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        makePrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The restore work runs in UnhideTask.doInBackground, off the UI thread.
                new UnhideTask().execute();
            }
        });
        return rootView;
    }

    /**
     * Creates option menu of fragment
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items added by the activity, so only the pmenu entries appear
        // while this viewer is shown.
        menu.clear();
        inflater.inflate(R.menu.pmenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Copies in 1 KB chunks. Errors are printed and rethrown, so the caller gets the failure
     * signal. The streams are fields, so calls to this method must not overlap.
     */
    public final void copyFile(File src, File des) throws IOException {
        try {
            // Opens the source first; FileOutputStream creates the destination or truncates an
            // existing one.
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(des);
            try {
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop. An empty source therefore
                // leaves an empty destination file.
                while ((read = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, read);
                }
                outStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                outStream.close();
                inStream.close();
                // An IOException during the copy closes both streams before being rethrown to the
                // caller.
                throw e;
            }
            inStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Throwable t) {
            try {
                outStream.close();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles option menu click
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case returns true; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.opt_psetas:
                File file = new File(MainActivity.hiddenPhotoFolders.get(position).images.get(mainPager.getCurrentItem()));

                Context context = getContext();
                context.getPackageName();
                Uri photoUri = FileProvider.getUriForFile(context, "isoft.matrix.gallery" + ".my.package.name.provider", file);


                // ACTION_ATTACH_DATA offers the image to apps that can use it, such as a wallpaper
                // or contact photo picker. The read grant lets the chosen app open the content
                // Uri.
                Intent iSetWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
                iSetWallpaper.setDataAndType(photoUri, "image/*");
                iSetWallpaper.putExtra("mimeType", "image/*");
                iSetWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(iSetWallpaper, "Set as:"));
                return true;
            case R.id.opt_psetinfo:
                // Builds a borderless, transparent-backed info dialog that closes on a touch
                // outside it or on its OK button.
                final Dialog dialog_info = new Dialog(getContext());
                dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_info.setContentView(R.layout.show_info_dialog);

                dialog_info.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_info.setCanceledOnTouchOutside(true);
                dialog_info.setCancelable(true);

                String filePath = MainActivity.hiddenPhotoFolders.get(position).images.get(mainPager.getCurrentItem());
                File photo = new File(filePath);
                // Each EXIF value stays null when the tag is absent or reading fails; string
                // concatenation then prints the word null in the dialog.
                String preDate = null, preResolution_height = null, preResolution_width = null, preFileSize = null;
                try {
                    // The ExifInterface constructor throws IOException when the file cannot be
                    // read, which leads to the catch below.
                    ExifInterface exif = new ExifInterface(String.valueOf(photo));
                    preDate = exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
                    preResolution_height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                    preResolution_width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                    preFileSize = exif.getAttribute(ExifInterface.TAG_FILE_SOURCE);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Shows the dialog without the EXIF details
                    TextView txt_path = (TextView) dialog_info.findViewById(R.id.txtpath);
                    TextView txt_datetime = (TextView) dialog_info.findViewById(R.id.txtdatetime);
                    TextView txt_mediaprop = (TextView) dialog_info.findViewById(R.id.txtmp);
                    TextView btn_ok = (TextView) dialog_info.findViewById(R.id.btnok_info);
                    txt_datetime.setText("DateTime:" + preDate + "\n");
                    txt_path.setText("\nName:" + photo.getName() + "\n" + "\nPath:" + filePath + "\n");
                    txt_mediaprop.setText("Resolution:" + preResolution_width + "*" + preResolution_height + "\n" + "\nSize:" + preFileSize);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            dialog_info.dismiss();
                        }
                    });
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                    dialog_info.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog_info.show();
                }

                TextView txt_path = (TextView) dialog_info.findViewById(R.id.txtpath);
                TextView txt_datetime = (TextView) dialog_info.findViewById(R.id.txtdatetime);
                TextView txt_mediaprop = (TextView) dialog_info.findViewById(R.id.txtmp);
                TextView btn_ok = (TextView) dialog_info.findViewById(R.id.btnok_info);

                String fileName = photo.getName();
                txt_datetime.setText("DateTime:" + preDate + "\n");
                txt_path.setText("\nName:" + fileName + "\n" + "\nPath:" + filePath + "\n");
                DecimalFormat precision = new DecimalFormat("0.00");
                // Integer division drops fractions before formatting. 1,572,864 bytes gives 1536
                // KB, which is at least 1024, so MB = 1 and the text is 1.00 MB; 500,000 bytes
                // gives 488 KB and the text 488.00 KB.
                long fileSizeInKB = photo.length() / 1024;
                long fileSizeInMB = photo.length() / (1024 * 1024);
                String sizeText;
                if (fileSizeInKB >= 1024) {
                    sizeText = precision.format(fileSizeInMB);
                    sizeText = sizeText + " MB";
                } else {
                    sizeText = precision.format(fileSizeInKB);
                    sizeText = sizeText + " KB";
                }
                txt_mediaprop.setText("Resolution:" + preResolution_width + "*" + preResolution_height + "\n" + "\nSize:" + sizeText);

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog_info.dismiss();
                    }
                });
                DisplayMetrics metrics = new DisplayMetrics();
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
                // The dialog window takes the full screen width and only the height its content
                // needs, set after setContentView and before show.
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;

                dialog_info.getWindow().setLayout(width, height);
                dialog_info.show();
                return true;
            case R.id.opt_psetwp:
                // Decodes the current image file into a bitmap and sets it as the system wallpaper
                // directly, without a chooser; decodeFile returns null when the file cannot be
                // decoded.
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
                try {
                    wallpaperManager.setBitmap(BitmapFactory.decodeFile(MainActivity.hiddenPhotoFolders.get(position).images.get(mainPager.getCurrentItem())));
                    Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            // Slideshow mode hides the toolbar and thumbnail strip and advances the main pager
            // every 2500 ms.
            case R.id.opt_psetslideshow:
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                // A slideshow started before stops, so only one runs.
                if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
                // Created on the UI thread, so it runs its runnables on the main looper, where
                // touching the pager is allowed.
                slideshowHandler = new Handler();
                slideshowRunnable = new Runnable() {
                    @Override
                    public final void run() {
                        // With 4 images and page 3 showing, slideIndex becomes 4 and ViewPager
                        // clamps setCurrentItem(4) to page 3. On the next tick slideIndex equals
                        // the size 4 and resets to 0, so the last photo stays for two intervals
                        // before wrapping.
                        if (slideIndex == MainActivity.hiddenPhotoFolders.get(position).images.size()) {
                            slideIndex = 0;
                        } else {
                            slideIndex = mainPager.getCurrentItem();
                            slideIndex = slideIndex + 1;
                            Log.e("...", "pos" + slideIndex);
                        }
                        mainPager.setCurrentItem(slideIndex, true);

                        // The runnable posts itself again, so it repeats until removeCallbacks is
                        // called on this handler.
                        slideshowHandler.postDelayed(slideshowRunnable, 2500);
                    }
                };

                slideshowHandler.postDelayed(slideshowRunnable, 2500);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Attaches the photo adapter to the main pager
     */
    @Override
    public final void onResume() {
        super.onResume();

        // The main adapter is rebuilt on every resume from the current shared list, and the pager
        // returns to initialPos rather than to the page last viewed.
        gridAdapter = new PhotoGridAdapter(getContext(), MainActivity.hiddenPhotoFolders, position, chromeListener, gridViews);
        mainPager.setAdapter(gridAdapter);
        mainPager.setCurrentItem(initialPos);
    }

    public PhotoViewFragment5() {
        // Opting in to options-menu callbacks makes onCreateOptionsMenu and onOptionsItemSelected
        // run for this fragment; onCreate repeats the call.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Connects to the media scanner as soon as it is built. When connected, it scans filePath;
     * when the scan completes, it broadcasts a scan request for external storage, reloads the
     * albums on the UI thread and disconnects.
     */
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        Context context;
        private String filePath;
        private String mimeType = null;
        private MediaScannerConnection scanner = null;

        public MediaScanClient(Context context, File file) {
            filePath = file.getAbsolutePath();
            this.context = context;
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer the type from the file extension.
            scanner.scanFile(filePath, mimeType);
            Toast.makeText(context, "scanned", Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            // The broadcast uses the fragment's current context, while the album reload and toast
            // below use the context given to the constructor.
            Context context = getContext();
            File root = Environment.getExternalStorageDirectory();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + root)));
            // Posting to the main looper makes the album reload and toast run on the UI thread,
            // whichever thread delivers the scan callback.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    MediaUtils.loadImageAlbums(MediaScanClient.this.context);
                    Toast.makeText(MediaScanClient.this.context, "completed", Toast.LENGTH_SHORT).show();
                }
            });
            scanner.disconnect();
        }
    }

    /**
     * Runs after a delete: the spinner appears in onPreExecute, doInBackground only starts a
     * MediaScanClient, whose connection finishes asynchronously, and onPostExecute waits one
     * second before removing the page.
     */
    final class MediaScanTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        public final Object doInBackground(Object[] params) {
            new MediaScanClient(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The page is read when the delayed runnable runs. With 5 pages and page 4
                    // showing, the pager first moves to 3 and index 4 is removed; with page 2
                    // showing, index 2 is removed and the pager stays on index 2, which now holds
                    // the former page 3.
                    int page = mainPager.getCurrentItem();
                    // The last page is left first: a pager that moves while the other still counts the
                    // removed entry throws.
                    if (page > 0 && page == mainPager.getAdapter().getCount() - 1) mainPager.setCurrentItem(page - 1, false);
                    // paths and images are removed at the same index so the two lists stay
                    // parallel for both adapters.
                    MainActivity.hiddenPhotoFolders.get(position).paths.remove(page);
                    MainActivity.hiddenPhotoFolders.get(position).images.remove(page);
                    gridAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    // A second refresh of the main adapter runs whenever the folder list is not
                    // empty.
                    if (MainActivity.hiddenPhotoFolders.size() != 0) {
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            }, 1000);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }

    /**
     * For each tblhideimg row matching the current image's location, it copies the copy in the
     * same-named folder in .ENCFOLDER back to the row's image path and tells the media scanner. It then deletes the
     * hidden copy, the row's ENCRP file and the matching rows. Afterwards the page is dropped from
     * the viewer.
     */
    final class UnhideTask extends AsyncTask {
        ProgressDialog progressDialog;

        /**
         * Runs on the background thread. It reads the current page from mainPager at the start and
         * reuses the fields dbHelper and database.
         */
        @SuppressLint("NewApi")
        private String unhideAll() {
            String status = null;
            dbHelper = new GalleryDatabase(getContext());
            database = dbHelper.getReadableDatabase();
            String selectQuery = "SELECT * FROM tblhideimg";
            Cursor cursor = database.rawQuery(selectQuery, null);
            // data is the current page's paths entry and is matched against each row's location
            // column.
            String data = MainActivity.hiddenPhotoFolders.get(position).paths.get(mainPager.getCurrentItem());
            if (cursor.getCount() > 0) {
                int k = 0;
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        try {
                            String folder_location = cursor.getString(cursor.getColumnIndex("location"));
                            String image_path = cursor.getString(cursor.getColumnIndex("image"));
                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root + "/ENCRP/");
                            if (myDir.isDirectory()) {
                                File[] fList = myDir.listFiles();
                                if (data.equals(folder_location)) {
                                    // root now points at the app's internal files directory, where
                                    // hidden copies live under .ENCFOLDER.
                                    root = getContext().getFilesDir().toString();
                                    File encFolder = new File(root + "/.ENCFOLDER/");
                                    if (encFolder.isDirectory() == true) {
                                        File[] hiddenFolders = encFolder.listFiles();
                                        for (int j = 0; j < hiddenFolders.length; j++) {
                                            // The match is by name only, so the folder of a hidden
                                            // copy must keep the final name segment of its location
                                            // path. Every folder with that name is restored.
                                            if (hiddenFolders[j].getName().equals(new File(folder_location).getName())) {
                                                // The hidden copy is found by the file name of the
                                                // row's image path. If copyFile throws, the outer
                                                // catch takes over and the rest of this row,
                                                // including its database delete, is skipped.
                                                copyFile(new File(hiddenFolders[j], new File(image_path).getName()), new File(image_path));
                                                // The restored file is handed to MediaScanNotifier
                                                // so it can appear in the media store again.
                                                new MediaScanNotifier(getContext(), new File(image_path));
                                                new File(hiddenFolders[j], new File(image_path).getName()).delete();
                                                // Deleting the hidden folder succeeds only if the
                                                // copy just deleted was its last file.
                                                hiddenFolders[j].delete();
                                            }
                                        }
                                    }
                                    // The location file is deleted and the rows removed even when
                                    // no hidden folder matched by name.
                                    File sourceEncrypt_delete = new File(folder_location);
                                    sourceEncrypt_delete.delete();
                                    database.delete("tblhideimg", "location=?", new String[]{data});
                                }
                                k++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Move to next row
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
            database.close();
            // status is never assigned, so the task result is always null.
            return status;
        }

        @Override
        @SuppressLint("NewApi")
        public final Object doInBackground(Object[] params) {
            // unhideAll runs off the UI thread; its null result is passed to onPostExecute.
            return unhideAll();
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Same delayed removal as MediaScanTask: after one second the current page's entries
            // leave both lists and both pagers are refreshed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    int page = mainPager.getCurrentItem();
                    // The last page is left first: a pager that moves while the other still counts the
                    // removed entry throws.
                    if (page > 0 && page == mainPager.getAdapter().getCount() - 1) mainPager.setCurrentItem(page - 1, false);
                    MainActivity.hiddenPhotoFolders.get(position).paths.remove(page);
                    MainActivity.hiddenPhotoFolders.get(position).images.remove(page);
                    gridAdapter.notifyDataSetChanged();
                    photoAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }
            }, 1000);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // The spinner shows on the UI thread before doInBackground starts and is dismissed in
            // the delayed runnable.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("please wait");
            progressDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the pending runnable here keeps it from calling setCurrentItem on the pager of
        // a view that no longer exists.
        super.onDestroyView();
        // The slideshow stops with its viewer.
        if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
    }
}
