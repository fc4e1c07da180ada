/*
 * Shows the videos of one hidden album in a grid and lets the user select them, delete them, or
 * restore them to their stored paths. The "position" argument picks the album: it is an index into
 * MainActivity.hiddenVideoFolders that the adapter, the select-all handler and DeleteTask all
 * read. ActionReceiver handles broadcasts that show or hide the delete, select-all and restore
 * icons in a custom action bar. selectedMap records which item indexes are selected. DeleteTask
 * removes each selected item from the database table, the hidden folder and the album's lists on a
 * background thread, then resets the selection on the UI thread.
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
import isoft.matrix.gallery.adapter.VideoAdapter2;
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

public class AllPhotoFragment2 extends Fragment {
    RecyclerView recyclerView;
    VideoAdapter2 adapter;
    GalleryDatabase dbHelper;
    SQLiteDatabase database;
    TextView titleText;
    ImageView deleteIcon,checkIcon,copyIcon;
    /**
     * Set only by the select-all branch, where it takes the album's video count at that moment.
     */
    int selectedCount = 0;
    NavigationListener callback;
    /**
     * One-element array holding whether select-all is on; the check icon handler toggles it and
     * reads it to pick between selecting and clearing.
     */
    final boolean[] selectAllFlag = {false};
    /**
     * Keys are indexes into the album's videos and sourcePaths lists, and the adapter gets the
     * same map. Deselected indexes can stay in the map with false, so every reader checks both
     * containsKey and the value.
     */
    Map<Integer, Boolean> selectedMap = new HashMap<Integer, Boolean>();
    ActionReceiver actionReceiver;
    PageSelectListener itemListener;
    int position;
    /**
     * False means the hidden file is only deleted; true means it is first copied back to the path
     * stored in the database. DeleteTask reads it on its background thread.
     */
    boolean restoreMode = false;
    /**
     * copyFile reuses these stream fields, so each call overwrites the previous call's streams.
     */
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    public AllPhotoFragment2() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_photo_fragment, container,
                false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        // The custom view replaces the action bar title. Its normal layout is hidden and the
        // multi-select layout with the three icons is shown.
        View custom = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);

        titleText = (TextView) custom.findViewById(R.id.txt_title_ac);
        deleteIcon = (ImageView) custom.findViewById(R.id.img_delete);
        copyIcon = (ImageView) custom.findViewById(R.id.img_copy);
        checkIcon = (ImageView) custom.findViewById(R.id.img_check);
        // The copy icon gets the unlocked drawable because in this screen it triggers a restore,
        // not a copy.
        copyIcon.setImageResource(R.drawable.ic_unlocked);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(custom);
        custom.findViewById(R.id.layout).setVisibility(View.GONE);
        custom.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_photos);
        Bundle args = getArguments();
        // This album index selects the list in MainActivity.hiddenVideoFolders for the adapter, the
        // select-all loop and the delete task.
        position = args.getInt("position");
        Log.e("pos", "pos" + position);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        actionReceiver = new ActionReceiver();
        // The same receiver instance handles all three actions, so one unregisterReceiver call in
        // onDestroyView() removes it for every filter.
        getContext().registerReceiver(actionReceiver, new IntentFilter("deleteIntentVideo"));
        getContext().registerReceiver(actionReceiver, new IntentFilter("onClickIntentVideo"));
        getContext().registerReceiver(actionReceiver, new IntentFilter("countAllIntentVideo"));
        // The parameter is the tapped item's index and hides the field, so the album index is read
        // through AllPhotoFragment2.this. The viewer gets both as "position" and "pos".
        itemListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", AllPhotoFragment2.this.position);
                bundle.putInt("pos", position);
                callback.navigate(Screens.PRIVATE_VIDEO_VIEW, bundle);
            }
        };
        // Three columns; a 10-video album fills four rows, the last holding one item.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new VideoAdapter2(getActivity(), MainActivity.hiddenVideoFolders, position, itemListener, selectedMap, titleText);
        recyclerView.setAdapter(adapter);
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all is already on, so this branch clears it. Only entries currently true
                // are set to false.
                if (AllPhotoFragment2.this.selectAllFlag[0]) {
                    for (int i = 0; i < MainActivity.hiddenVideoFolders.get(position).videos.size(); i++) {
                        if (AllPhotoFragment2.this.selectedMap.containsKey(i)) {
                            if (AllPhotoFragment2.this.selectedMap.get(i)) {
                                AllPhotoFragment2.this.selectedMap.put(i, false);
                                deleteIcon.setVisibility(View.GONE);
                                checkIcon.setVisibility(View.GONE);
                                copyIcon.setVisibility(View.GONE);
                                // This is sent once per selected entry, so clearing 5 selected
                                // videos sends the broadcast 5 times.
                                AllPhotoFragment2.this.getContext().sendBroadcast(new Intent()
                                        .setAction("LongPressIntentVideo")
                                        .putExtra("longPress", "false"));
                            }
                        }
                    }
                    titleText.setText("Gallery");
                    checkIcon.setImageResource(R.drawable.ic_unchecked);
                    AllPhotoFragment2.this.selectAllFlag[0] = false;

                } else {
                    // Marks every index from 0 to size-1. With 7 videos, keys 0 through 6 become
                    // true and the title reads "7 Selected".
                    for (int i = 0; i < MainActivity.hiddenVideoFolders.get(position).videos.size(); i++) {
                        AllPhotoFragment2.this.selectedMap.put(i, true);
                    }
                    selectedCount = MainActivity.hiddenVideoFolders.get(position).videos.size();
                    titleText.setText(selectedCount + " Selected");
                    checkIcon.setImageResource(R.drawable.ic_check);
                    AllPhotoFragment2.this.selectAllFlag[0] = true;
                }
                // The adapter reads the shared selectedMap when it rebinds, so this redraw is what
                // shows the changed marks.
                adapter.notifyDataSetChanged();
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting needs the user's confirmation. Restoring through copyIcon starts
                // DeleteTask without a dialog.
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setMessage("You want to delete the selected image?");
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // restoreMode is set before the task starts because the background
                                // loop reads it for every matched file.
                                restoreMode = false;
                                new DeleteTask().execute();
                            }
                        });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
        copyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copy and delete share DeleteTask; only restoreMode decides whether the file is
                // restored before removal.
                restoreMode = true;
                new DeleteTask().execute();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NavigationListener, or this cast throws
        // ClassCastException. If callback is left unset, tapping an item fails when onPageSelected
        // calls navigate.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            this.callback = (NavigationListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    /**
     * Copies sourceFile to destFile and returns true only when every byte was written and both
     * streams closed. Any failure prints the stack trace and returns false, which DeleteTask turns
     * into an IOException.
     */
    public boolean copyFile(File sourceFile, File destFile) {
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destFile);

            try {
                // Copies in 1 KB chunks until read returns -1 at end of file, so a 2500-byte file
                // takes three writes of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                outputStream.close();
                inputStream.close();
                return false;
            }
            inputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // Any other Throwable is swallowed after trying to close both stream fields, and
            // callers get false.
            try {
                outputStream.close();
                inputStream.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Receives the adapter-side selection broadcasts registered in onCreateView and switches the
     * action bar icons to match.
     */
    final class ActionReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("deleteIntentVideo")) {
                intent.getExtras().getString("deleteImage");
                // A selection has started, so the delete, select-all and restore icons appear.
                deleteIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.VISIBLE);
                copyIcon.setVisibility(View.VISIBLE);
            } else if (action.equals("onClickIntentVideo")) {
                intent.getExtras().getString("deselectImage");
                // The selection has ended, so all three icons are hidden again.
                deleteIcon.setVisibility(View.GONE);
                checkIcon.setVisibility(View.GONE);
                copyIcon.setVisibility(View.GONE);
            } else if (action.equals("countAllIntentVideo")) {
                String value = intent.getExtras().getString("selectAllImage");
                // Only the exact strings "true" and "false" change the check icon; any other value
                // leaves it as it is.
                if (value.equals("true")) {
                    checkIcon.setImageResource(R.drawable.ic_check);
                } else if (value.equals("false")) {
                    checkIcon.setImageResource(R.drawable.ic_unchecked);
                }
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers actionReceiver again each time the view is created, so it must be
        // unregistered here to keep registrations paired. The adapter's long-press receiver is
        // also removed through the adapter's own context.
        getContext().unregisterReceiver(actionReceiver);
        adapter.context.unregisterReceiver(adapter.longPressReceiver);
    }

    /**
     * Raw AsyncTask shared by delete and restore; restoreMode, set just before execute, decides
     * which one runs.
     */
    final class DeleteTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the UI thread before the background work begins and is
            // dismissed only by the delayed runnable in onPostExecute.
            progressDialog = new ProgressDialog(AllPhotoFragment2.this.getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("please wait.");
            progressDialog.show();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // deleteSelectedVideos always returns null, so onPostExecute receives null.
            return deleteSelectedVideos();
        }

        private String deleteSelectedVideos() {
            // The loop walks from the last index down because a match removes index i from both
            // lists. With 5 videos and 1 and 3 selected, removing 3 first leaves index 1 pointing
            // at the same video. Walking upward, removing 1 would shift the old 3 to index 2.
            for (int i = MainActivity.hiddenVideoFolders.get(position).videos.size() - 1; i >= 0; i--) {
                if (selectedMap.containsKey(i)) {
                    if (selectedMap.get(i)) {
                        // A new helper and connection are opened for each selected item, and the
                        // connection is closed after that item's cursor.
                        dbHelper = new GalleryDatabase(AllPhotoFragment2.this.getContext());
                        database = dbHelper.getReadableDatabase();
                        // Every row of tablevideo is scanned, and its imagepath is compared with
                        // the stored source path of item i.
                        Cursor results = database.rawQuery("SELECT * FROM tablevideo", null);
                        final String fileName = MainActivity.hiddenVideoFolders.get(position).sourcePaths.get(i);
                        if (results.getCount() > 0) {
                            if (results.moveToFirst()) {
                                while (!results.isAfterLast()) {
                                    try {
                                        int index = results.getColumnIndex("imagepath");
                                        final String name = results.getString(index);
                                        // The database holds the original full path. The hidden
                                        // copy is found below by that path's last name segment.
                                        if (fileName.equals(name)) {
                                            // Hidden videos live in ".VideoFolder" under the
                                            // external storage root.
                                            String dirPath = Environment.getExternalStorageDirectory().toString();
                                            File videoFolder = new File(dirPath + "/.VideoFolder/");
                                            // If the folder is absent, no file is touched, but the
                                            // row and the list entries are still removed below.
                                            if (videoFolder.isDirectory()) {
                                                File[] hiddenFiles = videoFolder.listFiles();
                                                for (int f = 0; f < hiddenFiles.length; f++) {
                                                    // Hidden files are matched on file name only, so two
                                                    // rows never share a name: a hide numbers a name
                                                    // that is already hidden.
                                                    if (hiddenFiles[f].getName().equals(new File(name).getName())) {
                                                        // In restore mode the hidden file is restored to its original path first
                                                        if (restoreMode) {
                                                            if (!copyFile(hiddenFiles[f], new File(name))) throw new IOException("not restored: " + name);
                                                        } else
                                                            Log.e("isFrom", "----------delete----------");
                                                        MediaScanNotifier scanNotifier = new MediaScanNotifier(AllPhotoFragment2.this.getContext(), new File(name));
                                                        // Runs in both modes, so the hidden copy is
                                                        // removed. In restore mode, copyFile has already
                                                        // written it back first; a failed copy threw above.
                                                        hiddenFiles[f].delete();
                                                    }
                                                }
                                            }
                                            // This is reached only if nothing above threw. A
                                            // failed restore therefore keeps the row and the list
                                            // entries, and the item stays in the grid.
                                            String whereClause = "imagepath=?";
                                            database.delete("tablevideo", whereClause, new String[]{fileName});
                                            // Both lists are removed at the same index so that
                                            // sourcePaths and videos stay aligned with each other
                                            // and with selectedMap's keys.
                                            MainActivity.hiddenVideoFolders.get(position).sourcePaths.remove(i);
                                            MainActivity.hiddenVideoFolders.get(position).videos.remove(i);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    results.moveToNext();
                                }
                            }
                        }
                        results.close();
                        database.close();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so this Handler posts there and the view
            // updates below are made on the main thread after 1000 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The broadcast tells listeners that the long-press selection mode has ended.
                    getContext().sendBroadcast(new Intent()
                            .setAction("LongPressIntentVideo")
                            .putExtra("longPress", "false"));
                    // Selection indexes are cleared because the removals shifted the remaining
                    // items, so old keys would mark the wrong videos.
                    selectedMap.clear();
                    deleteIcon.setVisibility(View.GONE);
                    checkIcon.setVisibility(View.GONE);
                    copyIcon.setVisibility(View.GONE);
                    // The title returns from the "N Selected" count to the album's folder name.
                    titleText.setText(MainActivity.hiddenVideoFolders.get(position).folderName);
                    adapter.notifyDataSetChanged();
                    // The spinner is dismissed last, after the grid has been asked to redraw
                    // without the removed items.
                    progressDialog.dismiss();
                }
            }, 1000);
        }
    }

}
