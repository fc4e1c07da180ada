/*
 * Shows the images of one hidden-photo album from MainActivity.hiddenPhotoFolders as a
 * three-column grid, picked by the "position" argument, and lets the user select images to delete
 * or restore. The fragment and PhotoAdapter get the same selectedItems map and title view.
 * Broadcasts with the actions "deleteIntent", "onClickIntent" and "countAllIntent" show, hide or
 * re-icon the action-bar buttons. Delete and restore run as AsyncTasks that match each selected
 * album path against the location column of tblhideimg, then remove files, rows and list entries.
 * One second after a task finishes, the selection is cleared and the grid is redrawn. onCreateView
 * must run before any button or task is used, and onDestroyView unregisters what it registered.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.PhotoAdapter;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import zenvitec.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AllPhotoFragment extends Fragment {

    /**
     * Set only in onAttach and used by the grid's click listener to open the PHOTO_VIEWER screen.
     */
    NavigationListener activityCallback;

    /**
     * Held as fields so every catch block in copyFile can close whichever streams it opened; each
     * call replaces both.
     */
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public AllPhotoFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host Activity implements
        // NavigationListener; a non-Activity context leaves activityCallback unset.
        if (context instanceof Activity)
            this.activityCallback = (NavigationListener) ((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs MainActivity.toolbar to be set already and an arguments bundle with "position",
        // since both are used without checks below.
        rootView = inflater.inflate(R.layout.all_photo_fragment, container, false);
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // The custom action bar hides its "layout" group and shows the multiselect group, which
        // holds the title and the delete, restore and check buttons.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) view.findViewById(R.id.txt_title_ac);
        deleteButton = (ImageView) view.findViewById(R.id.img_delete);
        copyButton = (ImageView) view.findViewById(R.id.img_copy);
        checkButton = (ImageView) view.findViewById(R.id.img_check);
        // copyButton shows the unlocked icon because its click starts RestoreImagesTask, not a
        // copy.
        copyButton.setImageResource(R.drawable.ic_unlocked);
        // Clears the fullscreen flag so the status bar shows while the grid is visible.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(view);
        view.findViewById(R.id.layout).setVisibility(View.GONE);
        view.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);
        selectionReceiver = new SelectionReceiver();
        // One receiver instance handles all three actions; onDestroyView() unregisters it once.
        getContext().registerReceiver(selectionReceiver, new IntentFilter("deleteIntent"));
        getContext().registerReceiver(selectionReceiver, new IntentFilter("onClickIntent"));
        getContext().registerReceiver(selectionReceiver, new IntentFilter("countAllIntent"));

        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        // position selects the album in MainActivity.hiddenPhotoFolders; every list access below depends
        // on it staying valid.
        position = getArguments().getInt("position");
        Log.e("pos", "pos" + position);
        // Sends both the album index and the tapped index, so the viewer can find the image in the
        // same album list.
        itemClickListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int pos) {
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putInt("pos", pos);
                activityCallback.navigate(Screens.PHOTO_VIEWER, args);
            }
        };
        recycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter gets this fragment's selectedItems and titleText; the tasks below read
        // selectedItems to decide which album entries to act on.
        adapter = new PhotoAdapter(getActivity(), MainActivity.hiddenPhotoFolders, position, itemClickListener, selectedItems, titleText);
        recycler.setAdapter(adapter);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs confirmation; CANCEL only dismisses the dialog and leaves the
                // selection as it is.
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("You want to delete the selected image?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteImagesTask().execute();

                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore starts at once, with no confirmation dialog.
                new RestoreImagesTask().execute();
            }
        });

        // Toggles selection of all images in the album
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When selectionMode[0] is true, the tap clears every selected index. Each index
                // that was true hides the buttons again and sends its own "LongPressIntent" with
                // longPress "false", so three selected images give three broadcasts.
                if (selectionMode[0]) {
                    for (int i = 0; i < MainActivity.hiddenPhotoFolders.get(position).images.size(); i++) {
                        if (selectedItems.containsKey(i) && selectedItems.get(i)) {
                            selectedItems.put(i, false);
                            deleteButton.setVisibility(View.GONE);
                            checkButton.setVisibility(View.GONE);
                            copyButton.setVisibility(View.GONE);
                            getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
                        }
                    }
                    // The title becomes the literal "Gallery" here, while the tasks reset it to
                    // the album's folderName.
                    titleText.setText("Gallery");
                    checkButton.setImageResource(R.drawable.ic_unchecked);
                    selectionMode[0] = false;
                } else {
                    // Marks every index from 0 to size-1 as selected. For a 12-image album the
                    // title reads "12 Selected".
                    for (int i = 0; i < MainActivity.hiddenPhotoFolders.get(position).images.size(); i++) {
                        selectedItems.put(i, true);
                    }
                    selectedCount = MainActivity.hiddenPhotoFolders.get(position).images.size();
                    titleText.setText(selectedCount + " Selected");
                    checkButton.setImageResource(R.drawable.ic_check);
                    selectionMode[0] = true;
                }
                // Redraws the grid so every cell shows its new check state.
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;

    }

    PageSelectListener itemClickListener;

    SelectionReceiver selectionReceiver;

    TextView titleText;

    /**
     * Index into MainActivity.hiddenPhotoFolders. It is read from the arguments on each
     * onCreateView.
     */
    int position;
    PhotoAdapter adapter;

    ImageView deleteButton, copyButton, checkButton;

    GalleryDatabase dbHelper;
    SQLiteDatabase database;
    /**
     * selectionMode[0] is true only after the check button has selected every image, and it is
     * reset when that button is tapped again.
     */
    final boolean[] selectionMode = {false};
    /**
     * Keys are indices into the album's images and paths lists. A key mapped to false counts as
     * unselected, which is why readers check both containsKey and the value. Each task clears the
     * map when it ends, because removals shift the indices.
     */
    Map<Integer, Boolean> selectedItems = new HashMap<>();
    int selectedCount = 0;


    /**
     * Copies in 1024-byte chunks until read returns 0 or less. Failures are printed and passed on,
     * so callers can tell whether the copy succeeded.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of file, which ends the loop; a zero-length read also
                // stops it.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                // The output is closed before the input, which is closed after the inner try.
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

            }
        }
    }


    /**
     * Pairs with onCreateView: it removes the receiver registered there and the adapter's
     * longPressReceiver through the adapter's own context.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getContext().unregisterReceiver(selectionReceiver);
        adapter.context.unregisterReceiver(adapter.longPressReceiver);
    }

    /**
     * "deleteIntent" shows the three action buttons and "onClickIntent" hides them.
     * "countAllIntent" sets the check icon from the "selectAllImage" extra, which must be "true"
     * or "false"; any other value leaves the icon unchanged. Each action expects extras, because
     * getExtras() is dereferenced directly.
     */
    final class SelectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("deleteIntent")) {
                String deleteImg = intent.getExtras().getString("deleteImage");
                deleteButton.setVisibility(View.VISIBLE);
                checkButton.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
            } else if (action.equals("onClickIntent")) {
                String deselectImg = intent.getExtras().getString("deselectImage");
                deleteButton.setVisibility(View.GONE);
                checkButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
            } else if (action.equals("countAllIntent")) {
                String selectAllImg = intent.getExtras().getString("selectAllImage");
                if (selectAllImg.equals("true")) {
                    checkButton.setImageResource(R.drawable.ic_check);
                } else if (selectAllImg.equals("false")) {
                    checkButton.setImageResource(R.drawable.ic_unchecked);

                }
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    }


    /**
     * The spinner is shown on the UI thread and deleteSelectedImages runs in doInBackground, off
     * the UI thread. onPostExecute then schedules the UI reset.
     */
    final class DeleteImagesTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("please wait.");
            progressDialog.show();
        }

        private String deleteSelectedImages() {
            // Walks from the highest index down so that removing entry i does not shift entries
            // still to be checked. With {1, 3} selected in a five-image album, index 3 goes first
            // and index 1 still names the same image.
            for (int i = MainActivity.hiddenPhotoFolders.get(position).images.size() - 1; i >= 0; i--) {
                if (selectedItems.containsKey(i) && selectedItems.get(i)) {
                    // A helper and a database handle are opened again for each selected index and
                    // closed at the end of that index.
                    dbHelper = new GalleryDatabase(getContext());
                    database = dbHelper.getReadableDatabase();
                    // Reads every row of tblhideimg; the location match is done in Java, not in
                    // SQL.
                    Cursor c = database.rawQuery("SELECT * FROM tblhideimg", null);
                    // j advances once for each row read while ENCRP is a directory, but
                    // listfiles[j] no longer picks the ENCRP entry to delete: that is the file the
                    // row's location names.
                    int j = 0;
                    String sourceString = MainActivity.hiddenPhotoFolders.get(position).paths.get(i);
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            while (!(c.isAfterLast())) {
                                try {
                                    String loc = c.getString(c.getColumnIndex("location"));
                                    String image = c.getString(c.getColumnIndex("image"));
                                    // When ENCRP is not a directory on external storage, no row
                                    // can match, and the selected entry stays in the lists.
                                    String mediaPath = Environment.getExternalStorageDirectory().toString();
                                    File storageFolder = new File(mediaPath + "/ENCRP/");
                                    if (storageFolder.isDirectory()) {
                                        File[] listfiles = storageFolder.listFiles();
                                        // A row matches when its location equals the album path of
                                        // entry i. A match deletes that location's ENCRP file and every
                                        // row with that location, then removes entry i from both
                                        // paths and images so the two lists stay aligned.
                                        if (sourceString.equals(loc)) {
                                            new File(loc).delete();
                                            // Deletes the file at the album's image path for entry
                                            // i and then its parent folder; File.delete removes a
                                            // folder only when it is empty.
                                            new File(MainActivity.hiddenPhotoFolders.get(position).images.get(i)).delete();
                                            new File(MainActivity.hiddenPhotoFolders.get(position).images.get(i)).getParentFile().delete();
                                            // Removes every row with this location, so a duplicate
                                            // row for the same path cannot be matched later.
                                            database.delete("tblhideimg", "location=?", new String[]{sourceString});
                                            MainActivity.hiddenPhotoFolders.get(position).paths.remove(i);
                                            MainActivity.hiddenPhotoFolders.get(position).images.remove(i);
                                            // Entry i is gone: further rows must not remove another.
                                            break;
                                        }
                                        j++;
                                    }
                                } catch (Exception e) {
                                    // A failure on one row is printed and the scan goes on with
                                    // the next row.
                                    e.printStackTrace();
                                }
                                c.moveToNext();
                            }
                        }
                    }
                    c.close();
                    database.close();
                }
            }
            // The result is always null, and onPostExecute does not read it.
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return deleteSelectedImages();
        }

        @Override
        protected void onPostExecute(Object res) {
            super.onPostExecute(res);
            // The Handler is created in onPostExecute, on the main thread. The spinner stays up
            // for the extra 1000 ms before the selection is cleared, the buttons hidden and the
            // grid refreshed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
                    selectedItems.clear();
                    deleteButton.setVisibility(View.GONE);
                    checkButton.setVisibility(View.GONE);
                    copyButton.setVisibility(View.GONE);
                    // The album stays in hiddenPhotoFolders even when all its images were removed,
                    // so folderName is still available here.
                    titleText.setText(MainActivity.hiddenPhotoFolders.get(position).folderName);
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();

                }
            }, 1000);
        }
    }

    /**
     * Same flow as DeleteImagesTask, but the hidden copy is copied back to its image path before
     * the ENCRP entry, the rows and the list entries are removed.
     */
    final class RestoreImagesTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("please wait.");
            progressDialog.show();
        }

        private String restoreSelectedImages() {
            // Goes from the highest index down for the same reason as delete, so earlier removals
            // do not shift indices still to be checked.
            for (int i = MainActivity.hiddenPhotoFolders.get(position).images.size() - 1; i >= 0; i--) {
                if (selectedItems.containsKey(i) && selectedItems.get(i)) {
                    dbHelper = new GalleryDatabase(getContext());
                    database = dbHelper.getReadableDatabase();
                    Cursor c = database.rawQuery("SELECT * FROM tblhideimg", null);
                    int j = 0;
                    String sourceString = MainActivity.hiddenPhotoFolders.get(position).paths.get(i);
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            while (!(c.isAfterLast())) {
                                try {
                                    String loc = c.getString(c.getColumnIndex("location"));
                                    String image = c.getString(c.getColumnIndex("image"));
                                    String mediaPath = Environment.getExternalStorageDirectory().toString();
                                    File storageFolder = new File(mediaPath + "/ENCRP/");
                                    if (storageFolder.isDirectory()) {
                                        File[] listfiles = storageFolder.listFiles();
                                        // Restore matches a row the same way delete does. It looks
                                        // in .ENCFOLDER for the folder named after the row's location,
                                        // copies the copy in it back to its image path and deletes the
                                        // hidden copy. The ENCRP entry, the rows and the list
                                        // entries are removed even when .ENCFOLDER is not a
                                        // directory.
                                        if (sourceString.equals(loc)) {
                                            // The hidden copies are stored under the app's private
                                            // files directory, not under external storage.
                                            String filesDirPath = getContext().getFilesDir().toString();
                                            File encFolder = new File(filesDirPath + "/.ENCFOLDER/");
                                            if (encFolder.isDirectory()) {
                                                File hiddenFolders[] = encFolder.listFiles();
                                                // Copy the hidden file back to its original path and rescan it
                                                for (int k = 0; k < hiddenFolders.length; k++) {
                                                    // A hidden folder matches when its name equals the
                                                    // last path segment of the row's location. The file
                                                    // copied back is the one in that folder named after
                                                    // the last segment of the row's image path.
                                                    if (hiddenFolders[k].getName().equals(new File(loc).getName())) {
                                                        // If copyFile throws, control jumps to the row's
                                                        // catch, so this row's ENCRP file, rows and list
                                                        // entries stay. Later rows with the same location
                                                        // are checked the same way.
                                                        copyFile(new File(hiddenFolders[k], new File(image).getName()), new File(image));
                                                        MediaScanNotifier mediaScanNotifier = new MediaScanNotifier(getContext(), new File(image));
                                                        // The hidden file is deleted first, so its folder is
                                                        // empty and can be deleted too.
                                                        new File(hiddenFolders[k], new File(image).getName()).delete();
                                                        hiddenFolders[k].delete();
                                                    }
                                                }
                                            }
                                            // This runs whether or not a hidden folder matched, so
                                            // the entry is removed even when nothing was copied
                                            // back.
                                            new File(loc).delete();
                                            database.delete("tblhideimg", "location=?", new String[]{sourceString});
                                            MainActivity.hiddenPhotoFolders.get(position).paths.remove(i);
                                            MainActivity.hiddenPhotoFolders.get(position).images.remove(i);
                                            break;
                                        }
                                        j++;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                c.moveToNext();
                            }
                        }
                    }
                    c.close();
                    database.close();
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return restoreSelectedImages();
        }

        @Override
        protected void onPostExecute(Object res) {
            super.onPostExecute(res);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getContext().sendBroadcast(new Intent().setAction("LongPressIntent").putExtra("longPress", "false"));
                    selectedItems.clear();
                    deleteButton.setVisibility(View.GONE);
                    checkButton.setVisibility(View.GONE);
                    copyButton.setVisibility(View.GONE);
                    titleText.setText(MainActivity.hiddenPhotoFolders.get(position).folderName);
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();

                }
            }, 1000);
        }
    }
}
