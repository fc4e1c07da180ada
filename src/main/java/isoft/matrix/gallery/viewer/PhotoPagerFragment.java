/*
 * Shows the photos of one memory, picked from MemoriesFragment.memories by the "int_position"
 * argument, in a full-screen pager with a thumbnail strip pager beneath it. The two pagers share
 * one paths list and steer each other through their page listeners. The action bar offers share,
 * Drive upload and delete, and the options menu offers info, remove from memory, set as, wallpaper
 * and slideshow. The Drive upload runs in stages: a client is built from the stored account name,
 * or the account picker is shown first. Once the client connects, onConnected finds the folder and
 * uploads the current image. Delete and remove run as AsyncTasks that change the database, then
 * take the path off the shared list on the main thread.
 */
package isoft.matrix.gallery.viewer;

import android.accounts.AccountManager;
import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.PathPagerAdapter;
import isoft.matrix.gallery.adapter.StringPagerAdapter;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.DriveImageUploader;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.widget.CustomViewPager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvitec.gallery.R;

public class PhotoPagerFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Static, so its value is shared by every instance and survives from one slideshow to the
     * next; the slideshow runnable reads and writes it on each tick.
     */
    static int slideshowIndex;
    TextView titleText;
    View rootView;
    View unselectedThumbView;
    View selectedThumbView;
    View currentPageView;
    Handler slideshowHandler;
    VisibilityListener controlsListener;
    RelativeLayout previewLayout;
    ImageView deleteButton;
    GoogleApiClient driveClient;
    List<String> favouritePaths;
    ImageView shareButton;
    ImageView cloudButton;
    StringPagerAdapter thumbnailAdapter;
    CustomViewPager photoPager;
    ProgressDialog uploadDialog;
    PageSelectListener pageSelectListener;
    ViewPager previewPager;
    Runnable slideshowRunnable;
    PathPagerAdapter pagerAdapter;
    ImageView favouriteButton;
    SQLiteDatabase database;
    GalleryDatabase dbHelper;
    PreferenceStore accountStore;
    NavigationListener host;

    /**
     * Holds the Drive folder last reported by DriveFolderTask in onConnected; it stays null until
     * a folder is found.
     */
    DriveId driveId = null;

    /**
     * Track the thumbnail strip's selection; currentPosition starts at 0 whatever page is shown
     * first, so the first strip selection treats thumbnail 0 as the previous one.
     */
    int currentPosition = 0;
    int startPosition = 0;
    boolean pageChanged = false;
    /**
     * True while the toolbar and strip are shown; new pages get a white background when true and
     * black when false.
     */
    boolean controlsVisible = true;
    /**
     * The main pager's last scroll state; onPageScrolled skips all work while it is SETTLING.
     */
    int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * settledPosition is the last page selected, targetPosition the page last highlighted during a
     * drag; both are reset together in onPageSelected so the next drag starts fresh.
     */
    int settledPosition = 0;
    int targetPosition = 0;
    /**
     * Filled by StringPagerAdapter with the view for each thumbnail position, so borders can be
     * changed without a lookup in the pager.
     */
    private Map<Integer, View> thumbViews = new HashMap<Integer, View>();
    /**
     * Filled by PathPagerAdapter with the view for each page position; a position with no view
     * yields null here.
     */
    private Map<Integer, View> pageViews = new HashMap<Integer, View>();
    int initialPosition = 0;
    int previousPosition = 0;

    public PhotoPagerFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Builds a new Drive client from the stored account name and returns true, or returns false
     * when no name is stored or the builder throws. Each call replaces driveClient, and the client
     * is never connected here, so callers must call connect() themselves.
     */
    private synchronized boolean connectToDrive() {
        if (PreferenceStore.getUsername(
                getContext()) != null && PreferenceStore.getUsername(getContext()).length() != 0) {
            try {
                driveClient = new GoogleApiClient.Builder(getContext())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public final void onConnectionFailed(ConnectionResult connectionResult) {
                                // A resolvable failure starts the resolution with request code
                                // 212, which onActivityResult answers by reconnecting; any other
                                // failure shows the Play services error dialog.
                                if (connectionResult.hasResolution()) {
                                    if (connectionResult != null && connectionResult.hasResolution()) {
                                        try {
                                            connectionResult.startResolutionForResult(PhotoPagerFragment.this.getActivity(), 212);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } else {
                                    GoogleApiAvailability.getInstance().getErrorDialog(PhotoPagerFragment.this.getActivity(), connectionResult.getErrorCode(), 0).show();
                                }
                            }
                        })
                        .setAccountName(PreferenceStore.getUsername(getContext())).build();

                // True only means a client object exists; the connection attempt happens later and
                // may still fail through the listener above.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else
            return false;


    }

    /**
     * Post-increment: returns the old value and leaves slideshowIndex one higher. The slideshow
     * runnable ignores the return value and relies only on the increment.
     */
    static int nextSlideIndex() {
        return slideshowIndex++;
    }

    /**
     * With network and a stored account, only the client is built; without a stored account, the
     * account picker is opened, and its result comes back to onActivityResult with code 121.
     */
    public final void startDriveSignIn() {
        if (!MediaUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        } else if (!this.connectToDrive()) {
            // Restricts the picker to Google accounts; the chosen name is read from
            // KEY_ACCOUNT_NAME in onActivityResult.
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 121);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        // MainActivity.toolbar is a static view shared with the activity; this viewer and its
        // controls listener switch it on and off.
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getDelegate()
                .getSupportActionBar()
                .setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // Inflated without a parent because setCustomView below attaches it to the action bar.
        View actionBar = LayoutInflater.from(getActivity())
                .inflate(R.layout.custom_actionbar, null);

        titleText = (TextView) actionBar.findViewById(R.id.txt_title_ac);
        titleText.setText("");
        deleteButton = (ImageView) actionBar.findViewById(R.id.img_delete_vp);
        cloudButton = (ImageView) actionBar.findViewById(R.id.img_edit_vp);
        shareButton = (ImageView) actionBar.findViewById(R.id.img_share_vp);
        cloudButton.setImageResource(R.drawable.ic_cloud);

        ((AppCompatActivity) getActivity())
                .getDelegate()
                .getSupportActionBar()
                .setCustomView(actionBar);

        // The custom layout holds several action bar variants; only the viewer's section with
        // delete, cloud and share is left visible.
        actionBar.findViewById(R.id.layout)
                .setVisibility(View.GONE);
        actionBar.findViewById(R.id.layout_multiselect_img)
                .setVisibility(View.GONE);
        actionBar.findViewById(R.id.layout_vp_actionbar)
                .setVisibility(View.VISIBLE);

        photoPager = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        previewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        favouriteButton = (ImageView) rootView.findViewById(R.id.btn_favourite);
        previewLayout = (RelativeLayout) rootView.findViewById(R.id.layout_preview_viewpager);
        favouriteButton.setVisibility(View.GONE);
        // Full screen from the start; the controls listener then toggles the toolbar and strip on
        // top of it.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When a stored account exists, the client is built here and rebuilt inside
        // startDriveSignIn; neither connects, so an upload still waits for the cloud button.
        if (connectToDrive()) {
            this.startDriveSignIn();
        }

        // "int_position" selects the memory in MemoriesFragment.memories and "position" the image shown
        // first. Bundle.getInt yields 0 for a missing key.
        Bundle extras = getArguments();
        startPosition = extras.getInt("int_position");
        initialPosition = extras.getInt("position");

        // Replaced by a fresh helper each time one of the tasks runs.
        dbHelper = new GalleryDatabase(getContext());
        accountStore = new PreferenceStore();
        // Read once here; DeleteImageTask checks this copy to decide whether the deleted image
        // must also be dropped from the stored favourites.
        favouritePaths = PreferenceStore.getImagePaths(getContext());

        // Called by the page adapter; a true flag hides the toolbar and strip and blackens the
        // current page, and false restores them on white. The page view comes from pageViews, so
        // it must already have been instantiated.
        controlsListener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                currentPageView = pageViews.get(photoPager.getCurrentItem());

                if (visible) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.GONE);
                    favouriteButton.setVisibility(View.GONE);
                    currentPageView.setBackgroundColor(Color.BLACK);
                    favouriteButton.setVisibility(View.GONE);
                    controlsVisible = false;
                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(View.VISIBLE);
                    // favouriteButton is made visible and then hidden again two lines below, so it
                    // ends up GONE in both branches.
                    favouriteButton.setVisibility(View.VISIBLE);
                    currentPageView.setBackgroundColor(Color.WHITE);
                    favouriteButton.setVisibility(View.GONE);
                    controlsVisible = true;
                }
            }
        };

        // A tap on a thumbnail moves the main pager, whose onPageSelected then moves the strip as
        // well.
        pageSelectListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int selectedPage) {
                photoPager.setCurrentItem(selectedPage);
            }
        };

        // Both adapters receive the same paths list object. Removals made by the tasks therefore
        // show up in both pagers after notifyDataSetChanged().
        thumbnailAdapter = new StringPagerAdapter(getContext(),
                MemoriesFragment.memories.get(startPosition).paths, startPosition, pageSelectListener, thumbViews);

        // The strip starts on the same image as the main pager; it shows its neighbours through
        // clipChildren false, the page margin and the zoom-out transformer.
        previewPager.setAdapter(thumbnailAdapter);
        previewPager.setCurrentItem(initialPosition);
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(
                getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        // Keeps three thumbnails on each side of the current one alive, so thumbViews holds their
        // views for the border updates.
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));

        pagerAdapter = new PathPagerAdapter(getContext(),
                MemoriesFragment.memories.get(startPosition).paths, startPosition, controlsListener, pageViews);

        photoPager.setAdapter(pagerAdapter);
        // Set before the listener is added, so no onPageSelected fires for the first page and
        // settledPosition and targetPosition both stay 0.
        photoPager.setCurrentItem(initialPosition);
        photoPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Stored so onPageScrolled can tell a user drag from the pager's own
                        // settle animation.
                        scrollState = state;
                    }

                    // Highlights the page the pager is moving towards while it is not settling
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Offsets below 0.5 pick position + 1 and others pick position. For
                        // example, position 3 at offset 0.2 targets page 4, and at offset 0.7
                        // targets page 3. Both branches of the settledPosition test run the same
                        // steps.
                        if (scrollState != ViewPager.SCROLL_STATE_SETTLING) {
                            if (position == settledPosition) {
                                if (positionOffset < 0.5) {
                                    if ((position + 1) == targetPosition) {
                                        // The early return makes the background change happen once
                                        // per new target, not on every scroll frame.
                                        return;
                                    }

                                    targetPosition = position + 1;

                                    try {
                                        // A target with no view in pageViews leaves
                                        // currentPageView null, and the resulting
                                        // NullPointerException is caught and printed.
                                        currentPageView = pageViews.get(targetPosition);

                                        if (controlsVisible) {
                                            currentPageView.setBackgroundColor(Color.WHITE);
                                        } else {
                                            currentPageView.setBackgroundColor(Color.BLACK);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (position == targetPosition) {
                                        return;
                                    }

                                    targetPosition = position;

                                    try {
                                        currentPageView = pageViews.get(targetPosition);

                                        if (controlsVisible) {
                                            currentPageView.setBackgroundColor(Color.WHITE);
                                        } else {
                                            currentPageView.setBackgroundColor(Color.BLACK);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Same steps as the settled branch above: offsets below 0.5 target
                                // position + 1, and others target position.
                                if (positionOffset < 0.5) {
                                    if ((position + 1) == targetPosition) {
                                        return;
                                    }

                                    targetPosition = position + 1;

                                    try {
                                        currentPageView = pageViews.get(targetPosition);

                                        if (controlsVisible) {
                                            currentPageView.setBackgroundColor(Color.WHITE);
                                        } else {
                                            currentPageView.setBackgroundColor(Color.BLACK);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (position == targetPosition) {
                                        return;
                                    }

                                    targetPosition = position;

                                    try {
                                        currentPageView = pageViews.get(targetPosition);

                                        if (controlsVisible) {
                                            currentPageView.setBackgroundColor(Color.WHITE);
                                        } else {
                                            currentPageView.setBackgroundColor(Color.BLACK);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {


                        try {
                            // Colours the new page to match the current controls state before the
                            // drag bookkeeping is reset.
                            currentPageView = pageViews.get(position);

                            if (controlsVisible) {
                                currentPageView.setBackgroundColor(Color.WHITE);
                            } else {
                                currentPageView.setBackgroundColor(Color.BLACK);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            settledPosition = position;
                            targetPosition = position;
                            // Moving the strip fires its onPageSelected, which sets this pager to
                            // the same item again. ViewPager ignores a setCurrentItem for the page
                            // that is already current, so the two listeners do not loop.
                            previewPager.setCurrentItem(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        previewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        try {

                            // Both views are the thumbnail at initialPosition, so only that
                            // thumbnail is touched here. It is bordered while the strip's current
                            // item is initialPosition and gets the normal border otherwise,
                            // re-checked on every scroll frame.
                            selectedThumbView = thumbViews.get(initialPosition);
                            unselectedThumbView = thumbViews.get(initialPosition);

                            if (initialPosition == previewPager.getCurrentItem()) {
                                selectedThumbView.setBackgroundResource(R.drawable.border_image);
                            } else {
                                unselectedThumbView.setBackgroundResource(R.drawable.border_image_normal);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the main pager on the thumbnail just selected before the borders
                        // are swapped.
                        photoPager.setCurrentItem(position);

                        pageChanged = true;
                        // With currentPosition starting at 0, opening on image 5 and then
                        // selecting 6 resets thumbnail 0's border. Thumbnail 5 is handled by the
                        // initialPosition check in onPageScrolled.
                        previousPosition = currentPosition;
                        unselectedThumbView = thumbViews.get(previousPosition);
                        currentPosition = position;
                        selectedThumbView = thumbViews.get(currentPosition);

                        try {
                            // Skips the reset when the same position is selected twice, so the
                            // selected border is not cleared right before being set.
                            if (previousPosition != currentPosition) {
                                unselectedThumbView.setBackgroundResource(R.drawable.border_image_normal);
                            }
                            selectedThumbView.setBackgroundResource(R.drawable.border_image);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        shareButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the file behind the main pager's current item as an image stream
                        // through the system chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // FileProvider turns the file path into a content URI under an authority
                        // built from the package name plus a fixed suffix. That authority must
                        // match a provider declared for the app, or getUriForFile throws.
                        intent.putExtra(Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(getContext(), getContext()
                                        .getPackageName() + ".my.package.name.provider", new File(
                                        MemoriesFragment.memories.get(startPosition).paths.get(
                                                photoPager.getCurrentItem()))));
                        startActivity(Intent.createChooser(intent, "Share via"));
                    }
                }
        );

        cloudButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a client already built, the cloud button rebuilds it from the
                        // stored account and connects. A successful connection reaches
                        // onConnected, which uploads the current image.
                        if (!MediaUtils.isNetworkConnected(getContext())) {
                            Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (driveClient == null) {
                                startDriveSignIn();
                            } else {

                                // False here means the stored account name is now empty, so the
                                // user is only told the connection failed.
                                if (connectToDrive()) {
                                    driveClient.connect();
                                } else {
                                    Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).
                                            show();
                                }
                            }
                        }
                    }
                }
        );

        deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The image is only deleted after the user confirms; CANCEL just closes
                        // the dialog.
                        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                        dialog.setMessage("You want to delete image?");
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                                new DeleteImageTask()
                                        .execute();
                            }
                        });
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
        );

        return rootView;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the account picker: a chosen name is stored before the client is built, so
        // connectToDrive uses it.
        if (requestCode == 121) {
            if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                PreferenceStore.setUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            }

            // Runs even when the picker was cancelled, so an account stored earlier still gets
            // connected.
            if (this.connectToDrive() && this.driveClient != null) {
                this.driveClient.connect();
            }
        } else if (requestCode == 212) {
            // Result of the resolution started in onConnectionFailed; only a successful resolution
            // reconnects the existing client.
            if (resultCode == Activity.RESULT_OK) {

                if (this.driveClient != null) {
                    this.driveClient.connect();
                }
            } else {
                Log.e("GoogleDriveActivity", "not connect");
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            // The host activity must implement NavigationListener, or this cast throws
            // ClassCastException.
            host = (NavigationListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first replaces any items the activity added with this viewer's menu alone.
        menu.clear();
        inflater.inflate(R.menu.menu_memories_pager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.opt_mem_info:
                // Builds a borderless info dialog for the current image from its file attributes
                // and EXIF tags.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.show_info_dialog);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                File imageFile = new File(MemoriesFragment.memories.get(
                        startPosition).paths.get(photoPager.getCurrentItem()));

                ExifInterface exif = null;
                try {
                    // If the EXIF read throws, exif stays null and every tag below becomes null.
                    exif = new ExifInterface(String.valueOf(imageFile));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String imgpath = imageFile.getAbsolutePath();
                String exif_orientation = exif == null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                String exif_image_height = exif == null ? null : exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String exif_image_width = exif == null ? null : exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String exif_file_source = exif == null ? null : exif.getAttribute(exif.TAG_FILE_SOURCE);

                TextView txtpath = (TextView) dialog.findViewById(R.id.txtpath);
                TextView txtdateitime = (TextView) dialog.findViewById(R.id.txtdatetime);
                TextView txtmp = (TextView) dialog.findViewById(R.id.txtmp);
                TextView btnok = (TextView) dialog.findViewById(R.id.btnok_info);

                // lastModified is passed as a millisecond string for MediaUtils.formatDate to
                // format.
                String pathText = "\nName: " + imageFile.getName() + "\n" + "\nPath: " + imgpath + "\n" + "\nDateTime: " + MediaUtils
                        .formatDate(String.valueOf(imageFile.lastModified())) + "\n";
                txtpath.setText(pathText);

                DecimalFormat formatter = new DecimalFormat("0.00");

                // Sizes under 1024 KB are shown in KB and larger ones in MB, with two decimals:
                // 512000 bytes shows "500.00 KB", and 1572864 bytes is 1536 KB, so it shows "1.50
                // MB".
                double kiloByte = imageFile.length() / 1024.0;
                double megaByte = imageFile.length() / (1024.0 * 1024);
                String sizeText;
                if (kiloByte < 1024) {
                    sizeText = formatter.format(kiloByte);
                    sizeText += " KB";
                } else {
                    sizeText = formatter.format(megaByte);
                    sizeText += " MB";
                }

                // Missing EXIF tags are concatenated as the text "null".
                String megaPixel = "Resolution: " + exif_image_width + "*" + exif_image_height + "\n" + "\nSize: " + sizeText + "\n" +
                        "\nOrientation: " + exif_orientation;
                txtmp.setText(megaPixel);

                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                int width = LayoutParams.MATCH_PARENT;
                int height = LayoutParams.WRAP_CONTENT;
                // Applied after setContentView so the dialog spans the screen width and wraps its
                // content height.
                dialog.getWindow().setLayout(width, height);
                dialog.show();
                return true;

            case R.id.opt_mem_remove:
                // Removes the image from the memory only; the file on disk stays, unlike the
                // delete button.
                new RemoveMemoryTask().execute();

                return true;

            case R.id.opt_mem_set_pic:
                File file = new File(MemoriesFragment.memories.get(
                        startPosition).paths.get(photoPager.getCurrentItem()));

                Uri uri = FileProvider.getUriForFile(getContext(), getContext()
                        .getPackageName() + ".my.package.name.provider", file);

                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The read grant lets the chosen app open the content URI, which it could not read
                // otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;

            case R.id.opt_mem_set_wallpaper:
                try {
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getContext());
                    // Decodes the full image on the main thread and hands the bitmap to
                    // WallpaperManager; the toast shows only when setBitmap did not throw
                    // IOException.
                    myWallpaperManager.setBitmap(
                            BitmapFactory.decodeFile(MemoriesFragment.memories.get(
                                    startPosition).paths.get(photoPager.getCurrentItem())));
                    Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.opt_mem_slideshow:
                // Hides the toolbar and strip, then advances the main pager every 2500 ms until
                // another slideshow starts or the view is destroyed.
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                // A slideshow started before stops, so only one runs.
                if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
                slideshowHandler = new Handler();
                slideshowRunnable = new Runnable() {
                    public void run() {
                        // With 3 images and image 1 showing, a tick sets the index to 2; the next
                        // tick sets it to 3, which ViewPager clamps to the last page; the tick
                        // after that sees 3 equal to the size and wraps to 0. A value left at the
                        // size by an earlier slideshow makes the first tick jump to 0.
                        if (slideshowIndex
                                == MemoriesFragment.memories.get(startPosition).paths.size()) {
                            slideshowIndex = 0;
                        } else {
                            slideshowIndex = photoPager.getCurrentItem();
                            nextSlideIndex();
                        }

                        photoPager.setCurrentItem(slideshowIndex, true);
                        // Reschedules itself, so the slideshow keeps running until removeCallbacks
                        // is called.
                        slideshowHandler.postDelayed(slideshowRunnable, 2500);
                    }
                };

                slideshowHandler.postDelayed(slideshowRunnable, 2500);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Find the Drive folder, then upload the current image into it
        new DriveFolderTask(driveClient, new DriveFolderTask.FolderCallback() {


            @Override
            public void onFolderReady(DriveId folderId) {
                // A null folder ends the flow with no message to the user.
                if (folderId != null) {
                    driveId = folderId;
                    // The image uploaded is the main pager's current item when the folder is
                    // reported, not necessarily the one shown when the cloud button was tapped.
                    DriveImageUploader imageUploader = new DriveImageUploader(driveClient, getContext(), driveId,
                            new File(MemoriesFragment.memories.get(
                                    startPosition).paths.get(photoPager.getCurrentItem())),
                            new DriveImageUploader.UploadCallback() {
                                @Override
                                public void onStart() {
                                    // The spinner cannot be cancelled, so it stays until onFinish
                                    // dismisses it.
                                    uploadDialog = new ProgressDialog(getContext());
                                    uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    uploadDialog.setCancelable(false);
                                    uploadDialog.setCanceledOnTouchOutside(false);
                                    uploadDialog.setMessage("upload start");
                                    uploadDialog.show();
                                }

                                @Override
                                public void onFinish(final boolean success) {
                                    // The dialog closes one second after the upload reports,
                                    // followed by a success or retry toast.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            uploadDialog.dismiss();
                                            if (success) {
                                                Toast.makeText(getContext(), "Successfully Save in Google Drive", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getContext(), "Please try again... ", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, 1000);
                                }
                            });
                    imageUploader.execute();


                }
            }
        }).execute();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the connection is dropped; driveClient keeps its object, so the next cloud tap
        // takes the rebuild-and-connect path.
        if (driveClient != null && driveClient.isConnected()) {
            driveClient.disconnect();
        }
    }


    /**
     * Removes the current image from the current memory in tblmemoriesimg and from the shared
     * paths list, leaving the file itself on disk.
     */
    final class RemoveMemoryTask extends AsyncTask {
        ProgressDialog progressDialog;
        // Taken off the pagers' list in onPostExecute, on the main thread, with the pagers told.
        String removedPath;

        /**
         * Scans every row of tblmemoriesimg for one whose mpath equals the current image, deletes
         * rows matching both the memory name and that path, and stops at the first match. It runs
         * on the background thread and always returns null.
         */
        private String removeMemoryFromDb() {
            dbHelper = new GalleryDatabase(getContext());
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery("SELECT * FROM tblmemoriesimg", null);

            // The pager's current item is read when doInBackground runs, so the image removed is
            // the one shown at that moment.
            String currentImage = MemoriesFragment.memories.get(startPosition).paths.get(
                    photoPager.getCurrentItem());

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {

                    while (!cursor.isAfterLast()) {
                        try {
                            cursor.getString(cursor.getColumnIndex("mname"));
                            String imgPath = cursor.getString(cursor.getColumnIndex("mpath"));


                            if (currentImage.equals(imgPath)) {
                                // Keying on mname as well as mpath leaves the same image in other
                                // memories untouched.
                                database.delete(
                                        "tblmemoriesimg", "mname=? AND mpath=?", new String[]{MemoriesFragment.memories.get(startPosition).name, imgPath});

                                removedPath = MemoriesFragment.memories.get(startPosition).paths.get(
                                        photoPager.getCurrentItem());
                                // Stops the scan at the first matching path; the delete above has
                                // already removed every row with that name and path.
                                break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }
                }
            }
            // Both are closed after the scan, whether a row matched or not.
            cursor.close();
            database.close();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // With no matching row removedPath is still null, so the list removal looks for null
            // instead of a real path.
            MemoriesFragment.memories.get(startPosition).paths.remove(removedPath);
            pagerAdapter.notifyDataSetChanged();
            thumbnailAdapter.notifyDataSetChanged();
            // The adapters are told again after a one-second delay, when the spinner closes; the
            // toast shows whether or not a row matched.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    pagerAdapter.notifyDataSetChanged();
                    thumbnailAdapter.notifyDataSetChanged();
                    Toast.makeText(getContext(), "remove successfully.", Toast.LENGTH_SHORT).
                            show();
                }
            }, 1000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is created here on the main thread and dismissed only from the delayed
            // runnable in onPostExecute.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Its only work is removeMemoryFromDb; the null result is ignored by onPostExecute.
            return removeMemoryFromDb();
        }
    }

    /**
     * Deletes the current image everywhere: the file on disk, its media entry, its slot in the
     * shared path list, any stored favourite path and its tblmemoriesimg rows. All of this runs
     * inside the cursor loop, so when tblmemoriesimg has no rows the file is left untouched. Only
     * the first row iteration can act on the file; after a successful delete, exists() is false
     * for every later row.
     */
    final class DeleteImageTask extends AsyncTask {

        ProgressDialog progressDialog;
        // Taken off the pagers' list in onPostExecute, on the main thread, with the pagers told.
        String deletedPath;

        /**
         * Deletes the current image's file, media entry, favourite entry and database rows, then
         * starts a scan of external storage. The pager's current item is read on the background
         * thread, and the method always returns null.
         */
        private String deleteImageAndRecords() {
            dbHelper = new GalleryDatabase(getContext());
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery("SELECT * FROM tblmemoriesimg", null);

            String currentImage = MemoriesFragment.memories.get(startPosition).paths.get(
                    photoPager.getCurrentItem());
            File currentImageFile = new File(currentImage);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        try {
                            cursor.getString(cursor.getColumnIndex(
                                    "mname"));
                            cursor.getString(cursor.getColumnIndex(
                                    "mpath"));

                            // Once the first iteration deletes the file, this check is false for
                            // the rest of the rows, so later rows only advance the cursor.
                            if (currentImageFile.exists()) {
                                if (currentImageFile.delete()) {
                                    // Removes the image's MediaStore entry so other gallery views
                                    // stop listing the deleted file.
                                    MediaUtils.deleteMediaEntry(getContext().getContentResolver(), currentImageFile);

                                    deletedPath = currentImage;
                                    // Drops the deleted path from the stored favourite list so it no
                                    // longer refers to a missing file.
                                    if (favouritePaths != null && favouritePaths.size() != 0) {
                                        for (String path : favouritePaths) {
                                            if (path.equals(currentImage)) {
                                                new PreferenceStore();
                                                PreferenceStore.removeImagePath(getContext(), currentImage);
                                            }
                                        }
                                    }

                                    // Only mpath is matched, so the image leaves every memory, not
                                    // just the current one.
                                    database.delete(
                                            "tblmemoriesimg", "mpath=?", new String[]{currentImage});
                                } else {
                                    Log.e("-->", "file not Deleted :");
                                }

                                // Created whenever the file existed, whether or not delete()
                                // succeeded.
                                MediaScanNotifier gallery = new MediaScanNotifier(getContext(),
                                        currentImageFile);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
            database.close();

            // Runs after the loop, even when the table was empty and no file was deleted.
            MediaUtils.ImageScanner gallery = new MediaUtils.ImageScanner(getContext(), new File(
                    Environment.getExternalStorageDirectory().toString()));

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Takes the path off the list both pagers share; deletedPath stays null when no file
            // was deleted.
            MemoriesFragment.memories.get(startPosition).paths.remove(deletedPath);
            pagerAdapter.notifyDataSetChanged();
            thumbnailAdapter.notifyDataSetChanged();
            // Closes the spinner one second later and tells both adapters again; unlike the remove
            // task, no toast is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    pagerAdapter.notifyDataSetChanged();
                    thumbnailAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Its only work is deleteImageAndRecords; the null result is ignored by onPostExecute.
            return deleteImageAndRecords();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slideshow stops with its viewer.
        if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
    }
}
