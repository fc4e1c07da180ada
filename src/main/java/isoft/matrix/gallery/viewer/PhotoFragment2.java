/*
 * Lists the folders of hidden photos, which are loaded from GalleryDatabase into the static list
 * MainActivity.hiddenPhotoFolders, in a one-column RecyclerView backed by FolderAdapter4. It also
 * drives the delete, check and copy icons owned by PrivatePhotosFragment. Selection state is the
 * selectedItems map, keyed by list position and shared with the adapter. ActionReceiver shows or
 * hides those icons in response to broadcasts. Delete and unhide run as AsyncTasks. For each
 * selected folder and each of its paths, they scan every tblhideimg row, act on the rows whose
 * location equals the path, then remove the folder from the list and reset the toolbar one second
 * later.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.FolderAdapter4;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import zenvitec.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class PhotoFragment2 extends Fragment
{
    /**
     * Built and registered in onCreateView and unregistered in onDestroyView, so each view
     * lifetime registers one receiver instance.
     */
    ActionReceiver actionReceiver;
    /**
     * Handed to the adapter, which reports a clicked position through it; the position is
     * forwarded to navigation.
     */
    PageSelectListener positionListener;
    /**
     * Assigned only in onAttach, so onAttach must run before any item click reaches navigate.
     */
    NavigationListener callbacks;
    /**
     * Shared by every copyFile call; each call reassigns both streams before using them.
     */
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    private View rootView;
    /**
     * Reassigned to a fresh readable database for each path processed by the tasks, and closed
     * after that path.
     */
    SQLiteDatabase database;
    /**
     * First used to load the hidden list in onCreateView; the tasks replace it with a new helper
     * per path.
     */
    GalleryDatabase dbHelper;
    RecyclerView rvPhotos;
    FolderAdapter4 photoAdapter;
    /**
     * True after the check icon has marked every position, and false after it has cleared them or
     * before it is used.
     */
    final boolean[] allSelected = {false};
    /**
     * Keys are positions in MainActivity.hiddenPhotoFolders. true means selected, and a missing key counts
     * as not selected. The same map is handed to the adapter.
     */
    Map<Integer, Boolean> selectedItems = new HashMap<>();
    /**
     * Written only by the select-all branch, which sets it to the list size and shows it in the
     * title.
     */
    int selectedCount = 0;
    /**
     * Shown instead of the grid when the hidden list is null or empty.
     */
    RelativeLayout noImageLayout;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        dbHelper =new GalleryDatabase(getContext());
        // Empties the old list object first, so any other holder of that same object sees it
        // emptied, then replaces the static reference with the database result.
        MainActivity.hiddenPhotoFolders.clear();
        MainActivity.hiddenPhotoFolders =  dbHelper.getHiddenImages();
        rvPhotos = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        noImageLayout = (RelativeLayout) rootView.findViewById(R.id.no_image_layout);
        actionReceiver=new ActionReceiver();
        // One receiver registered for three actions. onReceive dispatches on the action, and one
        // unregisterReceiver call in onDestroyView() removes all three.
        getContext().registerReceiver(actionReceiver, new IntentFilter("deleteIntent"));
        getContext().registerReceiver(actionReceiver, new IntentFilter("onClickIntent"));
        getContext().registerReceiver(actionReceiver, new IntentFilter("countAllIntent"));

        // A span count of 1 makes the grid a single column with one folder per row.
        rvPhotos.setLayoutManager(new GridLayoutManager(getContext(), 1));
        positionListener = new PageSelectListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                Bundle bundle = new Bundle();
                // The clicked position is passed to PHOTO_SCREEN under the key "position".
                bundle.putInt("position", position);
                // The bundle carries only the position, which PHOTO_SCREEN interprets against the
                // shared hidden list.
                callbacks.navigate(Screens.PHOTO_SCREEN, bundle);
            }
        };

        // The adapter is only created when there is something to show, so photoAdapter stays null
        // on the empty path; onDestroyView checks for that.
        if (MainActivity.hiddenPhotoFolders != null && MainActivity.hiddenPhotoFolders.size() != 0)
        {
            try
            {
                // The adapter receives the same selectedItems map and the title view, so its
                // selection changes are visible here without copying. A construction failure is
                // printed and leaves the grid without an adapter.
                photoAdapter = new FolderAdapter4(getContext(), MainActivity.hiddenPhotoFolders, positionListener,selectedItems, PrivatePhotosFragment.titleText);
                rvPhotos.setAdapter(photoAdapter);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            noImageLayout.setVisibility(View.VISIBLE);
        }

        // Deletion is confirmed first: OK starts DeleteTask and CANCEL only dismisses the dialog.
        PrivatePhotosFragment.deleteIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog dialog=new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("You want to delete the selected image?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The empty array is a placeholder, because doInBackground ignores its
                        // parameters.
                        new DeleteTask().execute(new String[0]);

                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Toggles between selecting every position and clearing every selected one, using
        // allSelected to choose the branch.
        PrivatePhotosFragment.checkIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (allSelected[0])
                {
                    for (int selectedId = 0; selectedId < MainActivity.hiddenPhotoFolders.size(); selectedId++)
                    {
                        // A missing key counts as unselected, so only positions explicitly marked
                        // true are cleared here.
                        if (selectedItems.containsKey(selectedId)) {
                            if (selectedItems.get(selectedId)) {
                                selectedItems.put(selectedId, false);
                                PrivatePhotosFragment.deleteIcon.setVisibility(View.GONE);
                                PrivatePhotosFragment.checkIcon.setVisibility(View.GONE);
                                PrivatePhotosFragment.copyIcon.setVisibility(View.GONE);
                                // Sent once per cleared position: with three selected folders,
                                // three LongPressIntent broadcasts carrying "false" go out.
                                getContext().sendBroadcast(new Intent().setAction("LongPressIntent")
                                        .putExtra("longPress", "false"));
                            }
                        }
                    }
                    PrivatePhotosFragment.titleText.setText("Private");
                    PrivatePhotosFragment.checkIcon.setImageResource(R.drawable.ic_unchecked);
                    allSelected[0] = false;
                }
                else
                {
                    for (int selectedId = 0; selectedId < MainActivity.hiddenPhotoFolders.size(); selectedId++)
                    {
                        // Marks keys 0 to size-1 as selected. For example, with 3 folders, keys 0,
                        // 1 and 2 become true and the title reads "3 Selected".
                        selectedItems.put(selectedId, true);
                    }
                    selectedCount = MainActivity.hiddenPhotoFolders.size();
                    PrivatePhotosFragment.titleText.setText(selectedCount + " Selected");
                    PrivatePhotosFragment.checkIcon.setImageResource(R.drawable.ic_check);
                    allSelected[0] = true;
                }

                // Redraws every row so the adapter, reading the shared map, shows the new check
                // state.
                photoAdapter.notifyDataSetChanged();
            }
        });

        // Unhiding starts immediately with no confirmation dialog, unlike delete.
        PrivatePhotosFragment.copyIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new UnhideTask().execute(new String[0]);
            }
        });
        return rootView;
    }


    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast to NavigationListener means a hosting activity must implement it, or attaching
        // throws ClassCastException.
        if (context instanceof Activity)
        {
            callbacks = (NavigationListener)  context;
        }
    }


    @Override
    public final void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
    }
    /**
     * Copies sourceFile to dstFile in 1024-byte chunks until read returns -1 at end of file, then
     * closes output and input. An IOException during the copy closes both streams and is rethrown.
     * The outer IOException catch prints it again and rethrows, so the caller sees it. A missing
     * file is also rethrown. Any other Throwable closes both streams and is swallowed, so copyFile
     * returns normally.
     */
    public void copyFile(File sourceFile, File dstFile) throws IOException {
        try {

            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(dstFile);

            try {
                int read = 0;
                byte[] bytes = new byte[1024];

                // The read count, not the buffer size, is written, so a final partial chunk such
                // as 300 bytes is copied exactly.
                while ((read = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, read);
                }

                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                outputStream.close();
                inputStream.close();
                throw e;
            }

            inputStream.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (Throwable t) {
            try {
                outputStream.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * A raw AsyncTask: a spinner is shown on the UI thread, deleteImages runs in the background,
     * and the UI is reset one second after completion.
     */
    final class DeleteTask extends AsyncTask
    {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Created in onPreExecute on the UI thread and dismissed only by the delayed runnable
            // in onPostExecute.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("please wait.");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // deleteImages always returns null, so onPostExecute receives null.
            return deleteImages();
        }

        /**
         * For each selected folder and each of its paths, all tblhideimg rows are scanned. A
         * matching row causes the path file, the same-index images entry and that entry's parent
         * directory to be deleted. For example, with keys 1 and 3 marked true in a list of 4,
         * position 3 is removed and then position 1, leaving the old positions 0 and 2 at 0 and 1.
         */
        private String deleteImages()
        {
            // Walks from the last position to the first, so removing an entry from hiddenPhotoFolders does
            // not shift the positions still to be visited. selectedItems is keyed by those
            // positions.
            for (int groupPosition = MainActivity.hiddenPhotoFolders.size() - 1; groupPosition >= 0; groupPosition--)
            {
                if (selectedItems.containsKey(groupPosition))
                {
                    if (selectedItems.get(groupPosition)) {
                        // images is read with the same index i as paths, so it needs an entry for
                        // every path. An index error here is caught per row and printed.
                        for (int i = 0; i < MainActivity.hiddenPhotoFolders.get(groupPosition).paths.size(); i++) {
                            // A new helper and database are opened for every path and closed at
                            // the end of that path's pass.
                            dbHelper=new GalleryDatabase(getContext());
                            database=dbHelper.getReadableDatabase();
                            // Every row is loaded and the match is tested in Java, so each path
                            // costs a full table scan.
                            Cursor cur=database.rawQuery("SELECT * FROM tblhideimg",null);
                            String path = MainActivity.hiddenPhotoFolders.get(groupPosition).paths.get(i);
                            // With an empty table nothing is deleted, but the folder is still
                            // removed from the list below.
                            if(cur.getCount() >0)
                            {
                                if(cur.moveToFirst())
                                {
                                    // the /ENCRP/ file of a row is the one named by its location
                                    int index=0;
                                    while(!cur.isAfterLast())
                                    {
                                        try {
                                            String imageLocation = cur.getString(cur.getColumnIndex("location"));
                                            String sourcePath = cur.getString(cur.getColumnIndex("image"));
                                            String extstoragedir = Environment.getExternalStorageDirectory().toString();
                                            File sdCardFolder = new File(extstoragedir + "/ENCRP/");
                                            // Matching is only attempted while the /ENCRP/
                                            // directory exists on external storage; without it, no
                                            // row triggers a deletion.
                                            if (sdCardFolder.isDirectory()) {
                                                File[] encrpFiles = sdCardFolder.listFiles();
                                                // A row matches when its location equals the path.
                                                // On a match, the /ENCRP/ file named by the row's
                                                // location is deleted, along with every
                                                // row with that location.
                                                if(path.equals(imageLocation))
                                                {
                                                    new File(path).delete();
                                                    new File(MainActivity.hiddenPhotoFolders.get(groupPosition).images.get(i)).delete();
                                                    // File.delete removes a directory only when it is
                                                    // empty, so the parent folder stays if other files
                                                    // remain in it.
                                                    new File(MainActivity.hiddenPhotoFolders.get(groupPosition).images.get(i)).getParentFile().delete();

                                                    // Removes every row with this location, including
                                                    // duplicates, in a single delete.
                                                    database.delete("tblhideimg", "location=?",
                                                            new String[]{path});

                                                }
                                                // index advances once per row while /ENCRP/ exists,
                                                // but the file deleted is no longer
                                                // encrpFiles[n].
                                                index++;
                                            }
                                        }catch (Exception e){
                                            // A failure on one row is printed and the scan
                                            // continues with the next row.
                                            e.printStackTrace();
                                        }
                                        cur.moveToNext();
                                    }

                                }
                            }
                            cur.close();
                            database.close();
                        }
                        // groupPosition is an int, so List.remove(int) removes by position; the
                        // folder is removed whether or not any row matched.
                        MainActivity.hiddenPhotoFolders.remove(groupPosition);
                    }
                }
            }
            // Built once with the external storage root after all deletions have finished.
            new MediaUtils.ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so this Handler posts the reset back to the
            // main looper after 1000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The reset broadcasts the end of long-press mode, redraws the list, empties
                    // the selection, hides the three icons and restores the "Private" title.
                    progressDialog.dismiss();
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent")
                            .putExtra("longPress", "false"));
                    photoAdapter.notifyDataSetChanged();
                    selectedItems.clear();
                    PrivatePhotosFragment.deleteIcon.setVisibility(View.GONE);
                    PrivatePhotosFragment.checkIcon.setVisibility(View.GONE);
                    PrivatePhotosFragment.copyIcon.setVisibility(View.GONE);
                    PrivatePhotosFragment.titleText.setText("Private");
                }
            }, 1000);
        }
    }

    /**
     * Mirrors DeleteTask, but restoreImages copies each hidden file back to its original path
     * before removing the hidden data.
     */
    final class UnhideTask extends AsyncTask
    {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("please wait.");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return restoreImages();
        }

        /**
         * Uses the same reverse walk and row scan as deleteImages. For a matching row, the hidden
         * copy under the app files directory is restored, the location file is deleted and the
         * rows are removed. The folder is then dropped from the list.
         */
        private String restoreImages()
        {
            for (int groupPosition = MainActivity.hiddenPhotoFolders.size() - 1; groupPosition >= 0; groupPosition--)
            {
                if (selectedItems.containsKey(groupPosition))
                {
                    if (selectedItems.get(groupPosition)) {
                        for (int i = 0; i < MainActivity.hiddenPhotoFolders.get(groupPosition).paths.size(); i++) {
                            dbHelper=new GalleryDatabase(getContext());
                            database=dbHelper.getReadableDatabase();
                            Cursor cur=database.rawQuery("SELECT * FROM tblhideimg",null);
                            String path = MainActivity.hiddenPhotoFolders.get(groupPosition).paths.get(i);
                            if(cur.getCount() >0)
                            {
                                if(cur.moveToFirst())
                                {
                                    // the /ENCRP/ file of a row is the one named by its location
                                    int index=0;
                                    while(!cur.isAfterLast())
                                    {
                                        try {
                                            String imageLocation = cur.getString(cur.getColumnIndex("location"));
                                            String sourcePath = cur.getString(cur.getColumnIndex("image"));
                                            String extstoragedir = Environment.getExternalStorageDirectory().toString();
                                            File sdCardFolder = new File(extstoragedir + "/ENCRP/");
                                            if (sdCardFolder.isDirectory()) {
                                                File[] encrpFiles = sdCardFolder.listFiles();
                                                if(path.equals(imageLocation))
                                                {
                                                    // Finds the folder in /.ENCFOLDER/ whose name matches
                                                    // the file name of the row's location. The copy in it
                                                    // is copied to its "image" path, announced to the media
                                                    // scanner, then deleted.
                                                    String filesDirPath = getContext().getFilesDir().toString();
                                                    File encFolder = new File(filesDirPath + "/.ENCFOLDER/");
                                                    if (encFolder.isDirectory()) {
                                                        File[] hiddenFolders = encFolder.listFiles();
                                                        // Every subfolder of .ENCFOLDER is checked, so more
                                                        // than one folder with the matching name would each
                                                        // be restored.
                                                        for (int k = 0; k < hiddenFolders.length; k++) {
                                                            if (hiddenFolders[k].getName().equals(new File(imageLocation).getName())) {
                                                                // For example, a location ending in /abc and an
                                                                // image path of /x/p.jpg copy .ENCFOLDER/abc/p.jpg
                                                                // to /x/p.jpg. If copyFile throws, the catch below
                                                                // skips the deletions for this row, so its hidden
                                                                // copy and database row remain.
                                                                copyFile(new File(hiddenFolders[k], new File(sourcePath).getName()), new File(sourcePath));
                                                                new MediaScanNotifier(getContext(), new File(sourcePath));
                                                                new File(hiddenFolders[k], new File(sourcePath).getName()).delete();
                                                                // The folder is deleted after its file, because
                                                                // File.delete removes only empty directories.
                                                                hiddenFolders[k].delete();
                                                            }
                                                        }
                                                    }
                                                    // Runs whenever the row matched, even when no
                                                    // .ENCFOLDER entry was found or the .ENCFOLDER
                                                    // directory is missing.
                                                    new File(path).delete();

                                                    database.delete("tblhideimg", "location=?",
                                                            new String[]{path});

                                                }
                                                index++;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        cur.moveToNext();
                                    }

                                }
                            }
                            cur.close();
                            database.close();
                        }
                        // Removed by position, as in deleteImages, even if no row matched any of
                        // its paths.
                        MainActivity.hiddenPhotoFolders.remove(groupPosition);
                    }
                }
            }
            new MediaUtils.ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            Handler handler = new Handler();
            // Delayed by the same 1000 ms as DeleteTask, after which the toolbar is reset to its
            // unselected state in the same way.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    progressDialog.dismiss();
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent")
                            .putExtra("longPress", "false"));
                    photoAdapter.notifyDataSetChanged();
                    selectedItems.clear();
                    PrivatePhotosFragment.deleteIcon.setVisibility(View.GONE);
                    PrivatePhotosFragment.checkIcon.setVisibility(View.GONE);
                    PrivatePhotosFragment.copyIcon.setVisibility(View.GONE);
                    PrivatePhotosFragment.titleText.setText("Private");
                }
            }, 1000);

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch prints it, and the adapter's receiver is then not
            // unregistered.
            getContext().unregisterReceiver(actionReceiver);
            if (photoAdapter != null) {
                // The adapter's selectReceiver is unregistered from the adapter's own context,
                // which is the context it was given here.
                photoAdapter.context.unregisterReceiver(photoAdapter.selectReceiver);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the action of the three registered broadcasts. deleteIntent shows the delete,
     * check and copy icons, onClickIntent hides them, and countAllIntent switches the check icon
     * image. Given the three filters, the final branch is a fallback that only logs.
     */
    final class ActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action=intent.getAction();
            // Comparing through action.equals requires a non-null action, which each of the three
            // filters guarantees for delivered intents.
            if (action.equals("deleteIntent"))
            {
                String deleteImage = intent.getExtras().getString("deleteImage");
                    PrivatePhotosFragment.deleteIcon.setVisibility(View.VISIBLE);
                    PrivatePhotosFragment.checkIcon.setVisibility(View.VISIBLE);
                    PrivatePhotosFragment.copyIcon.setVisibility(View.VISIBLE);
            }
            else if(action.equals("onClickIntent"))
            {
                String deselectImage = intent.getExtras().getString("deselectImage");
                PrivatePhotosFragment.deleteIcon.setVisibility(View.GONE);
                PrivatePhotosFragment.checkIcon.setVisibility(View.GONE);
                PrivatePhotosFragment.copyIcon.setVisibility(View.GONE);
            }
            else if (action.equals("countAllIntent"))
            {
                String selectAllImage = intent.getExtras().getString("selectAllImage");
                // Only the exact strings "true" and "false" change the icon; any other value
                // leaves it as it is.
                if (selectAllImage.equals("true"))
                {
                    PrivatePhotosFragment.checkIcon.setImageResource(R.drawable.ic_check);
                }
                else if (selectAllImage.equals("false"))
                {
                    PrivatePhotosFragment.checkIcon.setImageResource(R.drawable.ic_unchecked);
                }
            }
            else
            {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    }
}
