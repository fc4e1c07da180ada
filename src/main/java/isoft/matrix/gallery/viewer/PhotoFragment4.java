/*
 * Shows the device's photos in a pinch-zoomable grid and acts on the ones the user selects: share,
 * delete, copy, move, hide as encrypted files, or upload to Google Drive. Checkbox changes reach
 * selectedPaths through a SelectionListener, and the action buttons, which are static views of
 * PrivatePhotoFragment, read that list. Every action except share ends in resetSelection, which
 * clears it. Delete and encrypt run as AsyncTasks that change the files, MediaStore,
 * MainActivity.allImages and the favourites store, then rebuild the fragment tagged
 * "MainPhotoVideoFragment" after one second. Drive upload needs a stored account name, picked
 * through the account chooser and saved in onActivityResult, before onConnected uploads each
 * selected path.
 */
package isoft.matrix.gallery.viewer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.GalleryAdapter;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.listener.SelectionListener;
import isoft.matrix.gallery.utility.AesFileCipher;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.DriveImageUploader;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;

import zenvitec.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PhotoFragment4 extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Deletes every selected photo on a background thread, behind a spinner dialog that
     * onPreExecute opens and onPostExecute closes.
     */
    final class DeleteTask extends AsyncTask {
        /**
         * Created in onPreExecute on the UI thread and dismissed in the delayed runnable, so it
         * exists for the task's whole run.
         */
        ProgressDialog progressDialog;

        /**
         * Always returns null; the result only marks completion for onPostExecute. Paths that no
         * longer exist are skipped without a notice.
         */
        private String deleteSelected() {
            final PhotoFragment4 fragment = PhotoFragment4.this;
            for (int i = 0; i < fragment.selectedPaths.size(); i++) {
                String path = fragment.selectedPaths.get(i);
                File file = new File(path);
                if (file.exists()) {
                    // The MediaStore row, the in-memory list entry and any favourite entry are
                    // removed only when the file itself was deleted, so a failed delete leaves all
                    // three in place.
                    if (file.delete()) {
                        MediaUtils.deleteMediaEntry(fragment.getContext().getContentResolver(), file);
                        for (int j = 0; j < MainActivity.allImages.size(); j++)
                            if (MainActivity.allImages.get(j).path.equals(path))
                                MainActivity.allImages.remove(j);

                        // favouritePaths is the list read once in onCreateView, so it can be out
                        // of date; each match asks PreferenceStore to drop that path from storage.
                        if (fragment.favouritePaths != null && fragment.favouritePaths.size() != 0) {
                            Iterator<String> iterator = fragment.favouritePaths.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().equals(path)) {
                                    new PreferenceStore();
                                    PreferenceStore.removeImagePath(fragment.getContext(), path);
                                }
                            }
                        }
                    }
                    // Runs for any path that existed, whether or not the delete succeeded, so the
                    // media scanner sees the file's current state.
                    new MediaScanNotifier(fragment.getContext(), file);
                }
            }

            // After the loop the whole external storage root is rescanned and the albums are
            // reloaded once, rather than once per file.
            new MediaUtils.ImageScanner(fragment.getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            MediaUtils.loadImageAlbums(fragment.getContext());
            return null;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            return deleteSelected();
        }

        @Override
        public final void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, so the Handler created here posts the cleanup
            // runnable to the main looper.
            super.onPostExecute(result);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The one-second delay gives the rescan started in the background a moment
                    // before the dismiss, the selection reset and the main fragment rebuild.
                    progressDialog.dismiss();
                    resetSelection();
                    // Detach and re-attach the main fragment so its view is rebuilt
                    Fragment mainFragment = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.detach(mainFragment);
                    transaction.attach(mainFragment);
                    transaction.commit();
                    return;
                }
            }, 1000L);
        }

        @Override
        public final void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog shows before any file is
            // touched.
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }

    /**
     * Hides the selected photos: each one is encrypted into the ENCRP folder on external storage,
     * a decrypted copy is written to app-private storage, the pair is recorded in GalleryDatabase,
     * and the original is then deleted the same way DeleteTask does it.
     */
    final class EncryptTask extends AsyncTask {
        ProgressDialog progressDialog;

        /**
         * Any failure to encrypt or decrypt skips that photo with `continue`, so its original is
         * never deleted without a readable copy. A decrypt failure leaves the .enc file behind
         * with no database record.
         */
        private String encryptFiles() {
            final PhotoFragment4 fragment = PhotoFragment4.this;
            for (int i = 0; i < fragment.selectedPaths.size(); i++) {
                String path = fragment.selectedPaths.get(i);
                File file = new File(path);
                // The regex replaces the last extension, or appends one when there is none.
                // "IMG_1.jpg" becomes "IMG_1.enc", "a.b.jpg" becomes "a.b.enc" and "photo" becomes
                // "photo.enc".
                String encryptedPath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + file.getName().replaceFirst("(\\.[^.]*)?$", ".enc");
                // A photo of the same name hidden from another folder keeps its own file.
                while (new File(encryptedPath).exists()) encryptedPath = encryptedPath.replaceFirst("\\.enc$", "_.enc");
                // With "IMG_1.enc" already taken, the loop above tries "IMG_1_.enc", then
                // "IMG_1__.enc", until a free name is found.
                File encryptedFile = new File(encryptedPath);
                // Creates ENCRP on first use; encrypting into a missing folder would fail and skip
                // the photo.
                encryptedFile.getParentFile().mkdirs();
                // The same MediaUtils.getGalleryHash() value is passed as the key to both encrypt
                // and decrypt, so the round trip only works while that value stays unchanged.
                if (!AesFileCipher.encrypt(MediaUtils.getGalleryHash(), file, encryptedFile)) continue;
                // The viewable copy is private to the app, keeps the photo's name and sits in a folder named after the encrypted file.
                String decryptedPath = fragment.getContext().getFilesDir().toString() + "/.ENCFOLDER/" + encryptedFile.getName() + "/" + file.getName();
                // For "IMG_1.jpg" hidden as "IMG_1.enc", the copy lands at
                // <filesDir>/.ENCFOLDER/IMG_1.enc/IMG_1.jpg. Unique encrypted names keep two
                // same-named photos from overwriting each other's copy.
                File decryptedFile = new File(decryptedPath);
                decryptedFile.getParentFile().mkdirs();
                if (!AesFileCipher.decrypt(MediaUtils.getGalleryHash(), encryptedFile, decryptedFile)) continue;
                // The row maps the original path to the encrypted path and is written only after
                // both files exist, before the original is removed.
                fragment.galleryDatabase.addHiddenImage(path, encryptedPath);
                // A fresh File for the original path; the steps below delete it only if it still
                // exists.
                file = new File(path);
                if (file.exists()) {
                    if (file.delete()) {
                        MediaUtils.deleteMediaEntry(fragment.getContext().getContentResolver(), file);
                        for (int j = 0; j < MainActivity.allImages.size(); j++)
                            if (MainActivity.allImages.get(j).path.equals(path))
                                MainActivity.allImages.remove(j);

                        if (fragment.favouritePaths != null && fragment.favouritePaths.size() != 0) {
                            Iterator<String> iterator = fragment.favouritePaths.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().equals(path)) {
                                    new PreferenceStore();
                                    PreferenceStore.removeImagePath(fragment.getContext(), path);
                                }
                            }
                        }
                    } else {
                        // The encrypted and decrypted copies and the database row stay even though
                        // the original remains visible.
                        Log.e("-->", "file not Deleted :");
                    }
                    // Runs whether or not the delete worked, so the media scanner picks up the
                    // original's current state.
                    new MediaScanNotifier(fragment.getContext(), file);
                }
            }
            // One rescan of the external storage root and one album reload after the whole batch,
            // as in DeleteTask.
            new MediaUtils.ImageScanner(fragment.getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            MediaUtils.loadImageAlbums(fragment.getContext());
            return null;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            return encryptFiles();
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Same delayed cleanup as DeleteTask: close the spinner, clear the selection,
                    // then detach and re-attach the main fragment so it rebuilds.
                    progressDialog.dismiss();
                    resetSelection();
                    // Detach and re-attach the main fragment so its view is rebuilt
                    Fragment mainFragment = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.detach(mainFragment);
                    transaction.attach(mainFragment);
                    transaction.commit();
                    return;
                }
            }, 1000L);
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
     * Turns a pinch into a step of two grid columns. Spreading the fingers removes columns (bigger
     * thumbnails) and pinching together adds them.
     */
    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Called on every frame of the gesture, so isZoomIn ends up holding the direction of
            // the last frame only. A factor of exactly 1.0 counts as zoom out.
            if (scaleGestureDetector.getScaleFactor() > 1.0F)
                isZoomIn = true;
            else
                isZoomIn = false;
            return true;
        }

        /**
         * Returning true lets the detector go on and report the gesture.
         */
        @Override
        public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // The column count changes once per gesture, at its end. From 4, zooming in gives 2
            // and zooming out gives 6; at 2 or 8 the matching direction does nothing.
            if (isZoomIn) {
                if (PhotoFragment4.spanCount > 2) {
                    PhotoFragment4.spanCount -= 2;
                    // The size and preferences are updated before the layout manager is replaced,
                    // so the new grid starts from the saved values.
                    updateColumnSize();
                    updateLayoutManager();
                }
            } else if (PhotoFragment4.spanCount < 8) {
                    PhotoFragment4.spanCount += 2;
                    updateColumnSize();
                    updateLayoutManager();
                }
        }
    }

    /**
     * Static, so the column count is shared by all instances and outlives the fragment.
     * onCreateView overwrites it with the stored value when one exists.
     */
    public static int spanCount = 4;
    public static int selectedPhotoCount = 0;
    /**
     * Cleared together with selectedPhotoCount by resetSelection; this class only ever resets
     * both.
     */
    public static boolean selectionActive;
    ScaleGestureDetector scaleDetector;
    NavigationListener navigator;
    GalleryAdapter photoAdapter;
    RecyclerView photoList;
    PageSelectListener clickListener;
    GridLayoutManager layoutManager;
    PreferenceStore prefsStore;
    List<String> favouritePaths;
    /**
     * The thumbnail size for the current column count, in pixels from getDimension truncated to
     * int; the four fields below hold the sizes for 2, 4, 6 and 8 columns.
     */
    int imageSize;
    int smallSize;
    int mediumSize;
    int largeSize;
    int extraLargeSize;
    /**
     * Holds the direction of the last scale frame; ScaleListener reads it when the gesture ends.
     */
    boolean isZoomIn;
    GalleryDatabase galleryDatabase;
    SelectionListener selectionListener;
    /**
     * Passed to GalleryAdapter in onCreateView and cleared in resetSelection.
     */
    Map<String, Boolean> selectionMap;
    /**
     * The paths the user has checked, kept in check order. Every bulk action reads this list, and
     * resetSelection empties it.
     */
    ArrayList<String> selectedPaths;
    /**
     * Built by connectDrive and replaced by each later call; connect() is only called from
     * onActivityResult and the upload menu item.
     */
    GoogleApiClient driveClient;
    /**
     * Keeps the folder id from the most recent successful folder lookup in uploadSelectedToDrive.
     */
    DriveId driveId;
    ProgressDialog progressDialog;

    public PhotoFragment4() {
        driveId = null;
        selectedPaths = new ArrayList<>();
        selectionMap = new HashMap<>();
        isZoomIn = false;
    }

    // Drive connection suspended; nothing to do
    @Override
    public final void onConnectionSuspended(int cause) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 121 is the account picker started by requestGoogleAccount. The chosen name is saved
        // first because connectDrive builds nothing without a stored username.
        if (requestCode == 121) {
            if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                PreferenceStore.setUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            }
            // If the picker was cancelled and no name was ever stored, connectDrive returns false
            // and nothing connects.
            if (connectDrive() && driveClient != null) {
                driveClient.connect();
            }
        } else if (requestCode == 212) {
            // 212 is the resolution activity started by the connection-failure listener in
            // connectDrive; only a successful resolution retries the connection.
            if (resultCode != Activity.RESULT_OK) {
                Log.e("GoogleDriveActivity", "not connect");
                return;
            }
            if (driveClient != null) {
                driveClient.connect();
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement NavigationListener, or this cast throws
        // ClassCastException.
        if (context instanceof Activity) {
            navigator = (NavigationListener) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false when no account name is stored or building the client throws. Otherwise it
     * replaces driveClient with a new, unconnected client for that account and returns true.
     */
    private boolean connectDrive() {
        if (PreferenceStore.getUsername(getContext()) == null || PreferenceStore.getUsername(getContext()).length() == 0) {
            return false;
        }
        boolean built = false;
        try {
            // Callbacks come back to this fragment: onConnected starts the upload, and a failure
            // with a resolution opens Google's recovery screen under request code 212.
            driveClient = new GoogleApiClient.Builder(getContext())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public final void onConnectionFailed(ConnectionResult connectionResult) {
                            // Failures without a resolution are ignored, so the user gets no
                            // message here.
                            if (connectionResult != null && connectionResult.hasResolution()) {
                                try {
                                    connectionResult.startResolutionForResult(getActivity(), 212);
                                } catch (Exception e) {
                                    Log.e("GoogleDriveActivity", e.getMessage());
                                }
                            }
                        }
                    })
                    .setAccountName(PreferenceStore.getUsername(getContext()))
                    .build();
            built = true;
        } catch (Exception e) {
            Log.e("GoogleDrvieerror", e.getMessage());
            return built;
        }
        return built;
    }


    /**
     * Moving is done by the COPY_MOVE screen; this method only passes it a copy of the selection.
     */
    public final void moveSelected() {
        // A separate list is needed because resetSelection below empties selectedPaths before the
        // navigation call.
        ArrayList<String> movedPaths = new ArrayList<>();
        for (int i = 0; i < selectedPaths.size(); i++) {
            String path = selectedPaths.get(i);
            movedPaths.add(path);
            // Each selected file is reported to the media scanner before the screen changes.
            new MediaScanNotifier(getContext(), new File(path));
        }
        resetSelection();
        if (movedPaths.size() != 0) {
            Bundle args = new Bundle();
            args.putStringArrayList("copyimg", movedPaths);
            args.putString("isFrom", "move");
            args.putString("isCat", "photo");
            // "isFrom" tells the shared copy/move screen which operation to perform, and "isCat"
            // the media kind.
            navigator.navigate(Screens.COPY_MOVE, args);
        } else {
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
        }
    }

    // Called once the Drive client is connected: uploads the selected images
    @Override
    public final void onConnected(Bundle bundle) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner can't be closed by tapping outside; the delayed runnable in
        // uploadSelectedToDrive dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("upload start");
        // With an empty selection the client stays connected but nothing is uploaded and the
        // dialog is never shown.
        if (selectedPaths.size() != 0) {
            progressDialog.show();
            uploadSelectedToDrive();
            return;
        } else {
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
        }
    }

    public final void requestGoogleAccount() {
        // With a network and a stored account, connectDrive only rebuilds the client and nothing
        // connects; the picker opens only when no account is stored or the build fails.
        if (!MediaUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        } else if (!connectDrive()) {
            // Limits the picker to accounts of type "com.google". The answer comes back through
            // onActivityResult with request code 121.
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 121);
        }
    }

    /**
     * Clears every trace of the selection: hides the share and delete buttons and empties the map,
     * the path list and the static flags.
     */
    final void resetSelection() {
        PrivatePhotoFragment.allPhotosShare.setVisibility(View.GONE);
        PrivatePhotoFragment.allPhotosDelete.setVisibility(View.GONE);
        selectionMap.clear();
        selectedPaths.clear();
        selectionActive = false;
        selectedPhotoCount = 0;
    }

    public final void updateColumnSize() {
        // The four sizes are re-read each time so imageSize matches the column count chosen by the
        // last gesture.
        smallSize = (int) getResources().getDimension(R.dimen.imageview_size2);
        mediumSize = (int) getResources().getDimension(R.dimen.imageview_size4);
        largeSize = (int) getResources().getDimension(R.dimen.imageview_size6);
        extraLargeSize = (int) getResources().getDimension(R.dimen.imageview_size8);
        // Only 2, 4, 6 and 8 are handled; any other count leaves imageSize and the stored
        // preferences unchanged.
        if (spanCount == 4) {
            imageSize = mediumSize;
            PreferenceStore.setSpanCount1(spanCount, getContext());
            PreferenceStore.setImageHeight1(imageSize, getContext());
        } else if (spanCount == 2) {
            imageSize = smallSize;
            PreferenceStore.setSpanCount1(spanCount, getContext());
            PreferenceStore.setImageHeight1(imageSize, getContext());
        } else if (spanCount == 6) {
            imageSize = largeSize;
            PreferenceStore.setSpanCount1(spanCount, getContext());
            PreferenceStore.setImageHeight1(imageSize, getContext());
        } else if (spanCount == 8) {
            imageSize = extraLargeSize;
            PreferenceStore.setSpanCount1(spanCount, getContext());
            PreferenceStore.setImageHeight1(imageSize, getContext());
        }
    }

    public final void updateLayoutManager() {
        // A new manager is created for each change in column count, and its span lookup is set
        // again below.
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        photoList.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int i) {
                // View type 0 (a photo) takes one column, view type 1 fills the whole row, and any
                // other type gets 0.
                switch (photoAdapter.getItemViewType(i)) {
                    default:
                        return 0;
                    case 0:
                        return 1;
                    case 1:
                        return layoutManager.getSpanCount();
                }
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View photoView = inflater.inflate(R.layout.fragment_photo, container, false);
        photoList = (RecyclerView) photoView.findViewById(R.id.rv_photos);
        // The database is created here, before any EncryptTask can run, because EncryptTask writes
        // hidden-image rows to it.
        galleryDatabase = new GalleryDatabase(getContext());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // With a stored account, both calls build a client, and neither opens the picker nor
        // connects.
        if (connectDrive()) {
            requestGoogleAccount();
        }
        selectionListener = new SelectionListener() {
            @Override
            public final void onSelectionChanged(String filePath, boolean isChecked) {
                // A checked path is appended; an unchecked one is removed wherever it matches in
                // the list.
                if (isChecked) {
                    selectedPaths.add(filePath);
                } else {
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        if (selectedPaths.get(i).equals(filePath)) {
                            selectedPaths.remove(i);
                        }
                    }

                }
            }
        };
        clickListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int i) {
                Bundle args = new Bundle();
                args.putInt("pos", i);
                // Position i indexes MainActivity.allImages directly, the same list the adapter
                // shows, so the viewer gets that photo's position and date.
                args.putString("dateTaken", (MainActivity.allImages).get(i).date);
                navigator.navigate(Screens.PHOTO_VIEW, args);
            }
        };

        imageSize = (int) getResources().getDimension(R.dimen.imageview_size4);
        mediumSize = (int) getResources().getDimension(R.dimen.imageview_size4);
        smallSize = (int) getResources().getDimension(R.dimen.imageview_size2);
        largeSize = (int) getResources().getDimension(R.dimen.imageview_size6);
        extraLargeSize = (int) getResources().getDimension(R.dimen.imageview_size8);
        prefsStore = new PreferenceStore();
        // Read once per view creation; the delete and encrypt tasks check against this snapshot.
        favouritePaths = PreferenceStore.getImagePaths(getContext());
        // A stored count of 0 means none has been saved yet, so the current static value (4 by
        // default) and the medium height are saved. Otherwise the saved count replaces the static
        // one.
        if (PreferenceStore.getSpanCount1(getContext()) == 0) {
            PreferenceStore.setSpanCount1(spanCount, getContext());
            PreferenceStore.setImageHeight1(imageSize, getContext());
        } else {
            spanCount = PreferenceStore.getSpanCount1(getContext());
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Albums are loaded and the layout manager is set before the adapter is created
                // and attached.
                MediaUtils.loadImageAlbums(getActivity());
                updateLayoutManager();
                // The adapter shares MainActivity.allImages and selectionMap, and reports taps and
                // checkbox changes through the two listeners built above.
                photoAdapter = new GalleryAdapter(getContext(), MainActivity.allImages, selectionMap, PrivatePhotoFragment.titleText, clickListener, selectionListener);
                photoList.setAdapter(photoAdapter);
            }
        });


        photoList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch is passed to the scale detector. Returning false leaves scrolling
                // and item taps to the RecyclerView.
                scaleDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
        // Share leaves the selection in place, unlike the other actions.
        PrivatePhotoFragment.allPhotosShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                ArrayList<Uri> list = new ArrayList<Uri>();
                for (int i = 0; i < selectedPaths.size(); i++) {
                    File file = new File(selectedPaths.get(i));
                    Context context = getContext();
                    new StringBuilder().append(getContext().getPackageName()).append(".my.package.name.provider");
                    // FileProvider turns each file into a content URI under the given authority,
                    // which must match a provider declared in the app manifest.
                    list.add(FileProvider.getUriForFile(context,
                            "isoft.matrix.gallery.my.package.name.provider",
                            file));
                }

                if (list.size() != 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                    intent.setType("image/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                }
            }
        });

        PrivatePhotoFragment.allPhotosDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Deletion starts only after the user confirms with OK; CANCEL just closes the
                // dialog.
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("You want to delete selected photos?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // The dialog is closed before the task starts, and the task then opens its
                        // own spinner.
                        dialog.dismiss();
                        (new DeleteTask()).execute();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        PrivatePhotoFragment.optionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PopupMenu popup = new PopupMenu(
                        new ContextThemeWrapper(getContext(), R.style.PopupMenuOverlapAnchor), v);

                // One popup handles upload, copy, move and hide-as-private for the current
                // selection.
                popup.inflate(R.menu.menu_main_home);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_upload:
                                // Without a client the account flow runs. With one, connectDrive
                                // rebuilds it for the stored account and connect() leads to
                                // onConnected, which uploads.
                                if (!MediaUtils.isNetworkConnected(getContext()))
                                    Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                                else if (driveClient == null) {
                                    requestGoogleAccount();
                                } else if (connectDrive()) {
                                    driveClient.connect();
                                } else {
                                    Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.action_copy:
                                // The copy is taken before resetSelection, which would otherwise
                                // empty the list this code passes on.
                                ArrayList<String> imagePaths = new ArrayList<>();
                                for (int i = 0; i < selectedPaths.size(); i++)
                                    imagePaths.add(selectedPaths.get(i));

                                resetSelection();

                                if (imagePaths.size() != 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("copyimg", imagePaths);
                                    bundle.putString("isFrom", "copy");
                                    bundle.putString("isCat", "photo");
                                    navigator.navigate(Screens.COPY_MOVE, bundle);
                                } else {
                                    Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            case R.id.action_move:
                                moveSelected();
                                return true;
                            case R.id.action_private:
                                // Hiding photos needs a password first. OK clears the selection
                                // and opens the set-password screen.
                                if (PrivatePhotoFragment.password == null) {
                                    final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                                    dialog.setMessage("You want to save image in private, First set Security password.");
                                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            dialog.dismiss();
                                            resetSelection();
                                            navigator.navigate(Screens.SET_PASSWORD, null);
                                            return;
                                        }
                                    });
                                    dialog.show();
                                } else if (selectedPaths.size() == 0) {
                                    Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                                } else {
                                    (new EncryptTask()).execute();
                                }
                                return true;
                            // Unknown menu items return false so the menu does not treat them as
                            // handled.
                            default:
                                return false;
                        }
                        // Reached only from the upload case, which breaks out of the switch.
                        return true;
                    }
                });
                popup.show();
            }
        });

        return photoView;

    }

    /**
     * Starts one folder lookup and one upload per selected path, and closes the spinner one second
     * later whether or not the uploads have finished. Each upload reports its own result with a
     * toast.
     */
    private void uploadSelectedToDrive() {
        for (int i = 0; i < selectedPaths.size(); i++) {
            // Each task captures its own final path, so clearing selectedPaths after one second
            // does not change which file it uploads.
            final String path = selectedPaths.get(i);
            (new DriveFolderTask(driveClient, new DriveFolderTask.FolderCallback() {
                @Override
                public final void onFolderReady(DriveId folderId) {
                    // A null folder id means the lookup failed; that path is dropped with no
                    // message.
                    if (folderId != null) {
                        driveId = folderId;
                        (new DriveImageUploader(driveClient, getContext(), driveId, new File(path), new DriveImageUploader.UploadCallback() {
                            @Override
                            public final void onFinish(boolean success) {
                                Context context;
                                String msg;
                                // Success and failure each show one toast per file, so a batch of
                                // five shows five toasts.
                                if (success) {
                                    context = getContext();
                                    msg = "Successfully Save in Google Drive";
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    context = getContext();
                                    msg = "Please try again... ";
                                }
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            @Override
                            public final void onStart() {
                                Log.e("uploadstart", "uploadstart" + path);
                            }
                        })).execute();
                    }
                }
            })).execute();
        }
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Same cleanup as the background tasks: close the spinner, clear the selection and
                // rebuild the main fragment.
                progressDialog.dismiss();
                resetSelection();
                // Detach and re-attach the main fragment so its view is rebuilt
                Fragment mainFragment = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.detach(mainFragment);
                transaction.attach(mainFragment);
                transaction.commit();
                return;
            }
        }, 1000L);
    }


}
