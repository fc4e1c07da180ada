/*
 * Shows the videos of one group from MainActivity.hiddenVideoFolders in two linked pagers: a large
 * pager (photoPager) and a strip of previews (previewPager). Picking a page in either pager moves
 * the other, and viewMap lets the strip highlight the selected preview. Action bar buttons delete
 * the current video, restore it to its stored path, or share it. Delete and restore both run
 * ImportVideoTask, which reads pendingAction, matches the item's source path against rows of
 * tablevideo, handles the file in .VideoFolder and deletes the row. After a one second delay, the
 * task removes the entry from the shared lists and refreshes both adapters. The options menu
 * starts a looping slideshow or shows an info dialog with the file's size and metadata.
 */
package isoft.matrix.gallery.viewer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.TextView;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.GroupPagerAdapter;
import isoft.matrix.gallery.adapter.ThumbnailAdapter;
import isoft.matrix.gallery.listener.PageSelectListener;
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

public class VideoViewerFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * A public no-argument constructor is what the fragment framework uses to recreate the
     * fragment, so it must stay without parameters.
     */
    public VideoViewerFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Builds the custom action bar, reads the group and item indices from the arguments, and wires
     * both pagers together. The large pager gets its adapter only in onResume, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // The custom action bar layout holds three alternative sections. Only layout_vp_actionbar
        // is made visible below, which shows the delete, restore and share buttons.
        View customActionBar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);

        titleText = (TextView) customActionBar.findViewById(R.id.txt_title_ac);
        deleteButton = (ImageView) customActionBar.findViewById(R.id.img_delete_vp);
        privateButton = (ImageView) customActionBar.findViewById(R.id.img_edit_vp);
        shareButton = (ImageView) customActionBar.findViewById(R.id.img_share_vp);
        // The restore button shows an unlocked icon because it makes the video visible again.
        privateButton.setImageResource(R.drawable.ic_unlocked);
        titleText.setText("");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customActionBar);
        customActionBar.findViewById(R.id.layout).setVisibility(View.GONE);
        customActionBar.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        customActionBar.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);

        // FLAG_FULLSCREEN hides the status bar while the viewer is open.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        photoPager = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        previewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        favouriteButton = (ImageView) rootView.findViewById(R.id.btn_favourite);
        favouriteButton.setVisibility(View.GONE);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // "position" picks the group in hiddenVideoFolders and "pos" picks the item to open within
        // it. Bundle.getInt yields 0 for a missing key.
        Bundle args = this.getArguments();
        position = args.getInt("position");
        startPosition = args.getInt("pos");
        Log.e("pos", "pos" + position);
        // Whatever page GroupPagerAdapter reports through this listener is forwarded to the large
        // pager.
        pageListener = new PageSelectListener()
        {
            @Override
            public void  onPageSelected(final int page)
            {
                photoPager.setCurrentItem(page);
            }
        };
        //Creating an adapter
        pagerAdapter = new GroupPagerAdapter(getContext(), MainActivity.hiddenVideoFolders, position, pageListener, viewMap);

        // viewMap is handed to GroupPagerAdapter together with the listener, and the page
        // listeners below look up views in it by item index.
        previewPager.setAdapter(pagerAdapter);
        // startPosition selects the preview that is shown first, matching the item the large pager
        // opens on in onResume.
        previewPager.setCurrentItem(startPosition);
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        // ViewPager keeps this many pages alive on each side of the current one, so nearby
        // previews stay in viewMap's reach while scrolling.
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));

        // Delete asks for confirmation first. Only OK sets pendingAction to "isDelete" and starts
        // the task; CANCEL just closes the box.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog alert_box = new AlertDialog.Builder(getContext()).create();
                alert_box.setMessage("You want to delete?");
                alert_box.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pendingAction = "isDelete";
                        ImportVideoTask task = new ImportVideoTask();
                        // The empty array is the task's params, which doInBackground never reads.
                        task.execute(new String[0]);
                    }
                });
                alert_box.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert_box.dismiss();
                    }
                });
                alert_box.show();
            }
        });

        // Restore runs with no confirmation. "isUnhide" makes deleteVideo copy the hidden file
        // back before removing it.
        privateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = "isUnhide";
                ImportVideoTask task = new ImportVideoTask();
                task.execute(new String[0]);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing uses the videos entry at the large pager's current index, while the task
                // uses sourcePaths at that same index. FileProvider accepts the authority only if
                // a provider with that exact name is declared for the app.
                Intent video = new Intent(Intent.ACTION_SEND);
                video.setType("video/*");
                video.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        getContext(),
                        getContext().getPackageName() + ".my.package.name.provider",
                        (new File(MainActivity.hiddenVideoFolders.get(position).videos.get(photoPager.getCurrentItem())))));
                startActivity(Intent.createChooser(video, "Share via"));
            }
        });

        // Selecting a page in the large pager moves the preview strip to it. The strip's own
        // listener below moves the large pager back, so the two stay in step.
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                previewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int page) {
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }
        });

        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                photoPager.setCurrentItem(position);
                // selectedIndex holds the page selected last time, and it becomes previousIndex
                // before being replaced. For example, moving from 1 to 4 resets the border of the
                // view at 1 and highlights the view at 4.
                previousIndex = selectedIndex;
                previousView = viewMap.get(previousIndex);

                selectedIndex = position;
                currentView = viewMap.get(selectedIndex);
                // viewMap.get returns null for an index with no stored view. The exception this
                // causes is printed and the selection still stands.
                try {
                    // When the same index is selected again, only the highlight is reapplied.
                    if (previousIndex != selectedIndex) {
                        previousView.setBackgroundResource(R.drawable.border_image_normal);
                    }
                    currentView.setBackgroundResource(R.drawable.border_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onPageScrollStateChanged(int page) {
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                // Both lookups use startPosition, so this only affects the item the viewer opened
                // on. With startPosition 2, scrolling with page 2 keeps its highlight, while any
                // other page gives it the normal border.
                currentView = viewMap.get(startPosition);
                previousView = viewMap.get(startPosition);
                if (startPosition == page) {
                    currentView.setBackgroundResource(R.drawable.border_image);
                } else {
                    previousView.setBackgroundResource(R.drawable.border_image_normal);
                }
            }
        });
        return rootView;
    }


    /**
     * One task serves both delete and restore, and pendingAction decides which. onPreExecute and
     * onPostExecute run on the UI thread, while deleteVideo runs in the background.
     */
    final class ImportVideoTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("remove private_icon");
            progressDialog.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected Object doInBackground(Object[] params) {
            return deleteVideo();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // This Handler is created on the UI thread, so the runnable also runs there. The list
            // and adapter changes happen one second after the background work ends.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page is read when the runnable runs, so the entry removed is whichever
                    // item is current at that moment.
                    int page = photoPager.getCurrentItem();
                    // The last page is left first: a pager that moves while the other still counts the
                    // removed entry throws.
                    if (page > 0 && page == photoPager.getAdapter().getCount() - 1) photoPager.setCurrentItem(page - 1, false);
                    // videos and sourcePaths are parallel lists: index i in both refers to the
                    // same video. They must shrink together, or sharing and deleting would address
                    // different files.
                    MainActivity.hiddenVideoFolders.get(position).videos.remove(page);
                    MainActivity.hiddenVideoFolders.get(position).sourcePaths.remove(page);
                    // Both adapters are notified only after both lists have shrunk, so neither
                    // pager sees them half updated.
                    thumbnailAdapter.notifyDataSetChanged();
                    pagerAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                }
            }, 1000);
        }

        /**
         * Walks every row of tablevideo and acts on those whose "imagepath" equals the current
         * item's source path. For a match, it looks in the .VideoFolder directory on external
         * storage for a file with the same name as the stored path's last segment; a row holding a
         * path ending in clip.mp4 matches .VideoFolder/clip.mp4. It always returns null.
         */
        @SuppressLint("NewApi")
        private String deleteVideo() {
            databaseHelper = new GalleryDatabase(getContext());
            database = databaseHelper.getReadableDatabase();
            String dbquery = "SELECT * FROM tablevideo";
            Cursor cursor = database.rawQuery(dbquery, null);
            // This index is read on the background thread, so it reflects the large pager's page
            // when the task starts working.
            String path = MainActivity.hiddenVideoFolders.get(position).sourcePaths.get(photoPager.getCurrentItem());
            // With an empty table nothing is matched, but the cursor and database are still closed
            // below.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            String filepath = cursor.getString(cursor.getColumnIndex("imagepath"));
                            if (path.equals(filepath)) {
                                String folderurl = Environment.getExternalStorageDirectory().toString();
                                File dir = new File(folderurl + "/.VideoFolder/");
                                // If the hidden directory does not exist, no file is touched, but
                                // the matching row is still deleted.
                                if (dir.isDirectory()) {
                                    File files[] = dir.listFiles();
                                    for (int i = 0; i < files.length; i++) {
                                        String fname = files[i].getName();
                                        String orgName = new File(filepath).getName();
                                        if (fname.equals(orgName)) {
                                            // Any pendingAction other than "isUnhide" skips the
                                            // copy, so the hidden file is only removed. With
                                            // "isUnhide" it is first copied back to the path
                                            // stored in the row.
                                            if (pendingAction.equals("isUnhide")) {
                                                if (!copyFile(files[i], new File(filepath))) throw new IOException("not restored: " + filepath);
                                            } else {
                                                Log.e("isFrom", "----------delete----------");
                                            }
                                            // The scan notifier gets the stored path for both
                                            // actions: the restored file after a copy back, or a
                                            // path that may hold no file after a delete.
                                            new MediaScanNotifier(getContext(), new File(filepath));
                                            // copyFile catches and prints its own errors and
                                            // returns false; a failed copy threw above, so this
                                            // delete runs only after a copy back.
                                            files[i].delete();
                                        }
                                    }
                                }
                                // An IOException from a failed restore jumps past this delete to
                                // the catch below, so the row stays. A matching row with no hidden
                                // file is still deleted.
                                String query = "imagepath=?";
                                database.delete("tablevideo", query, new String[]{path});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            database.close();
            return null;
        }
    }

    /**
     * Copies in 1 KB chunks until read returns no more bytes. Failures are printed and swallowed,
     * and the caller gets false when the copy did not finish. The streams are fields, so concurrent
     * calls would share them.
     */
    public boolean copyFile(File source, File destination) {
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop. Each chunk writes only
                // the bytes actually read, so the final partial chunk is not padded.
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                // The output is closed before the input. On success the input is closed next, just
                // before returning true.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                outputStream.close();
                inputStream.close();
                return false;
            }
            inputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // This branch closes both streams for any other throwable. A failure while closing is
            // printed and the method still returns false.
            try {
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops menu items added by the activity or other fragments, so only the
        // pvideomenu entries appear.
        menu.clear();
        inflater.inflate(R.menu.pvideomenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The slideshow hides the toolbar and preview strip, then moves the large pager
            // forward every 2500 ms.
            case R.id.opt_pvidslideshow:
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                handler = new Handler();
                slideshowRunnable = new Runnable() {
                    public void run() {

                        // With 3 videos and the pager on page 2, one tick sets slideshowIndex to
                        // 3, and ViewPager clamps the page to 2. The next tick finds 3 equal to
                        // the size, resets it to 0 and wraps to the first video.
                        if (slideshowIndex == MainActivity.hiddenVideoFolders.get(position).videos.size()) {
                            slideshowIndex = 0;
                        } else {
                            slideshowIndex = photoPager.getCurrentItem();
                            slideshowIndex = slideshowIndex + 1;
                            Log.e("...", "pos" + slideshowIndex);
                        }
                        photoPager.setCurrentItem(slideshowIndex, true);
                        // The runnable reposts itself, so the slideshow keeps running until
                        // onDestroyView removes its callbacks.
                        handler.postDelayed(slideshowRunnable, 2500);
                    }
                };
                // Start the initial runnable task by posting through the handler
                handler.postDelayed(slideshowRunnable, 2500);
                return true;

            case R.id.opt_pvidinfo:
                // The info dialog has no title, a transparent window background and full width,
                // and it closes on an outside touch, back, or its OK text.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.show_info_dialog);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                String path = MainActivity.hiddenVideoFolders.get(position).videos.get(photoPager.getCurrentItem());
                File file = new File(path);
                TextView txtpath = (TextView) dialog.findViewById(R.id.txtpath);
                TextView txtdatetime = (TextView) dialog.findViewById(R.id.txtdatetime);
                TextView txtmp = (TextView) dialog.findViewById(R.id.txtmp);
                TextView txtbtnok = (TextView) dialog.findViewById(R.id.btnok_info);

                // This placeholder line is replaced at 424 with the metadata date before the
                // dialog is shown.
                String date = null;
                txtdatetime.setText("DateTime:" + date + "\n");

                txtpath.setText("\nName:" + file.getName() + "\n" + "\nPath:" + path + "\n");

                DecimalFormat format = new DecimalFormat("0.00");
                String output;
                // Both values keep their fraction. For example, 5,000,000 bytes gives 4882.81 KB,
                // which is not below 1024, so the MB branch shows 5,000,000 / 1048576 as "4.77 MB".
                double kbSize = file.length() / 1024.0;
                double mbSize = file.length() / 1048576.0;

                if (kbSize < 1024) {
                    output = format.format(kbSize);
                    output += " KB";
                } else {
                    output = format.format(mbSize);
                    output += " MB";
                }

                // Metadata is read from the videos path of the current item. extractMetadata
                // returns null for an absent key, which string concatenation prints as "null". The
                // duration is formatted only when it is present.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(MainActivity.hiddenVideoFolders.get(position).videos.get(photoPager.getCurrentItem()));
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String videoDateTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                txtdatetime.setText("Datetime:" + videoDateTime + "\n");
                txtmp.setText("Resolution:" + width + "*" + height + "\n"
                        + "\nDuration:" + (time == null ? time : MediaUtils.formatDuration(Long.parseLong(time))) + "\n"
                        + "\nSize:" + output);
                txtbtnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                DisplayMetrics metric = new DisplayMetrics();
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new ThumbnailAdapter is built on every resume, and the large pager returns to
        // startPosition, the item the viewer was opened with.
        thumbnailAdapter = new ThumbnailAdapter(getContext(), MainActivity.hiddenVideoFolders, position);
        photoPager.setAdapter(thumbnailAdapter);
        photoPager.setCurrentItem(startPosition);
    }

    ImageView deleteButton, privateButton, shareButton, favouriteButton;
    GroupPagerAdapter pagerAdapter;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    View rootView, currentView, previousView;
    CustomViewPager photoPager;
    /**
     * position indexes the group in hiddenVideoFolders and stays fixed. selectedIndex and
     * previousIndex track the preview borders, and slideshowIndex is the next page for the
     * slideshow.
     */
    int previousIndex, position, selectedIndex, startPosition, slideshowIndex;
    Runnable slideshowRunnable;
    Handler handler;
    ThumbnailAdapter thumbnailAdapter;
    ViewPager previewPager;
    GalleryDatabase databaseHelper;
    SQLiteDatabase database;
    PageSelectListener pageListener;
    /**
     * Maps an item index to its preview view. It is shared with GroupPagerAdapter and read by the
     * preview strip's listeners to set borders.
     */
    private Map<Integer, View> viewMap = new HashMap<>();
    TextView titleText;
    /**
     * Holds "isDelete" or "isUnhide". It is set by the button handlers just before a task starts
     * and read by deleteVideo in the background.
     */
    String pendingAction;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slideshow stops with its viewer.
        if (handler != null) handler.removeCallbacks(slideshowRunnable);
    }
}
