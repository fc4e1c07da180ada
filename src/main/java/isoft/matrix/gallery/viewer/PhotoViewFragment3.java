/*
 * Shows the stored favourite images full screen in a swipeable photo pager with a strip of
 * thumbnails below it, and offers delete, hide-into-private, share, unfavourite, slideshow,
 * wallpaper, set-as and info actions on the page shown. onCreateView finds the views and builds
 * the action bar, the pager listeners and the button handlers; onResume then reloads the path list
 * and builds fresh adapters, so it depends on the views found in onCreateView. Both adapters share
 * the one imagesPaths list, and each adapter gets its own position-to-view map, which lets this
 * class recolour photo pages and reframe thumbnails by index. Every action reads the main pager's
 * current item as its index into imagesPaths, and the two pagers move each other when a page is
 * selected. Hiding runs in an AsyncTask that encrypts the file, decrypts a viewable copy into app
 * storage, records both paths in GalleryDatabase and then, back on the UI thread, deletes the
 * original.
 */
package isoft.matrix.gallery.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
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
import android.view.Display;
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
import isoft.matrix.gallery.adapter.PathPagerAdapter2;
import isoft.matrix.gallery.adapter.PhotoPagerAdapter2;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.utility.AesFileCipher;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.widget.CustomViewPager;

import zenvitec.gallery.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoViewFragment3 extends Fragment {

    /**
     * Runnable posted on mHandler for the slideshow; it is kept in a field so a new slideshow or
     * onDestroyView can remove it with removeCallbacks.
     */
    Runnable slideshowTask;
    /**
     * Created in onCreateView; EncryptTask records each hidden image's original and encrypted path
     * in it.
     */
    GalleryDatabase galleryDatabase;

    /**
     * Main photo pager; its current item is the index into imagesPaths that delete, share, hide,
     * unfavourite, wallpaper, set-as and info all use.
     */
    CustomViewPager viewpagerPhotos;
    /**
     * Set in onAttach; used to leave for the gallery when the last path is removed, or for the
     * set-password screen.
     */
    NavigationListener host;
    PreferenceStore preferenceStore;
    /**
     * The one list handed to both adapters, so a removal here followed by notifyDataSetChanged on
     * each adapter updates both pagers.
     */
    List<String> imagesPaths;
    /**
     * Starting page; taken from the "pos" argument on the first resume and from the main pager's
     * current item on later ones.
     */
    int imagePosition;
    /**
     * Page view most recently looked up in hmapPhotos for recolouring.
     */
    View photoView;
    /**
     * Built in onCreateView and handed to the photo adapter; true means full screen with the
     * controls hidden.
     */
    VisibilityListener controlsListener;
    /**
     * False until the first onResume finishes; decides whether imagePosition comes from the
     * arguments or from the pager.
     */
    boolean isPagerInitialized = false;
    /**
     * Mirrors the last controlsListener call: true gives photo pages a white background, false a
     * black one.
     */
    boolean isControlsVisible = true;
    View rootView;

    TextView txt_title;
    //sliding thumb viewpager
    ViewPager viewpager_preview;
    PathPagerAdapter2 thumbAdapter;
    /**
     * Handed to the thumbnail adapter; selecting a thumbnail position moves the main pager to it.
     */
    PageSelectListener positionListener;
    /**
     * Container of the thumbnail strip, hidden while in full screen.
     */
    RelativeLayout layout_preview_viewpager;
    ImageView btn_favourit;
    /**
     * Thumbnail views whose border drawable is being swapped between highlighted and normal.
     */
    View viewold, viewnew;

    /**
     * Last scroll state the main pager reported; onPageScrolled ignores offsets while it is
     * SETTLING.
     */
    int scrollstate = 0;
    /**
     * Page last selected in the main pager, reset in its onPageSelected.
     */
    int lastselected = 0;
    /**
     * Page whose background onPageScrolled last recoloured, so a drag recolours only when the
     * target page changes.
     */
    int mCurrentPage = 0;

    PhotoPagerAdapter2 photoAdapter;
    /**
     * Path of the .enc file written by the latest encryptCurrentImage run.
     */
    String encryptedPath;
    /**
     * Original path and file of the image being hidden; set on the background thread and read by
     * onPostExecute's delayed runnable.
     */
    String path;
    File file;
    /**
     * Page the slideshow moved to last; wraps to 0 once it equals the list size.
     */
    int slideshowIndex = 0;

    /**
     * Position-to-thumbnail-view map shared with the thumbnail adapter; a position with no entry
     * returns null from get.
     */
    private Map<Integer, View> hmapThumbs = new HashMap<Integer, View>();
    /**
     * Position-to-page-view map shared with the photo adapter, read by updatePhotoBackground and
     * controlsListener.
     */
    private Map<Integer, View> hmapPhotos = new HashMap<Integer, View>();
    /**
     * previousThumbIndex is the previously highlighted thumbnail index and currentThumbIndex the current one.
     */
    int previousThumbIndex = 0, currentThumbIndex = 0;
    /**
     * Handler the slideshow ticks are posted on; null until the first slideshow starts.
     */
    Handler mHandler;

    public PhotoViewFragment3() {

        // Registers for onCreateOptionsMenu so menu_fav_image replaces the activity's menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            // The host Activity has to implement NavigationListener, otherwise this cast throws
            // ClassCastException.
            host = (NavigationListener) activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onResume() {
        // Runs on every resume, so the list and both adapters are rebuilt each time the fragment
        // comes back.
        super.onResume();

        preferenceStore = new PreferenceStore();

        // Re-reads the favourites from storage, so paths added or removed elsewhere show up here.
        imagesPaths = PreferenceStore.getImagePaths(getContext());
        // Only the favourites whose file exists, as the favourites grid lists them, so "pos" and
        // the last-one checks below match what the grid showed.
        for (int i = imagesPaths.size() - 1; i >= 0; i--) {
            if (!new File(imagesPaths.get(i)).exists()) {
                imagesPaths.remove(i);
            }
        }

        // On a later resume, remembers the page the user was on before the adapters are replaced,
        // so the same page is shown again.
        if (isPagerInitialized) {
            imagePosition = viewpagerPhotos.getCurrentItem();
        }
        // The photo adapter gets the full-screen listener and hmapPhotos, which is how page taps
        // reach controlsListener and page views become reachable by index.
        photoAdapter = new PhotoPagerAdapter2(getContext(), imagesPaths, controlsListener, hmapPhotos);

        viewpagerPhotos.setAdapter(photoAdapter);

        // Replaces the listener made in onCreateView; the new thumbnail adapter is built with this
        // one.
        positionListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int pos) {
                viewpagerPhotos.setCurrentItem(pos);
            }
        };

        thumbAdapter = new PathPagerAdapter2(getContext(), imagesPaths, positionListener, hmapThumbs);

        viewpager_preview.setAdapter(thumbAdapter);

        // On the first resume imagePosition is still the field's initial 0 here, since the "pos"
        // argument is read only after this call.
        viewpager_preview.setCurrentItem(imagePosition);

        // With clipping off, neighbouring thumbnails are drawn beyond the page bounds, the margin
        // spaces them, and three pages on each side of the current one stay attached.
        viewpager_preview.setClipChildren(false);
        viewpager_preview.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        viewpager_preview.setOffscreenPageLimit(3);
        viewpager_preview.setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));


        if (!isPagerInitialized) {
            // "pos" is an index into the filtered list, as the favourites grid showed it.
            imagePosition = getArguments().getInt("pos");
        }
        viewpagerPhotos.setCurrentItem(imagePosition);

        isPagerInitialized = true;
    }

    /* colours the photo page at the given position to match the controls state */
    private void updatePhotoBackground(int page) {
        // A page with no view in hmapPhotos yields null, and the resulting NullPointerException is
        // caught and printed, so colouring is skipped for that page.
        try {
            photoView = hmapPhotos.get(page);
            if (isControlsVisible) {
                photoView.setBackgroundColor(Color.WHITE);
            } else {
                photoView.setBackgroundColor(Color.BLACK);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout; onResume needs the pagers found below before it sets adapters.
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        final LayoutInflater inflator = LayoutInflater.from(getActivity());
        View abview = inflator.inflate(R.layout.custom_actionbar, null);
        txt_title = (TextView) abview.findViewById(R.id.txt_title_ac);
        ImageView img_delete_vp = (ImageView) abview.findViewById(R.id.img_delete_vp);
        ImageView img_edit_vp = (ImageView) abview.findViewById(R.id.img_edit_vp);

        // The edit slot of the shared action bar layout is reused as the hide-into-private button.
        img_edit_vp.setImageResource(R.drawable.ic_private);

        ImageView img_share_vp = (ImageView) abview.findViewById(R.id.img_share_vp);


        txt_title.setText("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(abview);
        // Only the viewer group of the shared custom action bar layout is shown; the plain and
        // multi-select groups stay hidden.
        abview.findViewById(R.id.layout).setVisibility(View.GONE);
        abview.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        abview.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);

        galleryDatabase= new GalleryDatabase(getContext());

        viewpagerPhotos = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        viewpager_preview = (ViewPager) rootView.findViewById(R.id.preview_viewpager);

        btn_favourit = (ImageView) rootView.findViewById(R.id.btn_favourite);
        btn_favourit.setColorFilter(Color.RED);

        layout_preview_viewpager = (RelativeLayout) rootView.findViewById(R.id.layout_preview_viewpager);

        // Puts the activity window in full screen while viewing.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Called with true to hide the toolbar, thumbnail strip and favourite button and turn the
        // current page black; with false it shows them again on white.
        controlsListener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isFullscreen) {
                // Looks up the current main page's view so its background matches the new controls
                // state.
                photoView = hmapPhotos.get(viewpagerPhotos.getCurrentItem());
                if (isFullscreen) {

                    // MainActivity.toolbar is a static field of MainActivity.
                    MainActivity.toolbar.setVisibility(View.GONE);

                    layout_preview_viewpager.setVisibility(View.GONE);

                    btn_favourit.setVisibility(View.GONE);

                    photoView.setBackgroundColor(Color.BLACK);
                    isControlsVisible = false;


                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);

                    layout_preview_viewpager.setVisibility(View.VISIBLE);

                    btn_favourit.setVisibility(View.VISIBLE);

                    photoView.setBackgroundColor(Color.WHITE);
                    isControlsVisible = true;
                }
            }
        };

        // Replaced by a new listener in onResume before any thumbnail adapter uses it.
        positionListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int pos) {
                viewpagerPhotos.setCurrentItem(pos);
            }
        };


        // Keeps the page backgrounds and the thumbnail strip in step with the main pager.
        viewpagerPhotos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                scrollstate = state;
            }

            // The rule is the same whether or not position equals lastselected: an offset below
            // 0.5 targets position+1, otherwise position, and nothing happens when the target
            // already is mCurrentPage. Example: with mCurrentPage 2, a callback of (2, 0.3)
            // targets 3, recolours page 3 and stores 3; a later (2, 0.7) then targets 2 and
            // recolours page 2.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // offsets reported while the pager is settling are ignored
                if (scrollstate == ViewPager.SCROLL_STATE_SETTLING) {
                    return;
                }
                int targetPage = position;
                if (position == lastselected) {
                    if (positionOffset < 0.5) {
                        targetPage = position + 1;
                        if (targetPage == mCurrentPage) {
                            return;
                        }
                    } else {
                        if (position == mCurrentPage) {
                            return;
                        }
                    }
                } else {
                    if (positionOffset < 0.5) {
                        targetPage = position + 1;
                        if (targetPage == mCurrentPage) {
                            return;
                        }
                    } else {
                        if (position == mCurrentPage) {
                            return;
                        }
                    }
                }
                // Stored before recolouring so repeated callbacks for the same target return
                // early.
                mCurrentPage = targetPage;

                updatePhotoBackground(mCurrentPage);


            }

            // A settled selection moves the thumbnail strip, recolours the page and resets both
            // drag trackers to it.
            @Override
            public void onPageSelected(int position) {
                // A failure while moving the strip is caught and printed, so the background update
                // below still runs.
                try {
                    viewpager_preview.setCurrentItem(position);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                updatePhotoBackground(position);

                // The next drag's checks in onPageScrolled compare against this settled page.
                lastselected = position;
                mCurrentPage = position;

                viewpager_preview.setCurrentItem(position);


            }
        });

        // Keeps the main pager and the highlighted thumbnail in step with the strip.
        viewpager_preview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both references point at the thumbnail for imagePosition, which changes only in
                // onResume; it gets the highlighted border while the strip's current item equals
                // imagePosition and the normal border otherwise.
                viewnew = hmapThumbs.get(imagePosition);
                viewold = hmapThumbs.get(imagePosition);

                if (imagePosition == viewpager_preview.getCurrentItem()) {
                    viewnew.setBackgroundResource(R.drawable.border_image);
                } else {
                    viewold.setBackgroundResource(R.drawable.border_image_normal);
                }

            }

            // Moves the main pager to the chosen thumbnail, then moves the highlight from the
            // previously selected thumbnail to this one.
            @Override
            public void onPageSelected(int pos) {
                viewpagerPhotos.setCurrentItem(pos);
                previousThumbIndex = currentThumbIndex;

                viewold = hmapThumbs.get(previousThumbIndex);
                currentThumbIndex = pos;

                viewnew = hmapThumbs.get(currentThumbIndex);
                // Thumbnail positions with no view in hmapThumbs give null here; the exception is
                // caught and printed.
                try {

                    // Re-selecting the same index only reapplies the highlight, so the one
                    // thumbnail is not set back to normal.
                    if (previousThumbIndex != currentThumbIndex) {
                        viewold.setBackgroundResource(R.drawable.border_image_normal);
                    }
                    viewnew.setBackgroundResource(R.drawable.border_image);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });


        img_edit_vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-null static password on PrivatePhotoFragment means a password exists, so
                // the image can be hidden at once.
                if (PrivatePhotoFragment.password != null) {

                    new EncryptTask().execute();

                } else {
                    final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
                    alert.setMessage("You want to save image in private, First set Security password.");
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            alert.dismiss();

                            // Without a password the user is sent to set one; nothing is hidden in
                            // that case.
                            host.navigate(Screens.SET_PASSWORD, null);
                            return;
                        }
                    });
                    alert.show();

                    return;

                }

            }
        });

        /* delete image */
        img_delete_vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
                alert.setMessage("You want to delete?");
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        alert.dismiss();
                        // The path is read when OK is pressed, from the page shown at that moment.
                        String path = imagesPaths.get(viewpagerPhotos.getCurrentItem());
                        File file = new File(path);


                        // A path whose file no longer exists leaves the list, the storage and the
                        // media index unchanged.
                        if (file.exists()) {

                            boolean deleted = file.delete();
                            if (deleted) {

                                // Removes the image's entry from the media content provider once
                                // the file itself is gone.
                                MediaUtils.deleteMediaEntry(getContext().getContentResolver(), file);

                                // With more paths left the viewer stays and both pagers refresh;
                                // removing the last one leaves nothing to show, so it returns to
                                // the gallery.
                                if (imagesPaths.size() > 1) {
                                    new PreferenceStore();
                                    PreferenceStore.removeImagePath(getContext(), path);
                                    imagesPaths.remove(viewpagerPhotos.getCurrentItem());
                                    photoAdapter.notifyDataSetChanged();
                                    thumbAdapter.notifyDataSetChanged();

                                } else {
                                    new PreferenceStore();
                                    PreferenceStore.removeImagePath(getContext(), path);
                                    imagesPaths.remove(viewpagerPhotos.getCurrentItem());
                                    photoAdapter.notifyDataSetChanged();
                                    thumbAdapter.notifyDataSetChanged();

                                    host.navigate(Screens.GALLERY, null);

                                }
                            } else {
                                Log.e("-->", "file not Deleted :");
                            }
                            // These scans run whether or not the delete succeeded, and
                            // MediaScanTask shows a spinner while the storage is rescanned.
                            new MediaScanNotifier(getContext(), file);
                            new MediaScanTask().execute();

                        }
                    }
                });
                alert.setButton(alert.BUTTON_NEGATIVE, "cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        alert.dismiss();
                        return;
                    }
                });
                alert.show();

            }
        });

        /* share image */
        img_share_vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                // The authority must match a FileProvider declared in the app manifest, otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri imaFileUri = FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", new File(imagesPaths.get(viewpagerPhotos.getCurrentItem())));

                shareIntent.putExtra(Intent.EXTRA_STREAM, imaFileUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        // Removes the shown image from the favourites only; the file itself stays on disk.
        btn_favourit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = imagesPaths.get(viewpagerPhotos.getCurrentItem());

                File file1 = new File(path);
                if (file1.exists()) {

                    // With more favourites left the path also leaves the in-memory list; for the
                    // last one only the stored entry is removed before returning to the gallery.
                    if (imagesPaths.size() > 1) {
                        new PreferenceStore();
                        PreferenceStore.removeImagePath(getContext(), path);
                          imagesPaths.remove(viewpagerPhotos.getCurrentItem());
                        photoAdapter.notifyDataSetChanged();
                        thumbAdapter.notifyDataSetChanged();

                    } else {
                        new PreferenceStore();
                        PreferenceStore.removeImagePath(getContext(), path);
                        photoAdapter.notifyDataSetChanged();
                        thumbAdapter.notifyDataSetChanged();

                        host.navigate(Screens.GALLERY, null);

                    }


                    new MediaScanNotifier(getContext(), file1);

                }
            }

        });

        return rootView;

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed by the activity so only this viewer's menu is shown.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_fav_image, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.opt_favslideshow:
                MainActivity.toolbar.setVisibility(View.GONE);
                viewpager_preview.setVisibility(View.GONE);
                // Hides the toolbar and thumbnail strip. Each tick reposts itself every 2500 ms.
                // A slideshow started before stops, so only one runs.
                if (mHandler != null) mHandler.removeCallbacks(slideshowTask);
                // The menu callback runs on the main thread, so this Handler posts the slideshow
                // ticks there.
                mHandler = new Handler();
                slideshowTask = new SlideshowRunnable();
                mHandler.postDelayed(slideshowTask, 2500);
                return true;
            // Decodes the whole image into a bitmap on the UI thread and sets it as wallpaper; the
            // toast appears only when setBitmap throws no IOException.
            case R.id.opt_favsetimgas:
                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
                    wallpaperManager.setBitmap(BitmapFactory.decodeFile(imagesPaths.get(viewpagerPhotos.getCurrentItem())));
                    Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            // Offers the image to other apps' set-as handlers through a content URI; the read
            // grant lets the receiving app open it.
            case R.id.opt_setas: {
                File file = new File(imagesPaths.get(viewpagerPhotos.getCurrentItem()));
                Uri uri = FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", file);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;
            }
            case R.id.opt_favinfo: {

                // Full-screen, transparent, title-less dialog that the user can dismiss by
                // touching outside it or with its OK text.
                final Dialog alert = new Dialog(getContext());

                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.setContentView(R.layout.show_info_dialog);
                alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.setCanceledOnTouchOutside(true);
                alert.setCancelable(true);

                String pathimg = imagesPaths.get(viewpagerPhotos.getCurrentItem());
                File file = new File(pathimg);

                try {
                    // EXIF attributes come back as null when a tag is absent, and string
                    // concatenation then prints "null" in the dialog.
                    ExifInterface exif = new ExifInterface(String.valueOf(file));
                    String Orientation = exif.getAttribute(exif.TAG_ORIENTATION);

                    String imageLength = exif.getAttribute(exif.TAG_IMAGE_LENGTH);
                    String imageWidth = exif.getAttribute(exif.TAG_IMAGE_WIDTH);
                    String isSource = exif.getAttribute(exif.TAG_FILE_SOURCE);

                    TextView tv_path = (TextView) alert.findViewById(R.id.txtpath);
                    TextView tv_date = (TextView) alert.findViewById(R.id.txtdatetime);
                    TextView tv_mp = (TextView) alert.findViewById(R.id.txtmp);
                    TextView btnok_info = (TextView) alert.findViewById(R.id.btnok_info);

                    // Name, full path and the file's last-modified time, formatted by
                    // MediaUtils.formatDate.
                    tv_path.setText("\nName: " + file.getName() + "\n\nPath: " + pathimg + "\n\nDateTime: " + MediaUtils.formatDate(String.valueOf(file.lastModified())) + "\n");

                    DecimalFormat formatter = new DecimalFormat("0.00");
                    String sizeAsString;
                    // Sizes of 1024 KB or more are shown in MB with two decimals. Example:
                    // 2,621,440 bytes is 2560 KB, so "2.50 MB"; 512,000 bytes is 500 KB, so
                    // "500.00 KB".
                    double sizeInKilobytes = file.length() / 1024.0;
                    double sizeInMegaBytes = file.length() / (1024 * 1024.0);
                    if (sizeInKilobytes >= 1024) {
                        sizeAsString = formatter.format(sizeInMegaBytes) + " MB";
                    } else {
                        sizeAsString = formatter.format(sizeInKilobytes) + " KB";
                    }
                    tv_mp.setText("Resolution: " + imageWidth + "*" + imageLength + "\n\nSize: " + sizeAsString + "\n\nOrientation: " + Orientation);


                    btnok_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });

                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);


                    // Spreads the dialog across the screen width and sizes its height to its
                    // content.
                    alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    alert.show();


                } catch (IOException e) {
                    // When EXIF cannot be read the same dialog is still shown, with name, path,
                    // date and size filled in and the resolution and orientation printed as null.
                    e.printStackTrace();
                    TextView tv_path = (TextView) alert.findViewById(R.id.txtpath);
                    TextView tv_date = (TextView) alert.findViewById(R.id.txtdatetime);
                    TextView tv_mp = (TextView) alert.findViewById(R.id.txtmp);
                    TextView btnok_info = (TextView) alert.findViewById(R.id.btnok_info);

                    tv_path.setText("\nName: " + file.getName() + "\n\nPath: " + pathimg + "\n\nDateTime: " + MediaUtils.formatDate(String.valueOf(file.lastModified())) + "\n");

                    DecimalFormat formatter = new DecimalFormat("0.00");
                    String sizeAsString;
                    double sizeInKilobytes = file.length() / 1024.0;
                    double sizeInMegaBytes = file.length() / (1024 * 1024.0);
                    if (sizeInKilobytes >= 1024) {
                        sizeAsString = formatter.format(sizeInMegaBytes) + " MB";
                    } else {
                        sizeAsString = formatter.format(sizeInKilobytes) + " KB";
                    }
                    tv_mp.setText("Resolution: " + null + "*" + null + "\n\nSize: " + sizeAsString + "\n\nOrientation: " + null);


                    btnok_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });


                    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);


                    alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    alert.show();

                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /* image shows in slide show mode */
    class SlideshowRunnable implements Runnable {

        @Override
        public void run() {
            if (slideshowIndex == imagesPaths.size()) {
                slideshowIndex = 0;
            } else {
                // Starts from the pager's current page, so a manual swipe during the slideshow
                // carries on from where the user went.
                slideshowIndex = viewpagerPhotos.getCurrentItem();
                slideshowIndex++;

                Log.e("...", "pos" + slideshowIndex);

            }
            viewpagerPhotos.setCurrentItem(slideshowIndex, true);
            mHandler.postDelayed(slideshowTask, 2500);
        }
    }

    /* image is encrypted or hidden in private vault  */
    class EncryptTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinner shown for the whole hide, dismissed on failure or at the end of the delayed
            // cleanup.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("save private_icon");
            progressDialog.show();

        }

        @Override
        @SuppressLint("NewApi")
        protected String doInBackground(String... strings) {
            return encryptCurrentImage();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-null result is the path that could not be hidden; the original file and its
            // list entry are left as they are.
            if (result != null) {
                progressDialog.dismiss();
                return;
            }
                // The cleanup runs 1000 ms later on the UI thread, using the path and file fields
                // set by encryptCurrentImage.
                new Handler().postDelayed(new Runnable() {
                public void run() {
                    // If the original cannot be deleted it stays in the favourites list, but the
                    // rescan and dismissal below still run.
                    if (file.delete()) {

                        MediaUtils.deleteMediaEntry(getContext().getContentResolver(), file);

                        // With more paths left the viewer stays; removing the last one leaves
                        // nothing to show, so it returns to the gallery.
                        if (imagesPaths.size() > 1) {
                            new PreferenceStore();
                            PreferenceStore.removeImagePath(getContext(), path);

                            imagesPaths.remove(viewpagerPhotos.getCurrentItem());
                            photoAdapter.notifyDataSetChanged();
                            thumbAdapter.notifyDataSetChanged();

                        } else {
                            new PreferenceStore();
                            PreferenceStore.removeImagePath(getContext(), path);

                            imagesPaths.remove(viewpagerPhotos.getCurrentItem());
                            photoAdapter.notifyDataSetChanged();
                            thumbAdapter.notifyDataSetChanged();

                            host.navigate(Screens.GALLERY, null);
                        }
                    }
                    // Rescans the deleted file and the external storage root so other media views
                    // drop the original.
                    new MediaScanNotifier(getContext(), file);
                    new MediaUtils.ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
                    progressDialog.dismiss();

                }
            }, 1000);

        }

        @SuppressLint("NewApi")
        private String encryptCurrentImage() {
            // The image hidden is the one shown now, even if the pager moves while this runs.
            path = imagesPaths.get(viewpagerPhotos.getCurrentItem());
            try {
                // Local copy that shadows the field; both hold the same path.
                String path = (imagesPaths.get(viewpagerPhotos.getCurrentItem()));

                File file = new File(path);

                // Replaces the last extension with ".enc", or appends it when there is none:
                // "IMG_1.jpg" gives "IMG_1.enc", "a.b.png" gives "a.b.enc", "photo" gives
                // "photo.enc". If "IMG_1.enc" is taken, the loop below tries "IMG_1_.enc", then
                // "IMG_1__.enc", and so on.
                String outputFileName = Environment.getExternalStorageDirectory().toString() +
                        "/ENCRP/" + file.getName().replaceFirst("(\\.[^.]*)?$", ".enc");
                // A photo of the same name hidden from another folder keeps its own file.
                while (new File(outputFileName).exists()) outputFileName = outputFileName.replaceFirst("\\.enc$", "_.enc");

                File encryptedFile = new File(outputFileName);
                // Creates the ENCRP folder under external storage if it is missing.
                encryptedFile.getParentFile().mkdirs();
                // Set before encryption is attempted, so after a failure it holds a path that was
                // never recorded.
                encryptedPath = outputFileName;
                // A path handed back could not be hidden; onPostExecute then leaves it in place.
                if (!AesFileCipher.encrypt(MediaUtils.getGalleryHash(), file, encryptedFile)) return path;


                // The viewable copy is private to the app, keeps the photo's name and sits in a folder named after the encrypted file.
                String outputFile = getContext().getFilesDir().toString() +
                        "/.ENCFOLDER/" + encryptedFile.getName() + "/" + file.getName();

                File encryptedFile2 = new File(outputFile);
                encryptedFile2.getParentFile().mkdirs();

                // Decrypts the new .enc file back into the app-private copy; if that fails, the
                // path is returned and the original stays.
                if (!AesFileCipher.decrypt(MediaUtils.getGalleryHash(), encryptedFile, encryptedFile2)) return path;

            } catch (Exception e) {
                e.printStackTrace();
                return path;
            }
            // Runs only once the try succeeded. The path and file fields set here are what
            // onPostExecute deletes.
            file = new File(path);

            // Records the pair so the private screens can map the original path to its encrypted
            // file.
            galleryDatabase.addHiddenImage(path, encryptedPath);
            // Null tells onPostExecute the image was hidden and the original can go.
            return null;

        }

    }

    /**
     * Rescans external storage in the background behind a spinner and dismisses the spinner 1000
     * ms after the scan returns.
     */
    class MediaScanTask extends AsyncTask {
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Scans from the external storage root so the media index drops files deleted from
            // this viewer.
            new MediaUtils.ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Keeps the spinner up a further second after the scan finishes.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slideshow stops with its viewer.
        if (mHandler != null) mHandler.removeCallbacks(slideshowTask);
    }
}
