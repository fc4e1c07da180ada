/*
 * Full-screen viewer that pages through the gallery's shared image list and acts on whichever
 * photo is on screen: share, delete, edit, set as, set wallpaper, show details, hide into private
 * storage, or upload to Google Drive. The photos come from MainActivity.allImages, with
 * MainActivity.dateGroups holding the same paths grouped by date; delete and hide remove the path
 * from both lists and then refresh both pagers. A large pager and a thumbnail strip are kept on
 * the same position by listeners on each, and their adapters share pageViews and previewViews so
 * the listeners can recolour page backgrounds and thumbnail borders by position. Uploading runs
 * from the menu through initDriveClient or the account picker, then connect(), onConnected,
 * DriveFolderTask and DriveImageUploader. A VisibilityListener from the page adapter hides or
 * shows the toolbar and thumbnail strip and records the result in controlsVisible.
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

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.ImagePagerAdapter;
import isoft.matrix.gallery.adapter.ImagePagerAdapter2;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.utility.AesFileCipher;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.DriveImageUploader;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.widget.CustomViewPager;

import it.matrixxxx.android.GrowsActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvitec.gallery.R;

/**
 * Registers itself as the Drive client's connection callback, so every successful connect() ends
 * in onConnected, which uploads the photo on screen at that moment.
 */
public class PhotoViewFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Set by EncryptTask only after encrypting and decrypting both succeed; the delayed runnable
     * in onPostExecute deletes this file.
     */
    File currentFile;
    /**
     * Both are written by EncryptTask.doInBackground: currentPath is the photo being hidden, and
     * encryptedPath is its new name under ENCRP.
     */
    String currentPath, encryptedPath;
    CustomViewPager viewPager;
    ViewPager previewPager;
    /**
     * Records each hidden photo as a pair of original path and encrypted path.
     */
    GalleryDatabase fileStore;
    View rootView, previousThumb, currentThumb, currentPageView;
    RelativeLayout previewLayout;
    TextView titleText;
    ImageView favouriteButton, editButton, deleteButton, shareButton;
    /**
     * Loaded once in onCreateView; delete and hide check a path against it and then remove that
     * path from PreferenceStore.
     */
    List<String> favouritePaths;
    /**
     * position and intPosition come from the arguments and pick the tapped photo as
     * dateGroups[intPosition].paths[position]; initialPage is that photo's index in allImages.
     */
    int position, intPosition, initialPage;
    ImagePagerAdapter pagerAdapter;
    ImagePagerAdapter2 previewAdapter;
    PageSelectListener previewListener;
    NavigationListener activityListener;
    VisibilityListener visibilityListener;
    /**
     * Null until initDriveClient finds a stored username; each later call swaps in a new client
     * that has not been connected.
     */
    GoogleApiClient driveClient;
    ProgressDialog uploadDialog;
    /**
     * Folder handed back by DriveFolderTask; uploads go into it.
     */
    DriveId driveId = null;
    /**
     * Thumbnail positions whose borders the strip's onPageSelected last set, so the old one can be
     * reset when a new one is highlighted.
     */
    int currentPage = 0, previousPage=0;
    /**
     * controlsVisible is true while the toolbar and strip are shown; pages get a white background
     * then and a black one otherwise.
     */
    boolean pageChanging = false, controlsVisible = true;
    /**
     * scrollState mirrors the main pager's drag state; lastPage is the last settled page, and
     * selectedPage is the page most recently recoloured, so a drag recolours each page just once.
     */
    int scrollState = ViewPager.SCROLL_STATE_IDLE, lastPage = 0, selectedPage = 0;
    /**
     * Passed to ImagePagerAdapter2 and read here by position; a position not in the map returns
     * null, and the NullPointerException that follows is caught and printed.
     */
    private Map<Integer, View> previewViews = new HashMap<>();
    /**
     * Passed to ImagePagerAdapter and read by position to recolour the page behind a photo.
     */
    private Map<Integer, View> pageViews = new HashMap<>();

    /**
     * Asks for an options menu so onCreateOptionsMenu runs; onCreate asks again.
     */
    public PhotoViewFragment() {
        setHasOptionsMenu(true);
    }
    /**
     * Builds the Drive client only when a non-empty username is stored, returning true once it is
     * built and false if there is no name or building throws. It does not connect; callers call
     * connect() themselves. It is synchronized on the fragment.
     */
    private synchronized boolean initDriveClient() {
        if (PreferenceStore.getUsername(getContext()) != null && PreferenceStore.getUsername(getContext()).length() != 0) {
            try {
                // The client asks for file and app-folder scopes for the stored account, and
                // reports to this fragment's onConnected and to the failure listener below.
                driveClient = new GoogleApiClient.Builder(getContext())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(final ConnectionResult result) {
                                // A failure Play services can resolve starts that flow with
                                // request code 212, and onActivityResult reconnects when it
                                // returns RESULT_OK; any other failure shows the Play services
                                // error dialog.
                                if (result.hasResolution()) {
                                    if (result != null && result.hasResolution()) {
                                        try {
                                            result.startResolutionForResult(PhotoViewFragment.this.getActivity(), 212);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else
                                    GoogleApiAvailability.getInstance().getErrorDialog(PhotoViewFragment.this.getActivity(), result.getErrorCode(), 0).show();

                            }
                        })
                        .setAccountName(PreferenceStore.getUsername(getContext()))
                        .build();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else
            return false;
    }
    /**
     * With no network this shows a toast and stops. With no stored account it opens the Google
     * account picker, using request code 121, so the chosen name is saved in onActivityResult and
     * the client is built and connected there.
     */
    private void requestDriveAccount() {
        if (!MediaUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The picker lists only accounts of type com.google and does not always show itself.
        if (!initDriveClient())
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 121);
    }

    /**
     * Sets up the custom action bar, both pagers, their listeners and every button handler. All of
     * it reads the shared MainActivity lists, so those lists must be filled before this fragment
     * is shown.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
        // The activity's shared toolbar stays visible on entry; the visibility listener hides it
        // later.
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // The custom bar layout holds several sections; only the viewer section with title,
        // delete, edit and share is shown by the three lines after setCustomView.
        View muticustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        titleText = muticustomView.findViewById(R.id.txt_title_ac);
        titleText.setText("");
        deleteButton =  muticustomView.findViewById(R.id.img_delete_vp);
        editButton =  muticustomView.findViewById(R.id.img_edit_vp);
        shareButton =  muticustomView.findViewById(R.id.img_share_vp);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(muticustomView);
        muticustomView.findViewById(R.id.layout).setVisibility(View.GONE);
        muticustomView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        muticustomView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);

        viewPager = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        previewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        favouriteButton = (ImageView) rootView.findViewById(R.id.btn_favourite);
        previewLayout = (RelativeLayout) rootView.findViewById(R.id.layout_preview_viewpager);
        favouriteButton.setVisibility(View.GONE);
        // The database is opened here so EncryptTask can record hidden photos.
        fileStore = new GalleryDatabase(getContext());
        PreferenceStore preferenceStore = new PreferenceStore();
        // This is a snapshot; later changes made through PreferenceStore do not update this list.
        favouritePaths = preferenceStore.getImagePaths(getContext());


        // Full-screen mode hides the status bar while the viewer is open.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getArguments();
        // getInt returns 0 for a missing key, so missing arguments open the first group's first
        // path.
        position = bundle.getInt("position");
        intPosition = bundle.getInt("int_position");

        // The page adapter calls this. visible true hides the toolbar and thumbnail strip and
        // blackens the current page; false brings them back on white.
        visibilityListener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // The page is looked up by the pager's current item in the map the adapter fills.
                currentPageView = pageViews.get(viewPager.getCurrentItem());
                if (visible) {
                    MainActivity.toolbar.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.GONE);
                    currentPageView.setBackgroundColor(Color.BLACK);
                } else {
                    MainActivity.toolbar.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(View.VISIBLE);
                    currentPageView.setBackgroundColor(Color.WHITE);
                }
                // The flag is stored inverted so pages reached later, through onPageSelected or
                // onPageScrolled, get the matching background.
                controlsVisible = visible ? false : true;
            }
        };

        // With an account already stored, the client is built here and again inside
        // requestDriveAccount, which also shows a toast when offline; no connection starts until
        // the upload option or an activity result calls connect().
        if (initDriveClient()) {
            requestDriveAccount();
        }

        // Finds the tapped path in allImages. For example, if dateGroups[2].paths[3] is the path
        // at allImages index 17, initialPage becomes 17. An out-of-range group or position throws
        // on every pass; each throw is printed and initialPage stays 0.
        for (int i = 0; i < MainActivity.allImages.size(); i++) {
            try {
                if (MainActivity.dateGroups.get(intPosition).paths.get(position).equals(MainActivity.allImages.get(i).path)) {
                    initialPage = i;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The adapter gets the visibility listener and fills pageViews with the page views it
        // creates.
        pagerAdapter = new ImagePagerAdapter(getContext(), MainActivity.allImages, visibilityListener, pageViews);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the tapped photo instead of the first one.
        viewPager.setCurrentItem(initialPage);

        // Tapping a thumbnail moves the main pager to that thumbnail's position.
        previewListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        };

        // The strip uses the same list as the main pager, so a position means the same photo in
        // both.
        previewAdapter = new ImagePagerAdapter2(getContext(), MainActivity.allImages, previewListener, previewViews);
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(initialPage);
        // Turning off clipping, adding a margin, keeping three pages loaded on each side and using
        // the zoom-out transformer let neighbouring thumbnails show beside the current one.
        previewPager.setClipChildren(false);
        previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        previewPager.setOffscreenPageLimit(3);
        previewPager.setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));


        // Keeps the page background and the thumbnail strip in step with the main pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    try {
                        // The page has to be in pageViews; if it is not, the exception is printed
                        // and syncing still goes on below.
                        currentPageView = pageViews.get(position);
                        if(controlsVisible)
                            currentPageView.setBackgroundColor(Color.WHITE);
                        else
                            currentPageView.setBackgroundColor(Color.BLACK);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Once a page settles, both markers move to it, so the next drag compares
                    // against this page.
                    lastPage = position;
                    selectedPage = position;
                    // This moves the strip, whose own listener then redraws thumbnail borders and
                    // points the main pager at this same position.
                    previewPager.setCurrentItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
           }

            // While a finger drags, this recolours the page the drag is heading toward before
            // onPageSelected fires. position is the left-hand page and positionOffset the fraction
            // scrolled past it. With position 4, offset 0.3 recolours page 5, and offset 0.7
            // recolours page 4. Both outer branches follow that same rule.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // After the finger lifts, the settle animation is left to onPageSelected.
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING)
                    return;
                else {
                    if (position == lastPage) {
                        if (positionOffset < 0.5) {
                            // Returning when selectedPage already matches stops the same page
                            // being recoloured on every scroll frame.
                            if (position + 1 == selectedPage)
                                return;
                            selectedPage = position + 1;
                            try {
                                currentPageView = pageViews.get(selectedPage);
                                if(controlsVisible)
                                    currentPageView.setBackgroundColor(Color.WHITE);
                                else
                                    currentPageView.setBackgroundColor(Color.BLACK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (position == selectedPage)
                                return;
                            selectedPage = position;
                            try {
                                currentPageView = pageViews.get(selectedPage);
                                if(controlsVisible)
                                   currentPageView.setBackgroundColor(Color.WHITE);
                                else
                                   currentPageView.setBackgroundColor(Color.BLACK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (positionOffset < 0.5) {
                            if (position + 1 == selectedPage)
                                return;
                            selectedPage = position + 1;
                            try {
                                currentPageView = pageViews.get(selectedPage);
                                if(controlsVisible)
                                    currentPageView.setBackgroundColor(Color.WHITE);
                                else
                                    currentPageView.setBackgroundColor(Color.BLACK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (position == selectedPage)
                                return;
                            selectedPage = position;
                            try {
                                currentPageView = pageViews.get(selectedPage);
                                if(controlsVisible)
                                    currentPageView.setBackgroundColor(Color.WHITE);
                                else
                                    currentPageView.setBackgroundColor(Color.BLACK);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stored so onPageScrolled can tell a drag from the settle that follows.
                scrollState = state;
            }
        });

        // Keeps the main pager and the thumbnail borders in step with the strip.
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Moves the main pager first so the large photo matches the thumbnail now chosen.
                viewPager.setCurrentItem(position);
                pageChanging = true;
                previousPage = currentPage;
                // The border goes from the thumbnail highlighted last to the new one; currentPage
                // starts at 0, so the first selection resets thumbnail 0.
                previousThumb = previewViews.get(previousPage);
                currentPage = position;
                currentThumb = previewViews.get(currentPage);

                try {
                    // When the position has not changed, the plain border is skipped so the
                    // highlight is not removed.
                    if(previousPage!=currentPage)
                        previousThumb.setBackgroundResource(R.drawable.border_image_normal);
                    currentThumb.setBackgroundResource(R.drawable.border_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Handles only the opening photo's thumbnail: it keeps the highlight while the
                // strip stays on initialPage and loses it otherwise, since onPageSelected has not
                // yet run for that position.
                try {
                    currentThumb = previewViews.get(initialPage);
                    previousThumb = previewViews.get(initialPage);

                    if (initialPage == previewPager.getCurrentItem()) {
                        currentThumb.setBackgroundResource(R.drawable.border_image);
                    } else {
                        previousThumb.setBackgroundResource(R.drawable.border_image_normal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override public void onPageScrollStateChanged(int state) { }
        });

        // Shares the photo now on screen through the system chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // the authority below is fixed; this built name is not used
                new StringBuilder().append(getContext().getPackageName()).append(".my.package.name.provider");
                // A FileProvider content URI is needed because the receiving app cannot open a raw
                // file path from this app's storage.
                Uri photoURI = FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", new File(MainActivity.allImages.get(viewPager.getCurrentItem()).path));
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        // One spinner is shared by every delete; each path through the OK handler dismisses it.
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle("please wait.");

        // Asks for confirmation first, then deletes the photo on screen from disk, MediaStore, the
        // shared lists and favourites.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
                alert.setMessage("You want to delete?");
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        progress.show();

                        // The path is saved before allImages changes, because favourites and the
                        // media scan need it afterwards.
                        String picPath = MainActivity.allImages.get(viewPager.getCurrentItem()).path;
                        File fDelete = new File(picPath);

                        // If the file is already gone or delete() fails, the spinner is dismissed
                        // and the lists are left alone.
                        if (fDelete.exists()) {
                            // After a deletion succeeds, the MediaStore entry is removed too, so
                            // other gallery views stop listing the file.
                            if (fDelete.delete()) {
                                //file Deleted at this point
                                //trigger MediaStore Scanner to delete entry from database
                                MediaUtils.deleteMediaEntry(getContext().getContentResolver(), fDelete);

                                // With more than one photo the viewer stays open on the next one;
                                // deleting the last photo leaves the viewer and returns to the
                                // gallery.
                                if (MainActivity.allImages.size() > 1) {
                                    // This has to run before the allImages removal below, because
                                    // it matches each date-group path against the current
                                    // allImages entry, which that removal takes away.
                                    for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
                                        for (int j = 0; j < MainActivity.dateGroups.get(i).paths.size(); j++) {
                                            if (MainActivity.dateGroups.get(i).paths.get(j).equals(MainActivity.allImages.get(viewPager.getCurrentItem()).path)) {
                                                MainActivity.dateGroups.get(i).paths.remove(j);
                                            }
                                        }
                                    }

                                        // Removing by the current index makes the next photo take
                                        // its slot; the adapters are refreshed after this branch.
                                        MainActivity.allImages.remove(viewPager.getCurrentItem());

                                       // Removes the path from stored favourites only when it is
                                       // listed there.
                                       if (favouritePaths != null && favouritePaths.size() != 0) {
                                           for (String path : favouritePaths) {
                                               if (path.equals(picPath)) {
                                                   new PreferenceStore().removeImagePath(getContext(), picPath);
                                               }
                                           }
                                       }

                                    // The spinner stays up one extra second before closing.
                                    final Handler handler = new Handler();
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            progress.dismiss();
                                        }
                                    };
                                    handler.postDelayed(r, 1000);
                                    new MediaScanNotifier(getContext(), fDelete);
                                } else {
                                    // The last photo is removed the same way, without the
                                    // favourites check.
                                    for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
                                        for (int j = 0; j < MainActivity.dateGroups.get(i).paths.size(); j++) {
                                            if (MainActivity.dateGroups.get(i).paths.get(j).equals(MainActivity.allImages.get(viewPager.getCurrentItem()).path)) {
                                                MainActivity.dateGroups.get(i).paths.remove(j);
                                            }
                                        }
                                    }
                                    MainActivity.allImages.remove(viewPager.getCurrentItem());

                                    final Handler handler = new Handler();
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            progress.dismiss();
                                        }
                                    };
                                    handler.postDelayed(r, 1000);
                                    new MediaScanNotifier(getContext(), fDelete);
                                    // Clears the path from favourites whether or not it was one.
                                    new PreferenceStore().removeImagePath(getContext(), picPath);
                                    // The host activity leaves this screen, since there is nothing
                                    // left to page through.
                                    activityListener.navigate(Screens.GALLERY, null);

                                }

                                // Both adapters are told about the change so the pager and the
                                // strip drop the removed photo.
                                pagerAdapter.notifyDataSetChanged();
                                previewAdapter.notifyDataSetChanged();
                            } else {
                                Log.e("-->", "file not Deleted :");
                                progress.dismiss();
                            }
                        } else {
                            progress.dismiss();
                        }
                    }
                });
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });
                alert.show();
            }
        });

        // Opens the editor with the photo path in the FilePath extra; request code 11 makes
        // onActivityResult refresh both pagers after a RESULT_OK.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), GrowsActivity.class).putExtra("FilePath", MainActivity.allImages.get(viewPager.getCurrentItem()).path), 11);
            }
        });
        return rootView;
    }

    /**
     * Nothing to do on suspension; the next connect(), from the upload option or an activity
     * result, starts the folder-and-upload flow again.
     */
    @Override
    public final void onConnectionSuspended(int i) {

    }

    /**
     * Hides the photo on screen: writes an encrypted copy under ENCRP, decrypts it into a viewable
     * copy in app-private storage, records the pair, and then, on the main thread, deletes the
     * original and drops it from the shared lists.
     */
    final class EncryptTask extends AsyncTask {
        /**
         * Created in onPreExecute and dismissed in onPostExecute on every outcome.
         */
        ProgressDialog progressDialog;

        @SuppressLint("NewApi")
        @Override
        public final Object doInBackground(Object[] objects) {

            // The path is read on the background thread from the pager's current item as it stands
            // when the task starts.
            currentPath = MainActivity.allImages.get(viewPager.getCurrentItem()).path;
            File f = new File(currentPath);

            // replaceFirst swaps the last extension for .enc: IMG_1.jpg gives IMG_1.enc, a.b.png
            // gives a.b.enc, and notes gives notes.enc. The loop below appends underscores until a
            // name is free, so an existing IMG_1.enc leads to IMG_1_.enc, then IMG_1__.enc.
            encryptedPath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + f.getName().replaceFirst("(\\.[^.]*)?$", ".enc");
            // A photo of the same name hidden from another folder keeps its own file.
            while (new File(encryptedPath).exists()) encryptedPath = encryptedPath.replaceFirst("\\.enc$", "_.enc");
            // ENCRP is created on first use; mkdirs does nothing when it already exists.
            new File(encryptedPath).getParentFile().mkdirs();
            // A path handed back could not be hidden; onPostExecute then leaves it in place.
            if (!AesFileCipher.encrypt(MediaUtils.getGalleryHash(), f, new File(encryptedPath))) return currentPath;

            // The viewable copy is private to the app, keeps the photo's name and sits in a folder named after the encrypted file.
            String fullhostpath = getContext().getFilesDir().toString() + "/.ENCFOLDER/" + new File(encryptedPath).getName() + "/" + f.getName();
            // For example, ENCRP/IMG_1_.enc with photo IMG_1.jpg gives
            // files/.ENCFOLDER/IMG_1_.enc/IMG_1.jpg, so two photos with the same name never share
            // a folder.
            new File(fullhostpath).getParentFile().mkdirs();
            // The viewable copy is made by decrypting the encrypted file, not by copying the
            // original, so it comes from what was actually stored.
            if (!AesFileCipher.decrypt(MediaUtils.getGalleryHash(), new File(encryptedPath), new File(fullhostpath))) return currentPath;

            // The photo hidden is the one read above, even if the pager has moved since.
            currentFile = new File(currentPath);
            // Reached only when both cipher steps succeed; returning null tells onPostExecute to
            // delete the original.
            fileStore.addHiddenImage(currentPath, encryptedPath);
            return null;
        }

        /**
         * Runs on the main thread, so it can touch the shared lists, the adapters and the dialog.
         */
        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A non-null result is the path that could not be hidden; only the spinner is closed.
            if (result != null) {
                progressDialog.dismiss();
                return;
            }
            // Deleting is put off by one second on the main thread while the spinner stays up.
            final Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    // If delete() fails, the lists and favourites stay as they are, but the media
                    // scan and dismissal below still run.
                    if(currentFile.delete()){
                        MediaUtils.deleteMediaEntry(getContext().getContentResolver(), currentFile);

                        // As with delete, one photo or more stays in the viewer, and hiding the
                        // last photo clears both lists and goes to the gallery.
                        if (MainActivity.allImages.size() > 1) {
                            for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
                                for (int j = 0; j < MainActivity.dateGroups.get(i).paths.size(); j++) {
                                    // Matches date-group paths against the pager's current item at
                                    // the moment the runnable runs, before that item is removed
                                    // from allImages.
                                    if (MainActivity.dateGroups.get(i).paths.get(j).equals(MainActivity.allImages.get(viewPager.getCurrentItem()).path)) {
                                        MainActivity.dateGroups.get(i).paths.remove(j);
                                    }
                                }
                            }

                                // Removing by the current index shifts the next photo into view
                                // once the adapters are notified.
                                MainActivity.allImages.remove(viewPager.getCurrentItem());

                                if (favouritePaths != null && favouritePaths.size() != 0) {
                                    favouriteButton.setColorFilter(Color.parseColor("#8F9CA8"));
                                    for (String path : favouritePaths) {
                                        if (path.equals(currentPath)) {
                                            new PreferenceStore().removeImagePath(getContext(), currentPath);
                                        }
                                    }
                                }

                            // Both adapters are refreshed so the hidden photo leaves the pager and
                            // the strip.
                            pagerAdapter.notifyDataSetChanged();
                            previewAdapter.notifyDataSetChanged();
                        } else {
                            // With the last photo hidden, both shared lists are emptied before
                            // navigation, so the gallery screen starts with no entries.
                            MainActivity.dateGroups.clear();
                            MainActivity.allImages.clear();
                            new PreferenceStore().removeImagePath(getContext(), currentPath);
                            previewAdapter.notifyDataSetChanged();
                            pagerAdapter.notifyDataSetChanged();
                            activityListener.navigate(Screens.GALLERY, null);
                        }
                    }
                    // Runs whether or not delete() succeeded, so MediaStore is brought up to date
                    // with the file's real state.
                    new MediaScanNotifier(getContext(), currentFile);
                    progressDialog.dismiss();
                }
            };
            handler.postDelayed(r, 1000);
        }

        /**
         * Shows the spinner on the main thread before doInBackground starts.
         */
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("please wait.");
            progressDialog.show();
        }
    }

    /**
     * Handles three request codes: 11 for the editor, 121 for the account picker and 212 for Drive
     * connection resolution.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes both pagers after an edit so the changed image is drawn again.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                pagerAdapter.notifyDataSetChanged();
                previewAdapter.notifyDataSetChanged();
            }
        }

        switch (requestCode) {
            case 121:
                // A cancelled picker returns no account name, so the stored username stays as it
                // was; the client is then built and connected only if some username is stored.
                if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null)
                    PreferenceStore.setUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                if (initDriveClient()) {
                    if (driveClient != null) {
                        driveClient.connect();
                    }
                }
                break;
            // When the resolution flow succeeds, connecting again reaches onConnected and starts
            // the upload.
            case 212:
                if (resultCode == Activity.RESULT_OK) {
                    if (driveClient != null) {
                        driveClient.connect();
                    }
                } else {
                    Log.e("GoogleDriveActivity", "not connect");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The host activity has to implement NavigationListener, or the cast throws; activityListener
     * is used to leave this screen after deleting or hiding the last photo and to open the
     * password screen.
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            activityListener = (NavigationListener) context;
        }
    }

    /**
     * Asks for an options menu here as well as in the constructor.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Clearing first drops the host's items, so only this viewer's menu shows.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_allphotos, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each case acts on the photo at the main pager's current item.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.opt_allphotos_info:

                // Builds a borderless details dialog that closes on a touch outside it, on back,
                // or on its OK text.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.show_info_dialog);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                String path = MainActivity.allImages.get(viewPager.getCurrentItem()).path.toString();
                File file = new File(path);

                String orientation = null, height = null, width = null;

                // Orientation, height and width come from Exif tags; a tag that is missing, or a
                // read that fails, leaves the value null, and it shows as null in the text.
                try {
                    ExifInterface exifInterface = new ExifInterface(String.valueOf(file));
                    orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                    height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                    width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                    exifInterface.getAttribute(ExifInterface.TAG_FILE_SOURCE);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The views filled here are filled again after the catch, so the dialog text
                    // is the same whether or not Exif reading fails.
                    TextView txtphotoname = (TextView) dialog.findViewById(R.id.txtpath);
                    dialog.findViewById(R.id.txtdatetime);
                    TextView txtmpnumber = (TextView) dialog.findViewById(R.id.txtmp);
                    TextView txtcanceldialog = (TextView) dialog.findViewById(R.id.btnok_info);
                    txtphotoname.setText("\nName: " + file.getName().toString() + "\n\nPath: " + path + "\n\nDateTime: " + MediaUtils.formatDate(String.valueOf(file.lastModified())) + "\n");

                    DecimalFormat formatter = new DecimalFormat("0.00");
                    long sizeInb = file.length() / 1024;
                    long sizeInMb = file.length() / (1024 * 1024);

                    txtcanceldialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    display.getMetrics(displayMetrics);

                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                TextView txtphotoname = (TextView) dialog.findViewById(R.id.txtpath);
                dialog.findViewById(R.id.txtdatetime);
                TextView txtmpnumber = (TextView) dialog.findViewById(R.id.txtmp);
                TextView txtcanceldialog = (TextView) dialog.findViewById(R.id.btnok_info);
                txtphotoname.setText("\nName: " + file.getName().toString() + "\n\nPath: " + path + "\n\nDateTime: " + MediaUtils.formatDate(String.valueOf(file.lastModified())) + "\n");

                DecimalFormat formatter = new DecimalFormat("0.00");
                // Dividing by doubles keeps fractions: a 3,145,728-byte file gives 3072.0 KB,
                // which is 1024 or more, so it shows as 3.00 MB, while 512,000 bytes gives 500.0
                // and shows as 500.00 KB.
                double sizeInb = file.length() / 1024.0;
                double sizeInMb = file.length() / (1024.0 * 1024);

                String size;
                if (sizeInb >= 1024) {
                    size = formatter.format(sizeInMb) + " MB";
                } else {
                    size = formatter.format(sizeInb) + " KB";
                }

                // Resolution is shown as width*height, taken from the Exif tags read above.
                txtmpnumber.setText("Resolution: " + width + "*" + height + "\n\nSize: " + size + "\n\nOrientation: " + orientation);
                txtcanceldialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                // The dialog fills the screen width and is as tall as its content needs.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();

                return true;
            // Hiding needs a password set in PrivatePhotoFragment; without one, the user is asked
            // to confirm and is sent to the password screen.
            case R.id.opt_allphotos_private:
                if(PrivatePhotoFragment.password!=null) {
                    new EncryptTask().execute();
                } else {
                    final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
                    alert.setMessage("You want to save image in private, First set Security password.");
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                            activityListener.navigate(Screens.SET_PASSWORD, null);
                        }
                    });
                    alert.show();
                }
                return true;
            // Offers the photo to apps that take ACTION_ATTACH_DATA, such as a contact photo or
            // wallpaper picker.
            case R.id.opt_allphotos_setpic:
                File imgSrc = new File(MainActivity.allImages.get(viewPager.getCurrentItem()).path);
                // the authority below is fixed; this built name is not used
                new StringBuilder().append(getContext().getPackageName()).append(".my.package.name.provider");
                Uri photoURI = FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", imgSrc);
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(photoURI, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The read grant lets the chosen app open the content URI without its own storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Set as:"));
                return true;
            // Decodes the full file and sets it directly as the system wallpaper; the toast
            // appears only if setBitmap does not throw.
            case R.id.opt_allphotos_setwp:

                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
                    wallpaperManager.setBitmap(BitmapFactory.decodeFile(MainActivity.allImages.get(viewPager.getCurrentItem()).path));
                    Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;

            // Offline, it shows a toast and stops. With no client, requestDriveAccount either
            // opens the picker or just builds the client. With a client, it builds a new one and
            // connects it, and onConnected uploads the photo on screen.
            case R.id.opt_allphotos_upload:

                if (!MediaUtils.isNetworkConnected(getContext())) {
                    Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (driveClient == null) {
                    requestDriveAccount();
                } else {
                    // Building again picks up the username stored now, before connecting.
                    if (initDriveClient()) {
                        driveClient.connect();
                    } else {
                        Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Disconnecting here means the next upload calls connect() again, and onConnected runs once
     * more.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (driveClient != null) {
            if (driveClient.isConnected())
                driveClient.disconnect();
        }
    }

    /**
     * Finds or prepares the Drive folder through DriveFolderTask, then uploads the photo on screen
     * when the folder callback runs; a null folder ends the flow without a message.
     */
    @Override
    public final void onConnected(Bundle bundle) {
        new DriveFolderTask(driveClient, new DriveFolderTask.FolderCallback() {
            @Override
            public void onFolderReady(final DriveId folderId) {
                if (folderId != null) {
                    driveId = folderId;
                    // The file is read from the pager's current item when the folder is ready, not
                    // when the upload was asked for.
                    DriveImageUploader uploader = new DriveImageUploader(
                            driveClient,
                            getContext(),
                            driveId,
                            new File(MainActivity.allImages.get(viewPager.getCurrentItem()).path),
                            new DriveImageUploader.UploadCallback() {
                                @Override
                                public void onStart() {
                                    // The dialog cannot be cancelled, so it stays up until
                                    // onFinish closes it.
                                    uploadDialog = new ProgressDialog(getContext());
                                    uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    uploadDialog.setCancelable(false);
                                    uploadDialog.setCanceledOnTouchOutside(false);
                                    uploadDialog.setMessage("upload start");
                                    uploadDialog.show();
                                }

                                @Override
                                public void onFinish(final boolean status) {
                                    // Closes the dialog one second later and shows a toast telling
                                    // whether the upload worked.
                                    final Handler handler = new Handler();
                                    final Runnable r = new Runnable() {
                                        public void run() {
                                            uploadDialog.dismiss();
                                            if (status)
                                                Toast.makeText(getContext(), "Successfully Save in Google Drive", Toast.LENGTH_SHORT).show();
                                            else
                                                Toast.makeText(getContext(), "Please try again... ", Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    handler.postDelayed(r, 1000);
                                }
                            });
                    // The uploader calls onStart and then onFinish through the callbacks above.
                    uploader.execute();
                }
            }
        }).execute();
    }
}
