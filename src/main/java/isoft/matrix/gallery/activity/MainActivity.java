/*
 * Runs the gallery's single activity, which wires the toolbar, the two floating buttons and the
 * navigation drawer, asks MediaUtils to load albums and videos, and on a first start adds
 * PrivatePhotoFragment under the tag "MainPhotoVideoFragment" as the home screen. Every other
 * screen is added on top of it in layout_container by navigate, so the container holds a stack
 * whose newest fragment is the visible one. Back and the toolbar's home button remove the top
 * fragment and rebuild the one beneath through refresh, which also decides which floating button
 * shows. The static lists, views and flags are shared state that fragments and tests read and
 * write directly, and each onCreate points the static views at the newest activity's layout.
 */
package isoft.matrix.gallery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import isoft.matrix.gallery.adapter.MemoriesAdapter;
import isoft.matrix.gallery.model.Album;
import isoft.matrix.gallery.model.DateGroup;
import isoft.matrix.gallery.model.Folder;
import isoft.matrix.gallery.model.FolderItem;
import isoft.matrix.gallery.model.Group;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.model.Photo;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.AllPhotoFragment;
import isoft.matrix.gallery.viewer.AllPhotoFragment2;
import isoft.matrix.gallery.viewer.ChangePasswordFragment;
import isoft.matrix.gallery.viewer.CloudFragment;
import isoft.matrix.gallery.viewer.CreateMemoriesFragment;
import isoft.matrix.gallery.viewer.DriveBackupFragment;
import isoft.matrix.gallery.viewer.FavouriteFragment;
import isoft.matrix.gallery.viewer.FileExplorerFragment;
import isoft.matrix.gallery.viewer.ForgotPasswordFragment;
import isoft.matrix.gallery.viewer.MemoryDetailFragment;
import isoft.matrix.gallery.viewer.PhotoFragment3;
import isoft.matrix.gallery.viewer.PhotoFragment4;
import isoft.matrix.gallery.viewer.PhotoGridFragment;
import isoft.matrix.gallery.viewer.PhotoPagerFragment;
import isoft.matrix.gallery.viewer.PhotoViewFragment3;
import isoft.matrix.gallery.viewer.PhotoViewFragment4;
import isoft.matrix.gallery.viewer.PhotoViewFragment5;
import isoft.matrix.gallery.viewer.PinLockFragment;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;
import isoft.matrix.gallery.viewer.PrivatePhotosFragment;
import isoft.matrix.gallery.viewer.VideoViewerFragment;
import isoft.matrix.gallery.viewer.ViewPhotosFragment;

import java.io.File;
import java.util.ArrayList;

import zenvitec.gallery.R;
import zenvitec.gallery.Splashexitmatrixapps34.activities.BackActivity;
import zenvitec.gallery.Splashexitmatrixapps34.activities.WebActivity;

/**
 * Hosts the main tabbed screen and every screen opened over it in layout_container, and holds
 * the media lists that the screens share.
 */
public class MainActivity extends AppCompatActivity implements NavigationListener {
    /**
     * Static media lists for the screens to read and fill; being static, they outlive any one
     * activity instance.
     */
    public static ArrayList<Album> imageAlbums = new ArrayList<>();
    public static ArrayList<ImageItem> allImages = new ArrayList<>();
    public static ArrayList<DateGroup> dateGroups = new ArrayList<>();
    public static ArrayList<FolderItem> folders = new ArrayList<>();
    public static ArrayList<Folder> hiddenPhotoFolders = new ArrayList<>();
    public static ArrayList<Group> hiddenVideoFolders = new ArrayList<>();
    public static ArrayList<Photo> driveFiles = new ArrayList<>();
    /**
     * The static view fields below are reassigned in each onCreate, so they refer to the views of
     * the most recently created activity.
     */
    public static Toolbar toolbar;
    public static FloatingActionButton fabMain, fabMemories;
    public static TextView txtTitle, txtAccount;
    public static View layoutMultiselect;
    public static MenuItem menuLogin;
    /**
     * signedIn mirrors whether a username is stored; cloudMode is set to true whenever navigate
     * opens CloudFragment.
     */
    public static boolean signedIn, cloudMode, privateMode;
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTitle = findViewById(R.id.txt_title);
        fabMain = findViewById(R.id.fab_main);
        fabMemories = findViewById(R.id.fab_memories);
        // New album: a folder of the typed name under the storage root, filled by PhotoGridFragment.
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog per tap, so a name or error left in a cancelled dialog does not
                // carry over.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.dialog_new_album);
                final EditText name = dialog.findViewById(R.id.edtnewalbumname);
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View cancel) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View ok) {
                        // The typed name is resolved against the storage root, so "Best" becomes
                        // <root>/Best; an empty name resolves to the root itself.
                        File folder = new File(Environment.getExternalStorageDirectory(), name.getText().toString());
                        // mkdirs returns false when the folder already exists or cannot be
                        // created, so typing "DCIM" where that folder exists shows the error and
                        // keeps the dialog open.
                        if (!folder.mkdirs()) {
                            name.setError("folder name already in use.");
                            return;
                        }
                        dialog.dismiss();
                        Bundle args = new Bundle();
                        // PhotoGridFragment receives the new folder's absolute path under the key
                        // "foldername".
                        args.putString("foldername", folder.getAbsolutePath());
                        Fragment grid = new PhotoGridFragment();
                        grid.setArguments(args);
                        // Hidden while the grid is on top; refresh shows it again when the home
                        // screen returns to the top.
                        fabMain.setVisibility(View.GONE);
                        // Added directly instead of through navigate, under a fixed tag so the
                        // grid can be found by findFragmentByTag.
                        getSupportFragmentManager().beginTransaction().add(R.id.layout_container, grid, "PhotoGridFragment").commit();
                    }
                });
                dialog.show();
            }
        });
        layoutMultiselect = findViewById(R.id.layout_multiselect);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        txtAccount = navigationView.getHeaderView(0).findViewById(R.id.txt_account);
        menuLogin = navigationView.getMenu().findItem(R.id.nav_login);
        // Signed in means the stored username is non-empty; the same value is shown in the drawer
        // header.
        signedIn = !PreferenceStore.getUsername(this).isEmpty();
        txtAccount.setText(PreferenceStore.getUsername(this));
        menuLogin.setTitle(signedIn ? "Sign Out" : "Sign In");
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer closes before any action, so a screen opened from it is not covered
                // by the drawer.
                drawer.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.nav_favourites:
                        navigate(Screens.FAVOURITES, null);
                        break;
                    case R.id.nav_cloud:
                        navigate(Screens.CLOUD, null);
                        break;
                    case R.id.nav_private:
                        // Opens PinLockFragment, the PIN screen for the private area.
                        navigate(Screens.SET_PASSWORD, null);
                        break;
                    case R.id.nav_change_password:
                        // navigate falls back to the PIN screen when no password is set yet.
                        navigate(Screens.CHANGE_PASSWORD, null);
                        break;
                    case R.id.nav_privacy:
                        startActivity(new Intent(MainActivity.this, WebActivity.class));
                        break;
                    case R.id.nav_login:
                        // Signing out clears the stored username and resets the menu title and
                        // header text, while signing in goes through the cloud screen.
                        if (signedIn) {
                            PreferenceStore.setUsername(MainActivity.this, "");
                            signedIn = false;
                            menuLogin.setTitle("Sign In");
                            txtAccount.setText("");
                        } else {
                            navigate(Screens.CLOUD, null);
                        }
                        break;
                }
                // True marks every drawer item as handled and keeps it highlighted.
                return true;
            }
        });

        // Both loads run on every onCreate, including a recreation after a configuration change.
        MediaUtils.loadImageAlbums(this);
        MediaUtils.loadVideos(this);
        // After recreation the fragment manager restores the saved fragments itself, so adding
        // here again would stack a second home screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_container, new PrivatePhotoFragment(), "MainPhotoVideoFragment").commit();
        }
    }

    @Override
    public void navigate(Screens screen, Bundle args) {
        Fragment fragment;
        // A null tag means the fragment is added under its class's simple name, such as
        // "PhotoViewFragment5".
        String tag = null;
        switch (screen) {
            case GALLERY:
                // Callers go on using their context after this call, so the screens close once they return.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fm = getSupportFragmentManager();
                        // Each removal uses commitNow so that topFragment sees the new top on the
                        // next loop test; the loop stops at the home screen.
                        while (!(topFragment() instanceof PrivatePhotoFragment)) {
                            fm.beginTransaction().remove(topFragment()).commitNow();
                        }
                        // Rebuilding the home view restores its toolbar and floating buttons,
                        // which the removed screens had hidden.
                        refresh(topFragment());
                    }
                });
                return;
            case imageViewer:
                fragment = new ViewPhotosFragment();
                // Fixed tags let other code find these screens with findFragmentByTag.
                tag = "ViewPhotosFragment";
                break;
            case PHOTO_VIEW:
                fragment = new CreateMemoriesFragment();
                tag = "CreateMemoriesFragment";
                break;
            case PHOTO_VIEWER:
                fragment = new PhotoViewFragment5();
                break;
            case PHOTO_SCREEN:
                fragment = new AllPhotoFragment();
                break;
            case VIDEO_SCREEN:
                fragment = new AllPhotoFragment2();
                break;
            case PRIVATE_VIDEO_VIEW:
                fragment = new VideoViewerFragment();
                break;
            case COPY_MOVE:
                fragment = new FileExplorerFragment();
                break;
            case CHANGE_PASSWORD:
                // With no password set, this case falls through to SET_PASSWORD, so
                // CHANGE_PASSWORD then opens PinLockFragment tagged "PrivateFragment".
                if (PrivatePhotoFragment.password != null) {
                    fragment = new ChangePasswordFragment();
                    break;
                }
            case SET_PASSWORD:
                fragment = new PinLockFragment();
                tag = "PrivateFragment";
                break;
            case PRIVATE_PHOTOS:
                fragment = new PrivatePhotosFragment();
                break;
            case FORGOT_PASSWORD:
                fragment = new ForgotPasswordFragment();
                break;
            case MEMORY_DETAIL:
                fragment = new MemoryDetailFragment();
                tag = "EditMemoriesFragment";
                break;
            case MEMORY_IMAGE_VIEW:
                fragment = new PhotoPagerFragment();
                break;
            case CLOUD_PHOTO:
                fragment = new PhotoViewFragment4();
                break;
            case FAVOURITE_PREVIEW:
                fragment = new PhotoViewFragment3();
                break;
            case FAVOURITES:
                fragment = new FavouriteFragment();
                break;
            case CLOUD:
            // Any Screens value without a case of its own also lands here and opens the cloud
            // screen.
            default:
                cloudMode = true;
                fragment = new CloudFragment();
                break;
        }
        // args may be null, as every drawer item passes null.
        fragment.setArguments(args);
        // Both buttons stay hidden while any pushed screen is on top; refresh decides on them
        // again once the home screen is back on top.
        fabMain.setVisibility(View.GONE);
        fabMemories.setVisibility(View.GONE);
        // add keeps the lower screens alive underneath, and no back-stack entry is recorded, so
        // going back is done only by onBackPressed removing the top fragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_container, fragment, tag != null ? tag : fragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // On the home screen the toolbar's home button opens the drawer; on any screen above
            // it, it acts as Back.
            if (topFragment() instanceof PrivatePhotoFragment) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes the screen on top; on the main screen it first leaves a selection, then opens the
     * exit screen.
     */
    @Override
    public void onBackPressed() {
        Fragment top = topFragment();
        if (!(top instanceof PrivatePhotoFragment)) {
            // commitNow makes the removal take effect at once, so the next topFragment call
            // returns the screen beneath.
            getSupportFragmentManager().beginTransaction().remove(top).commitNow();
            refresh(topFragment());
        } else if (PhotoFragment4.selectedPhotoCount + DriveBackupFragment.selectedFolderCount + PhotoFragment3.selectedCount
                + MemoriesAdapter.selectedCount > 0) {
            // Sends the action "BackManageExit" with the extra "backexit" to any receiver
            // registered for it.
            sendBroadcast(new Intent("BackManageExit").putExtra("backexit", "backexit"));
            // The chained assignment zeroes three counters at once, and the next line zeroes the
            // fourth, so the next Back goes on to the exit screen.
            PhotoFragment4.selectedPhotoCount = DriveBackupFragment.selectedFolderCount = PhotoFragment3.selectedCount = 0;
            MemoriesAdapter.selectedCount = 0;
            PrivatePhotoFragment.titleText.setText("Gallery");
            // Hides every selection-mode icon; these static views are taken from the home screen,
            // so its view must already exist.
            for (View icon : new View[]{PrivatePhotoFragment.allPhotosShare, PrivatePhotoFragment.allPhotosDelete,
                    PrivatePhotoFragment.optionMenu, PrivatePhotoFragment.folderDelete, PrivatePhotoFragment.folderPrivate,
                    PrivatePhotoFragment.folderCloud, PrivatePhotoFragment.folderDeleteVideo,
                    PrivatePhotoFragment.folderPrivateVideo, PrivatePhotoFragment.memoriesDelete}) {
                icon.setVisibility(View.GONE);
            }
        } else {
            // finish closes the gallery so that leaving the exit screen does not return here.
            startActivity(new Intent(this, BackActivity.class));
            finish();
        }
    }

    private Fragment topFragment() {
        // The newest screen in layout_container; Glide adds its own fragments to this manager too.
        return getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /** Rebuilds the view of the screen now on top, which sets the toolbar and buttons it needs. */
    private void refresh(Fragment fragment) {
        // Detaching and attaching with commitNow destroys and recreates the fragment's view before
        // the next line runs, so the pager lookup below sees the rebuilt view.
        getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        if (fragment instanceof PrivatePhotoFragment) {
            // Page 3 of the home pager counts as the memories page here.
            boolean memories = ((ViewPager) findViewById(R.id.private_viewpager)).getCurrentItem() == 3;
            // Exactly one of the two floating buttons is visible: the memories button on page 3,
            // the new-album button on any other page.
            fabMain.setVisibility(memories ? View.GONE : View.VISIBLE);
            fabMemories.setVisibility(memories ? View.VISIBLE : View.GONE);
            // A screen above may have left its count here (the new-album picker does).
            txtTitle.setText("");
        }
    }
}
