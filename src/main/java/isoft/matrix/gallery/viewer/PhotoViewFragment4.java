/*
 * Ties a photo viewer to a Google Drive account and keeps its two pagers, their view maps and the
 * shared driveFiles list in step. connectGoogleDrive builds a client only once an account name is
 * in PreferenceStore. Without one, onCreateView opens the account picker, and onActivityResult
 * stores the pick and builds the client. Choosing delete rebuilds and connects the client;
 * onConnected finds a folder, asks for confirmation and hands the current file to DriveDeleteTask
 * with a DeleteCallback that works on this fragment's package-private fields. onResume rebuilds
 * the photo adapter and onPause disconnects the client.
 */
package isoft.matrix.gallery.viewer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.ItemPagerAdapter;
import isoft.matrix.gallery.adapter.ZoomPagerAdapter;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.utility.DriveDeleteTask;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.widget.CustomViewPager;

import zenvitec.gallery.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows MainActivity.driveFiles full screen with a thumbnail strip below, keeping both pagers on
 * the same index. Delete goes through Google Drive: connecting leads to onConnected, which asks
 * for confirmation and then deletes.
 */
public class PhotoViewFragment4 extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    // request code of the account picker
    private static final int USER_REQUEST_CODE = 121;
    // request code of the Google Drive connection resolution
    private static final int RESOLUTION_REQUEST_CODE = 212;

    CustomViewPager photoPager;
    ViewPager previewPager;
    RelativeLayout previewLayout;
    /**
     * Stays null until connectGoogleDrive succeeds once; each later success replaces it with an
     * unconnected client.
     */
    GoogleApiClient driveClient;
    VisibilityListener fullscreenListener;
    /**
     * Folder id from DriveFolderTask, passed on to DriveDeleteTask when the user confirms.
     */
    DriveId selectedDriveId = null;
    View rootView;
    PageSelectListener pageListener;
    ZoomPagerAdapter photoAdapter;
    ItemPagerAdapter previewAdapter;
    /**
     * Thumbnail index that currently has the highlighted border; it starts at 0, not at
     * initialPosition.
     */
    int selectedPosition = 0;
    /**
     * True while the toolbar and thumbnail strip are shown; it decides whether the current photo
     * page gets a white or black background.
     */
    boolean controlsVisible = true;
    ImageView favouriteButton;
    View selectedItemView;
    View previousItemView;
    /**
     * Last scroll state reported by photoPager, used to ignore onPageScrolled while the pager
     * settles.
     */
    int scrollState = 0;
    /**
     * Index from photoPager's last onPageSelected; onPageScrolled compares the left-hand scroll
     * position with it.
     */
    int lastSelectedPage = 0;
    /**
     * Page whose background was last set from a scroll or a selection, so repeat callbacks for the
     * same page are skipped.
     */
    int currentPage = 0;
    /**
     * Package-private so DeleteCallback can create and dismiss it.
     */
    ProgressDialog progressDialog;
    TextView titleText;
    /**
     * Both maps are handed to the adapters and read here by page index; a missing index yields
     * null.
     */
    private Map<Integer, View> thumbnailViews = new HashMap<>();
    private Map<Integer, View> photoViews = new HashMap<>();
    View currentItemView;
    /**
     * Page to open, taken from the "position" argument; onResume also returns the photo pager to
     * it.
     */
    int initialPosition = 0;
    int previousPosition = 0;

    public PhotoViewFragment4() {
        setHasOptionsMenu(true);
    }

    /**
     * Returns false without building anything when no account name is stored, and false if
     * building throws. Otherwise it replaces driveClient with a new client that is built but not
     * connected, so callers must call connect() themselves.
     */
    private boolean connectGoogleDrive() {
        if (TextUtils.isEmpty(PreferenceStore.getUsername(getContext()))) {
            return false;
        } else {
            try {
                driveClient = new GoogleApiClient.Builder(getContext())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                // Without a resolution the failure is dropped and onConnected
                                // never runs.
                                if (connectionResult == null || !connectionResult.hasResolution()) {
                                    return;
                                }
                                try {
                                    // A result with RESULT_OK under RESOLUTION_REQUEST_CODE makes
                                    // onActivityResult connect driveClient.
                                    connectionResult.startResolutionForResult(getActivity(), RESOLUTION_REQUEST_CODE);
                                } catch (Exception e) {
                                    Log.e("GoogleDriveActivity", e.getMessage());
                                }
                            }
                        })
                        .setAccountName(PreferenceStore.getUsername(getContext()))
                        .build();
            } catch (Exception e) {
                Log.e("GoogleDrvieerror", e.getMessage());
                return false;
            }
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // The custom action bar view keeps only an empty title; its button layout is hidden.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) view.findViewById(R.id.txt_title_ac);
        titleText.setText("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view);
        View buttonLayout = view.findViewById(R.id.layout);
        buttonLayout.setVisibility(View.GONE);
        // Requires the fragment to have been given arguments; a missing "position" key reads as 0.
        initialPosition = getArguments().getInt("position");
        favouriteButton = (ImageView) rootView.findViewById(R.id.btn_favourite);
        previewLayout = (RelativeLayout) rootView.findViewById(R.id.layout_preview_viewpager);
        favouriteButton.setVisibility(View.GONE);
        // With no stored account the picker is shown, and the client is built in onActivityResult
        // instead.
        if (!connectGoogleDrive()) {
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), USER_REQUEST_CODE);
        }
        photoPager = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        previewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Called with visible true to hide the toolbar and strip and blacken the current page, and
        // with false to show them again. Unlike the scroll listeners it has no catch, so
        // photoViews must hold the current page.
        fullscreenListener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                currentItemView = photoViews.get(photoPager.getCurrentItem());
                if (visible) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.GONE);
                    currentItemView.setBackgroundColor(Color.BLACK);
                    controlsVisible = false;
                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(View.VISIBLE);
                    currentItemView.setBackgroundColor(Color.WHITE);
                    controlsVisible = true;
                }
            }
        };
        // Passed to the preview adapter; moving the photo pager also fires its onPageSelected,
        // which moves the strip.
        pageListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                photoPager.setCurrentItem(position);
            }
        };

        // Both adapters share driveFiles, so an index means the same item in both pagers and in
        // thumbnailViews and photoViews.
        previewAdapter = new ItemPagerAdapter(getContext(), MainActivity.driveFiles, pageListener , thumbnailViews);
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(initialPosition);
        // With clipping off, pages the transformer moves or scales can draw outside the pager's
        // bounds; setOffscreenPageLimit(3) keeps three pages on each side attached.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);

        previewPager.setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));


        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Settling comes from flings and setCurrentItem calls; onPageSelected recolors the
                // final page, so the scrolling work is skipped then.
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    return;
                }

                // Picks a page from the left-hand position and offset, stores it as currentPage
                // and recolors it, returning early when it already matches. With lastSelectedPage
                // 2 and currentPage 2: position 2 at 0.2 picks 3; position 2 at 0.7 returns, since
                // 2 is current; position 1 at 0.3 picks 2, which is current, so it returns;
                // position 1 at 0.8 picks 1 through the branch below, which recolors and returns
                // by itself.
                if (position == lastSelectedPage) {
                    if (positionOffset < 0.5) {
                        if ((position + 1) == currentPage) {
                            return;
                        }
                        position += 1;
                    } else if (position == currentPage) {
                        return;
                    }
                } else if (positionOffset < 0.5) {
                    if ((position + 1) == currentPage) {
                        return;
                    }
                    position += 1;
                } else {
                    if (position != currentPage) {
                        currentPage = position;
                        // The catch swallows the NullPointerException raised when photoViews has
                        // no view for the page.
                        try {
                            currentItemView = photoViews.get(currentPage);
                            if (controlsVisible) {
                                currentItemView.setBackgroundColor(Color.WHITE);
                            } else {
                                currentItemView.setBackgroundColor(Color.BLACK);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return;
                }
                currentPage = position;
                try {
                    currentItemView = photoViews.get(currentPage);
                    if (controlsVisible) {
                        currentItemView.setBackgroundColor(Color.WHITE);
                    } else {
                        currentItemView.setBackgroundColor(Color.BLACK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip on the same index. The strip's listener then calls
                // photoPager.setCurrentItem, which makes no new selection because that pager
                // already sits on the index.
                previewPager.setCurrentItem(position);
                try {
                    currentItemView = photoViews.get(position);
                    if (controlsVisible) {
                        currentItemView.setBackgroundColor(Color.WHITE);
                    } else {
                        currentItemView.setBackgroundColor(Color.BLACK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both trackers move to the selected page, so later onPageScrolled calls treat it
                // as the starting point.
                lastSelectedPage = position;
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both views are the thumbnail at initialPosition: it keeps its highlight while
                // the strip sits on that index and loses it on any other, with no catch for a
                // missing view.
                selectedItemView = thumbnailViews.get(initialPosition);
                previousItemView = thumbnailViews.get(initialPosition);
                if (initialPosition == previewPager.getCurrentItem()) {
                    selectedItemView.setBackgroundResource(R.drawable.border_image);
                } else {
                    previousItemView.setBackgroundResource(R.drawable.border_image_normal);
                }
            }

            @Override
            public void onPageSelected(int position) {
                photoPager.setCurrentItem(position);
                // Example: the viewer opens at 4 and the first selection is 5. Thumbnail 0 is
                // cleared, because selectedPosition starts at 0, and thumbnail 5 is highlighted.
                // The scroll callback above clears 4 once the strip's current item is 5.
                previousPosition = selectedPosition;
                previousItemView = thumbnailViews.get(previousPosition);

                selectedPosition = position;
                selectedItemView = thumbnailViews.get(selectedPosition);
                try {
                    if (previousPosition != selectedPosition) {
                        previousItemView.setBackgroundResource(R.drawable.border_image_normal);
                    }
                    selectedItemView.setBackgroundResource(R.drawable.border_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return rootView;
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        switch (requestCode) {
            case USER_REQUEST_CODE:
                // Stores the picked account only when the result carries a name; a cancelled
                // picker leaves any earlier name in place.
                if (data != null) {
                    if (data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                        PreferenceStore.setUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                    }
                }
                // Builds but does not connect the client; connecting waits for the delete option.
                if (connectGoogleDrive()) {
                    Log.e("GoogleDriveActivity", "not connect------");
                }
                break;
            case RESOLUTION_REQUEST_CODE:
                // On RESULT_OK the existing client is connected again, which leads to onConnected.
                if (responseCode == Activity.RESULT_OK) {
                    if (driveClient != null) {
                        driveClient.connect();
                    }
                } else {
                    Log.e("GoogleDriveActivity", "not connect");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items the activity or other fragments added, leaving only this
        // menu.
        menu.clear();
        inflater.inflate(R.menu.menu_gd, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.opt_delete) {
            // Delete goes ahead only with a network, an existing client and a stored account; each
            // press then builds a fresh client and connects that one.
            if (!MediaUtils.isNetworkConnected(getContext())) {
                Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (driveClient == null) {
                Toast.makeText(getContext(), "First Sign In With Google Drive.", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (!connectGoogleDrive()) {
                Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                driveClient.connect();
            }
            return true;
        } else if (id == R.id.opt_set_pic) {
            Intent intent = null;
            // The pager's current index selects the entry in driveFiles.
            File file = new File(MainActivity.driveFiles.get(photoPager.getCurrentItem()).path);
            new StringBuilder().append(getContext().getPackageName()).append(".my.package.name.provider");
            // FileProvider needs this authority to match a provider declared in the manifest, and
            // the file must lie under one of its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", file);
            intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Lets the chosen app read the content URI without file permissions.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Set as:"));
            return true;
        } else if (id == R.id.opt_share) {
            // Uses the same authority, so the same manifest provider rule applies.
            File file = new File(MainActivity.driveFiles.get(photoPager.getCurrentItem()).path);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            new StringBuilder().append(getContext().getPackageName()).append(".my.package.name.provider");
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", file));
            startActivity(Intent.createChooser(shareIntent, "Share via"));
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    //delete file from google drive
    @Override
    public void onConnected(Bundle bundle) {
        // Runs on every connect, including the one after a resolution; a null folder id ends the
        // flow without any dialog.
        new DriveFolderTask(driveClient, new DriveFolderTask.FolderCallback() {
            @Override
            public void onFolderReady(DriveId folderId) {
                if (folderId != null) {
                    selectedDriveId = folderId;
                    final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                    dialog.setMessage("You want to delete?");
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The file is chosen when OK is pressed, from the page shown at that
                            // moment, not when the dialog opened.
                            File file = new File(MainActivity.driveFiles.get(photoPager.getCurrentItem()).path);
                            // DeleteCallback deletes the device file and updates both adapters
                            // once the task calls its listener.
                            new DriveDeleteTask(getContext(), driveClient, selectedDriveId, file.getName(), new DeleteCallback(PhotoViewFragment4.this, file)).execute();
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume so it reflects the current driveFiles. The
        // pager then returns to initialPosition, not the page last viewed.
        photoAdapter = new ZoomPagerAdapter(getContext(), MainActivity.driveFiles, fullscreenListener, photoViews);
        photoPager.setAdapter(photoAdapter);
        photoPager.setCurrentItem(initialPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a connected client is disconnected; the next delete builds and connects a new one.
        if (driveClient != null && driveClient.isConnected()) {
            driveClient.disconnect();
        }
    }
}
