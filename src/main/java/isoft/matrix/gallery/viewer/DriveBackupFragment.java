package isoft.matrix.gallery.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.google.android.gms.common.api.Api;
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

public final class DriveBackupFragment extends android.support.v4.app.Fragment implements GoogleApiClient.ConnectionCallbacks {
    GoogleApiClient driveClient2;
    FolderSelectionListener selectionListener;
    PageSelectListener folderClickListener;
    FolderAdapter3 adapter;
    RecyclerView photoList;
    View rootView;
    int clickedFolder = 0;
    ArrayList<Integer> selectedFolders = new ArrayList<>();
    Map<Integer, Boolean> selectedMap = new HashMap<>();
    DriveId driveId = null;
    String action = "";
    List<String> syncedPaths;
    GalleryDatabase encryptionRecords;
    PreferenceStore accountPrefs;
    public static int driveClient = 0;
    RelativeLayout noImageLayout;

    private synchronized boolean connectDrive() {
        if (PreferenceStore.getUsername(j()) == null || PreferenceStore.getUsername(j()).length() == 0)
            return false;
        try {
            driveClient2 = new GoogleApiClient.Builder(j())
                    .a((Api) Drive.d)
                    .a(Drive.b)
                    .a(Drive.c)
                    .a(this)
                    .a(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public final void a(ConnectionResult result) {
                            if (result.a()) {
                                if (result != null) {
                                    if (result.a()) {
                                        try {
                                            result.a(k(), 212);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                com.google.android.gms.common.f availability = com.google.android.gms.common.f.a();
                                int errorCode = result.b;
                                Dialog errorDialog = availability.a(k(), errorCode);
                                errorDialog.show();
                            }
                        }
                    }).a(PreferenceStore.getUsername(j())).a();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void resetView() {
        driveClient = 0;
        GalleryToolbar.titleText.setText("Gallery");
        GalleryToolbar.folderPrivate.setVisibility(View.GONE);
        GalleryToolbar.folderCloud.setVisibility(View.GONE);
        GalleryToolbar.folderDelete.setVisibility(View.GONE);
    }

    public final void chooseAccount() {

        if (MediaUtils.isNetworkConnected(j())) {
            if (!connectDrive()) {
                startActivityForResult(AccountPicker.a(new String[]{"com.google"}), 121);
            }
        } else
            Toast.makeText(j(), "no internet connection.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);

        selectedFolders.clear();
        accountPrefs = new PreferenceStore();
        syncedPaths = PreferenceStore.getImagePaths(j());
        encryptionRecords = new GalleryDatabase(j());
        photoList = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        noImageLayout = (RelativeLayout) rootView.findViewById(R.id.no_image_layout);
        MainActivity.fabMain.setVisibility(View.VISIBLE);
        if (connectDrive()) {
            chooseAccount();
        }
        photoList.setLayoutManager(new GridLayoutManager(1));
        selectionListener = new FolderSelectionListener() {
            @Override
            public final void onFolderSelected(int pos, boolean action) {
                if (action) {
                    selectedFolders.add(pos);
                } else {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        if (selectedFolders.get(i) == pos) {
                            selectedFolders.remove(i);
                        }
                    }
                }
            }
        };
        folderClickListener = new PageSelectListener() {
            @Override
            public final void onPageSelected(int pos) {
                action = "SingleFolder";
                clickedFolder = pos;
                if (MediaUtils.isNetworkConnected(j())) {
                    if (driveClient2 == null) {
                        chooseAccount();
                    } else if (connectDrive()) {
                        driveClient2.b();
                    } else
                        Toast.makeText(j(), "Connection failed!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(j(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        };
        try {
            adapter = new FolderAdapter3(j(), MainActivity.fileItems, selectedMap, selectionListener, folderClickListener);
            photoList.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GalleryToolbar.folderDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View mView) {
                final AlertDialog dialog = new AlertDialog.Builder(j()).create();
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
        GalleryToolbar.folderPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View mView) {
                if (GalleryToolbar.password != null) {
                    new EncryptTask().execute();
                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(j()).create();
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
        GalleryToolbar.folderCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View mView) {
                action = "MultipleFolder";
                if (MediaUtils.isNetworkConnected(j())) {
                    if (driveClient2 == null) {
                        chooseAccount();
                    } else if (connectDrive()) {
                        driveClient2.b();
                    } else Toast.makeText(j(), "Connection failed!", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(j(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    @Override
    public final void a(int requestCode) {
    }

    @Override
    public final void a(int requestCode, int resultCode, Intent idata) {
        super.a(requestCode, resultCode, idata);
        if (requestCode == 121) {
            if (idata != null)
                if (idata.getStringExtra("authAccount") != null)
                    PreferenceStore.setUsername(j(), idata.getStringExtra("authAccount"));

            if (connectDrive()) {
                if (driveClient2 != null) {
                    driveClient2.b();
                }
            }

        } else if (requestCode == 212) {
            if (resultCode != -1) {
                Log.e("GoogleDriveActivity", "not connect");
            } else {
                if (driveClient2 != null) {
                    driveClient2.b();
                }
            }
        }
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public final void b(Bundle savedInstanceState) {
        if (action.equals("SingleFolder")) {
            int pos = clickedFolder;
            for (int i = 0; i < MainActivity.fileItems.get(pos).items.size(); i++) {
                final String path = MainActivity.fileItems.get(pos).items.get(i).path;
                DriveFolderTask fCretatask = new DriveFolderTask(driveClient2, new DriveFolderTask.FolderCallback() {
                    @Override
                    public final void onFolderReady(DriveId folder) {
                        if (folder != null) {
                            driveId = folder;
                            uploadFile(path);
                        }
                    }
                });
                fCretatask.execute();
            }
        } else if (action.equals("MultipleFolder")) {
            new UploadTask().execute();
        }
    }

    public final void uploadFile(final String path) {
        DriveImageUploader uploader = new DriveImageUploader(driveClient2, j(), driveId, new File(path), new DriveImageUploader.UploadCallback() {
            @Override
            public final void onStart() {
                Log.e("uploadstart", "uploadstart" + path);
            }

            @Override
            public final void onFinish(boolean success) {
                Toast.makeText(j(), success ? "Successfully Save in Google Drive" : "Please try again... ", Toast.LENGTH_SHORT).show();
            }
        });
        uploader.execute();
    }

    @Override
    public final void q() {
        super.q();
        if (driveClient2 != null) {
            if (driveClient2.d()) {
                driveClient2.c();
            }
        }
    }

    @Override
    public final void r() {
        super.r();
        try {
            if (adapter != null)
                adapter.context.unregisterReceiver(adapter.backReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final class DeleteTask extends AsyncTask {
        ProgressDialog progressDialog;

        private String deleteSelected() {
            for (int i = 0; i < selectedFolders.size(); i++) {
                for (int j = 0; j < MainActivity.fileItems.get(selectedFolders.get(i)).items.size(); j++) {
                    String path = MainActivity.fileItems.get(selectedFolders.get(i)).items.get(j).path;
                    File file = new File(path);
                    // Removes by object (the Integer), not by index
                    MainActivity.fileItems.remove(selectedFolders.get(i));

                    if (file.exists()) {
                        if (file.delete()) {
                            MediaUtils.deleteMediaEntry(j().getContentResolver(), file);
                            if (syncedPaths != null) {
                                if (syncedPaths.size() != 0) {

                                    for (String syncedPath : syncedPaths) {
                                        if (syncedPath.equals(path)) {
                                            new PreferenceStore();
                                            PreferenceStore.removeImagePath(j(), path);
                                        }
                                    }
                                }
                            }
                        }
                        new MediaScanNotifier(j(), file);
                    }
                }
            }
            selectedMap.clear();
            selectedFolders.clear();
            new MediaUtils.ImageScanner(j(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return deleteSelected();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((String) result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    progressDialog.dismiss();
                    resetView();
                    adapter.refreshListener.refresh();
                    android.support.v4.app.Fragment imageViewerFragment = k().d().a("MainPhotoVideoFragment");
                    android.support.v4.app.FragmentTransaction fm = k().d().a();
                    fm.b(imageViewerFragment);
                    fm.c(imageViewerFragment);
                    fm.b();
                }
            }, 1000);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(j());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }

    final class EncryptTask extends AsyncTask {
        ProgressDialog progressDialog;

        private String encryptSelected() {
            for (int i = 0; i < selectedFolders.size(); i++) {
                for (int j = 0; j < MainActivity.fileItems.get(selectedFolders.get(i)).items.size(); j++) {
                    String path = MainActivity.fileItems.get(selectedFolders.get(i)).items.get(j).path;
                    File file = new File(path);
                    String name = file.getName();
                    String destPath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/";
                    String result = name.replace(name.substring(name.lastIndexOf(".")), ".enc");
                    destPath = destPath + result;
                    File destFile = new File(destPath);
                    File parentFolder = destFile.getParentFile();
                    parentFolder.mkdirs();
                    // Encrypted copy goes to ENCRP, a decrypted copy to the hidden .ENCFOLDER
                    AesFileCipher.encrypt(MediaUtils.getGalleryHash(), file, destFile);
                    String localFolder = Environment.getExternalStorageDirectory().toString() + "/.ENCFOLDER/";
                    File localEncFile = new File(localFolder + name);
                    File localParent = localEncFile.getParentFile();
                    localParent.mkdirs();
                    AesFileCipher.decrypt(MediaUtils.getGalleryHash(), destFile, localEncFile);
                    encryptionRecords.addHiddenImage(path, destPath);
                    if (file.exists()) {
                        if (file.delete()) {
                            MediaUtils.deleteMediaEntry(j().getContentResolver(), file);
                            if (syncedPaths != null) {
                                if (syncedPaths.size() != 0) {
                                    for (String syncedPath : syncedPaths) {
                                        if (syncedPath.equals(path)) {
                                            new PreferenceStore();
                                            PreferenceStore.removeImagePath(j(), path);
                                        }
                                    }
                                }
                            }
                        }
                        new MediaScanNotifier(j(), file);
                    }
                }
                // Removes by object (the Integer), not by index
                MainActivity.fileItems.remove(selectedFolders.get(i));
            }
            selectedMap.clear();
            selectedFolders.clear();
            new MediaUtils.ImageScanner(j(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return encryptSelected();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((String) result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    progressDialog.dismiss();
                    resetView();
                    adapter.refreshListener.refresh();
                    android.support.v4.app.Fragment imageViewerFragment = k().d().a("MainPhotoVideoFragment");
                    android.support.v4.app.FragmentTransaction fm = k().d().a();
                    fm.b(imageViewerFragment);
                    fm.c(imageViewerFragment);
                    fm.b();
                }
            }, 1000);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(j());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }

    final class UploadTask extends AsyncTask {
        ProgressDialog progressDialog;

        private String uploadSelected() {
            final DriveBackupFragment fragment = DriveBackupFragment.this;
            for (int i = 0; i < fragment.selectedFolders.size(); i++) {
                for (int j = 0; j < MainActivity.fileItems.get(fragment.selectedFolders.get(i)).items.size(); j++) {
                    final String path = MainActivity.fileItems.get(fragment.selectedFolders.get(i)).items.get(j).path;
                    DriveFolderTask driveCreateFolderTask = new DriveFolderTask(fragment.driveClient2, new DriveFolderTask.FolderCallback() {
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
            selectedMap.clear();
            selectedFolders.clear();
            new MediaUtils.ImageScanner(j(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            return uploadSelected();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((String) result);

            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    progressDialog.dismiss();
                    resetView();
                    adapter.refreshListener.refresh();
                }
            }, 1000);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(j());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }
}
