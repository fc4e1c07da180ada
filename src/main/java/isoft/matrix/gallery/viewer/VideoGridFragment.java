/*
 * Shows one video folder as a pinch-zoomable grid and runs multi-select actions on its items:
 * share, copy, move, delete, and moving into a private hidden folder. The folder is found through
 * the index `position` into the static MainActivity.folders list. Its mediaPaths and durations
 * lists are read by the adapter and edited in place here. Selection is a map from grid index to
 * flag that this fragment and the adapter share. Broadcasts show and hide the action bar icons,
 * and pinches rewrite the column count and the image sizes kept in PhotoFragment and
 * PreferenceStore. The delete and private-move tasks remove files in the background, drop each
 * removed index from the lists on the UI thread, then start a media scan whose completion reloads
 * the videos and finds the folder again by name.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v4.app.FragmentTransaction;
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

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.activity.PlayVideoActivity;
import isoft.matrix.gallery.adapter.VideoAdapter;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.OnVideoClickListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import zenvitec.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class VideoGridFragment extends Fragment {
    ImageView checkIcon;
    /**
     * Grid column count. It starts at 3, is replaced in onCreateView by the stored span count when
     * one exists, and the pinch listener keeps it between 2 and 5.
     */
    int columnCount;
    ImageView copyIcon;
    ImageView deleteIcon;
    TextView titleText;
    /**
     * Held as fields, not locals, so copyFile's Throwable handler can reach them; each copyFile
     * call replaces both.
     */
    private FileInputStream inStream;
    GridLayoutManager gridLayoutManager;
    private FileOutputStream outStream;
    PreferenceStore preferences;
    ActionReceiver receiverHolder;
    View rootView;
    /**
     * One-element array holding the select-all toggle, read and flipped by the check icon's click
     * listener; true after that icon last marked every item selected.
     */
    final boolean selectAll[];
    /**
     * Set only when select-all marks every item, to the folder's size, and shown in the title.
     */
    int selectedCount;
    RecyclerView recyclerView;
    /**
     * Grid index to selected flag; an absent key counts as unselected. The same map instance is
     * handed to the adapter, so both see one selection. Keys are list positions, so removing a
     * path changes which item every higher key refers to.
     */
    Map<Integer, Boolean> selectedItems;
    ScaleGestureDetector scaleDetector;
    VideoAdapter videoAdapter;
    NavigationListener navigationCallback;
    /**
     * Index into MainActivity.folders for the shown folder, first taken from the arguments and
     * later re-resolved by findFolder.
     */
    int position;
    /** The folder's name: each reload rebuilds MainActivity.folders in a new order. */
    String folderName;
    /**
     * Grid index scrolled to each time onResume builds the adapter.
     */
    int videoPosition;
    GalleryDatabase dbHelper;
    OnVideoClickListener videoClickListener;
    /**
     * Direction of the current pinch as last seen by onScale; read once, at the end of the
     * gesture.
     */
    boolean zoomingIn;


    // Pinch gestures change the number of grid columns between 2 and 5.
    public final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Only the latest scale event of a gesture decides the direction: a factor above 1
         * (fingers spreading) means zoom in, and a factor of 1 or less means zoom out. Returning
         * true marks the event as handled, so the next factor is measured from this one.
         */
        public final boolean onScale(ScaleGestureDetector detector) {
            if (detector.getScaleFactor() > 1.0F) {
                zoomingIn = true;
            } else {
                zoomingIn = false;
            }
            return true;
        }

        /**
         * Returning true tells the detector to keep recognising this gesture; false would stop it
         * before any onScale call.
         */
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * One pinch moves the column count by at most one step. Example: at 3 columns a spread
         * gives 2, and a second spread at 2 changes nothing; a pinch at 5 also changes nothing.
         * updateImageSize runs before the new GridLayoutManager is set, so the stored size matches
         * the new count.
         */
        public final void onScaleEnd(ScaleGestureDetector detector) {
            if (zoomingIn) {
                if (columnCount > 2) {
                    columnCount = columnCount - 1;
                    updateImageSize();
                    gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
            } else if (columnCount < 5) {
                columnCount = columnCount + 1;
                updateImageSize();
                gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
                recyclerView.setLayoutManager(gridLayoutManager);
            }

        }

    }
    /**
     * The 3-column default matters only until PreferenceStore holds a span count.
     */
    public VideoGridFragment() {
        videoClickListener = null;
        selectAll = (new boolean[]{false});
        columnCount = 3;
        selectedItems = new HashMap<Integer, Boolean>();
        zoomingIn = false;
    }


   /**
    * Returns one more than the highest selected index, or 0 when no index inside the folder is
    * selected. Example: with items 1 and 4 selected the loop ends with 5. Callers only test it
    * against 0.
    */
   private int getLastSelectedPosition() {
        int count = 0;
        for (int i = 0; i < MainActivity.folders.get(this.position).mediaPaths.size(); i++) {
            if (this.selectedItems.containsKey(i) && this.selectedItems.get(i)) {
                count = i + 1;
            }
        }
        return count;
    }

    /**
     * Keeps the action bar's delete, check and copy icons in step with broadcasts sent elsewhere
     * in the app; registered for three actions in onCreateView and unregistered in onDestroyView.
     */
    final class ActionReceiver extends BroadcastReceiver {

        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // deleteIntentVideo shows all three icons and onClickIntent hides them; each branch
            // returns so only one action is handled.
            if (action.equals("deleteIntentVideo")) {
               intent.getExtras().getString("deleteVideo");
                VideoGridFragment.this.deleteIcon.setVisibility(View.VISIBLE);
                VideoGridFragment.this.checkIcon.setVisibility(View.VISIBLE);
                VideoGridFragment.this.copyIcon.setVisibility(View.VISIBLE);
                return;
            }
            if (action.equals("onClickIntent")) {
                intent.getExtras().getString("deselectImage");
                VideoGridFragment.this.deleteIcon.setVisibility(View.GONE);
                VideoGridFragment.this.checkIcon.setVisibility(View.GONE);
                VideoGridFragment.this.copyIcon.setVisibility(View.GONE);
                return;
            }
            // countAllIntent only switches the check icon between its checked and unchecked
            // images; any other selectAllImage value changes nothing.
            if (action.equals("countAllIntent")) {
                String selectAllImage = intent.getExtras().getString("selectAllImage");
                if (selectAllImage.equals("true")) {
                    checkIcon.setImageResource(R.drawable.ic_check);
                    return;
                }
                if (selectAllImage.equals("false")) {
                    checkIcon.setImageResource(R.drawable.ic_unchecked);
                    return;
                }
            }else {
                // Any other action only writes a log line.
                Log.e("delete image value", "..wwwwwww");
            }
        }
    }
    /**
     * Builds a FileProvider content URI for each selected path, in grid order, and offers them
     * together to apps that accept ACTION_SEND_MULTIPLE with a video type; with no selection it
     * only shows a toast. The authority must match a provider declared in the manifest, and
     * getUriForFile throws IllegalArgumentException for a file outside that provider's configured
     * paths.
     */
    private void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<>();
         int i;
        for (i = 0; i < MainActivity.folders.get(position).mediaPaths.size(); i++) {
            if (this.selectedItems.containsKey(i) && this.selectedItems.get(i)) {
                File fileUri = new File(MainActivity.folders.get(this.position).mediaPaths.get(i));

                Context context = getContext();
                String applicationId=getContext().getPackageName();
                String authority = applicationId+".my.package.name.provider";
                Uri uriForFile = FileProvider.getUriForFile(context, "isoft.matrix.gallery.my.package.name.provider", fileUri);
                uris.add(uriForFile);
            }
        }

        if (uris.size() != 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent. putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            intent.setType("video/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "Please select video(s).", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reloads the four size dimensions into PhotoFragment's static fields, then picks the one
     * matching the column count: 2 uses size2, 3 uses size3, 4 uses size4 and 5 uses size5. The
     * count and the chosen size are saved, so the next onCreateView starts with the same columns.
     * A count outside 2 to 5 saves nothing.
     */
    public final void updateImageSize() {
        int imageSize = (int) getResources().getDimension(R.dimen.imageview_size4);
        PhotoFragment.largeSize = imageSize;
        imageSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        PhotoFragment.mediumSize = imageSize;
        imageSize = (int) getResources().getDimension(R.dimen.imageview_size5);
        PhotoFragment.extraLargeSize = imageSize;

        imageSize = (int) getResources().getDimension(R.dimen.imageview_size2);
        PhotoFragment.smallSize = imageSize;

        if (this.columnCount == 4) {
            imageSize = PhotoFragment.largeSize;
            PhotoFragment.imageSize = imageSize;
            PreferenceStore.setSpanCount(this.columnCount,getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize,getContext());
        } else if (this.columnCount == 5) {
            imageSize = PhotoFragment.extraLargeSize;
            PhotoFragment.imageSize = imageSize;
            PreferenceStore.setSpanCount(this.columnCount,getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize,getContext());
        } else if (this.columnCount == 2) {
            imageSize = PhotoFragment.smallSize;
            PhotoFragment.imageSize = imageSize;
            PreferenceStore.setSpanCount(this.columnCount,getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize,getContext());
        } else if (this.columnCount == 3) {
              imageSize = PhotoFragment.mediumSize;
            PhotoFragment.imageSize = imageSize;
            PreferenceStore.setSpanCount(this.columnCount,getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize,getContext());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.all_photo_fragment, container, false);
        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
        hostActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        hostActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        hostActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hostActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // The custom bar replaces the title. Its plain layout is hidden and the multi-select
        // layout shown; the three action icons keep the layout's visibility until a broadcast or
        // resetSelection changes it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) view.findViewById(R.id.txt_title_ac);
        titleText.setTextSize(15);
         deleteIcon = (ImageView) view.findViewById(R.id.img_delete);
         copyIcon = (ImageView) view.findViewById(R.id.img_copy);
         checkIcon = (ImageView) view.findViewById(R.id.img_check);
        hostActivity.getSupportActionBar().setCustomView(view);
        view.findViewById(R.id.layout).setVisibility(View.GONE);
        view.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);
        // Clears any fullscreen flag on the window so the status bar shows with the grid.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        dbHelper = new GalleryDatabase(getContext());
        scaleDetector = new ScaleGestureDetector(getContext(), new ZoomListener());

        // One receiver instance is registered three times, once per action; the single
        // unregisterReceiver call in onDestroyView removes all three registrations.
        receiverHolder = new ActionReceiver();
         getContext().registerReceiver(receiverHolder, new IntentFilter("deleteIntentVideo"));
         getContext().registerReceiver(receiverHolder, new IntentFilter("onClickIntent"));
         getContext().registerReceiver(receiverHolder, new IntentFilter("countAllIntent"));
        Bundle bundle = this.getArguments();
        // position indexes MainActivity.folders and position_video is the grid item to scroll to;
        // a missing key reads as 0.
        position = bundle.getInt("position");
        videoPosition = bundle.getInt("position_video");
        // The name is captured only on the first view creation and kept after that; findFolder
        // uses it to recover the index once the folders list has been rebuilt.
        if (folderName == null) folderName = MainActivity.folders.get(position).folderName;


        try {
            titleText.setText(folderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the tapped video in a VideoViewFragment added over the grid rather than replacing
        // it, so this fragment keeps its views. The index is looked up by path with indexOf, so it
        // is -1 if the path is no longer in the list.
        this.videoClickListener = new OnVideoClickListener() {
            @Override
            public final void onVideoClick(String videoUrl) {
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putInt("pos", MainActivity.folders.get(position).mediaPaths.indexOf(videoUrl));
                VideoViewFragment viewFragment = new VideoViewFragment();
                viewFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_container, viewFragment, "VideoViewFragment").commit();
            }
        };
        // The size fields are reset to their dimension values, with the 3-column size as the
        // starting imageSize; updateImageSize recomputes the choice on each pinch.
        PhotoFragment.imageSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        PhotoFragment.smallSize = (int) getResources().getDimension(R.dimen.imageview_size2);
        PhotoFragment.mediumSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        PhotoFragment.largeSize = (int) getResources().getDimension(R.dimen.imageview_size4);
        PhotoFragment.extraLargeSize = (int) getResources().getDimension(R.dimen.imageview_size5);
        preferences = new PreferenceStore();
        // A stored span count of 0 means none has been saved yet, so the default of 3 columns and
        // the medium size are stored; otherwise the saved count replaces the default.
        if (PreferenceStore.getSpanCount(getContext()) == 0) {
            PreferenceStore.setSpanCount(this.columnCount,getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize,getContext());
        } else {
                columnCount = PreferenceStore.getSpanCount(getContext());
        }

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            // Every touch goes to the scale detector, and false is returned so the RecyclerView's
            // own handling, such as scrolling, still runs.
            public final boolean onTouch(View view, MotionEvent event) {
                    scaleDetector.onTouchEvent(event);
                return false;
            }

        });
        gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        deleteIcon.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // Deletion waits for OK; the DeleteTask reads the selection when it runs, not when
                // the dialog opens.
                final AlertDialog dialog = (new AlertDialog.Builder(getContext())).create();
                dialog.setMessage("You want to delete the selected image?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i) {
                        (new DeleteTask()).execute(new String[0]);
                    }


                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialogInterface, int i) {
                       dialog.dismiss();
                    }


                });
                dialog.show();
            }

        });
        copyIcon.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // Collects the selected paths in grid order and passes them to the copy/move
                // screen with isFrom set to copy. Unlike move, the folder's lists are left
                // untouched, and the list is sent even when it is empty.
                ArrayList<String> copyImg = new ArrayList<String>();
                for (int i = 0; i < MainActivity.folders.get(VideoGridFragment.this.position).mediaPaths.size(); i++) {
                    if (VideoGridFragment.this.selectedItems.containsKey(i) && VideoGridFragment.this.selectedItems.get(i)) {
                        copyImg.add(MainActivity.folders.get(VideoGridFragment.this.position).mediaPaths.get(i));
                    }
                }
                // Runs before navigate, so the icons hide and the title returns to the folder name
                // whatever the next screen does.
                VideoGridFragment.this.resetSelection();
                Bundle copy = new Bundle();
                copy.putStringArrayList("copyimg", copyImg);
               copy.putString("isFrom", "copy");
                copy.putString("isCat", "video");
                VideoGridFragment.this.navigationCallback.navigate(Screens.COPY_MOVE, copy);

            }
        });
        checkIcon.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View view) {
                // With select-all on, every selected item is cleared; the icons are hidden and the
                // long-press-off broadcast is sent once per cleared item, not once overall.
                // Otherwise indexes 0 to size-1 are marked, and a folder of 12 shows "12
                // Selected".
                if (selectAll[0]) {
                    for (int i = 0; i < MainActivity.folders.get(VideoGridFragment.this.position).mediaPaths.size(); i++) {
                        if (VideoGridFragment.this.selectedItems.containsKey(i) && VideoGridFragment.this.selectedItems.get(i)) {
                            VideoGridFragment.this.selectedItems.put(i, false);
                            deleteIcon.setVisibility(View.GONE);
                            checkIcon.setVisibility(View.GONE);
                            copyIcon.setVisibility(View.GONE);
                            getContext().sendBroadcast(new Intent().setAction("LongPressIntentVideo").putExtra("longPress", "false"));
                        }
                    }
                    titleText.setText(MainActivity.folders.get(VideoGridFragment.this.position).folderName);
                    checkIcon.setImageResource(R.drawable.ic_unchecked);
                    selectAll[0] = false;
                } else {
                    for (int i = 0; i < MainActivity.folders.get(VideoGridFragment.this.position).mediaPaths.size(); i++) {
                        VideoGridFragment.this.selectedItems.put(i, true);
                    }
                    selectedCount = MainActivity.folders.get(VideoGridFragment.this.position).mediaPaths.size();
                    titleText.setText(selectedCount + " Selected");
                    checkIcon.setImageResource(R.drawable.ic_check);
                    selectAll[0] = true;
                }
                // Both branches change only flags in the shared map, so the whole grid is redrawn
                // to show them.
                videoAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NavigationListener, or this cast throws
        // ClassCastException at attach; every navigate call in this fragment goes through the
        // field set here.
        if (context instanceof Activity) {
            navigationCallback = (NavigationListener) (Activity) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The host's items are cleared first, so only the multiselection_video items show while
        // this fragment supplies the menu.
        menu.clear();
        menuInflater.inflate(R.menu.multiselection_video, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Copies in 1024-byte chunks until read reports the end of the file. Errors are printed and
     * not rethrown; the result tells the caller whether the copy finished. An existing target file
     * is overwritten.
     */
    public final boolean copyFile(File source, File dest) {
        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(dest);
            byte buffer[] = new byte[1024];
            int read;
            try {
                // read on a non-empty buffer returns at least one byte or -1 at the end of the
                // file, so the test > 0 stops exactly at the end.
                while ((read = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, read);
                }
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                outStream.close();
                inStream.close();
                return false;
            }
            inStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            try {
                outStream.close();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.opt_video_multishare:
               shareSelected();
                return true;

             case R.id.opt_video_multimove:
                // Move takes the selected paths and durations out of the folder's lists at once,
                // before the copy/move screen does anything, and sends each path for a media scan.
                // Because the loop runs from the highest index down, the list reaches the next
                // screen in reverse grid order: selecting 1 and 4 sends path 4, then path 1.
                final ArrayList<String> moveFiles = new ArrayList<String>();
                // Walks backwards so that removing index i does not shift the indexes still to be
                // visited. The selection keys are positions, so going forwards would pick the
                // wrong items after the first removal.
                for (int i = MainActivity.folders.get(VideoGridFragment.this.position).mediaPaths.size() - 1; i >= 0; i--) {
                    if (selectedItems.containsKey(i) && selectedItems.get(i)) {
                        String source = MainActivity.folders.get(position).mediaPaths.get(i);
                        moveFiles.add(source);
                        MainActivity.folders.get(position).mediaPaths.remove(i);
                        MainActivity.folders.get(position).durations.remove(i);
                        new MediaScanNotifier(getContext(), new File(source));
                    }
                }
                // resetSelection's notifyDataSetChanged is what makes the grid drop the removed
                // rows; an empty selection still clears the selection and then reaches the toast.
                resetSelection();
                if (moveFiles.size() != 0) {
                    Bundle move = new Bundle();
                    move.putStringArrayList("copyimg", moveFiles);
                    move.putString("isFrom", "move");
                    move.putString("isCat", "video");
                    navigationCallback.navigate(Screens.COPY_MOVE, move);
                } else {
                    Toast.makeText(getContext(), "Please select video(s).", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.opt_video_private:
                // With no password set, the dialog's OK clears the selection and opens the
                // set-password screen. With a password, MoveTask starts only when
                // getLastSelectedPosition is nonzero, which holds exactly when some index inside
                // the folder is selected.
                if (PrivatePhotoFragment.password == null) {
                    final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                    dialog.setMessage("You want to save video in private, First set Security password.");
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                        public final void onClick(DialogInterface dialogInterface, int i) {
                            dialog.dismiss();
                            VideoGridFragment.this.resetSelection();
                            navigationCallback.navigate(Screens.SET_PASSWORD, null);
                        }


                    });
                    dialog.show();
                } else if (getLastSelectedPosition() != 0) {
                    (new MoveTask()).execute(new String[0]);
                } else {
                    Toast.makeText(getContext(), "Please select video(s).", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Restores the unselected state: it empties the shared map, redraws the grid, hides the three
     * icons, puts back the folder name as title and broadcasts that long-press mode is off. It
     * reads videoAdapter and the folder at position, so it needs onResume to have built the
     * adapter.
     */
    public final void resetSelection() {
        selectedItems.clear();
        videoAdapter.notifyDataSetChanged();
        deleteIcon.setVisibility(View.GONE);
        checkIcon.setVisibility(View.GONE);
        copyIcon.setVisibility(View.GONE);
        titleText.setText(MainActivity.folders.get(position).folderName);
        getContext().sendBroadcast(new Intent().setAction("LongPressIntentVideo").putExtra("longPress", "false"));
    }

    /** Finds this grid's folder again after a reload; goes back to the main screen once it is gone. */
    final boolean findFolder() {
        int found = MediaUtils.indexOfVideoFolder(folderName);
        if (found < 0) {
            navigationCallback.navigate(Screens.GALLERY, null);
            return false;
        }
        // position is updated in place, so the adapter, the selection and every action after this
        // index the reloaded list.
        position = found;
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // If the folder is gone, navigation has already moved to the gallery and no adapter is
        // built.
        if (!findFolder()) return;
        // A new adapter is built on every resume over the folder's live mediaPaths and durations
        // lists, the shared selection map and the title view, so edits made to those lists here
        // show in the grid.
        videoAdapter = new VideoAdapter(getActivity(), MainActivity.folders.get(position).mediaPaths, videoClickListener,selectedItems,titleText,MainActivity.folders.get(position).folderName, MainActivity.folders.get(position).durations);
        recyclerView.setAdapter(videoAdapter);
        // Scrolls to the item from the arguments on each resume, not to where the user last was.
        recyclerView.scrollToPosition(videoPosition);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            // An exception from either call is printed, not rethrown; the adapter's receiver is
            // unregistered only if the first call succeeds.
            getActivity().unregisterReceiver(receiverHolder);
            videoAdapter.activity.unregisterReceiver(videoAdapter.selectionReceiver);
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Deletes the selected videos off the UI thread behind a spinner dialog. The raw AsyncTask
     * type makes params, progress values and the result plain Objects. onPreExecute shows the
     * dialog, the background loop publishes each deleted index, onProgressUpdate removes it, and
     * onPostExecute resets after a delay.
     */
    final class DeleteTask extends AsyncTask {
        ProgressDialog progressDialog;

        private String deleteFiles() {
                // Runs from the highest index down while onProgressUpdate removes published
                // indexes on the UI thread. Every removal is above the indexes still to be
                // visited, so those keep pointing at the same paths.
                for (int i = MainActivity.folders.get(position).mediaPaths.size() - 1; i >= 0; i--) {
                    if (selectedItems.containsKey(i) && selectedItems.get(i)) {
                        ContentResolver resolver;
                        File videoFile = new File(MainActivity.folders.get(position).mediaPaths.get(i));
                        // A path whose file no longer exists is skipped and keeps its place in the
                        // lists; a failed delete is logged and its path stays too. Each file that
                        // existed is sent for a media scan, deleted or not.
                        if (videoFile.exists()) {
                            if (videoFile.delete()) {
                                resolver = getContext().getContentResolver();
                                // The media store entry is removed only after the file delete
                                // succeeds, and only then is the index published for removal from
                                // the grid.
                                MediaUtils.deleteMediaEntry(resolver, videoFile);
                                publishProgress(i);
                            } else {
                                Log.e("-->", "file not Deleted :");
                            }
                            new MediaScanNotifier(getContext(), videoFile);
                        }
                    }
                }

            // One scan of the external storage root follows the loop; its completion reloads the
            // videos and finds this folder again by name.
            new MediaScanClient(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        public Object doInBackground(Object[] params) {
            return deleteFiles();
        }


        /**
         * Runs on the UI thread, where the grid's adapter reads the lists: the path at the given
         * index leaves them, in the order the background loop published.
         */
        public void onProgressUpdate(Object[] values) {
            int index = (Integer) values[0];
            MainActivity.folders.get(position).mediaPaths.remove(index);
            MainActivity.folders.get(position).durations.remove(index);
            // notifyItemRemoved, not a full redraw, so the rows after the index move up by one.
            videoAdapter.notifyItemRemoved(index);
        }

        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The selection the adapter reads is cleared here, on the UI thread, before the
            // delayed reset runs.
            selectedItems.clear();
            (new Handler()).postDelayed(new Runnable() {

                public final void run() {
                    // After one second the dialog goes. If the fragment is still attached, the
                    // selection resets and the fragment tagged AllVideosFragment is detached and
                    // re-attached, which re-creates its view so it shows the new contents.
                    // Dismissing before the isAdded check closes the dialog even when this screen
                    // has gone.
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    resetSelection();
                    Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("AllVideosFragment");
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.detach(fragment);
                    ft.attach(fragment);
                    ft.commit();
                }


            }, 1000L);
        }

        /**
         * Runs on the UI thread before doInBackground, so progressDialog is set before the delayed
         * runnable in onPostExecute dismisses it.
         */
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }

    }

    /**
     * Connects to the media scanner as soon as it is built and scans one path. When the scan
     * completes it broadcasts a scan request for external storage, reloads the video list and
     * finds the folder again on the main thread, then disconnects.
     */
    final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        Context context;
        private String filePath;
        /**
         * Never assigned, so it stays null and the scanner infers the type from the file
         * extension.
         */
        private String mimeType;
        private MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            // connect returns before the connection exists; scanning starts only in
            // onMediaScannerConnected.
            scanner.connect();
            this.context = context;
        }

        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            VideoGridFragment.this.getContext().sendBroadcast(intent);
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    // Posted to the main looper so the reload and findFolder run on the UI thread,
                    // where the adapter reads the lists; findFolder navigates to the gallery if
                    // the folder has disappeared.
                    MediaUtils.loadVideos(MediaScanClient.this.context);
                    findFolder();
                }
            });
            scanner.disconnect();
        }


    }

    /**
     * Same lifecycle as DeleteTask: a spinner first, background work that publishes each removed
     * index, then a delayed reset, without re-attaching any other fragment.
     */
    final class MoveTask extends AsyncTask {
        ProgressDialog progressDialog;

        // Copies the selected videos into the hidden private folder and deletes the originals.
        private String moveFiles() {
                // Backwards for the same index-shift reason. The steps run in a fixed order for
                // each file: copy, record the source folder and the copy's name, then delete the source and its media
                // entry.
                for (int i = MainActivity.folders.get(position).mediaPaths.size() - 1; i >= 0; i--) {
                    if (selectedItems.containsKey(i) && selectedItems.get(i)) {
                        String source = MainActivity.folders.get(position).mediaPaths.get(i);
                        File sourceFile = new File(source);

                        File hiddenFile = new File(Environment.getExternalStorageDirectory().toString() + "/.VideoFolder/" + sourceFile.getName());
                        // A name already hidden from another folder takes a number in front, and the
                        // recorded path carries that name so the vault pairs the two.
                        for (int n = 1; hiddenFile.exists(); n++) hiddenFile = new File(Environment.getExternalStorageDirectory().toString() + "/.VideoFolder/" + n + "_" + sourceFile.getName());
                        // mkdirs creates .VideoFolder on first use; if the folder is still
                        // missing, copyFile fails and the item is skipped.
                        hiddenFile.getParentFile().mkdirs();
                        // A failed copy leaves the source where it is and records nothing.
                        if (!copyFile(new File(source), hiddenFile)) continue;
                        // Example: an item hidden as 2_a.mp4 that came from a folder Movies
                        // records Movies/2_a.mp4 under that folder's full path.
                        dbHelper.addVideoPath(new File(sourceFile.getParentFile(), hiddenFile.getName()).getPath());
                        File original = new File(source);
                        // If the source no longer exists after copying, the hidden copy and its
                        // record stay while the grid keeps the path. A failed delete is logged and
                        // also keeps the path.
                        if (original.exists()) {
                            if (original.delete()) {
                                MediaUtils.deleteMediaEntry(getContext().getContentResolver(), original);
                                publishProgress(i);
                            } else {
                                Log.e("-->", "file not Deleted :");
                            }
                            new MediaScanNotifier(getContext(), original);
                        }
                    }
                }

            // Same single root scan as in DeleteTask; its completion reloads the videos and finds
            // the folder again.
            new MediaScanClient(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        public Object doInBackground(Object[] params) {
            return moveFiles();
        }


        /**
         * Runs on the UI thread, where the grid's adapter reads the lists: the path at the given
         * index leaves them, in the order the background loop published.
         */
        public void onProgressUpdate(Object[] values) {
            int index = (Integer) values[0];
            MainActivity.folders.get(position).mediaPaths.remove(index);
            MainActivity.folders.get(position).durations.remove(index);
            videoAdapter.notifyItemRemoved(index);
        }

        /**
         * Unlike DeleteTask, the delayed step only closes the dialog and restores the selection
         * UI; each moved row already left the grid through onProgressUpdate.
         */
        public void onPostExecute(final Object result) {
            super.onPostExecute(result);
            selectedItems.clear();
            (new Handler()).postDelayed(new Runnable() {

                public final void run() {
                    progressDialog.dismiss();
                    if (!isAdded()) return;
                    resetSelection();

                }
            }, 1000L);
        }

        /**
         * Shows the spinner on the UI thread before any file is copied.
         */
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }

    }

}
