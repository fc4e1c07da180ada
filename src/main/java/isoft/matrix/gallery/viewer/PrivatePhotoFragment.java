/*
 * Shows a four-tab pager (Photos, Album, Videos, Memories) under a custom action bar and keeps the
 * bar's title and action icons in step with selection counts held in static fields of the pages.
 * onCreateView inflates the layout and the custom bar and stores the bar's views in public static
 * fields. It also builds the pager, reads a stored password from the local database, and wires a
 * page listener and a refresh button. Refresh starts an endless spin and a media scan of external
 * storage. When the scan completes, the inner scanner reloads albums and videos on the main
 * thread, stops the spin, and detaches and reattaches this fragment so its views are built again.
 */
package isoft.matrix.gallery.viewer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.adapter.MemoriesAdapter;
import isoft.matrix.gallery.adapter.TabPagerAdapter;
import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaUtils;

import java.io.File;

import zenvitec.gallery.R;

public class PrivatePhotoFragment extends Fragment {

    /**
     * Static, so the label is shared by every instance; each run of onCreateView replaces it with
     * the label from a newly inflated bar.
     */
    public static TextView titleText;
    /**
     * Action icons of the custom bar, reassigned on every onCreateView; the page listener shows
     * the icons of the selected tab and hides the others.
     */
    public static ImageView folderDelete,folderPrivate,folderCloud,folderDeleteVideo,
            folderPrivateVideo,
    memoriesDelete,allPhotosShare,allPhotosDelete,optionMenu,refreshButton;
    TabLayout tabLayout;
    ViewPager viewPager;
    GalleryDatabase dbHelper;
    Cursor cursor;
    SQLiteDatabase database;
     Animation rotateAnimation;
    /**
     * Set by the refresh click and cleared when the scanner connects, so the toast appears once
     * per click.
     */
    boolean scanRequested = false;
    /**
     * Stays null until a row is found in tblpassword; an empty table leaves whatever value an
     * earlier read stored.
     */
    public static String password = null;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public PrivatePhotoFragment(){

    }



    /**
     * Runs again whenever the fragment is detached and reattached, as the scanner does after a
     * refresh, so every static view field and the password are refreshed each time.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v=inflater.inflate(R.layout.private_photo_fragment, container, false);



        // Switches the host's action bar from a plain title to a custom view, with the menu
        // drawable as the up indicator.
        MainActivity.toolbar.setVisibility(View.VISIBLE);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);

        LayoutInflater activityInflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because it is handed to the action bar as its custom view.
        View appBar = activityInflater.inflate(R.layout.custom_actionbar, null);

        titleText = appBar.findViewById(R.id.txt_title_ac);


        titleText.setText("Gallery");
        // Leaves full-screen mode so the status bar shows again together with the toolbar.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(appBar);
        appBar.findViewById(R.id.layout).setVisibility(View.VISIBLE);

        refreshButton=appBar.findViewById(R.id.img_refresh);


        folderDelete=appBar.findViewById(R.id.folder_delete);
        folderPrivate=appBar.findViewById(R.id.folder_private);
        folderCloud=appBar.findViewById(R.id.folder_cloud);
        folderDeleteVideo=appBar.findViewById(R.id.folder_delete_video);
        folderPrivateVideo=appBar.findViewById(R.id.folder_private_video);

        memoriesDelete=appBar.findViewById(R.id.memories_delete);

        allPhotosShare=appBar.findViewById(R.id.allphotos_share);
        allPhotosDelete=appBar.findViewById(R.id.allphotos_delete);
        optionMenu=appBar.findViewById(R.id.img_option_menu);






        tabLayout = v.findViewById(R.id.tabs_private);

        viewPager = v.findViewById(R.id.private_viewpager);


        // Uses the child fragment manager so the pages belong to this fragment; the order of
        // adding fixes positions 0 to 3, which the page listener relies on.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new PhotoFragment4(),"Photos");
        adapter.addFragment(new DriveBackupFragment(),"Album");


        adapter.addFragment(new PhotoFragment3(),"Videos");

        adapter.addFragment(new MemoriesFragment(),"Memories");
        viewPager.setAdapter(adapter);

        // Builds the tabs from the pager's pages, so it must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        Log.e("MainPhotoVideoFragment","MainPhotoVideoFragment");



        dbHelper = new GalleryDatabase(getContext());
        database = dbHelper.getReadableDatabase();

        // Only the first row's pwd column is read; any further rows are ignored.
        cursor = database.rawQuery("SELECT * FROM tblpassword", null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {

                password = cursor.getString(cursor.getColumnIndex("pwd"));
            }
            database.close();
            cursor.close();


        }





        // For each tab this sets the two floating buttons and sets the title from that tab's own
        // count, or "Gallery" when it is zero. It shows that tab's icons and hides the other tabs'
        // icons.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // ViewPager calls this only on a change of page, not for the page shown first, so the
            // bar is only adjusted once the user switches tabs.
            @Override
            public void onPageSelected(int position) {

                // On the Photos tab the count is PhotoFragment4.selectedPhotoCount; for example, a count
                // of 3 makes the title "3 Selected".
                if(position==0){
                    MainActivity.fabMain.setVisibility(View.VISIBLE);
                    MainActivity.fabMemories.setVisibility(View.GONE);

                    // With a zero count the title resets but the share, delete and menu icons keep
                    // the visibility they already had.
                    if (PhotoFragment4.selectedPhotoCount == 0) {

                        titleText.setText("Gallery");

                    }

                    else {

                        // Both branches make the same calls, so only the Photos count decides what
                        // shows.
                        if (DriveBackupFragment.selectedFolderCount != 0 && PhotoFragment3.selectedCount !=0 &&
                                MemoriesAdapter.selectedCount != 0 && PhotoFragment4.selectedPhotoCount!=0) {

                            titleText.setText(PhotoFragment4.selectedPhotoCount + " Selected");
                            allPhotosDelete.setVisibility(View.VISIBLE);
                            allPhotosShare.setVisibility(View.VISIBLE);
                            optionMenu.setVisibility(View.VISIBLE);

                        } else {

                            titleText.setText(PhotoFragment4.selectedPhotoCount + " Selected");
                            allPhotosDelete.setVisibility(View.VISIBLE);
                            allPhotosShare.setVisibility(View.VISIBLE);
                            optionMenu.setVisibility(View.VISIBLE);

                        }
                    }


                    // Hides the Album, Videos and Memories icons whatever the Photos count is.
                    folderDeleteVideo.setVisibility(View.GONE);
                    folderPrivateVideo.setVisibility(View.GONE);
                    memoriesDelete.setVisibility(View.GONE);



                    folderPrivate.setVisibility(View.GONE);
                    folderCloud.setVisibility(View.GONE);
                    folderDelete.setVisibility(View.GONE);

                }


              else  if(position==1){
                    MainActivity.fabMain.setVisibility(View.VISIBLE);
                    MainActivity.fabMemories.setVisibility(View.GONE);

                    // On the Album tab DriveBackupFragment.selectedFolderCount is used as the selection
                    // count.
                    if(DriveBackupFragment.selectedFolderCount==0) {

                        titleText.setText("Gallery");

                    }
                      else{

                        // With 2 folders selected the title reads "2 Selected" and the private,
                        // cloud and delete folder icons appear, whichever branch runs.
                        if (DriveBackupFragment.selectedFolderCount != 0 && PhotoFragment3.selectedCount !=0 &&
                                MemoriesAdapter.selectedCount != 0 && PhotoFragment4.selectedPhotoCount!=0) {

                            titleText.setText(DriveBackupFragment.selectedFolderCount + " Selected");
                            folderPrivate.setVisibility(View.VISIBLE);
                            folderCloud.setVisibility(View.VISIBLE);
                            folderDelete.setVisibility(View.VISIBLE);

                        } else {

                            titleText.setText(DriveBackupFragment.selectedFolderCount + " Selected");
                            folderPrivate.setVisibility(View.VISIBLE);
                            folderCloud.setVisibility(View.VISIBLE);
                            folderDelete.setVisibility(View.VISIBLE);

                        }
                    }

                    // Hides the icons of the other three tabs.
                    folderDeleteVideo.setVisibility(View.GONE);
                    folderPrivateVideo.setVisibility(View.GONE);
                    memoriesDelete.setVisibility(View.GONE);

                    allPhotosShare.setVisibility(View.GONE);
                    allPhotosDelete.setVisibility(View.GONE);
                    optionMenu.setVisibility(View.GONE);

                }

                else if(position==2){
                    MainActivity.fabMain.setVisibility(View.VISIBLE);
                    MainActivity.fabMemories.setVisibility(View.GONE);

                    // Videos uses PhotoFragment3.selectedCount; a count of 5 gives "5 Selected"
                    // with the video delete and private icons shown.
                    if (PhotoFragment3.selectedCount == 0) {

                        titleText.setText("Gallery");

                    } else {

                        if (DriveBackupFragment.selectedFolderCount != 0 && PhotoFragment3.selectedCount !=0) {

                            titleText.setText(PhotoFragment3.selectedCount + " Selected");
                            folderDeleteVideo.setVisibility(View.VISIBLE);
                            folderPrivateVideo.setVisibility(View.VISIBLE);

                        } else {

                            titleText.setText(PhotoFragment3.selectedCount + " Selected");
                            folderDeleteVideo.setVisibility(View.VISIBLE);
                            folderPrivateVideo.setVisibility(View.VISIBLE);

                        }
                    }

                    // Hides the Album, Memories and Photos icons whatever the Videos count is.
                    folderPrivate.setVisibility(View.GONE);
                    folderCloud.setVisibility(View.GONE);
                    folderDelete.setVisibility(View.GONE);

                    memoriesDelete.setVisibility(View.GONE);

                    allPhotosShare.setVisibility(View.GONE);
                    allPhotosDelete.setVisibility(View.GONE);
                    optionMenu.setVisibility(View.GONE);
                }

                else if(position==3){
                    // Memories swaps the main floating button for its own.
                    MainActivity.fabMain.setVisibility(View.GONE);
                    MainActivity.fabMemories.setVisibility(View.VISIBLE);



                    // A zero count hides every other tab's icons, but memoriesDelete keeps its
                    // current visibility.
                    if(MemoriesAdapter.selectedCount==0){
                        titleText.setText("Gallery");

                        folderDeleteVideo.setVisibility(View.GONE);
                        folderPrivateVideo.setVisibility(View.GONE);

                        folderPrivate.setVisibility(View.GONE);
                        folderCloud.setVisibility(View.GONE);
                        folderDelete.setVisibility(View.GONE);

                        allPhotosShare.setVisibility(View.GONE);
                        allPhotosDelete.setVisibility(View.GONE);
                        optionMenu.setVisibility(View.GONE);
                    }

                    else {

                        // Both branches hide all other icons and show memoriesDelete, so only
                        // MemoriesAdapter.selectedCount matters.
                        if (DriveBackupFragment.selectedFolderCount != 0 && PhotoFragment3.selectedCount !=0 &&
                                MemoriesAdapter.selectedCount != 0 && PhotoFragment4.selectedPhotoCount!=0
                                ) {

                            titleText.setText(MemoriesAdapter.selectedCount + " Selected");

                            folderDeleteVideo.setVisibility(View.GONE);
                            folderPrivateVideo.setVisibility(View.GONE);

                            folderPrivate.setVisibility(View.GONE);
                            folderCloud.setVisibility(View.GONE);
                            folderDelete.setVisibility(View.GONE);

                            allPhotosShare.setVisibility(View.GONE);
                            allPhotosDelete.setVisibility(View.GONE);
                            optionMenu.setVisibility(View.GONE);

                            memoriesDelete.setVisibility(View.VISIBLE);
                        } else {

                            titleText.setText(MemoriesAdapter.selectedCount + " Selected");

                            folderDeleteVideo.setVisibility(View.GONE);
                            folderPrivateVideo.setVisibility(View.GONE);

                            folderPrivate.setVisibility(View.GONE);
                            folderCloud.setVisibility(View.GONE);
                            folderDelete.setVisibility(View.GONE);

                            allPhotosShare.setVisibility(View.GONE);
                            allPhotosDelete.setVisibility(View.GONE);
                            optionMenu.setVisibility(View.GONE);

                            memoriesDelete.setVisibility(View.VISIBLE);
                        }

                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        // Loaded once per view; the same animation object is reused on every click.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

        // The spin repeats without end once started, until the reload after the scan clears it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Read by the scanner once it connects, to decide whether to show the toast.
                scanRequested = true;

                refreshButton.startAnimation(rotateAnimation);

                // The scan target is the root of external storage. The scanner connects in its
                // constructor, so creating it is enough to start the work, and no reference to it
                // is kept.
                File file = new File(Environment.getExternalStorageDirectory().toString());
                // call loadImageAlbums after scanned


                new MediaScanner(getContext(), file);

            }

        });

        return v;

    }

    /**
     * This override and the two below only pass through to the superclass; final stops subclasses
     * from overriding them.
     */
    @Override
    public final
    void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public final void onResume() {

        super.onResume();

    }



    @Override
    public final void onPause() {

        super.onPause();

    }

    /**
     * A non-static inner class, so its callbacks can use the fragment's fields, isAdded,
     * getContext and getFragmentManager.
     */
    final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection connection;

        private String filePath;

        /**
         * Never assigned, so scanFile receives null and the scanner infers the type from the
         * file's extension.
         */
        private String mimeType;



        /**
         * Connecting is asynchronous: scanning starts only in onMediaScannerConnected.
         */
        public MediaScanner(Context context, File file) {

            filePath = file.getAbsolutePath();

            connection = new MediaScannerConnection(context, this);

            connection.connect();

        }



        @Override

        public void onMediaScannerConnected() {



            // The result arrives later in onScanCompleted, on the same connection.
            connection.scanFile(filePath, mimeType);

            // The toast only shows when a click set the flag, and clearing it keeps a later
            // connection from repeating it.
            if(scanRequested){

                scanRequested = false;
                Toast.makeText(getContext(), "scanning", Toast.LENGTH_SHORT).show();
            }

        }



        @Override

        public void onScanCompleted(String path, Uri uri) {

            // A screen left while its scan ran has no host to tell any more.
            if (!isAdded()) {
                connection.disconnect();
                return;
            }
            // Also asks the system scanner, by broadcast, to scan the storage root given as a file
            // URI.
            getActivity().sendBroadcast(

                    new Intent(

                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,

                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));



            // The scanner callback is not guaranteed to run on the main thread, so the view and
            // fragment work is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override

                public void run() {
                    Log.e("onScanCompleted","onScanCompleted");
                    // Checked again because the fragment may be removed between the post and the
                    // run.
                    if (!isAdded()) return;


                    // Both loads finish before the detach and attach, so the views are rebuilt
                    // only after the reload.
                    MediaUtils.loadImageAlbums(getContext());
                    MediaUtils.loadVideos(getContext());
                    // Stops the endless spin started by the click.
                    refreshButton.clearAnimation();
                    // Detaching and attaching destroys and rebuilds this fragment's view, so
                    // onCreateView runs again with a new bar and adapter.
                    getFragmentManager().beginTransaction().detach(PrivatePhotoFragment.this).attach(PrivatePhotoFragment.this).commit();

                }

            });

            // Disconnects right after posting, without waiting for the posted work, so each
            // refresh uses its connection once.
            connection.disconnect();

        }



    }

    }
