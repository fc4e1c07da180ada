/*
 * Shows one album's photos full screen in a swipeable pager, with a linked thumbnail strip below,
 * and acts on the photo on screen: favourite, share, delete, edit, hide, copy, move, wallpaper,
 * slideshow, details and Google Drive upload. onCreateView finds the album by its kept name in the
 * shared MainActivity.imageAlbums list, builds both pagers over shallow copies of that list, and
 * wires listeners that keep the two pagers on the same index and restyle borders and backgrounds.
 * Every action reads the current photo as
 * imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()), so albumPosition must
 * match the album and the pager index must match that list. Removals edit the shared list and then
 * notify both adapters, while an editor result re-creates the view. Drive upload runs in order: a
 * saved account name, a built client, connect, then onConnected finds a folder and uploads.
 */
package isoft.matrix.gallery.viewer;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.support.v4.app.FragmentTransaction;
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

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.adapter.AlbumPagerAdapter;
import isoft.matrix.gallery.adapter.PhotoPagerAdapter;
import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.model.PhotoInfo;
import isoft.matrix.gallery.utility.AesFileCipher;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.DriveImageUploader;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.widget.CustomViewPager;

import it.matrixxxx.android.GrowsActivity;

import zenvitec.gallery.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ConnectionCallbacks so that onConnected can start the upload once the client built in
 * connectGoogleDrive connects.
 */
public class ViewPhotosFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * position of particular album(for eg: camera)
     */
   int albumPosition;
   /** The album's name: each reload rebuilds MainActivity.imageAlbums in a new order. */
   String albumName;
    /**
     * Adapter for large view pager, which show zoom able images
     */
    PhotoPagerAdapter photoAdapter;
    /**
     * Adapter for small preview view pager
     */
    AlbumPagerAdapter thumbnailAdapter;
    /**
     * Moves the large view pager to the position of a selected thumbnail
     */
    PageSelectListener thumbClickListener;
    /**
     * Shows or hides the controls around the large image view
     */
    VisibilityListener visibilityListener;
    /**
     * View which contains all important thing.
     */
    View rootView;
    /**
     * @photoPager :large view pager
     * @previewPager :for small view pager
     * @previewLayout :layout that holds the small view pager
     */
    CustomViewPager photoPager;
    RelativeLayout previewLayout;
    ViewPager previewPager;
    /**
     * Tinted red while the photo on screen is a favourite and with the other tint otherwise; it is
     * hidden together with the rest of the controls.
     */
    ImageView favouriteButton;
    /**
     * @selectedThumbView , @prevThumbView : thumbnail views of the currently and the previously selected image.
     */
    View selectedThumbView;
    View prevThumbView;
    /**
     * @previousIndex :to get position of last selected image
     */
    int previousIndex;
    /**
     * to select position of  selected image
     */
    int selectedIndex;
    /**
     * set once a thumbnail has been selected
     */
    boolean userScrolling;
    /**
     * @startPosition : position of selected image
     */
    int startPosition;
    /**
     * @controlsVisible : true while the controls around the large image view are shown
     */
    boolean controlsVisible;
    /**
     * Title of the custom action bar
     */
    TextView titleText;
    /**
     * GoogleApiClient for upload image's in drive
     */
    GoogleApiClient googleApiClient;
    /**
     * Folder id handed back by DriveFolderTask in onConnected; it stays null until a folder is
     * ready.
     */
    DriveId driveId;
    /**
     * Original file of the photo that EncryptTask hid; onPostExecute deletes it a second after
     * success.
     */
    File currentFile;
    /**
     * Posts the slideshow steps on the main thread every 2500 ms; its callbacks are removed when a
     * new slideshow starts and in onDestroyView.
     */
    Handler slideshowHandler;
    Runnable slideshowRunnable;
    /**
     * Where EncryptTask wrote the encrypted copy, in ENCRP under external storage.
     */
    String encryptedPath;
    /**
     * Path of the photo EncryptTask is hiding; it is read once in doInBackground and used again to
     * clean up favourites.
     */
    String currentPath;
    /**
     * Last drag state reported by the large pager; onPageScrolled does no restyling while it is
     * SCROLL_STATE_SETTLING.
     */
    int scrollState = 0;
    /**
     * Index last reported by the large pager's onPageSelected.
     */
    int settledPage;
    /**
     * Page whose background was last restyled during a drag, so each page is restyled once as the
     * drag crosses the halfway mark.
     */
    int scrollPage = 0;
    /**
     * Used to communicate with Main activity
     */
    NavigationListener activityCallback;
    /**
     * Spinner shown from the uploader's onStart until one second after onFinish.
     */
    ProgressDialog uploadDialog;
    /**
     * keep all information about database of private image
     */
    GalleryDatabase imageStore;
    /**
     * Page view last restyled; it is set by the visibility and page listeners.
     */
    View currentPhotoView;
    /**
     * Favourite paths read from PreferenceStore when the view is created and used to drop a
     * removed photo from the favourites; favourite taps after that do not update this list.
     */
    List<String> favouritePaths;
    /**
     * Thumbnail views by page index, shared with the thumbnail adapter; the listeners here read
     * them to swap borders and log the exception when a view is missing.
     */
    private Map<Integer, View> thumbViews;
    /**
     * Large page views by page index, shared with the photo adapter and read here to set page
     * backgrounds.
     */
    private Map<Integer, View> photoViews;
    /**
     * Slideshow index; it is static, so it is shared by every instance of this fragment and kept
     * across views.
     */
    static int slideshowPosition;

    /**
     * Blank Fragment
     */
    public ViewPhotosFragment() {
        // No Drive folder yet; both thumbnail indexes start at 0 and are moved by the strip's
        // onPageSelected.
        driveId = null;
        previousIndex = 0;
        selectedIndex = 0;
        userScrolling = false;
        // Controls start shown, so pages get a white background until the first tap hides them.
        controlsVisible = true;
        thumbViews = new HashMap();
        photoViews = new HashMap();
        // Needed for onCreateOptionsMenu to add this screen's menu; onCreate asks for it again.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        // A slideshow or the visibility listener may have hidden the toolbar, so each new view
        // shows it again.
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // The custom bar holds the title and the delete, edit and share buttons; below, only its
        // view-pager section is left visible.
        final View customNav = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) customNav.findViewById(R.id.txt_title_ac);
        titleText.setText("");
        ImageView img_delete_vp = (ImageView) customNav.findViewById(R.id.img_delete_vp);
        ImageView img_edit_vp = (ImageView) customNav.findViewById(R.id.img_edit_vp);
        ImageView img_share_vp = (ImageView) customNav.findViewById(R.id.img_share_vp);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customNav);
        customNav.findViewById(R.id.layout).setVisibility(View.GONE);
        customNav.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        customNav.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);
        photoPager = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        //Get view ids from layout
        previewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        favouriteButton = (ImageView) rootView.findViewById(R.id.btn_favourite);
        previewLayout = (RelativeLayout) rootView.findViewById(R.id.layout_preview_viewpager);
        // Full screen is set on the host activity's window, not on this fragment's view.
        getActivity().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With a saved account name this builds the client, and requestDriveAccount then rebuilds
        // it, showing the picker only if building fails or a toast when offline; nothing connects
        // here.
        if (connectGoogleDrive() == true) {
            requestDriveAccount();
        }

        //Get data from previous fragment
        Bundle args = this.getArguments();
        // Index the caller used, which can be stale; it is replaced below by a lookup on the album
        // name.
        albumPosition = args.getInt("position");
        // Photo to open first; both pagers start on it.
        startPosition = args.getInt("pos");
        // Set only on the first run, so a view re-created after the editor keeps the name and
        // finds the album again even if the list was reordered.
        if (albumName == null) albumName = MainActivity.imageAlbums.get(albumPosition).name;
        // A negative index means no album of that name is left.
        albumPosition = MediaUtils.indexOfAlbum(albumName);
        if (albumPosition < 0) {
            // A move took the album's last photo: back to the main screen.
            activityCallback.navigate(Screens.GALLERY, null);
            return rootView;
        }
        imageStore = new GalleryDatabase(getContext());
        final PreferenceStore preferenceStore = new PreferenceStore();
        // Snapshot of the favourite paths; the removal code also handles it being null.
        favouritePaths = preferenceStore.getImagePaths(getContext());
        //Listener to get the visibilty of current viewpager layout
        visibilityListener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean enabled) {
                // The page on screen is looked up at the moment the tap is reported.
                currentPhotoView = photoViews.get(photoPager.getCurrentItem());
                if (enabled) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    previewLayout.setVisibility(RelativeLayout.GONE);
                    favouriteButton.setVisibility(View.GONE);
                    currentPhotoView.setBackgroundColor(Color.BLACK);
                    controlsVisible = false;
                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(RelativeLayout.VISIBLE);
                    favouriteButton.setVisibility(View.VISIBLE);
                    currentPhotoView.setBackgroundColor(Color.WHITE);
                    controlsVisible = true;
                }
            }
        };

        // A failure building the large pager is only logged, and the strip below is still set up.
        try {
            // The pagers keep their own copy of the list, which a reload rebuilds while they stay laid out.
            photoAdapter = new PhotoPagerAdapter(getContext(), new ArrayList<>(MainActivity.imageAlbums), albumPosition, visibilityListener,
                    this.photoViews);
            photoPager.setAdapter(photoAdapter);
            // The page listener is added further down, so this jump reports no selection and
            // settledPage stays 0 until the first swipe.
            photoPager.setCurrentItem(startPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //listener to move the large pager to the selected thumbnail
        thumbClickListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int index) {
                photoPager.setCurrentItem(index);
            }

        };
        //assign adapter to set data on bottom view of pager
        thumbnailAdapter = new AlbumPagerAdapter(getContext(), new ArrayList<>(MainActivity.imageAlbums), albumPosition, thumbClickListener,
                thumbViews);
        previewPager.setAdapter(thumbnailAdapter);
        // The strip starts on the same photo as the large pager.
        previewPager.setCurrentItem(startPosition);
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources()
                .getDimensionPixelOffset(R.dimen.pager_margin));
        // Keeps three thumbnails on each side laid out.
        previewPager.setOffscreenPageLimit(3);
        previewPager
                .setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));
        photoPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame and tints the favourite button from the flag of the
                // photo at position, the left page of the pair in view.
                boolean currentPhotoFavourite = MainActivity.imageAlbums.get(albumPosition).images.get(position).favourite;
                if (currentPhotoFavourite) {
                    favouriteButton.setColorFilter(Color.RED);
                } else {
                    favouriteButton.setColorFilter(Color.parseColor("#8F9CA8"));
                }
                // While settling, the target page is already chosen and onPageSelected handles it.
                if (scrollState != ViewPager.SCROLL_STATE_SETTLING) {
                    // Both branches pick the same page: position + 1 before the halfway mark and
                    // position from it on. Example: settled on 2, dragging toward 3 gives position
                    // 2 with offset 0.3, so scrollPage is 3; dragging toward 1 gives position 1
                    // with offset 0.8, so scrollPage is 1.
                    if (     position == settledPage) {
                        if (positionOffset < 0.5) {
                            if ( position + 1 == scrollPage) {
                                // Same page as on the last frame, so the restyle is skipped.
                                return;
                            }
                            scrollPage =   position + 1;
                        } else {
                            if (   position == scrollPage) {
                                return;
                            }
                            scrollPage =   position;
                        }
                    } else {
                        if (positionOffset < 0.5) {
                            if (   position + 1 == scrollPage) {
                                return;
                            }
                            scrollPage =   position + 1;
                        } else {
                            if (   position == scrollPage) {
                                return;
                            }
                            scrollPage =   position;
                        }
                    }
                    // A page with no view in photoViews throws here, and the exception is only
                    // logged.
                    try {
                        currentPhotoView = photoViews.get(scrollPage);
                        if (controlsVisible) {
                            currentPhotoView.setBackgroundColor(Color.WHITE);
                        } else {
                            currentPhotoView.setBackgroundColor(Color.BLACK);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    try {
                        // The newly selected page gets the background that matches
                        // controlsVisible.
                        currentPhotoView = photoViews.get(position);
                        if (controlsVisible) {
                            currentPhotoView.setBackgroundColor(Color.WHITE);
                        } else {
                            currentPhotoView.setBackgroundColor(Color.BLACK);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Resetting both marks to this page makes the next drag restyle once it
                    // crosses halfway from here.
                    settledPage = position;
                    scrollPage = position;
                    // Keeps the strip on the same photo; the strip's own listener then sets this
                    // pager to that index.
                    previewPager.setCurrentItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        previewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                try {
                    // Both lookups use startPosition, the photo first opened: its thumbnail has
                    // the selected border while the strip shows it and the normal border
                    // otherwise.
                    selectedThumbView = thumbViews.get(startPosition);
                    prevThumbView = thumbViews.get(startPosition);
                    if ( startPosition ==   previewPager.getCurrentItem()) {
                        selectedThumbView.setBackgroundResource(R.drawable.border_image);
                    } else {
                        prevThumbView.setBackgroundResource(R.drawable.border_image_normal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the large pager to the chosen thumbnail.
                photoPager.setCurrentItem(position);
                userScrolling = true;
                // The old selection moves into previousIndex before the new one is read, so the
                // old thumbnail can lose its border.
                previousIndex = selectedIndex;
                prevThumbView = thumbViews.get(previousIndex);
                selectedIndex = position;
                selectedThumbView = thumbViews.get(selectedIndex);
                try {
                    // Skipped when the same index is chosen again, so the selected thumbnail keeps
                    // its border.
                    if (previousIndex != selectedIndex) {
                        prevThumbView.setBackgroundResource(R.drawable.border_image_normal);
                    }
                    selectedThumbView.setBackgroundResource(R.drawable.border_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        //Set Event to thumbnail favourite button
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is read from the shared album list, not from favouritePaths.
                String currentPhotoPath = MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path;
                boolean isfavouritePhoto = MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).favourite;
                PhotoInfo photo;
                // Unfavour: set the other tint and remove the path from the saved favourites.
                if (isfavouritePhoto) {
                    favouriteButton.setColorFilter(Color.parseColor("#8F9CA8"));
                    final PreferenceStore preferenceStore = new PreferenceStore();
                    preferenceStore.removeImagePath(getContext(), currentPhotoPath);
                    photo = new PhotoInfo();
                    photo.path = currentPhotoPath;
                    photo.favourite = false;
                } else {
                    favouriteButton.setColorFilter(Color.RED);
                    final PreferenceStore preferenceStore = new PreferenceStore();
                    final List<String> list = preferenceStore.getImagePaths(getContext());
                    // No saved list yet, so a new one is started with this path.
                    if (list == null) {
                        List<String> image_paths = new ArrayList<>();
                        image_paths.add(currentPhotoPath);
                        preferenceStore.saveImagePaths(getContext(), image_paths);
                    } else {
                        // Otherwise the path is appended and the whole list is saved back.
                        list.add(currentPhotoPath);
                        preferenceStore.saveImagePaths(getContext(), list);
                    }
                    photo = new PhotoInfo();
                    photo.path = currentPhotoPath;
                    photo.favourite = true;
                }
                // The entry at the current index is replaced by a fresh PhotoInfo that carries
                // only the path and the new flag; onPageScrolled reads that flag for the tint.
                MainActivity.imageAlbums.get(albumPosition).images.set(photoPager.getCurrentItem(), photo);
            }
        });
        img_share_vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                new StringBuilder().append(getContext().getPackageName()).append(".my.package.name.provider");
                File photo = new File(MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path);
                // The photo is shared as a content Uri from FileProvider under a fixed authority.
                Uri uri = FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", photo);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
        // One spinner per view: the delete confirmation shows it, and deleteCurrentPhoto dismisses
        // it one second after a deletion.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("please wait.");
        img_delete_vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("You want to delete?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.show();
                        // Deletion runs on the main thread right after the spinner is shown.
                        deleteCurrentPhoto(progressDialog);
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        img_edit_vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11 brings the editor's result to onActivityResult, which rebuilds
                // this view.
                startActivityForResult(new Intent(getActivity(), GrowsActivity.class).putExtra("FilePath", MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path), 11);
            }
        });
        return rootView;
    }
    /** @GoogleDrive Section
     *  @Handling duties of GoogleDrive
     **/
    private void requestDriveAccount() {
        // Offline: show a toast and stop, so no picker appears.
        if (!MediaUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The picker appears only when connectGoogleDrive builds no client, as with no saved
        // account name.
        if (!connectGoogleDrive()) {
            String[] accountTypes = new String[]{"com.google"};
            // The picker is limited to com.google accounts, and its result returns with request
            // code 121.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
            startActivityForResult(intent, 121);
        }
    }

    /**
     * Returns false with no saved account name or when building throws. True means a client was
     * built for the saved account, not that it is connected. Calls are synchronized on this
     * fragment.
     */
    private synchronized boolean connectGoogleDrive() {
        String userName = PreferenceStore.getUsername(getContext());
        if (userName == null || userName.length() == 0) {
            return false;
        }

        try {

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE).addScope(Drive.SCOPE_APPFOLDER).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // A resolvable failure starts the resolution, whose result returns with
                    // request code 212; otherwise Google Play services shows its error dialog.
                    if (connectionResult.hasResolution()) {
                        if (connectionResult != null && connectionResult.hasResolution()) {
                            try {
                                connectionResult.startResolutionForResult(getActivity(), 212);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0).show();
                    }
                }

            });
            // Each call stores a newly built client in googleApiClient for the saved account name.
            this.googleApiClient = builder.setAccountName(PreferenceStore.getUsername(getContext())).build();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /***
     * Handles the results of the image editor, the account picker and the Google Play services resolution.
     * @param requestCode: to check where the request came from
     * @param resultCode: result of the finished activity
     * @param intent: data sent by the finished activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Editor finished: the fragment is detached and attached by its tag so onCreateView
            // runs again with the kept albumName.
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Fragment frag = getActivity().getSupportFragmentManager().findFragmentByTag("ViewPhotosFragment");
                        FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragTransaction.detach(frag);
                        fragTransaction.attach(frag);
                        fragTransaction.commit();
                        // A fragment transaction commit is carried out later, so these notify the
                        // adapters of the view still on screen.
                        photoAdapter.notifyDataSetChanged();
                        thumbnailAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Account picker: store the chosen name, then build and connect. Without a chosen
            // name, the saved one is used if there is one.
            case 121:
            if (intent != null && intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    PreferenceStore.setUsername(getContext(), intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }
                if (connectGoogleDrive() && googleApiClient != null) {
                    googleApiClient.connect();
                }
                break;
            // Resolution finished: connect again only on success.
            case 212:
                if (resultCode != Activity.RESULT_OK) {
                    Log.e("GoogleDriveActivity", "not connect");
                } else if (googleApiClient != null) {
                    googleApiClient.connect();
                }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Keeps the attached activity as the navigation callback.
     */
    @Override
    public void onAttach(Context activity) {
        // Only an Activity context is cast, and that activity must implement NavigationListener or
        // the cast throws.
        super.onAttach(activity);
        if (activity instanceof Activity) {
            activityCallback = (NavigationListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    /**
     * @code written to communicate with user toolbar/actionbar used
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by others so only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.view_photo_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * @Option Menu: to handle duties of action bar menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Set as: offers the photo through ACTION_ATTACH_DATA with read permission granted on
            // its content Uri.
            case R.id.action_setimgas:
                File file = new File(MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path);
                new StringBuilder().append(getContext().getPackageName()).append(".my.package.name.provider");
                final Uri uri = FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", file);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;
            // Drive upload: with no client, go through the account path; with one, rebuild it and
            // connect, and onConnected does the upload.
            case R.id.action_viewph_drive:
                if (!MediaUtils.isNetworkConnected(getContext())) {
                    Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                } else {
                    if (googleApiClient == null) {
                        requestDriveAccount();
                    } else {
                        if (connectGoogleDrive())
                            googleApiClient.connect();
                        else Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;

            case R.id.action_viewph_private:
                // Hiding needs a private password; without one, the user is sent to set it.
                if (PrivatePhotoFragment.password != null) {
                    new EncryptTask().execute();

                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            activityCallback.navigate(Screens.CHANGE_PASSWORD, null);
                        }
                    });
                    alertDialog.show();
                }
                return true;

            case R.id.action_viewph_wallpaper:
                // The file is decoded at full size; BitmapFactory.decodeFile returns null for a
                // file it cannot read.
                WallpaperManager wpm = WallpaperManager.getInstance(getContext());
                Bitmap image = BitmapFactory.decodeFile(MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path);
                try {
                    wpm.setBitmap(image);
                    Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            // Slideshow: hide the controls and step one page every 2500 ms until the view is
            // destroyed or a new slideshow starts.
            case R.id.action_slideshow:
                MainActivity.toolbar.setVisibility(View.GONE);
                previewPager.setVisibility(View.GONE);
                favouriteButton.setVisibility(View.GONE);
                // A slideshow started before stops, so only one runs.
                if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
                slideshowHandler = new Handler();
                slideshowRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Example with five photos, on page 3: the index becomes 4 and the pager
                        // moves there; next tick, from 4 it becomes 5, the album size; on the tick
                        // after, it resets to 0 and the show starts again from the first photo.
                        if (slideshowPosition == MainActivity.imageAlbums.get(albumPosition).images.size()) {
                            slideshowPosition = 0;
                        } else {
                            int currentIndex = photoPager.getCurrentItem();
                            slideshowPosition = currentIndex;
                            // Post-increment sets slideshowPosition to currentIndex + 1; the
                            // returned value is not used.
                            nextSlidePosition();
                        }
                        photoPager.setCurrentItem(slideshowPosition, true);
                        // Posts itself again, so the show goes on until its callbacks are removed.
                        slideshowHandler.postDelayed(slideshowRunnable, 2500);
                    }
                };
                slideshowHandler.postDelayed(slideshowRunnable, 2500);
                return true;
            case R.id.action_viewph_copy:
                // Copy hands the path to the copy/move screen and leaves the album list unchanged.
                ArrayList<String> listvalues = new ArrayList<>();
                listvalues.add(MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("copyimg", listvalues);
                bundle.putString("isFrom", "copy");
                bundle.putString("isCat", "photo");
                activityCallback.navigate(Screens.COPY_MOVE, bundle);
                return true;
            case R.id.action_viewph_move:
                ArrayList<String> listvaluestomove = new ArrayList<>();
                listvaluestomove.add(MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path);
                // Move removes the photo from the shared list before leaving, so on return the
                // album may be gone and onCreateView falls back to the gallery.
                MainActivity.imageAlbums.get(albumPosition).images.remove(photoPager.getCurrentItem());
                Bundle movebundle = new Bundle();
                movebundle.putStringArrayList("copyimg", listvaluestomove);
                movebundle.putString("isFrom", "move");
                movebundle.putString("isCat", "photo");
                activityCallback.navigate(Screens.COPY_MOVE, movebundle);
                return true;
            case R.id.action_viewph_info:
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.show_info_dialog);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                String ImagePath = MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path;
                File image_data = new File(ImagePath);
                String Orientation = null;
                String ImageWidth = null;
                String ImageLength = null;
                try {
                    // A read failure is only logged, and the three values stay null, which the
                    // dialog shows as null.
                    ExifInterface exif = new ExifInterface(String.valueOf(image_data));
                    Orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    ImageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                    ImageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                    exif.getAttribute(ExifInterface.TAG_FILE_SOURCE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final TextView txtpath = (TextView) dialog.findViewById(R.id.txtpath);
                final TextView txtdatetime = (TextView) dialog.findViewById(R.id.txtdatetime);
                final TextView txtmp = (TextView) dialog.findViewById(R.id.txtmp);
                TextView txt_ok_info = (TextView) dialog.findViewById(R.id.btnok_info);
                // The date comes from the file's last-modified time in milliseconds, formatted by
                // MediaUtils.
                txtpath.setText("\nName: " + image_data.getName() + "\n" + "\nPath: " + ImagePath + "\n"
                        + "\nDateTime: " + (MediaUtils.formatDate(String.valueOf(image_data.lastModified()))) + "\n");
                DecimalFormat pattern = new DecimalFormat("0.00");
                // Example: 512,000 bytes is 500.00 KB; 3,145,728 bytes is 3,072 KB, at least
                // 1,024, so it is shown as 3.00 MB.
                double fileSizeInMB = image_data.length() / (1024.0 * 1024);
                double fileSizeInKB = image_data.length() / 1024.0;
                String size = null;
                if (fileSizeInKB >= 1024) {
                    size = pattern.format(fileSizeInMB).concat(" MB");
                } else {
                    size = pattern.format(fileSizeInKB).concat(" KB");
                }
                txtmp.setText("Resolution: " + ImageWidth + "*" + ImageLength + "\n" + "\nSize: "
                        + size + "\n" + "\nOrientation: " + Orientation);
                txt_ok_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                WindowManager display = (WindowManager) getContext().
                        getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getDefaultDisplay().getMetrics(displayMetrics);
                // Dialog takes the full width and the height of its content.
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                dialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Returns the index before the increment; the slideshow reads the field instead.
     */
    static int nextSlidePosition() {
        return slideshowPosition++;
    }

    /**
     * Hides the current photo: encrypts it into ENCRP on external storage, decrypts a copy into
     * app-private files, and records both paths in GalleryDatabase; on success it deletes the
     * original a second later and drops it from the album.
     */
    class EncryptTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("please wait.");
            progressDialog.show();
        }

        @SuppressLint("NewApi")
        @Override
        public String doInBackground(String... params) {
            // Read on the worker thread from the pager's current index.
            currentPath = MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path;
            File inFile = new File(currentPath);
            // The last extension is replaced by .enc, or .enc is added when there is none:
            // IMG_1.jpg gives IMG_1.enc, and a.b.jpg gives a.b.enc.
            encryptedPath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + inFile.getName().replaceFirst("(\\.[^.]*)?$", ".enc");
            // A photo of the same name hidden from another folder keeps its own file.
            while (new File(encryptedPath).exists()) encryptedPath = encryptedPath.replaceFirst("\\.enc$", "_.enc");
            File outFile = new File(encryptedPath);
            outFile.getParentFile().mkdirs();
            // A path handed back could not be hidden; onPostExecute then leaves it in place.
            if (!AesFileCipher.encrypt(MediaUtils.getGalleryHash(), inFile, outFile)) return currentPath;

            //decrypt a copy into the hidden folder
            // (private to the app, under the photo's name in a folder named after the encrypted file)
            String decryptedPath = getContext().getFilesDir().toString() + "/.ENCFOLDER/" + outFile.getName() + "/" + inFile.getName();
            File outDecFile = new File(decryptedPath);
            outDecFile.getParentFile().mkdirs();
            // If either cipher step fails, the original path is returned; the original stays and
            // no record is added.
            if (!AesFileCipher.decrypt(MediaUtils.getGalleryHash(), outFile, outDecFile)) return currentPath;
            // The photo hidden is the one read above, even if the pager has moved since.
            currentFile = new File(currentPath);
            // Records the original path against the encrypted one.
            imageStore.addHiddenImage(currentPath, encryptedPath);
            return null;
        }


        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Failure: only dismiss the spinner.
            if (result != null) {
                progressDialog.dismiss();
                return;
            }
            // After a one-second delay on the main thread, the original is deleted; only if that
            // works are its media entry and its album place removed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isDeleted = currentFile.delete();
                    if (isDeleted) {
                        MediaUtils.deleteMediaEntry(getContext().getContentResolver(), currentFile);
                        // More than one photo: stay and refresh. The last one: remove it and
                        // return to the gallery.
                        if (MainActivity.imageAlbums.get(albumPosition).images.size() > 1) {

                            // Removes the entry at the pager's current index at this moment.
                            MainActivity.imageAlbums.get(albumPosition).images.remove(photoPager.getCurrentItem());
                            // The empty statement covers no favourites; otherwise the tint is
                            // reset and the hidden path is removed from the saved favourites if
                            // listed.
                            if (favouritePaths == null || favouritePaths.size() == 0) ;
                            else {
                                favouriteButton.setColorFilter(Color.parseColor("#8F9CA8"));
                                for (String favouritePath : favouritePaths) {
                                    if (favouritePath.equals(currentPath)) {
                                        final PreferenceStore preferenceStore = new PreferenceStore();
                                        preferenceStore.removeImagePath(getContext(), currentPath);
                                    }
                                }
                            }
                            photoAdapter.notifyDataSetChanged();
                            thumbnailAdapter.notifyDataSetChanged();
                        } else {
                            MainActivity.imageAlbums.get(albumPosition).images.remove(photoPager.getCurrentItem());
                            PreferenceStore.removeImagePath(getContext(), currentPath);
                            thumbnailAdapter.notifyDataSetChanged();
                            photoAdapter.notifyDataSetChanged();
                            activityCallback.navigate(Screens.GALLERY, null);
                        }
                    }
                    // The scan notice is sent whether or not the delete worked.
                    new MediaScanNotifier(getContext(), currentFile);
                    progressDialog.dismiss();
                }
            }, 1000);

        }
    }

    /**
     * @deleteCurrentPhoto : to delete a particular photo or refresh data
     */
    private void deleteCurrentPhoto(final ProgressDialog progressDialog) {
         // Reads the photo from the shared list at the pager's current index.
         String currentPath = MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path;
         File currentFile = new File(currentPath);
        // Nothing is done when the file is already gone; a failed delete is only logged.
        if (currentFile.exists()) {
            boolean isDeleted = currentFile.delete();
            if (isDeleted) {
                MediaUtils.deleteMediaEntry(getContext().getContentResolver(), currentFile);
                // Same two cases as in EncryptTask: with more than one photo it stays on this
                // screen, and the last one returns to the gallery.
                if (MainActivity.imageAlbums.get(albumPosition).images.size() > 1) {
                    MainActivity.imageAlbums.get(albumPosition).images.remove(photoPager.getCurrentItem());
                    if (favouritePaths == null || favouritePaths.size() == 0) ;
                    else {
                        for (String favouritePath : favouritePaths) {
                            if (favouritePath.equals(currentPath)) {
                                final PreferenceStore preferenceStore = new PreferenceStore();
                                preferenceStore.removeImagePath(getContext(), currentPath);
                            }
                        }
                    }
                    // Dismissed one second later; the scan notice and the adapter updates below
                    // run first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                    new MediaScanNotifier(getContext(), currentFile);
                } else {
                    // Last photo: its favourite entry is removed directly, without checking
                    // favouritePaths.
                    MainActivity.imageAlbums.get(albumPosition).images.remove(photoPager.getCurrentItem());
                    PreferenceStore.removeImagePath(getContext(), currentPath);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                    new MediaScanNotifier(getContext(), currentFile);
                    activityCallback.navigate(Screens.GALLERY, null);
                }
                // Both adapters are told of the list change in either case.
                photoAdapter.notifyDataSetChanged();
                thumbnailAdapter.notifyDataSetChanged();
            } else {
                Log.e("-->", "file not Deleted :");
            }
        }
    }

    /**
     * Called once the Google API client is connected: uploads the current photo to Google Drive.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Step one: DriveFolderTask supplies a folder id, and a null id ends the upload with no
        // message.
        new DriveFolderTask(googleApiClient, new DriveFolderTask.FolderCallback() {
            @Override
            public void onFolderReady(DriveId driveId) {
                if (driveId != null) {
                    ViewPhotosFragment.this.driveId = driveId;
                    // Step two: the photo shown when the folder is ready is uploaded into it.
                    new DriveImageUploader(googleApiClient, getContext(), ViewPhotosFragment.this.driveId, new File(MainActivity.imageAlbums.get(albumPosition).images.get(photoPager.getCurrentItem()).path), new DriveImageUploader.UploadCallback() {
                        @Override
                        public void onStart() {
                            uploadDialog = new ProgressDialog(getContext());
                            uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            uploadDialog.setCancelable(false);
                            uploadDialog.setCanceledOnTouchOutside(false);
                            uploadDialog.setMessage("upload start");
                            uploadDialog.show();
                        }

                        @Override
                        public void onFinish(final boolean success) {
                            // Dismiss the spinner and show the result one second after the
                            // uploader reports.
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
                    }).execute();
                }
            }

        }).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Disconnects the Google API client if it is connected.
     **/
    @Override
    public void onPause() {
        super.onPause();
        // Disconnects on pause; a later upload connects again from the menu.
        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slideshow stops with its viewer.
        if (slideshowHandler != null) slideshowHandler.removeCallbacks(slideshowRunnable);
    }
}
