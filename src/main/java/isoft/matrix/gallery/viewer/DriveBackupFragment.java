/*
 * Lists the photo albums in MainActivity.imageAlbums in a one-column grid and acts on the albums
 * the user ticks: it can delete their images, move them into encrypted private storage, or upload
 * them to Google Drive. Ticks reach selectedFolders through the adapter's listener, and the three
 * AsyncTasks read that list in the background and clear it when they finish. Drive work needs a
 * stored account name: connectDrive builds a fresh GoogleApiClient from it, the caller then
 * connects, and onConnected reads the action field to choose between uploading one tapped album or
 * every ticked one. The album list, title bar and header buttons are static fields of MainActivity
 * and PrivatePhotoFragment, which this class both reads and changes.
 */
package isoft.matrix.gallery.viewer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.FolderAdapter3;
import isoft.matrix.gallery.listener.FolderSelectionListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.utility.AesFileCipher;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.DriveImageUploader;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvitec.gallery.R;

public final class DriveBackupFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Null until connectDrive first succeeds, and each later successful call replaces it. The
     * click handlers take null to mean that no account has been chosen yet.
     */
    GoogleApiClient driveClient;
    FolderSelectionListener selectionListener;
    PageSelectListener folderClickListener;
    FolderAdapter3 adapter;
    RecyclerView photoList;
    View rootView;
    /**
     * Index into MainActivity.imageAlbums of the album whose upload was last requested by a tap.
     * onConnected reads it when action is SingleFolder.
     */
    int clickedFolder = 0;
    /**
     * Album indexes ticked in the adapter, in the order they were ticked. Each task walks this
     * list and empties it once done.
     */
    ArrayList<Integer> selectedFolders = new ArrayList<>();
    /**
     * Handed to the adapter. This class itself only ever clears it, after each operation.
     */
    Map<Integer, Boolean> selectedMap = new HashMap<>();
    /**
     * Target Drive folder for the next upload. Each DriveFolderTask callback sets it just before
     * calling uploadFile, which reads it.
     */
    DriveId driveId = null;
    /**
     * Holds SingleFolder or MultipleFolder, set by a click handler before connecting so
     * onConnected knows which upload to run. It is empty until the first click.
     */
    String action = "";
    /**
     * Read once in onCreateView. The tasks compare each path they handle against it and remove
     * matches from the stored list.
     */
    List<String> favouritePaths;
    GalleryDatabase encryptionRecords;
    PreferenceStore accountPrefs;
    /**
     * Static counter that resetView puts back to zero; nothing else in this class changes it.
     */
    public static int selectedFolderCount = 0;
    RelativeLayout noImageLayout;

    /**
     * Builds a client for the stored account with file and app-folder scopes, but does not connect
     * it. Returns false, leaving driveClient unchanged, when the username is null or empty, and
     * also returns false if building throws. Callers must call connect() themselves.
     */
    private synchronized boolean connectDrive() {
        if (PreferenceStore.getUsername(getContext()) == null || PreferenceStore.getUsername(getContext()).length() == 0)
            return false;
        try {
            // The client replaced stops connecting or being connected, so one client works at a time.
            if (driveClient != null) driveClient.disconnect();
            driveClient = new GoogleApiClient.Builder(getContext())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public final void onConnectionFailed(ConnectionResult result) {
                            // A failure the user can fix, such as granting access to the account,
                            // starts the Play services resolution screen. Its answer returns to
                            // onActivityResult with request code 212, which reconnects on
                            // RESULT_OK.
                            if (result.hasResolution()) {
                                if (result != null) {
                                    if (result.hasResolution()) {
                                        try {
                                            result.startResolutionForResult(getActivity(), 212);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // With no resolution available, Play services shows its own error
                                // dialog for the code. The request code passed is 0, which
                                // onActivityResult does not handle.
                                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
                                int errorCode = result.getErrorCode();
                                Dialog errorDialog = availability.getErrorDialog(getActivity(), errorCode, 0);
                                errorDialog.show();
                            }
                        }
                    }).setAccountName(PreferenceStore.getUsername(getContext())).build();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Puts the shared header back to its idle state: the title reads Gallery and the private,
     * cloud and delete buttons are hidden. It touches only static fields.
     */
    public static void resetView() {
        selectedFolderCount = 0;
        PrivatePhotoFragment.titleText.setText("Gallery");
        PrivatePhotoFragment.folderPrivate.setVisibility(View.GONE);
        PrivatePhotoFragment.folderCloud.setVisibility(View.GONE);
        PrivatePhotoFragment.folderDelete.setVisibility(View.GONE);
    }

    /**
     * With a stored account, this only builds a client through connectDrive and does not connect
     * it. The Google account picker opens only when connectDrive returns false, and its answer
     * returns to onActivityResult with request code 121.
     */
    public final void chooseAccount() {

        if (MediaUtils.isNetworkConnected(getContext())) {
            if (!connectDrive()) {
                // Limits the picker to accounts of type com.google.
                startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 121);
            }
        } else
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates the layout, loads the saved paths and the database, and wires the adapter and the
     * three header buttons. The listeners it installs on PrivatePhotoFragment's static buttons
     * replace any set before, so the fragment whose onCreateView ran last handles those clicks.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);

        // The list field outlives the view, so clearing it here drops indexes left over from an
        // earlier view of this fragment.
        selectedFolders.clear();
        accountPrefs = new PreferenceStore();
        favouritePaths = PreferenceStore.getImagePaths(getContext());
        encryptionRecords = new GalleryDatabase(getContext());
        photoList = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        noImageLayout = (RelativeLayout) rootView.findViewById(R.id.no_image_layout);
        MainActivity.fabMain.setVisibility(View.VISIBLE);
        // With a stored account, connectDrive builds one client and chooseAccount builds a second
        // that replaces it. Without a stored account, neither builds one, and driveClient stays
        // null until the user clicks.
        if (connectDrive()) {
            chooseAccount();
        }
        // A span count of 1 gives a single column, one row per album.
        photoList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // Keeps selectedFolders in step with the adapter's checkboxes: ticking appends the album
        // index and unticking removes its entries.
        selectionListener = new FolderSelectionListener() {
            @Override
            public final void onFolderSelected(int pos, boolean selected) {
                if (selected) {
                    selectedFolders.add(pos);
                } else {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        // The Integer is unboxed before comparing, so equal indexes match whatever
                        // their size.
                        if (selectedFolders.get(i) == pos) {
                            selectedFolders.remove(i);
                        }
                    }
                }
            }
        };
        // Tapping an album requests an upload of that album alone. The handler records the album
        // and connects, and onConnected does the rest once the client is up. With no client yet,
        // it goes to account selection instead, and the upload starts after onActivityResult
        // connects, because action is already set.
        folderClickListener = new PageSelectListener() {
            @Override
            public final void onPageSelected(int pos) {
                action = "SingleFolder";
                clickedFolder = pos;
                if (MediaUtils.isNetworkConnected(getContext())) {
                    if (driveClient == null) {
                        chooseAccount();
                    } else if (connectDrive()) {
                        driveClient.connect();
                    } else
                        Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        };
        try {
            // The adapter is given MainActivity.imageAlbums, the same list the tasks remove albums
            // from before they call notifyDataSetChanged.
            adapter = new FolderAdapter3(getContext(), MainActivity.imageAlbums, selectedMap, selectionListener, folderClickListener);
            photoList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deleting asks for confirmation first; only OK starts DeleteTask on the current
        // selection.
        PrivatePhotoFragment.folderDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("You want to delete folder?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dia, int which) {
                        dialog.dismiss();
                        new DeleteTask().execute();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dia, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        PrivatePhotoFragment.folderPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Hiding needs a password to be set. Without one, the dialog asks the user to set
                // one, and OK throws the selection away.
                if (PrivatePhotoFragment.password != null) {
                    new EncryptTask().execute();
                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                    dialog.setMessage("You want to save image in private, First set Security password.");
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dia, int which) {
                            dialog.dismiss();
                            selectedMap.clear();
                            resetView();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // The cloud button uploads every ticked album. It follows the same connect path as an
        // album tap, but with MultipleFolder.
        PrivatePhotoFragment.folderCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                action = "MultipleFolder";
                if (MediaUtils.isNetworkConnected(getContext())) {
                    if (driveClient == null) {
                        chooseAccount();
                    } else if (connectDrive()) {
                        driveClient.connect();
                    } else Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
    }

    /**
     * Handles the two requests this class starts: 121 for the account picker and 212 for a
     * connection resolution. In both cases the client is connected only if it exists, so
     * onConnected then runs the action set by the click that led here.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 121) {
            // A cancelled picker returns no data. The stored name is then left as it was, and
            // connectDrive still tries with whatever name was stored before.
            if (data != null)
                if (data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null)
                    PreferenceStore.setUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

            if (connectDrive()) {
                if (driveClient != null) {
                    driveClient.connect();
                }
            }

        } else if (requestCode == 212) {
            // Any result other than RESULT_OK, including the user backing out, is only logged, and
            // the pending action does not run.
            if (resultCode != Activity.RESULT_OK) {
                Log.e("GoogleDriveActivity", "not connect");
            } else {
                if (driveClient != null) {
                    driveClient.connect();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after each successful connect and chooses the work by action. action is not reset here,
     * so every later connect repeats the last requested kind of upload.
     */
    @Override
    public final void onConnected(Bundle savedInstanceState) {
        if (action.equals("SingleFolder")) {
            int pos = clickedFolder;
            // Starts one DriveFolderTask per image, and each one resolves the folder on its own.
            // For an album of 3 images, 3 folder tasks start, and each one that reports a non-null
            // folder starts an upload.
            for (int i = 0; i < MainActivity.imageAlbums.get(pos).images.size(); i++) {
                final String path = MainActivity.imageAlbums.get(pos).images.get(i).path;
                DriveFolderTask folderTask = new DriveFolderTask(driveClient, new DriveFolderTask.FolderCallback() {
                    @Override
                    public final void onFolderReady(DriveId folder) {
                        if (folder != null) {
                            // uploadFile reads driveId at once when it builds the uploader, so the
                            // folder stored just before it is the one used.
                            driveId = folder;
                            uploadFile(path);
                        }
                    }
                });
                folderTask.execute();
            }
        } else if (action.equals("MultipleFolder")) {
            new UploadTask().execute();
        }
    }

    /**
     * Starts an upload of one file into the folder held in driveId, using the current client. The
     * only feedback is a toast when it finishes, saying whether it worked.
     */
    public final void uploadFile(final String path) {
        DriveImageUploader uploader = new DriveImageUploader(driveClient, getContext(), driveId, new File(path), new DriveImageUploader.UploadCallback() {
            @Override
            public final void onStart() {
                Log.e("uploadstart", "uploadstart" + path);
            }

            @Override
            public final void onFinish(boolean success) {
                Toast.makeText(getContext(), success ? "Successfully Save in Google Drive" : "Please try again... ", Toast.LENGTH_SHORT).show();
            }
        });
        uploader.execute();
    }

    /**
     * Disconnects when the screen is left; the next upload request builds and connects a new
     * client.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (driveClient != null) {
            if (driveClient.isConnected()) {
                driveClient.disconnect();
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch only logs it.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            if (adapter != null)
                adapter.context.unregisterReceiver(adapter.backReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every image of the ticked albums off the UI thread. A spinner shows while it runs,
     * and a delayed UI refresh follows.
     */
    final class DeleteTask extends AsyncTask {
        ProgressDialog progressDialog;

        /**
         * Goes through each ticked album and each of its images, deleting the files, then drops
         * the albums from imageAlbums and empties the selection.
         */
        private String deleteSelected() {
            for (int i = 0; i < selectedFolders.size(); i++) {
                for (int j = 0; j < MainActivity.imageAlbums.get(selectedFolders.get(i)).images.size(); j++) {
                    String path = MainActivity.imageAlbums.get(selectedFolders.get(i)).images.get(j).path;
                    File file = new File(path);

                    // A missing file is skipped entirely. A file that exists but fails to delete
                    // keeps its media entry and its saved path, but it is still passed to
                    // MediaScanNotifier.
                    if (file.exists()) {
                        if (file.delete()) {
                            MediaUtils.deleteMediaEntry(getContext().getContentResolver(), file);
                            if (favouritePaths != null) {
                                if (favouritePaths.size() != 0) {

                                    // Each matching entry triggers a removal by path, so a path
                                    // listed twice is simply removed twice.
                                    for (String favouritePath : favouritePaths) {
                                        if (favouritePath.equals(path)) {
                                            new PreferenceStore();
                                            PreferenceStore.removeImagePath(getContext(), path);
                                        }
                                    }
                                }
                            }
                        }
                        new MediaScanNotifier(getContext(), file);
                    }
                }
            }
            // Removes from the end so that each removal does not shift the indexes still to be
            // checked. With 5 albums and {1, 3} ticked, index 3 goes first, then 1, leaving the
            // old 0, 2 and 4.
            for (int i = MainActivity.imageAlbums.size() - 1; i >= 0; i--)
                if (selectedFolders.contains(i)) MainActivity.imageAlbums.remove(i);
            selectedMap.clear();
            selectedFolders.clear();
            new MediaUtils.ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return deleteSelected();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Waits one second before touching the UI. It then closes the spinner, resets the
            // header and detaches and re-attaches the fragment tagged MainPhotoVideoFragment, so
            // that fragment rebuilds its view from the shorter album list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    progressDialog.dismiss();
                    resetView();
                    adapter.notifyDataSetChanged();
                    Fragment imageViewerFragment = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                    fm.detach(imageViewerFragment);
                    fm.attach(imageViewerFragment);
                    fm.commit();
                }
            }, 1000);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so progressDialog is set by the time
            // the delayed runnable dismisses it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }

    /**
     * Moves the images of the ticked albums into private storage. Each file gets an encrypted copy
     * on external storage and a readable copy in the app's files. It is then recorded in the
     * database and deleted from the gallery.
     */
    final class EncryptTask extends AsyncTask {
        ProgressDialog progressDialog;

        private String encryptSelected() {
            for (int i = 0; i < selectedFolders.size(); i++) {
                for (int j = 0; j < MainActivity.imageAlbums.get(selectedFolders.get(i)).images.size(); j++) {
                    String path = MainActivity.imageAlbums.get(selectedFolders.get(i)).images.get(j).path;
                    File file = new File(path);
                    String name = file.getName();
                    String destPath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/";
                    // Swaps the last extension for .enc, or appends .enc if there is none.
                    // photo.jpg becomes photo.enc, a.b.jpg becomes a.b.enc, and img becomes
                    // img.enc.
                    String result = name.replaceFirst("(\\.[^.]*)?$", ".enc");
                    destPath = destPath + result;
                    // A photo of the same name hidden from another folder keeps its own file.
                    while (new File(destPath).exists()) destPath = destPath.replaceFirst("\\.enc$", "_.enc");
                    File destFile = new File(destPath);
                    File parentFolder = destFile.getParentFile();
                    // Creates ENCRP on first use. The result is not checked, and mkdirs also
                    // returns false when the folder already exists.
                    parentFolder.mkdirs();
                    // Encrypted copy goes to ENCRP, a decrypted copy to the hidden .ENCFOLDER
                    if (!AesFileCipher.encrypt(MediaUtils.getGalleryHash(), file, destFile)) continue;
                    // The viewable copy is private to the app, keeps the photo's name and sits in a folder named after the encrypted file.
                    String localFolder = getContext().getFilesDir().toString() + "/.ENCFOLDER/";
                    // When destPath ends in photo.enc, the readable copy goes to
                    // files/.ENCFOLDER/photo.enc/photo.jpg.
                    File localEncFile = new File(localFolder + destFile.getName() + "/" + name);
                    File localParent = localEncFile.getParentFile();
                    localParent.mkdirs();
                    // The readable copy is made by decrypting the file just encrypted, not by
                    // copying the original. If either step fails, the original stays in place and
                    // no record is written.
                    if (!AesFileCipher.decrypt(MediaUtils.getGalleryHash(), destFile, localEncFile)) continue;
                    // Written only after both copies exist; it maps the original path to the
                    // encrypted one.
                    encryptionRecords.addHiddenImage(path, destPath);
                    if (file.exists()) {
                        if (file.delete()) {
                            MediaUtils.deleteMediaEntry(getContext().getContentResolver(), file);
                            if (favouritePaths != null) {
                                if (favouritePaths.size() != 0) {
                                    for (String favouritePath : favouritePaths) {
                                        if (favouritePath.equals(path)) {
                                            new PreferenceStore();
                                            PreferenceStore.removeImagePath(getContext(), path);
                                        }
                                    }
                                }
                            }
                        }
                        new MediaScanNotifier(getContext(), file);
                    }
                }
            }
            // Uses the same end-first removal as DeleteTask. An album is dropped even when some of
            // its images failed to encrypt and were left in place.
            for (int i = MainActivity.imageAlbums.size() - 1; i >= 0; i--)
                if (selectedFolders.contains(i)) MainActivity.imageAlbums.remove(i);
            selectedMap.clear();
            selectedFolders.clear();
            new MediaUtils.ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return encryptSelected();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    progressDialog.dismiss();
                    resetView();
                    adapter.notifyDataSetChanged();
                    Fragment imageViewerFragment = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
                    FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                    fm.detach(imageViewerFragment);
                    fm.attach(imageViewerFragment);
                    fm.commit();
                }
            }, 1000);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }

    /**
     * Uploads every image of the ticked albums, starting one DriveFolderTask per image, in the
     * same way onConnected handles a single album.
     */
    final class UploadTask extends AsyncTask {
        ProgressDialog progressDialog;

        private String uploadSelected() {
            // Keeps a reference to the enclosing fragment so the callbacks below can reach its
            // client and uploadFile.
            final DriveBackupFragment fragment = DriveBackupFragment.this;
            for (int i = 0; i < fragment.selectedFolders.size(); i++) {
                for (int j = 0; j < MainActivity.imageAlbums.get(fragment.selectedFolders.get(i)).images.size(); j++) {
                    final String path = MainActivity.imageAlbums.get(fragment.selectedFolders.get(i)).images.get(j).path;
                    // Each task receives the client held at this moment. A later connectDrive
                    // replaces the field but not the reference this task already holds.
                    DriveFolderTask driveCreateFolderTask = new DriveFolderTask(fragment.driveClient, new DriveFolderTask.FolderCallback() {
                        @Override
                        public final void onFolderReady(DriveId folder) {
                            if (folder != null) {
                                driveId = folder;
                                fragment.uploadFile(path);
                            }
                        }
                    });
                    driveCreateFolderTask.execute();
                }
            }
            // Clearing the selection here does not change the paths already captured by the
            // callbacks above.
            selectedMap.clear();
            selectedFolders.clear();
            new MediaUtils.ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return uploadSelected();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);

            // No fragment is re-attached here, since uploading removes no album from the list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    progressDialog.dismiss();
                    resetView();
                    adapter.notifyDataSetChanged();
                }
            }, 1000);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }
}
