/*
 * Exercises the gallery's Google Drive features under Robolectric: signing in through the account
 * chooser, signing out, filling the cloud grid from Drive, viewing and sharing a cloud photo,
 * deleting it, leaving the cloud screen while it connects, uploading from an album row, and
 * overwriting an upload with the same title. Each test seeds Drive through the same folder task
 * and uploader the app uses, optionally saves a username, starts MainActivity and drives it
 * through the navigation drawer. Results are read back from MainActivity's static fields, the
 * latest toast, files under the app's external Download folder, and Drive queries by exact title.
 * The before method gives every test a fresh store folder, a reset device and a network with
 * internet access.
 */
package isoft.matrix.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.common.AccountChooserActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.DriveImageUploader;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.CloudFragment;
import isoft.matrix.gallery.viewer.DriveBackupFragment;
import isoft.matrix.gallery.viewer.PhotoViewFragment4;
import zenvitec.gallery.R;

/** C1-C5 and P11: Drive sign-in and sign-out, the cloud grid and viewer, deleting from the cloud, uploading. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudTest {
    /**
     * One name serves as the chooser's account, the saved username and the account name of every
     * helper client, and tests compare the signed-in account with it.
     */
    private static final String ACCOUNT = "me@gmail.com";

    /**
     * A new temporary folder is created for each test and removed after it, so nothing written
     * under the store property carries over.
     */
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test; the property is set first, before any client in the test is built.
     */
    @Before
    public void driveStore() throws Exception {
        System.setProperty("drive.store.dir", store.getRoot().getPath());
        GalleryHost.device();
        // Internet is on by default; tests that need it off call network(false) and switch it back
        // on themselves.
        network(true);
    }

    @Test
    public void signInThroughTheAccountChooserStoresTheAccount() throws Exception {
        // Registering one account of type com.google gives the chooser a single row, which is why
        // the click below picks position 0.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        MainActivity main = GalleryHost.start();
        assertEquals("Sign In", MainActivity.menuLogin.getTitle().toString());

        // While signed out, the login item opens the cloud screen with its sign-in layout showing
        // instead of signing anything out.
        drawer(main, R.id.nav_login);
        CloudFragment cloud = top(main, CloudFragment.class);
        assertEquals(View.VISIBLE, cloud.getView().findViewById(R.id.layout_cloud).getVisibility());
        GalleryHost.screen(main, "cloud_sign_in");
        cloud.getView().findViewById(R.id.btn_google_signin).performClick();
        // The sign-in click only starts an intent; the chooser is built from a copy of it, its
        // first row is clicked, and its result code and data are handed back to main as if the
        // chooser had returned.
        Intent pick = shadowOf(main).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(AccountChooserActivity.class, new Intent(pick)).setup().get();
        // The chooser's first content child is taken to be its account list.
        ListView accounts = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        accounts.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Idling lets the connection and the work that follows the result finish before anything
        // is checked.
        GalleryHost.idle();

        assertEquals(ACCOUNT, PreferenceStore.getUsername(app));
        assertTrue(MainActivity.signedIn);
        assertEquals("Sign Out", MainActivity.menuLogin.getTitle().toString());
        assertEquals(ACCOUNT, MainActivity.txtAccount.getText().toString());
        assertEquals("Sign In successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, cloud.getView().findViewById(R.id.rv_cloud_photos).getVisibility());
        assertEquals(View.GONE, cloud.getView().findViewById(R.id.layout_cloud).getVisibility());
        // After sign-in exactly one Drive item carries this title, so a second sign-in that
        // created it again would fail here.
        assertEquals(1, titled("PiksStudioGallery").size());
        GalleryHost.screen(main, "cloud_signed_in");
    }

    @Test
    public void signInNeedsTheNetworkAndAPickedAccount() throws Exception {
        MainActivity main = GalleryHost.start();
        drawer(main, R.id.nav_cloud);
        View signIn = top(main, CloudFragment.class).getView().findViewById(R.id.btn_google_signin);

        // Fresh capabilities without internet make the click show a toast and start no activity.
        network(false);
        signIn.performClick();
        assertEquals("no internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        network(true);
        signIn.performClick();
        // A cancelled chooser with no data leaves the username empty and the menu still offering
        // "Sign In".
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        GalleryHost.idle();
        assertEquals("", PreferenceStore.getUsername(app));
        assertFalse(MainActivity.signedIn);
        assertEquals("Sign In", MainActivity.menuLogin.getTitle().toString());
    }

    @Test
    public void signOutFromTheDrawerClearsTheAccount() throws Exception {
        // A username saved before the activity starts makes it start signed in.
        PreferenceStore.setUsername(app, ACCOUNT);
        MainActivity main = GalleryHost.start();
        assertEquals("Sign Out", MainActivity.menuLogin.getTitle().toString());
        assertEquals(ACCOUNT, MainActivity.txtAccount.getText().toString());

        // While signed in, the same drawer item signs out instead of opening the cloud screen.
        drawer(main, R.id.nav_login);

        assertEquals("", PreferenceStore.getUsername(app));
        assertFalse(MainActivity.signedIn);
        assertEquals("Sign In", MainActivity.menuLogin.getTitle().toString());
        assertEquals("", MainActivity.txtAccount.getText().toString());
    }

    @Test
    public void cloudGridDownloadsTheUploadedPhotos() throws Exception {
        uploaded("red.jpg", Color.RED);
        uploaded("blue.jpg", Color.BLUE);
        // A name without an extension, and a file that is no picture.
        uploaded("green", Color.GREEN);
        // The broken file keeps its upload in Drive but holds text bytes, so it is uploaded yet
        // must not be downloaded or listed.
        File broken = GalleryHost.picture("DCIM/Upload", "broken.jpg", 0, Color.RED);
        Files.write(broken.toPath(), "no picture".getBytes());
        assertTrue(upload(broken));
        PreferenceStore.setUsername(app, ACCOUNT);
        MainActivity main = GalleryHost.start();

        RecyclerView grid = openCloud(main);

        File download = new File(app.getExternalFilesDir(null), "Download");
        assertNotNull(decode(new File(download, "red.jpg")));
        assertNotNull(decode(new File(download, "blue.jpg")));
        assertNotNull(decode(new File(download, "green")));
        // The non-picture is skipped entirely: it is not written and is not counted among the
        // three entries.
        assertFalse(new File(download, "broken.jpg").exists());
        assertEquals(3, MainActivity.driveFiles.size());
        assertEquals(3, grid.getAdapter().getItemCount());
        GalleryHost.idle();
        GalleryHost.screen(main, "cloud_grid");
    }

    @Test
    public void earlierDownloadsAreKeptAndNewOnesAdded() throws Exception {
        uploaded("red.jpg", Color.RED);
        uploaded("blue.jpg", Color.BLUE);
        File download = new File(app.getExternalFilesDir(null), "Download");
        download.mkdirs();
        File earlier = new File(download, "red.jpg");
        // An existing red.jpg holding a green picture's bytes stands in Download before the cloud
        // opens.
        Files.write(earlier.toPath(), Files.readAllBytes(GalleryHost.picture("DCIM/Old", "red.jpg", 2, Color.GREEN).toPath()));
        byte[] kept = Files.readAllBytes(earlier.toPath());
        PreferenceStore.setUsername(app, ACCOUNT);
        MainActivity main = GalleryHost.start();

        RecyclerView grid = openCloud(main);

        assertEquals(2, grid.getAdapter().getItemCount());
        // The earlier file keeps its bytes, so a download never replaces a name already present,
        // while the missing blue.jpg is fetched.
        assertArrayEquals(kept, Files.readAllBytes(earlier.toPath()));
        assertTrue(new File(download, "blue.jpg").exists());
    }

    @Test
    public void tappingACloudPhotoOpensItFullScreen() throws Exception {
        uploaded("red.jpg", Color.RED);
        uploaded("blue.jpg", Color.BLUE);
        PreferenceStore.setUsername(app, ACCOUNT);
        MainActivity main = GalleryHost.start();
        RecyclerView grid = openCloud(main);

        // Position 1 opens the second cloud photo; the pager below must start on that same index.
        PhotoViewFragment4 viewer = openPhoto(main, grid, 1);

        ViewPager pager = viewer.getView().findViewById(R.id.vp_photos);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Opening the viewer starts no activity; only the share option does.
        assertNull(shadowOf(main).getNextStartedActivity());
        viewer.onOptionsItemSelected(MainActivity.toolbar.getMenu().findItem(R.id.opt_share));
        // Share starts a chooser whose EXTRA_INTENT is the actual ACTION_SEND, and its stream must
        // point at the file shown at index 1.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()
                .endsWith(new File(MainActivity.driveFiles.get(1).path).getName()));
        GalleryHost.idle();
        GalleryHost.screen(main, "cloud_viewer");

        // Away and back on the opening photo, its thumbnail keeps the border while the strip scrolls.
        pager.setCurrentItem(0);
        GalleryHost.idle();
        pager.setCurrentItem(1);
        GalleryHost.idle();
        ViewPager strip = viewer.getView().findViewById(R.id.preview_viewpager);
        // The thumbnail is located by the colour of the shown file's pixel at (8, 8).
        View thumb = PhotoViewerTest.showing(strip, R.id.preview_image, decode(new File(MainActivity.driveFiles.get(1).path)).getPixel(8, 8));
        assertTrue(PhotoViewerTest.bordered(thumb));
        // The border check is passed to dragStrip together with the distance 80.
        PhotoViewerTest.dragStrip(strip, 80, () -> assertTrue(PhotoViewerTest.bordered(thumb)));
    }

    @Test
    public void deletingACloudPhotoRemovesItFromDriveAndDevice() throws Exception {
        uploaded("red.jpg", Color.RED);
        uploaded("blue.jpg", Color.BLUE);
        PreferenceStore.setUsername(app, ACCOUNT);
        MainActivity main = GalleryHost.start();
        RecyclerView grid = openCloud(main);
        PhotoViewFragment4 viewer = openPhoto(main, grid, 1);
        // Both paths are taken before deleting, because the list shrinks and its indices shift
        // afterwards.
        File shown = new File(MainActivity.driveFiles.get(1).path);
        File other = new File(MainActivity.driveFiles.get(0).path);

        viewer.onOptionsItemSelected(MainActivity.toolbar.getMenu().findItem(R.id.opt_delete));
        GalleryHost.idle();
        // The positive button confirms; only then are the local file and the Drive item removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryHost.idle();

        assertFalse(shown.exists());
        assertEquals(0, titled(shown.getName()).size());
        assertEquals(1, MainActivity.driveFiles.size());
        assertEquals(other.getPath(), MainActivity.driveFiles.get(0).path);
        assertEquals(1, titled(other.getName()).size());
        ViewPager pager = viewer.getView().findViewById(R.id.vp_photos);
        // With one photo left the pager holds one page and moves to index 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void cloudDeleteNeedsTheNetworkAndAConfirmation() throws Exception {
        uploaded("red.jpg", Color.RED);
        PreferenceStore.setUsername(app, ACCOUNT);
        MainActivity main = GalleryHost.start();
        PhotoViewFragment4 viewer = openPhoto(main, openCloud(main), 0);
        File shown = new File(MainActivity.driveFiles.get(0).path);

        // Offline, delete shows a toast and the latest dialog is not showing; note this toast's
        // wording differs in case from the sign-in one.
        network(false);
        viewer.onOptionsItemSelected(MainActivity.toolbar.getMenu().findItem(R.id.opt_delete));
        GalleryHost.idle();
        assertEquals("No Internet Connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        network(true);
        viewer.onOptionsItemSelected(MainActivity.toolbar.getMenu().findItem(R.id.opt_delete));
        GalleryHost.idle();
        // The negative button cancels, so the file, the list entry and the Drive item all remain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GalleryHost.idle();
        assertTrue(shown.exists());
        assertEquals(1, MainActivity.driveFiles.size());
        assertEquals(1, titled("red.jpg").size());
    }

    @Test
    public void leavingTheCloudWhileItConnectsStopsTheConnection() throws Exception {
        uploaded("red.jpg", Color.RED);
        PreferenceStore.setUsername(app, ACCOUNT);
        MainActivity main = GalleryHost.start();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_cloud, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        GoogleApiClient client = ReflectionHelpers.getField(top(main, CloudFragment.class), "apiClient");

        // Going back while connecting pops the screen; the client must end up disconnected and
        // nothing is downloaded.
        main.onBackPressed();
        GalleryHost.idle();

        assertNull(top(main, CloudFragment.class));
        assertFalse(client.isConnected());
        assertFalse(new File(app.getExternalFilesDir(null), "Download/red.jpg").exists());
    }

    @Test
    public void eachAlbumRowUploadConnectsTheSavedAccountAndDropsTheClientBefore() throws Exception {
        // The picture is created before device() is called again, and only then is the activity
        // started.
        GalleryHost.picture("Pictures/Trips", "old.jpg", 30, Color.YELLOW);
        GalleryHost.device();
        PreferenceStore.setUsername(app, ACCOUNT);
        MainActivity main = GalleryHost.start();
        RecyclerView albums = AlbumsTest.albumTab(main);
        Fragment tab = null;
        // The loop keeps the last DriveBackupFragment among the tab host's children; tab stays
        // null if there is none.
        for (Fragment child : main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment").getChildFragmentManager().getFragments()) {
            tab = child instanceof DriveBackupFragment ? child : tab;
        }
        List<GoogleApiClient> clients = new ArrayList<>();
        // Two uploads from the same row; after each, the fragment's current client is recorded to
        // compare them afterwards.
        for (int i = 0; i < 2; i++) {
            albums.getChildAt(0).findViewById(R.id.iv_menu).performClick();
            VaultTest.choose(R.id.mopt_drive);
            GalleryHost.idle();
            assertEquals("Successfully Save in Google Drive", ShadowToast.getTextOfLatestToast());
            clients.add(ReflectionHelpers.<GoogleApiClient>getField(tab, "driveClient"));
        }

        // Uploading the same file twice still leaves one Drive item with that title.
        assertEquals(1, titled("old.jpg").size());
        // The client a tap replaces is no longer connected.
        assertFalse(clients.get(0).isConnected());
        assertTrue(clients.get(1).isConnected());

        // Signed out, a tap uploads through no client of before.
        drawer(main, R.id.nav_login);
        albums.getChildAt(0).findViewById(R.id.iv_menu).performClick();
        VaultTest.choose(R.id.mopt_drive);
        assertEquals("Connection failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadCreatesAFileThenOverwritesTheSameTitle() throws Exception {
        File photo = GalleryHost.picture("DCIM/Camera", "shot.jpg", 0, Color.RED);
        assertTrue(upload(photo));
        List<Metadata> first = titled("shot.jpg");
        assertEquals(1, first.size());

        // The same path is rewritten with a green picture, so the second upload carries different
        // bytes under the same title.
        GalleryHost.picture("DCIM/Camera", "shot.jpg", 0, Color.GREEN);
        assertTrue(upload(photo));

        List<Metadata> second = titled("shot.jpg");
        assertEquals(1, second.size());
        // The same resource id and the new bytes show that the second upload overwrote the first
        // item instead of adding another.
        assertEquals(first.get(0).getDriveId().getResourceId(), second.get(0).getDriveId().getResourceId());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), read(second.get(0).getDriveId()));
    }

    // --- helpers

    /** Whether the active network claims internet access (Robolectric's has no capabilities). */
    private void network(boolean internet) {
        // Each call builds new capabilities, so network(false) also drops internet granted by an
        // earlier call; they are set on the active network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling after the menu action runs the fragment transaction and any work it posts before
        // the caller checks the screen.
        GalleryHost.idle();
    }

    /** The last screen of that type added to the activity. */
    private static <T extends Fragment> T top(MainActivity main, Class<T> type) {
        // Returns null when no fragment of the type is present, which the back-press test relies
        // on.
        T found = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    /** Drawer "Cloud", then the download and its one-second wait; returns the grid. */
    private static RecyclerView openCloud(MainActivity main) throws Exception {
        drawer(main, R.id.nav_cloud);
        // A second idle after the one inside drawer gives work queued during the first a chance to
        // run before the grid is read.
        GalleryHost.idle();
        GalleryHost.screen(main, "cloud");
        return (RecyclerView) top(main, CloudFragment.class).getView().findViewById(R.id.rv_cloud_photos);
    }

    private static PhotoViewFragment4 openPhoto(MainActivity main, RecyclerView grid, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for a position that is not bound, so the
        // position must already be laid out in the grid.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_allimg).performClick();
        GalleryHost.idle();
        GalleryHost.screen(main, "cloud_photo");
        return top(main, PhotoViewFragment4.class);
    }

    /** A photo taken earlier and uploaded to Drive, then removed from the device. */
    private static void uploaded(String name, int color) throws Exception {
        // The upload must succeed; the delete result is ignored.
        File photo = GalleryHost.picture("DCIM/Upload", name, 0, color);
        assertTrue(upload(photo));
        photo.delete();
    }

    private static GoogleApiClient client() {
        // Each call builds and connects a new client for the shared account; none of the helpers
        // disconnects it.
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Drive.API).setAccountName(ACCOUNT).build();
        client.connect();
        GalleryHost.idle();
        return client;
    }

    /** The app's upload: the Drive folder, then the file into it. */
    private static boolean upload(File photo) {
        final GoogleApiClient client = client();
        // Arrays carry results out of the anonymous callbacks: done[0] records that onFinish ran,
        // done[1] holds its success flag.
        final boolean[] done = new boolean[2];
        final DriveId[] folder = new DriveId[1];
        new DriveFolderTask(client, new DriveFolderTask.FolderCallback() {
            @Override
            public void onFolderReady(DriveId folderId) {
                folder[0] = folderId;
            }
        }).execute();
        // Idling lets the folder task deliver its id before the uploader is given folder[0].
        GalleryHost.idle();
        new DriveImageUploader(client, RuntimeEnvironment.getApplication(), folder[0], photo, new DriveImageUploader.UploadCallback() {
            @Override
            public void onFinish(boolean succeeded) {
                done[0] = true;
                done[1] = succeeded;
            }

            @Override
            public void onStart() {
            }
        }).execute();
        GalleryHost.idle();
        // A callback that never ran fails the test here, rather than being reported as a failed
        // upload.
        assertTrue(done[0]);
        return done[1];
    }

    private static List<Metadata> titled(String title) {
        List<Metadata> found = new ArrayList<>();
        // The query is awaited synchronously on a fresh client and matches the exact title; each
        // metadata entry is copied into the list.
        for (Metadata metadata : Drive.DriveApi.query(client(), new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, title)).build()).await().getMetadataBuffer()) {
            found.add(metadata);
        }
        return found;
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // BitmapFactory returns null for bytes that are not an image, which the download checks
        // use to tell real pictures apart.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static byte[] read(DriveId id) throws Exception {
        // Opens the Drive contents with the mode value shown; try-with-resources closes the
        // stream.
        try (InputStream in = id.asDriveFile().open(client(), 268435456, null).await().getDriveContents().getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
