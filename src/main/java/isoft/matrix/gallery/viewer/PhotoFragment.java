/*
 * Shows one album's photos in a pinch-zoomable grid and lets the user select photos to delete,
 * copy, move, share, upload to Google Drive or hide as encrypted files. onCreateView wires the
 * action-bar icons, a broadcast receiver, the scale detector and the grid adapter, which shares
 * selectedMap (grid index to selected flag) with this fragment. Every action walks the current
 * album in MainActivity.imageAlbums by index and reads that map. Delete and hide run in AsyncTasks
 * that remove files in the background and drop rows on the main thread through removeShown, then a
 * media scan reloads the albums, findAlbum relocates this album by name and showAlbum rebuilds the
 * adapter. Drive work needs a stored account name: createDriveClient builds the client, connect()
 * leads to onConnected, which uploads the selection or, with nothing selected, the whole album.
 */
package isoft.matrix.gallery.viewer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.AllPhotosAdapter3;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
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
import java.util.List;
import java.util.Map;

/**
 * Implements the Drive connection callbacks so that onConnected starts the uploads once a client
 * built by createDriveClient has connected.
 */
public final class PhotoFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks {
    /**
     * Pixel sizes read from dimension resources; imageSize is the one matching the current column
     * count, chosen by updateImageSize, and is static so it can be read without a fragment
     * instance.
     */
    public static int imageSize;
    public static int smallSize ;
    public static int mediumSize;
    public static int largeSize;
    public static int extraLargeSize;
    PreferenceStore preferenceStore;
    NavigationListener navigationListener;
    ScaleGestureDetector scaleDetector;
    GridLayoutManager layoutManager;
    /**
     * Taken from the "position_image" argument; the grid scrolls to this photo once the adapter is
     * set.
     */
    int scrollPosition;
    GalleryDatabase galleryDatabase;
    GoogleApiClient apiClient;
    /**
     * Folder id handed back by the most recent DriveFolderTask callback; uploadImage reads this
     * field, so each upload uses whichever folder id was stored last.
     */
    DriveId driveId = null;
    ProgressDialog progressDialog;

    List<String> favouritePaths;

    PageSelectListener pageSelectListener;

    /**
     * A one-element array so the anonymous click listeners can flip it; true after the check icon
     * has selected every photo, false after it has cleared them.
     */
    final boolean[] selectionActive = {false};

    /**
     * Index into MainActivity.imageAlbums; it starts from the "position" argument, but findAlbum
     * overwrites it after each lookup by albumName.
     */
    int albumPosition;
    /** The album's name: each reload rebuilds MainActivity.imageAlbums in a new order. */
    String albumName;

    /**
     * Number of grid columns: 3 until a stored value replaces it, and the pinch handler keeps it
     * between 2 and 5.
     */
    int spanCount = 3;

    TextView titleText;

    RecyclerView recyclerView;
    AllPhotosAdapter3 adapter;

    ImageView deleteIcon;
    ImageView checkIcon;
    ImageView copyIcon;


    /**
     * Keys are photo indexes within the current album; an absent key counts as unselected. The
     * same map object is passed to the adapter, so both sides see each change.
     */
    Map<Integer, Boolean> selectedMap = new HashMap<>();

    /**
     * Set only when every photo is selected at once, to build the "N Selected" title.
     */
    int selectedCount = 0;
    ActionReceiver actionReceiver;
    /**
     * Direction of the latest scale step, written in onScale and read once in onScaleEnd.
     */
    boolean isZoomIn = false;

    public PhotoFragment() {
        // Without this the fragment would not take part in the options menu, so
        // onCreateOptionsMenu would never run.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.all_photo_fragment, viewGroup, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        MainActivity.toolbar.setVisibility(View.VISIBLE);
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        this.titleText = (TextView) customView.findViewById(R.id.txt_title_ac);
        this.titleText.setTextSize(15.0f);

        deleteIcon = (ImageView) customView.findViewById(R.id.img_delete);
        copyIcon = (ImageView) customView.findViewById(R.id.img_copy);
        checkIcon = (ImageView) customView.findViewById(R.id.img_check);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customView);
        // Hides the plain title layout of the custom action bar and shows the row holding the
        // delete, copy and check icons.
        customView.findViewById(R.id.layout).setVisibility(View.GONE);
        customView.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The detector is fed from the grid's touch listener below and only changes the column
        // count when a gesture ends.
        this.scaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener());

        // imageSize starts at the same dimension as mediumSize, which matches the default of 3
        // columns.
        imageSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        largeSize = (int) getResources().getDimension(R.dimen.imageview_size4);
        mediumSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        extraLargeSize = (int) getResources().getDimension(R.dimen.imageview_size5);
        smallSize = (int) getResources().getDimension(R.dimen.imageview_size2);

        preferenceStore = new PreferenceStore();
        favouritePaths = PreferenceStore.getImagePaths(getContext());

        // A stored count of 0 means nothing was saved yet, so the default of 3 columns and its
        // image height are stored; otherwise the saved count, e.g. 4, is used for the layout
        // manager below.
        if (PreferenceStore.getSpanCount(getContext())  == 0) {
            PreferenceStore.setSpanCount(this.spanCount, getContext());
            PreferenceStore.setImageHeight(imageSize, getContext());
        } else {
            this.spanCount = PreferenceStore.getSpanCount(getContext());
        }

        // Only runs when an account name is stored. connectToDrive then shows a toast when
        // offline, otherwise it builds the client again without connecting; the account picker
        // opens from there only if that build fails.
        if(createDriveClient())
        {
            connectToDrive();
        }

        galleryDatabase = new GalleryDatabase(getContext());

        // One receiver serves all three actions; unregistering it in onDestroyView drops every one
        // of these registrations together.
        actionReceiver = new ActionReceiver();
        getContext().registerReceiver(actionReceiver, new IntentFilter("deleteIntent"));
        getContext().registerReceiver(actionReceiver, new IntentFilter("onClickIntent"));
        getContext().registerReceiver(actionReceiver, new IntentFilter("countAllIntent"));

        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        // The arguments must carry "position" (album index) and "position_image" (photo index);
        // reading them from a missing bundle throws.
        Bundle args = getArguments();
        this.albumPosition = args.getInt("position");
        this.scrollPosition = args.getInt("position_image");
        // The name is captured only the first time, so a recreated view still looks for the same
        // album by name even when reloads have moved it to another index.
        if (this.albumName == null) this.albumName = MainActivity.imageAlbums.get(this.albumPosition).name;
        // If the album is no longer found, findAlbum has already navigated to the gallery and the
        // view is returned without a grid, adapter or icon listeners.
        if (!findAlbum()) return rootView;

        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the event unconsumed, so the grid still scrolls and its
                // items still receive taps while pinches are tracked.
                PhotoFragment.this.scaleDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

        // The title lookup is guarded so an album index out of range only logs instead of stopping
        // the view from being built.
        try {
            this.titleText.setText(MainActivity.imageAlbums.get(this.albumPosition).name);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.pageSelectListener = new PageSelectListener() {
            // A tap on a photo opens the image viewer with the album index and the tapped photo's
            // index i.
            public final void onPageSelected(int i) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", PhotoFragment.this.albumPosition);
                bundle.putInt("pos", i);
                PhotoFragment.this.navigationListener.navigate(Screens.imageViewer, bundle);
            }
        };
        this.layoutManager = new GridLayoutManager(getContext(), this.spanCount);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The grid keeps its own copy of the list, which a reload rebuilds while the grid stays laid out.
        this.adapter = new AllPhotosAdapter3(getActivity(), new ArrayList<>(MainActivity.imageAlbums), this.albumPosition, this.pageSelectListener, this.selectedMap, this.titleText);
        this.recyclerView.setAdapter(this.adapter);
        // Scrolls to the photo index passed in, so returning from the viewer lands near the photo
        // that was open.
        this.recyclerView.scrollToPosition(this.scrollPosition);

        deleteIcon.setOnClickListener(new View.OnClickListener() {

            // Deletion only starts when the user confirms with OK; CANCEL just closes the dialog
            // and leaves the selection as it is.
            public void onClick(View v) {

                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("You want to delete the selected image?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();

                        DeleteTask deleteTask = new DeleteTask();
                        deleteTask.execute();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        checkIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final PhotoFragment photoFragment = PhotoFragment.this;
                // When everything is selected, each selected entry is set to FALSE rather than
                // removed, the icons are hidden and a LongPressIntent with "false" is broadcast
                // once per selected entry; the title goes back to the album name.
                if (photoFragment.selectionActive[0]) {
                    for (int j = 0; j < MainActivity.imageAlbums.get(photoFragment.albumPosition).images.size(); j++) {
                        if (photoFragment.selectedMap.containsKey(j) && photoFragment.selectedMap.get(j)) {
                            photoFragment.selectedMap.put(j, Boolean.FALSE);
                            photoFragment.deleteIcon.setVisibility(View.GONE);
                            photoFragment.checkIcon.setVisibility(View.GONE);
                            photoFragment.copyIcon.setVisibility(View.GONE);
                            photoFragment.getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));

                        }
                    }
                    photoFragment.titleText.setText(MainActivity.imageAlbums.get(photoFragment.albumPosition).name);

                    photoFragment.checkIcon.setImageResource(R.drawable.ic_unchecked);
                    photoFragment.selectionActive[0] = false;
                } else {
                    // Otherwise every index of the album is marked TRUE, e.g. an album of 12
                    // photos gives keys 0 to 11 and the title "12 Selected".
                    for (int k = 0; k < MainActivity.imageAlbums.get(photoFragment.albumPosition).images.size(); k++) {
                        photoFragment.selectedMap.put(k, Boolean.TRUE);
                    }

                    photoFragment.selectedCount = MainActivity.imageAlbums.get(photoFragment.albumPosition).images.size();
                    photoFragment.titleText.setText(photoFragment.selectedCount + " Selected");
                    photoFragment.checkIcon.setImageResource(R.drawable.ic_check);
                    photoFragment.selectionActive[0] = true;
                }
                // Either branch only changes the shared map, so the grid is redrawn to show the
                // new check marks.
                photoFragment.adapter.notifyDataSetChanged();
            }
        });

        copyIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final PhotoFragment photoFragment = PhotoFragment.this;
                // Paths are gathered in ascending index order; the files themselves are not
                // touched here, the copy screen receives them under "copyimg" with "isFrom" set to
                // "copy".
                ArrayList<String> selectedPaths = new ArrayList<>();
                for (int j = 0; j < MainActivity.imageAlbums.get(photoFragment.albumPosition).images.size(); j++) {
                    if (photoFragment.selectedMap.containsKey(j) && photoFragment.selectedMap.get(j)) {
                        selectedPaths.add(MainActivity.imageAlbums.get(photoFragment.albumPosition).images.get(j).path);
                    }
                }
                // The selection is cleared before navigating, so the grid shows no selection if
                // the user comes back.
                photoFragment.resetSelection();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("copyimg", selectedPaths);
                bundle.putString("isFrom", "copy");
                bundle.putString("isCat", "photo");
                photoFragment.navigationListener.navigate(Screens.COPY_MOVE, bundle);

            }
        });

        return rootView;
    }


    /** Finds this grid's album again after a reload; goes back to the main screen once it is gone. */
    final boolean findAlbum() {
        // Runs after onAttach, since navigationListener is set there; a negative index is the
        // not-found result that sends the user back to the gallery.
        int found = MediaUtils.indexOfAlbum(this.albumName);
        if (found < 0) {
            this.navigationListener.navigate(Screens.GALLERY, null);
            return false;
        }
        this.albumPosition = found;
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NavigationListener, otherwise the cast throws; every
        // screen change in this fragment goes through it.
        if (context instanceof Activity) {
            navigationListener = (NavigationListener) context;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items added by the host or other fragments, so only this fragment's
        // menu is shown.
        menu.clear();
        menuInflater.inflate(R.menu.photo_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_share:
                shareSelected();
                return true;

            case R.id.action_drive: {

                // The Drive item needs a network first. Without a client, connectToDrive opens the
                // account picker when no name is stored; with one, a new client is built from the
                // stored name and connected, and a successful connection continues in onConnected.
                if (!MediaUtils.isNetworkConnected(getContext())) {
                    Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                    return true;
                } else if (apiClient == null) {
                    connectToDrive();

                    return true;
                } else  {


                    if(createDriveClient())
                    {
                        apiClient.connect();

                    }else{
                        Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            }

            case R.id.action_move: {
                ArrayList<String> movedPaths = new ArrayList<>();
                // Walks the album backwards so removing index j does not shift the lower indexes
                // still to be visited; with photos 2 and 5 of 6 selected, 5 is removed first, then
                // 2, and movedPaths ends up in descending order.
                for (int j = MainActivity.imageAlbums.get(this.albumPosition).images.size() - 1; j >= 0; j--) {
                    if (this.selectedMap.containsKey(j) && this.selectedMap.get(j)) {
                        String path = MainActivity.imageAlbums.get(this.albumPosition).images.get(j).path;
                        movedPaths.add(path);
                        // The adapter's list is a shallow copy holding these same album objects,
                        // so this removal shows in the grid once resetSelection calls
                        // notifyDataSetChanged.
                        MainActivity.imageAlbums.get(this.albumPosition).images.remove(j);
                        new MediaScanNotifier(getContext(), new File(path));
                    }
                }
                resetSelection();
                // The copy-move screen is opened with "isFrom" set to "move" only when at least
                // one photo was taken out; otherwise the user is asked to select some.
                if (movedPaths.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("copyimg", movedPaths);
                    bundle.putString("isFrom", "move");
                    bundle.putString("isCat", "photo");
                    this.navigationListener.navigate(Screens.COPY_MOVE, bundle);
                } else {
                    Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            case R.id.action_private: {

                // Hiding needs a password first: with none set, the user is sent to the password
                // screen and the selection is cleared; with one set, EncryptTask runs only if
                // something is selected.
                if (PrivatePhotoFragment.password == null) {
                    final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
                    alert.setMessage("You want to save image in private, First set Security password.");
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            alert.dismiss();
                            PhotoFragment.this.resetSelection();
                            PhotoFragment.this.navigationListener.navigate(Screens.SET_PASSWORD, null);
                        }
                    });
                    alert.show();
                    return true;
                } else if (countSelected() == 0) {
                    Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                } else {
                    new EncryptTask().execute();
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Returning true accepts the gesture so onScale and onScaleEnd are called.
         */
        public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // Only the latest scale step counts: a factor above 1 means fingers spreading, which
            // later removes a column.
            if (scaleGestureDetector.getScaleFactor() > 1.0f) {
                PhotoFragment.this.isZoomIn = true;
            } else {
                PhotoFragment.this.isZoomIn = false;
            }
            return true;
        }

        public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Spreading lowers the column count down to 2 and pinching raises it up to 5; e.g.
            // spreading at 3 columns gives 2 columns with imageSize set to smallSize. A new
            // GridLayoutManager is installed so the grid lays out with the new count.
            if (PhotoFragment.this.isZoomIn) {
                if (PhotoFragment.this.spanCount > 2) {
                    PhotoFragment.this.spanCount = PhotoFragment.this.spanCount - 1;
                    PhotoFragment.this.updateImageSize();
                    PhotoFragment.this.layoutManager = new GridLayoutManager(PhotoFragment.this.getContext(), PhotoFragment.this.spanCount);
                    PhotoFragment.this.recyclerView.setLayoutManager(PhotoFragment.this.layoutManager);
                }
            } else if (PhotoFragment.this.spanCount < 5) {
                PhotoFragment.this.spanCount = PhotoFragment.this.spanCount + 1;
                PhotoFragment.this.updateImageSize();
                PhotoFragment.this.layoutManager = new GridLayoutManager(PhotoFragment.this.getContext(), PhotoFragment.this.spanCount);
                PhotoFragment.this.recyclerView.setLayoutManager(PhotoFragment.this.layoutManager);
            }
        }
    }

    /**
     * Reloads the dimension resources, maps the column count to an image size and stores both, so
     * the next onCreateView restores the same count.
     */
    public final void updateImageSize() {
        largeSize = (int) getResources().getDimension(R.dimen.imageview_size4);

        mediumSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        extraLargeSize = (int) getResources().getDimension(R.dimen.imageview_size5);

        smallSize = (int) getResources().getDimension(R.dimen.imageview_size2);
        // Example: 4 columns selects largeSize from imageview_size4, 5 selects extraLargeSize, 2
        // smallSize and 3 mediumSize.
        int i = this.spanCount;
        if (i == 4) {
            imageSize = largeSize;
        } else if (i == 5) {
            imageSize = extraLargeSize;
        } else if (i == 2) {
                imageSize = smallSize;

        } else if (i == 3) {
                imageSize = mediumSize;

        } else {
            // Unsupported span counts are not stored
            return;
        }

        // Saved only after a supported count was matched, keeping the stored count and image
        // height in step.
        PreferenceStore.setSpanCount(this.spanCount, getContext());
        PreferenceStore.setImageHeight(imageSize, getContext());

    }
    final class ActionReceiver extends BroadcastReceiver {
        ActionReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // "deleteIntent" shows the three action icons, "onClickIntent" hides them and
            // "countAllIntent" sets the check icon from the "selectAllImage" extra, "true" or
            // "false"; any other action is only logged.
            String action = intent.getAction();
            if (action.equals("deleteIntent")) {
                intent.getExtras().getString("deleteImage");

                deleteIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.VISIBLE);

                copyIcon.setVisibility(View.VISIBLE);
            } else if (action.equals("onClickIntent")) {
                intent.getExtras().getString("deselectImage");

                deleteIcon.setVisibility(View.GONE);
                checkIcon.setVisibility(View.GONE);
                copyIcon.setVisibility(View.GONE);

            } else if (!action.equals("countAllIntent")) {
                Log.e("delete image value", "..wwwwwww");
            } else if (intent.getExtras().getString("selectAllImage").equals("true")) {

                checkIcon.setImageResource(R.drawable.ic_check);
            } else if (intent.getExtras().getString("selectAllImage").equals("false")) {

                checkIcon.setImageResource(R.drawable.ic_unchecked);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Account picker result
            case 121:
                // The picked account name is stored only when the result carries one, so a
                // cancelled picker leaves the stored name unchanged.
                if (data != null && data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null) {
                    PreferenceStore.setUsername(getContext(), data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }
                // A client is rebuilt from the stored name and connected; with no name stored
                // createDriveClient returns false and nothing connects.
                if(createDriveClient()&&apiClient!=null) {
                    apiClient.connect();
                }

                break;
            // Connection resolution result
            case 212:
                // After a resolution screen, the existing client reconnects only when the user
                // finished it with RESULT_OK.
                if (resultCode != Activity.RESULT_OK) {
                    Log.e("GoogleDriveActivity", "not connect");
                } else {

                    if (apiClient != null) {
                        apiClient.connect();
                    }

                }
                break;
        }

    }

    private boolean createDriveClient()
    {
        // Returns false when no account name is stored or when building throws; each successful
        // call replaces apiClient with a new, not yet connected client.
        if(PreferenceStore.getUsername(getContext())==null||PreferenceStore.getUsername(getContext()).length()==0){
            return false;
        }

        try {
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            if(connectionResult!=null){
                                // Failures that offer a resolution launch it with request code
                                // 212, whose result returns through onActivityResult; other
                                // failures only end the attempt.
                                if(connectionResult.hasResolution()){
                                    try {
                                        connectionResult.startResolutionForResult(getActivity(), 212);
                                    }catch(Exception e){
                                        Log.e("GoogleDriveActivity",e.getMessage());
                                    }

                                }
                            }
                        }
                    })
                    .setAccountName(PreferenceStore.getUsername(getContext()))
                    .build();
            return true;

        }catch (Exception e){
            Log.e("GoogleDrvieerror",e.getMessage());
        }
        return false;
    }

    private void connectToDrive() {

        // Offline only shows a toast. Online with no usable stored account, the picker is opened
        // for accounts of type "com.google", and its result arrives in onActivityResult with
        // request code 121.
        if (!MediaUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
        } else {

            if(createDriveClient())
            {} else {
                startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 121);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("GoogleDriveActivity", "....connection..........");
        // The spinner is prepared here but shown only once an upload actually starts.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("upload start");
        // With nothing selected the user is asked whether to upload the whole album; OK starts one
        // DriveFolderTask per photo, and each ready folder id leads to uploadImage for that
        // photo's path.
        if (countSelected() == 0) {
            final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
            alert.setMessage("You want to save to drive all image of folder?");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                    progressDialog.show();
                    final PhotoFragment photoFragment = PhotoFragment.this;
                    for (int j = 0; j < MainActivity.imageAlbums.get(photoFragment.albumPosition).images.size(); j++) {
                        final String path = MainActivity.imageAlbums.get(photoFragment.albumPosition).images.get(j).path;
                        new DriveFolderTask(photoFragment.apiClient, new DriveFolderTask.FolderCallback() {
                            public final void onFolderReady(DriveId driveId) {
                                if (driveId != null) {
                                    photoFragment.driveId = driveId;
                                    photoFragment.uploadImage(path);
                                }
                            }
                        }).execute();
                    }
                    // The spinner is dismissed after a fixed second, independent of when the
                    // uploads finish; results are reported per file by toasts.
                    new Handler().postDelayed(new Runnable() {
                        public final void run() {
                            progressDialog.dismiss();
                        }
                    }, 1000);
                }
            });
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {
            // With a selection, only the selected photos are uploaded and the selection is cleared
            // afterwards.
            progressDialog.show();
            uploadSelectedToDrive();
        }
    }

    public void uploadImage(final String path) {
        // Uploads one file into the folder held in driveId and shows a toast for success or
        // failure once DriveImageUploader reports its result.
        new DriveImageUploader(apiClient, getContext(), driveId, new File(path), new DriveImageUploader.UploadCallback() {
            public void onStart() {
                Log.e("uploadstart", "uploadstart" + path);
            }

            public void onFinish(boolean isSuccess) {
                if (isSuccess) {
                    Context context = PhotoFragment.this.getContext();
                    String message = "Successfully Save in Google Drive";

                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } else {
                    Context context = PhotoFragment.this.getContext();
                    String message = "Please try again... ";

                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    private void uploadSelectedToDrive() {
        // Starts a DriveFolderTask for each selected photo, then uploads that photo into the
        // folder id its callback reports.
        for (int i = 0; i < MainActivity.imageAlbums.get(this.albumPosition).images.size(); i++) {
            if (this.selectedMap.containsKey(i) && this.selectedMap.get(i)) {
                final String path = MainActivity.imageAlbums.get(this.albumPosition).images.get(i).path;
                new DriveFolderTask(apiClient, new DriveFolderTask.FolderCallback() {
                    public final void onFolderReady(DriveId driveId) {
                        if (driveId != null) {
                            PhotoFragment.this.driveId = driveId;
                            PhotoFragment.this.uploadImage(path);
                        }
                    }
                }).execute();
            }
        }
        // Dismisses the spinner and clears the selection after one second, whether or not the
        // uploads have finished.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                progressDialog.dismiss();
                resetSelection();
            }
        }, 1000);
    }

    // Returns the index after the last selected image, so 0 means nothing is selected
    private int countSelected() {
        // Example: with photos 1 and 4 of 6 selected the result is 5; callers only compare it with
        // 0.
        int selected = 0;
        for (int i = 0; i < MainActivity.imageAlbums.get(this.albumPosition).images.size(); i++) {
            if (this.selectedMap.containsKey(i) && this.selectedMap.get(i)) {
                selected = i + 1;
            }
        }
        return selected;
    }

    private void shareSelected() {
        ArrayList<Uri> paths = new ArrayList<>();
        for (int i = 0; i < MainActivity.imageAlbums.get(this.albumPosition).images.size(); i++) {
            if (this.selectedMap.containsKey(i) && this.selectedMap.get(i)) {
                // Each selected file is turned into a content URI through FileProvider, which
                // throws if the file lies outside the provider's configured paths.
                File file = new File(MainActivity.imageAlbums.get(this.albumPosition).images.get(i).path);
                Context context = getContext();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(getContext().getPackageName());
                stringBuilder.append(".my.package.name.provider");
                paths.add(FileProvider.getUriForFile(context, "isoft.matrix.gallery.my.package.name.provider", file));
            }
        }
        // Sends every URI in one ACTION_SEND_MULTIPLE intent with the image MIME type; with no
        // selection the user is asked to pick photos instead.
        if (paths.size() != 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, paths);
            startActivity(intent);
            return;

        }
        Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes the selected photos off the main thread; onPreExecute shows a spinner, each deleted
     * index is published so onProgressUpdate can drop it from the grid, and onPostExecute clears
     * the selection.
     */
    final class DeleteTask extends AsyncTask<Object, String, Object> {
        ProgressDialog progressDialog;

        private String deleteSelected() {
            // Walks backwards because each published index is removed on the main thread in the
            // same order; e.g. deleting 5 and then 2 leaves 2 still pointing at its photo when it
            // is removed.
            for (int i = MainActivity.imageAlbums.get(PhotoFragment.this.albumPosition).images.size() - 1; i >= 0; i--) {
                if (PhotoFragment.this.selectedMap.containsKey(i) && PhotoFragment.this.selectedMap.get(i).booleanValue()) {
                    String path = MainActivity.imageAlbums.get(PhotoFragment.this.albumPosition).images.get(i).path;
                    File file = new File(path);
                    if (file.exists()) {
                        if (file.delete()) {
                            MediaUtils.deleteMediaEntry(PhotoFragment.this.getContext().getContentResolver(), file);
                            // Only indexes whose file was really deleted are published, so a
                            // failed delete leaves the photo in the grid.
                            publishProgress(String.valueOf(i));
                            // A deleted photo that was a favourite is also removed from the stored
                            // favourite paths.
                            if (!(PhotoFragment.this.favouritePaths == null || PhotoFragment.this.favouritePaths.size() == 0)) {
                                for (String favouritePath : PhotoFragment.this.favouritePaths) {
                                    if (favouritePath.equals(path)) {
                                        new PreferenceStore();
                                        PreferenceStore.removeImagePath(PhotoFragment.this.getContext(), path);
                                    }
                                }
                            }
                        } else {
                            Log.e("-->", "file not Deleted :");
                        }
                        // The media store is told about each existing selected file, whether or
                        // not its deletion succeeded.
                        new MediaScanNotifier(PhotoFragment.this.getContext(), file);
                    }
                }
            }
            // After the loop, a scan of the storage root ends in a reload of the albums and a
            // rebuilt grid, through MediaScanner.onScanCompleted.
            new MediaScanner(PhotoFragment.this.getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        protected Object doInBackground(Object... params) {
            return deleteSelected();
        }

        protected void onProgressUpdate(String... values) {
            PhotoFragment.this.removeShown(Integer.parseInt(values[0]));
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The map is cleared right away so later actions see no stale selection while the
            // spinner is still up.
            PhotoFragment.this.selectedMap.clear();
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    progressDialog.dismiss();
                    // The delayed step only dismisses the dialog once the fragment is detached,
                    // since resetSelection needs a context and the action-bar views.
                    if (!isAdded()) return;
                    resetSelection();
                }
            }, 1000);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(PhotoFragment.this.getContext());
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            this.progressDialog.setTitle("please wait.");
            this.progressDialog.show();
        }
    }

    /**
     * Hides the selected photos: each one is encrypted into the external ENCRP folder, a decrypted
     * copy goes into app storage, the pair is recorded in the database, and only then is the
     * original deleted and its index published.
     */
    final class EncryptTask extends AsyncTask<Object, String, Object> {
        ProgressDialog progressDialog;

        private String encryptSelected() {
            // Walks backwards for the same reason as the delete task: published indexes are
            // removed in descending order, so none of them shifts before it is used.
            for (int i = MainActivity.imageAlbums.get(PhotoFragment.this.albumPosition).images.size() - 1; i >= 0; i--) {
                if (PhotoFragment.this.selectedMap.containsKey(i) && PhotoFragment.this.selectedMap.get(i).booleanValue()) {
                    String path = MainActivity.imageAlbums.get(PhotoFragment.this.albumPosition).images.get(i).path;
                    File file = new File(path);

                    // Encrypted copy goes to /ENCRP, a decrypted copy to the hidden /.ENCFOLDER
                    String encryptPath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + file.getName().replaceFirst("(\\.[^.]*)?$", ".enc");
                    // A photo of the same name hidden from another folder keeps its own file.
                    while (new File(encryptPath).exists()) encryptPath = encryptPath.replaceFirst("\\.enc$", "_.enc");
                    // The regex replaces only the last extension, or appends one when there is
                    // none; e.g. "a.b.jpg" becomes "a.b.enc", "photo" becomes "photo.enc", and an
                    // existing "a.b.enc" turns the path into "a.b_.enc", then "a.b__.enc".
                    new File(encryptPath).getParentFile().mkdirs();
                    // If encryption fails the photo is skipped: the original stays, nothing is
                    // recorded and nothing is published.
                    if (!AesFileCipher.encrypt(MediaUtils.getGalleryHash(), file, new File(encryptPath))) continue;

                    // The viewable copy is private to the app, keeps the photo's name and sits in a folder named after the encrypted file.
                    String decryptPath = PhotoFragment.this.getContext().getFilesDir().toString() + "/.ENCFOLDER/" + new File(encryptPath).getName() + "/" + file.getName();
                    // Example: "IMG_1.jpg" hidden as "IMG_1.enc" is viewable at
                    // filesDir/.ENCFOLDER/IMG_1.enc/IMG_1.jpg, so equal photo names from different
                    // folders cannot collide.
                    new File(decryptPath).getParentFile().mkdirs();
                    // Decrypting the fresh file proves it can be read back before the original is
                    // removed; on failure the original stays and no database row is written.
                    if (!AesFileCipher.decrypt(MediaUtils.getGalleryHash(), new File(encryptPath), new File(decryptPath))) continue;
                    // The original path is recorded with its encrypted path before the original is
                    // deleted.
                    PhotoFragment.this.galleryDatabase.addHiddenImage(path, encryptPath);
                    File file2 = new File(path);
                    if (file2.exists()) {
                        if (file2.delete()) {
                            MediaUtils.deleteMediaEntry(PhotoFragment.this.getContext().getContentResolver(), file2);
                            publishProgress(String.valueOf(i));
                            if (!(PhotoFragment.this.favouritePaths == null || PhotoFragment.this.favouritePaths.size() == 0)) {
                                for (String favouritePath : PhotoFragment.this.favouritePaths) {
                                    if (favouritePath.equals(path)) {
                                        new PreferenceStore();
                                        PreferenceStore.removeImagePath(PhotoFragment.this.getContext(), path);
                                    }
                                }
                            }
                        } else {
                            Log.e("-->", "file not Deleted :");
                        }
                        new MediaScanNotifier(PhotoFragment.this.getContext(), file2);
                    }
                }
            }
            new MediaScanner(PhotoFragment.this.getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        protected Object doInBackground(Object... params) {
            return encryptSelected();
        }

        protected void onProgressUpdate(String... values) {
            PhotoFragment.this.removeShown(Integer.parseInt(values[0]));
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Unlike the delete task, the map is not cleared here; resetSelection clears it after
            // the delay, and only if the fragment is still added.
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    resetSelection();
                }
            }, 1000);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(PhotoFragment.this.getContext());
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            this.progressDialog.setTitle("please wait.");
            this.progressDialog.show();
        }
    }

    /**
     * Scans one path: the constructor connects, the connection callback starts the scan, and
     * completion reloads the albums and disconnects.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        Context context;
        private String filePath;
        private MediaScannerConnection scanner;
        private String mimeType;

        public MediaScanner(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
            this.context = context;
        }

        public final void onMediaScannerConnected() {
            // mimeType is never assigned, so null is passed and the scanner infers the type from
            // the file.
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        public final void onScanCompleted(String path, Uri uri) {
            // Also asks the system to scan the whole external storage root with a broadcast.
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            // The reload is posted to the main looper, since the album list and the grid are read
            // on the main thread and the scanner does not report there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public final void run() {
                    MediaUtils.loadImageAlbums(context);
                    // findAlbum may navigate to the gallery if the album has disappeared; the grid
                    // is rebuilt only when the album was found and the view still exists.
                    if (findAlbum() && getView() != null) showAlbum();
                }
            });
            this.scanner.disconnect();
        }
    }

    /** Drops a deleted or hidden photo from the list the grid reads, on the main thread where the grid reads it. */
    final void removeShown(int index) {
        // The index must be valid in the reloaded album; the adapter holds the same album object,
        // so the grid and this list stay in step.
        MainActivity.imageAlbums.get(this.albumPosition).images.remove(index);
        this.adapter.notifyItemRemoved(index);
    }

    /** After a reload the grid shows the reloaded album, the list that delete, hide and move act on. */
    final void showAlbum() {
        // The old adapter's selection receiver is unregistered before a new adapter replaces it,
        // so it stops reacting to broadcasts.
        this.adapter.activity.unregisterReceiver(this.adapter.selectionReceiver);
        this.adapter = new AllPhotosAdapter3(getActivity(), new ArrayList<>(MainActivity.imageAlbums), this.albumPosition, this.pageSelectListener, this.selectedMap, this.titleText);
        // Passing false keeps the existing item views instead of recycling them, and the layout
        // manager with its column count stays in place.
        this.recyclerView.swapAdapter(this.adapter, false);
    }

    /**
     * Clears the selection, announces with a LongPressIntent of "false" that long-press mode is
     * over, redraws the grid, hides the action icons and restores the album title; it needs the
     * fragment attached for getContext.
     */
    public final void resetSelection()
    {
        this.selectedMap.clear();
        this.getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
        this.adapter.notifyDataSetChanged();
        this.deleteIcon.setVisibility(View.GONE);
        this.checkIcon.setVisibility(View.GONE);
        this.copyIcon.setVisibility(View.GONE);

        this.titleText.setText(MainActivity.imageAlbums.get(this.albumPosition).name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // If onCreateView returned early because the album was gone, adapter is null and the
            // second call throws; the catch also covers receivers that are not registered.
            this.getContext().unregisterReceiver(actionReceiver);
            adapter.activity.unregisterReceiver(adapter.selectionReceiver);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
