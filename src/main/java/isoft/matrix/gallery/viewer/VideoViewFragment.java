/*
 * Shows, full screen, the videos of one folder in MainActivity.folders, chosen by the "position"
 * argument and opened at the "pos" video. A large video pager and a strip of preview thumbnails
 * follow each other: selecting a page in either moves the other. Action-bar buttons hide the
 * current video in a private folder, delete it, or share it. The options menu runs a slideshow,
 * shows file info, or opens the copy/move screen. Delete and hide remove the same index from the
 * folder's shared mediaPaths and durations lists and then refresh both adapters, and the host
 * activity, taken in onAttach, switches screens.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import isoft.matrix.gallery.adapter.SectionPagerAdapter;
import isoft.matrix.gallery.adapter.VideoPagerAdapter;
import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.widget.CustomViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenvitec.gallery.R;

/**
 * Needs arguments and a host that implements NavigationListener; every action works on the page
 * the video pager shows at that moment.
 */
public class VideoViewFragment extends Fragment {

    /**
     * Index of the folder in MainActivity.folders whose mediaPaths this viewer shows; read once
     * from the arguments.
     */
    int position;
    CustomViewPager videoPager;
    /**
     * Slideshow target page, recomputed from the pager on each tick.
     */
    int slideIndex = 0;
    /**
     * Handler and runnable of the slideshow; both stay null until the slideshow menu item is
     * chosen.
     */
    Handler slideHandler;
    Runnable slideshowRunnable;
    SectionPagerAdapter previewAdapter;
    ViewPager previewPager;
    PageSelectListener pageChangeListener;
    /**
     * Preview page selected last, so its thumbnail's border can be reset when the selection moves.
     */
    int currentPage = 0;
    ImageView editButton, shareButton, favouriteButton, deleteButton;
    /**
     * Thumbnail views keyed by page index, shared with the preview adapter and read here to swap
     * border drawables.
     */
    private Map<Integer, View> viewMap = new HashMap<Integer, View>();
    View selectedView;
    View previousView;
    int previousPage = 0;
    /**
     * Records the paths of videos moved into the hidden folder.
     */
    GalleryDatabase hiddenFileStore;
    /**
     * Video index the viewer opened at; both pagers start there, and preview scrolling borders
     * only this thumbnail.
     */
    int startPosition;
    /**
     * Streams used by copyFile; kept in fields so its Throwable branch can still reach them.
     */
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    VideoPagerAdapter videoPagerAdapter;
    View rootView;
    /**
     * Set in onAttach and used for every screen change.
     */
    NavigationListener host;

    /**
     * Without this, onCreateOptionsMenu is never called and the video menu does not appear.
     */
    public VideoViewFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // The custom action bar holds several button groups; only the viewer group is made visible
        // below.
        View actionBar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        TextView txttitle = (TextView) actionBar.findViewById(R.id.txt_title_ac);
        txttitle.setText("");
        deleteButton = (ImageView) actionBar.findViewById(R.id.img_delete_vp);
        editButton = (ImageView) actionBar.findViewById(R.id.img_edit_vp);
        shareButton = (ImageView) actionBar.findViewById(R.id.img_share_vp);
        // The edit button takes the private icon and serves as the hide-video action.
        editButton.setImageResource(R.drawable.ic_private);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(actionBar);
        (actionBar.findViewById(R.id.layout)).setVisibility(View.GONE);
        (actionBar.findViewById(R.id.layout_multiselect_img)).setVisibility(View.GONE);
        (actionBar.findViewById(R.id.layout_vp_actionbar)).setVisibility(View.VISIBLE);

        hiddenFileStore = new GalleryDatabase(getContext());
        videoPager = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        previewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        favouriteButton = (ImageView) rootView.findViewById(R.id.btn_favourite);
        favouriteButton.setVisibility(View.GONE);
        // Hides the status bar for the viewer; nothing in this class clears the flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle args = this.getArguments();

        // getArguments must be non-null: "position" picks the folder and "pos" picks the starting
        // video inside it.
        position = args.getInt("position");
        startPosition = args.getInt("pos");

        Log.e("pos", "pos" + position);
        // The adapter gets the folder's own mediaPaths list, so removals made on that list show
        // after notifyDataSetChanged.
        videoPagerAdapter = new VideoPagerAdapter(getContext(), MainActivity.folders.get(position).mediaPaths, position);
        videoPager.setAdapter(videoPagerAdapter);
        videoPager.setCurrentItem(startPosition);

        // Passed to the preview adapter, which can call it with a page index to move the video
        // pager.
        pageChangeListener = new PageSelectListener() {

            @Override
            public void onPageSelected(int position) {
                videoPager.setCurrentItem(position);

            }
        };

        // The preview adapter receives the whole folders list with the folder index, plus viewMap
        // to store its thumbnail views.
        previewAdapter = new SectionPagerAdapter(getContext(), MainActivity.folders, position, pageChangeListener, viewMap);
        previewPager.setAdapter(previewAdapter);
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(startPosition);
        // Unclipped children, a page margin and three offscreen pages on each side keep
        // neighbouring thumbnails built and visible beside the current one.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-null static password means the private area is set up; the task ignores
                // its parameters, so an empty array is passed.
                if (PrivatePhotoFragment.password != null)
                    new HideVideoTask().execute(new String[0]);
                else {
                    // Without a password, the user is sent to the set-password screen after OK and
                    // nothing is hidden.
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setMessage("You want to save image in private, First set Security password.");

                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                            host.navigate(Screens.SET_PASSWORD, null);
                        }
                    });
                    alert.show();

                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The spinner is built now but shown only after the user confirms with OK.
                final ProgressDialog progress = new ProgressDialog(getContext());
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setTitle("please wait.");
                AlertDialog alert = new AlertDialog.Builder(getContext()).create();
                alert.setMessage("You want to delete?");

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();

                        progress.show();
                        // The file is resolved from the page on screen when OK is pressed, not
                        // when the delete button was tapped.
                        File f = new File(MainActivity.folders.get(position).mediaPaths.get(videoPager.getCurrentItem()));
                        if (f.exists()) {
                            // The media database entry is removed only when the file delete
                            // succeeds; a failed delete is logged and both lists stay unchanged.
                            boolean deleted = f.delete();
                            if (deleted == true) {
                                MediaUtils.deleteMediaEntry(getContext().getContentResolver(), f);
                                // With more than one video, both adapters are refreshed and the
                                // spinner is held for one second. The last video is removed from
                                // the list, both pagers are refreshed and the viewer is left.
                                if (MainActivity.folders.get(position).mediaPaths.size() > 1) {
                                    // For example, with 3 videos on page 2 the pager first moves
                                    // to page 1, then entry 2 is removed and both adapters count
                                    // 2.
                                    int page = videoPager.getCurrentItem();
                                    // The last page is left first: a pager that moves while the other still counts the
                                    // removed entry throws.
                                    if (page == videoPagerAdapter.getCount() - 1) videoPager.setCurrentItem(page - 1, false);
                                    MainActivity.folders.get(position).mediaPaths.remove(page);
                                    // durations runs parallel to mediaPaths, so both are cut at
                                    // the same index to keep them aligned.
                                    MainActivity.folders.get(position).durations.remove(page);
                                    videoPagerAdapter.notifyDataSetChanged();
                                    previewAdapter.notifyDataSetChanged();
                                    // The notifier is built with the deleted file and not kept.
                                    new MediaScanNotifier(getContext(), f);
                                    // The spinner stays up for 1000 ms after the adapters refresh.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                        }
                                    }, 1000);
                                } else {
                                    progress.dismiss();
                                    // Only one entry is left here, so the list becomes empty;
                                    // onDestroyView then drops the folder once the gallery screen
                                    // replaces this viewer.
                                    MainActivity.folders.get(position).mediaPaths.remove(videoPager.getCurrentItem());
                                    MainActivity.folders.get(position).durations.remove(videoPager.getCurrentItem());
                                    new MediaScanNotifier(getContext(), f);
                                    videoPagerAdapter.notifyDataSetChanged();
                                    previewAdapter.notifyDataSetChanged();
                                    host.navigate(Screens.GALLERY, null);
                                }

                            } else {
                                Log.e("-->", "file not Deleted :");
                            }

                        }

                    }
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });
                alert.show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File f = new File(MainActivity.folders.get(position).mediaPaths.get(videoPager.getCurrentItem()));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // The file goes out as a FileProvider content URI under this authority, not as a
                // raw path.
                share.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", f));
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });

        // Video pager to preview sync. ViewPager does not report a page again when it is set to
        // the page it already shows, so the two listeners stop after one round.
        videoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                previewPager.setCurrentItem(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                videoPager.setCurrentItem(position);
                // Moves the highlight: for a move from page 2 to 3, viewMap entry 2 gets the
                // normal border and entry 3 the selected one. A page without a stored view throws,
                // and the exception is printed.
                previousPage = currentPage;
                previousView = viewMap.get(previousPage);
                currentPage = position;
                selectedView = viewMap.get(currentPage);
                try {
                    if (previousPage != currentPage) {
                        previousView.setBackgroundResource(R.drawable.border_image_normal);
                    }
                    selectedView.setBackgroundResource(R.drawable.border_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While scrolling, only the start thumbnail is touched: it is bordered when position
                // equals startPosition and plain otherwise.
                selectedView = viewMap.get(startPosition);
                // Both references point to the same start thumbnail, so one view is either
                // bordered or cleared depending on the scrolled position.
                previousView = viewMap.get(startPosition);
                if (startPosition == position) {
                    selectedView.setBackgroundResource(R.drawable.border_image);
                } else {
                    previousView.setBackgroundResource(R.drawable.border_image_normal);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast throws ClassCastException unless the activity implements
            // NavigationListener.
            host = (NavigationListener) (Activity) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The slideshow stops with its viewer.
        if (slideHandler != null) slideHandler.removeCallbacks(slideshowRunnable);
        // A folder whose last video went here leaves the Videos tab along with this viewer.
        if (MainActivity.folders.get(position).mediaPaths.isEmpty()) MainActivity.folders.remove(position);
    }



    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or other fragments, so only menu_video items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_video, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.opt_videoslideshow:
                // The slideshow hides the toolbar and the preview strip; nothing in this class
                // shows them again.
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                // First step after 2500 ms; each run reposts itself, so only onDestroyView stops
                // it.
                slideHandler = new Handler();
                slideshowRunnable = new Runnable() {
                    public void run() {
                        // With 3 videos, page 2 gives slideIndex 3, which ViewPager clamps to page
                        // 2; on the next tick 3 equals the size, so the slideshow wraps to page 0.
                        if (slideIndex == MainActivity.folders.get(position).mediaPaths.size()) {
                            slideIndex = 0;
                        } else {
                            slideIndex = videoPager.getCurrentItem();
                            slideIndex += 1;
                            Log.e("...", "pos" + slideIndex);
                        }
                        videoPager.setCurrentItem(slideIndex, true);
                        slideHandler.postDelayed(slideshowRunnable, 2500);
                    }
                };

                slideHandler.postDelayed(slideshowRunnable, 2500);
                return true;

            case R.id.opt_videoinfo:
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.show_info_dialog);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                // Info is read for the video on screen when the item is chosen.
                String selectedItem = MainActivity.folders.get(position).mediaPaths.get(videoPager.getCurrentItem());
                File f = new File(selectedItem);
                TextView txtpath = (TextView) dialog.findViewById(R.id.txtpath);
                TextView txtDate = (TextView) dialog.findViewById(R.id.txtdatetime);
                TextView txtmp = (TextView) dialog.findViewById(R.id.txtmp);
                TextView btnok = (TextView) dialog.findViewById(R.id.btnok_info);
                String date = null;
                txtDate.setText("DateTime:" + date + "\n");
                txtpath.setText("\nName:" + f.getName() + "\n\n" + "Path:" + selectedItem
                        + "\n");

                DecimalFormat sizeFormat = new DecimalFormat("0.00");
                // For example, 1,572,864 bytes gives fileSize 1536 and mbSize 1.5, shown as
                // "1.50 MB". Anything under 1024 KB is shown in KB.
                double fileSize = f.length() / 1024.0;
                String sizeText = null;
                double mbSize = f.length() / (1024.0 * 1024);
                if (fileSize < 1024) {
                    sizeText = sizeFormat.format(fileSize) + " KB";
                } else {
                    sizeText = sizeFormat.format(mbSize) + " MB";
                }

                // setDataSource reads the file at this path; the metadata below comes from the
                // container.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(MainActivity.folders.get(position).mediaPaths.get(videoPager.getCurrentItem()));
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // extractMetadata returns null for a missing key; a missing value is shown as null.
                String width = (retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                String height = (retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                txtDate.setText("Datetime:" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE) + "\n");
                // The duration metadata is a millisecond string; it is parsed to long and
                // formatted by MediaUtils.formatDuration, unless it is missing.
                txtmp.setText("Resolution:" + width
                        + "*" + height + "\n\n" + "Duration:" + (duration == null ? duration : MediaUtils.formatDuration(Long.parseLong(duration))) + "\n\n" + "Size:"
                        + sizeText);

                btnok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                window.getDefaultDisplay().getMetrics(metrics);
                // The dialog spans the screen width and wraps its content in height.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();
                return true;
            case R.id.opt_videocopy:
                // The copy/move screen reads the path list under "copyimg", the mode under
                // "isFrom" and the media type under "isCat".
                ArrayList<String> copyFiles = new ArrayList<String>();
                copyFiles.add(MainActivity.folders.get(position).mediaPaths.get(videoPager.getCurrentItem()));
                Bundle copy = new Bundle();
                copy.putStringArrayList("copyimg", copyFiles);
                copy.putString("isFrom", "copy");
                copy.putString("isCat", "video");
                host.navigate(Screens.COPY_MOVE, copy);
                return true;
            case R.id.opt_videomove:
                // Same bundle as copy except that "isFrom" is "move".
                ArrayList<String> moveFiles = new ArrayList<String>();
                moveFiles.add(MainActivity.folders.get(position).mediaPaths.get(videoPager.getCurrentItem()));
                Bundle move = new Bundle();
                move.putStringArrayList("copyimg", moveFiles);
                move.putString("isFrom", "move");
                move.putString("isCat", "video");
                host.navigate(Screens.COPY_MOVE, move);
                return true;
        }
        // Unhandled items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies fromFile into toFile byte for byte. Failures are only logged, never rethrown; a
     * caller gets false when a copy failed. The streams are held in fields so the Throwable
     * branch can still close them.
     */
    public final boolean copyFile(File fromFile, File toFile) {
        try {

            inputStream = new FileInputStream(fromFile);
            outputStream = new FileOutputStream(toFile);
            try {

                // Copies in 1 KB chunks; a 2500-byte file is written as 1024, 1024 and 452 bytes,
                // and read returns -1 at the end.
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }

                outputStream.close();
            } catch (IOException e) {
                // A read or write error closes both streams and reports false.
                e.printStackTrace();
                outputStream.close();
                inputStream.close();
                return false;
            }
            // The output is already closed in the inner block, so only the input remains open
            // here.
            inputStream.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            try {
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /** Copies the current video into the hidden .VideoFolder and then removes the original. */
    final class HideVideoTask extends AsyncTask {
        /**
         * Set on the background thread and read again in onPostExecute to delete the original.
         */
        String filePath;
        ProgressDialog progressDialog;

        @Override
        public final Object doInBackground(Object[] params)  {
            // The video on screen when the task starts running is the one hidden.
            filePath = MainActivity.folders.get(position).mediaPaths.get(videoPager.getCurrentItem());
            // The leading dot in ".VideoFolder" marks the folder hidden on Unix-like storage. The
            // copy keeps the original file name; a name already hidden from another folder takes a
            // number in front.
            String hiddenPath = Environment.getExternalStorageDirectory().toString() + "/.VideoFolder/" + new File(filePath).getName();
            // If a.mp4 already exists, 1_a.mp4 is tried, then 2_a.mp4, until a free name is found.
            for (int n = 1; new File(hiddenPath).exists(); n++) hiddenPath = Environment.getExternalStorageDirectory().toString() + "/.VideoFolder/" + n + "_" + new File(filePath).getName();
            File folder = new File(hiddenPath).getParentFile();
            // Creates .VideoFolder on first use; its return value is not checked, since the copy
            // reports any failure.
            folder.mkdirs();
            File source = new File(filePath);
            File destination = new File(hiddenPath);
            // A failed copy records nothing, and the original is kept.
            if (!copyFile(source, destination)) return null;
            // The stored path is the original folder with the hidden copy's name, so the vault pairs the two.
            hiddenFileStore.addVideoPath(new File(source.getParentFile(), destination.getName()).getPath());
            // A non-null result tells onPostExecute that the copy succeeded.
            return hiddenPath;
        }

        @Override
        public final void onPostExecute(Object result)  {
            super.onPostExecute(result);
            // After 1000 ms the original is deleted only if the copy succeeded, and the lists
            // shrink only if that delete succeeds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (result != null && new File(filePath).delete()) {
                        MediaUtils.deleteMediaEntry(getContext().getContentResolver(), new File(filePath));
                        int page = videoPager.getCurrentItem();
                        // The last page is left first: a pager that moves while the other still counts the
                        // removed entry throws.
                        if (page > 0 && page == videoPagerAdapter.getCount() - 1) videoPager.setCurrentItem(page - 1, false);
                            MainActivity.folders.get(position).mediaPaths.remove(page);
                            MainActivity.folders.get(position).durations.remove(page);
                        videoPagerAdapter.notifyDataSetChanged();
                        previewAdapter.notifyDataSetChanged();
                    }
                    // Runs whether or not the hide succeeded, then the spinner closes.
                    new MediaScanNotifier(getContext(), new File(filePath));
                    progressDialog.dismiss();
                    // An empty folder leaves for the gallery; onDestroyView then removes the
                    // folder from MainActivity.folders.
                    if (MainActivity.folders.get(position).mediaPaths.isEmpty()) host.navigate(Screens.GALLERY, null);
                }
            }, 1000);

        }

        @Override
        public final void onPreExecute()  {
            super.onPreExecute();
            // The spinner is shown on the UI thread before the background copy starts and closes
            // in the delayed runnable.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }
}
