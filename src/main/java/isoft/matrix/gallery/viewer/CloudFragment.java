/*
 * Signs the user in to Google Drive and shows downloaded Drive photos in a three-column grid.
 * onCreateView picks one of three states from the static MainActivity.signedIn and cloudMode
 * flags: a sign-in panel, a Drive connection, or a grid of files already in the local Download
 * folder. connectDrive builds a GoogleApiClient for the account saved in PreferenceStore, or opens
 * the account picker (request 121) when none is saved. A failed connection that has a resolution
 * starts request 212, and onActivityResult reconnects after either request. onConnected chains
 * DriveFolderTask into DriveDownloadTask and rescans the folder when the download finishes. The
 * static MainActivity.driveFiles list is refilled by loadDownloadedFiles and read by the grid
 * adapter.
 */
package isoft.matrix.gallery.viewer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.PhotoGridAdapter2;
import isoft.matrix.gallery.model.Photo;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.DriveDownloadTask;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;

import zenvitec.gallery.R;

import java.io.File;

public class CloudFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Assigned in onAttach; used by the grid cell listener to open a photo.
     */
    NavigationListener listener;
    TextView titleView;
    RecyclerView photoList;
    Button signInButton;
    LinearLayout cloudLayout;
    /**
     * Created only when a grid is shown. When listEmpty is false, onFinish calls
     * notifyDataSetChanged on this existing adapter.
     */
    PhotoGridAdapter2 adapter;
    PageSelectListener itemListener;
    GoogleApiClient apiClient;
    /**
     * Set from the folder callback and passed to DriveDownloadTask.
     */
    DriveId driveId = null;
    /**
     * Created in the download listener's onStart and dismissed in the delayed runnable posted by
     * onFinish.
     */
    ProgressDialog progressDialog;
    /**
     * True when onConnected(Bundle) found no local files and set no adapter. onFinish then has to create the
     * adapter instead of reusing one.
     */
    boolean listEmpty = false;

    public CloudFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            listener = (NavigationListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Builds the Drive client for the saved account; false when no account is saved or building fails.
    private boolean buildApiClient() {
        // A null or empty saved account name returns false without building. connectDrive treats
        // that as the cue to open the account picker.
        if (TextUtils.isEmpty(PreferenceStore.getUsername(getContext()))) {
            return false;
        }
        try {
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // A failure with no resolution is dropped here, and no retry is made.
                            if (connectionResult != null &&
                                    connectionResult.hasResolution()) {
                                try {
                                    // Request code 212 is handled in onActivityResult(int, int, Intent), which
                                    // calls apiClient.connect() again on RESULT_OK.
                                    connectionResult.startResolutionForResult(getActivity(), 212);
                                } catch (Exception ex) {
                                    Log.e("GoogleDriveActivity", ex.getMessage());
                                }
                            }
                        }
                    })
                    .setAccountName(PreferenceStore.getUsername(getContext()))
                    .build();
            return true;
        } catch (Exception ex) {
            Log.e("GoogleDrvieerror", ex.getMessage());
            return false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_fragment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        View viewActionBar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        titleView = (TextView) viewActionBar.findViewById(R.id.txt_title_ac);
        titleView.setText("Cloud");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(viewActionBar);
        viewActionBar.findViewById(R.id.layout).setVisibility(View.GONE);
        viewActionBar.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        photoList = (RecyclerView) view.findViewById(R.id.rv_cloud_photos);
        signInButton = (Button) view.findViewById(R.id.btn_google_signin);
        cloudLayout = (LinearLayout) view.findViewById(R.id.layout_cloud);

        // Three photo columns per row.
        photoList.setLayoutManager(new GridLayoutManager(getContext(), 3));

        //implementation of the cell selection listener
        itemListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int index) {
                Bundle args = new Bundle();
                args.putInt("position", index);

                listener.navigate(Screens.CLOUD_PHOTO, args);
            }
        };

        // Not signed in shows only the sign-in panel. Signed in shows the grid, and cloudMode
        // decides between connecting to Drive and showing local files only.
        if (!MainActivity.signedIn) {
            cloudLayout.setVisibility(View.VISIBLE);
            photoList.setVisibility(View.GONE);
        } else {
            if (MainActivity.cloudMode) {
                cloudLayout.setVisibility(View.GONE);
                photoList.setVisibility(View.VISIBLE);
                // Without a saved account no client is built, and the grid stays without an
                // adapter.
                if (buildApiClient()) {
                    connectDrive();
                }

            } else {
                cloudLayout.setVisibility(View.GONE);
                photoList.setVisibility(View.VISIBLE);
                loadDownloadedFiles();

                // In local mode the adapter is set even when the scan found no files.
                adapter = new PhotoGridAdapter2(getContext(), MainActivity.driveFiles, itemListener);
                photoList.setAdapter(adapter);
            }
        }

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDrive();
            }
        });


        return view;
    }

    public void connectDrive() {

        if (!MediaUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!buildApiClient()) {
            // The result comes back in onActivityResult(int, int, Intent) under request code 121, with the chosen
            // account in the "authAccount" extra.
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, false, null, null, null, null), 121);
            return;
        }

        if (apiClient != null) {
            // buildApiClient runs again here, so connect() is called on a freshly built client
            // rather than the one from the check above.
            if (buildApiClient()) {
                apiClient.connect();
            } else {
                Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A non-null account name is saved and shown in MainActivity's sign-in menu and account
        // label. The client is rebuilt either way, so cancelling the picker still connects when an
        // account was saved before.
        if (requestCode == 121) {
            if (data != null) {
                if (data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    PreferenceStore.setUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                    Toast.makeText(getContext(), "Sign In successfully", Toast.LENGTH_SHORT).show();
                    MainActivity.signedIn = true;
                    MainActivity.menuLogin.setTitle("Sign Out");
                    MainActivity.txtAccount.setText(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }
            }


            if (buildApiClient()) {
                if (apiClient != null) {
                    apiClient.connect();
                }
            }
        } else if (requestCode == 212) {
            // Only RESULT_OK from the resolution screen retries the connection; any other result
            // is just logged.
            if (resultCode == Activity.RESULT_OK) {
                if (apiClient != null) {
                    apiClient.connect();
                }
            } else {
                Log.e("GoogleDriveActivity", "not connect");
            }
        }
    }


    @Override
    public void onConnected(Bundle bundle) {

        cloudLayout.setVisibility(View.GONE);
        photoList.setVisibility(View.VISIBLE);


        DriveFolderTask folderTask = new DriveFolderTask(apiClient, new DriveFolderTask.FolderCallback() {
            @Override
            public void onFolderReady(DriveId folderId) {
                if (folderId != null) {
                    driveId = folderId;
                    new DriveDownloadTask(getContext(), apiClient, driveId,
                            new DriveDownloadTask.Listener() {
                                @Override
                                public void onStart() {
                                    progressDialog = new ProgressDialog(getContext());
                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setMessage("please wait.");
                                    progressDialog.show();

                                }

                                @Override
                                public void onFinish() {
                                    // The 1000 ms delay comes before dismissing the spinner and
                                    // rescanning the Download folder.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            progressDialog.dismiss();

                                            loadDownloadedFiles();
                                            if (MainActivity.driveFiles != null) {
                                                if (MainActivity.driveFiles.size() != 0) {
                                                    // Example: connecting with an empty Download folder
                                                    // sets listEmpty, so after three files arrive a new
                                                    // adapter is built. If files were already shown, the
                                                    // refilled list is used with the existing adapter.
                                                    if (listEmpty) {
                                                        adapter = new PhotoGridAdapter2(getContext(), MainActivity.driveFiles, itemListener);
                                                        photoList.setAdapter(adapter);
                                                    } else {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    }, 1000);

                                }
                            }
                    ).execute();
                }
            }
        });

        folderTask.execute();

        // This scan and the adapter it sets run before the delayed rescan in onFinish, so files
        // from earlier downloads show while the new download runs.
        loadDownloadedFiles();

        if (MainActivity.driveFiles != null && MainActivity.driveFiles.size() != 0) {
            adapter = new PhotoGridAdapter2(getContext(), MainActivity.driveFiles, itemListener);
            photoList.setAdapter(adapter);
        } else {
            listEmpty = true;
        }


    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Adds one Photo for each entry of the Download folder under DriveDownloadTask's storage
     * directory, in listFiles order. When that folder does not exist the list is left empty.
     */
    public void loadDownloadedFiles() {
        String privateLocation = DriveDownloadTask.getStorageDir(getContext()).getAbsolutePath();
        File rootPath = new File(privateLocation + "/Download/");
        // The same static list object is cleared and refilled rather than replaced, and it is the
        // object that was handed to the adapter.
        MainActivity.driveFiles.clear();
        if (rootPath.isDirectory()) {
            File[] dirFiles = rootPath.listFiles();
            for (File file : dirFiles) {
                Photo pic = new Photo();
                pic.path = file.getAbsolutePath();
                MainActivity.driveFiles.add(pic);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Only a client that was built is touched here, and it is released only when apiClient.isConnected()
        // holds.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A client still connecting would report to a screen that is gone.
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }
}
