/*
 * Shows one memory, the entry of the shared MemoriesFragment.memories list picked by the
 * "position" argument, as a two-column grid under a collapsing header that shows its first image.
 * From the toolbar menu the user can share, rename, add to, unlist or delete its images. The
 * adapter, sharing, countSelected and both background tasks key selections by grid index in
 * selectedItems, so that map and the memory's paths list must stay index-aligned. Renames and
 * removals write the tblmemoriesimg table through GalleryDatabase and then apply the same change
 * to the in-memory entry. Unlisting and deleting run as AsyncTasks that edit the list off the UI
 * thread, clear the selection, and one second later rebuild the adapter and cover on the UI
 * thread.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.activity.AddPhotosInMemoriesActivity;
import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.SelectableMemoriesAdapter;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.MemoryGroup;
import isoft.matrix.gallery.navigation.Screens;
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

public class MemoryDetailFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Maps grid index to a selected flag. The same map goes to every adapter built here and is
     * read by sharing, countSelected and both tasks. Keys are positions, not paths, so it is
     * cleared whenever the list shrinks.
     */
    Map<Integer, Boolean> selectedItems = new HashMap<>();
    SelectableMemoriesAdapter adapter;
    Bitmap coverBitmap;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Reassigned by rename and by each task iteration; each of those uses opens and closes its own
     * database.
     */
    SQLiteDatabase database;
    GalleryDatabase dbHelper;
    FloatingActionButton fab;
    ImageView fadingImage;
    /**
     * Paths held by PreferenceStore, read once at view creation; the delete task checks a path
     * against it before removing it from the store.
     */
    List<String> imagePaths;
    /**
     * Host activity, set in onAttach; tapping a grid item navigates through it.
     */
    NavigationListener callback;
    PageSelectListener itemClickListener;
    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * Current name of the shown memory. Rename changes it only after the database update, because
     * the row match and the update need the old name.
     */
    String memoryName;
    /**
     * Index into MemoriesFragment.memories, read from the "position" argument.
     */
    int memoryPosition = 0;


    /**
     * Builds a FileProvider content URI for every selected index, in list order, and sends them
     * all in one ACTION_SEND_MULTIPLE intent. With nothing selected, only a toast appears.
     */
    public final void shareSelectedImages() {
        ArrayList<Uri> uris = new ArrayList();
        for (int i = 0; i < MemoriesFragment.memories.get(memoryPosition).paths.size(); i++) {
            // Keys absent from the map count as unselected.
            if (selectedItems.containsKey(i) && selectedItems.get(i))
                uris.add(FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", new File(MemoriesFragment.memories.get(memoryPosition).paths.get(i))));
        }
        if (uris.size() != 0) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            // One generic image type covers every URI in the list.
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(shareIntent);
        } else {
            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the detail screen. The activity's own toolbar and main floating buttons are hidden in
     * favour of this layout's collapsing toolbar, and the toolbar menu and the grid are wired to
     * the selection map.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_memories,
                container, false);


        MainActivity.toolbar.setVisibility(View.GONE);


        // getArguments must be non-null. A missing "position" key yields 0, the first memory.
        memoryPosition = getArguments().getInt("position");


        toolbar = (Toolbar) view.findViewById(R.id.toolbar1);
        toolbar.setNavigationIcon(R.drawable.ic_back_view);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar1);
        appBarLayout.addOnOffsetChangedListener(this);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(MemoriesFragment.memories.get(memoryPosition).name);
        // Copied into a field because database lookups and the rename later compare against it.
        memoryName = MemoriesFragment.memories.get(memoryPosition).name;

        fadingImage = (ImageView) view.findViewById(R.id.fading_img);


        toolbar.inflateMenu(R.menu.menu_memories);


        // Clearing the full-screen flag on the host window brings the status bar back.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        MainActivity.fabMain.setVisibility(View.GONE);
        MainActivity.fabMemories.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_memories_img);


        fab = (FloatingActionButton) view.findViewById(R.id.fab_create_memories);
        fab.setVisibility(View.GONE);

        dbHelper = new GalleryDatabase(getContext());

        PreferenceStore pstore = new PreferenceStore();
        imagePaths = pstore.getImagePaths(getContext());

        // An empty memory keeps the layout's default header. BitmapFactory.decodeFile returns null
        // for a file it cannot decode, and that leaves the header blank.
        if (MemoriesFragment.memories.get(memoryPosition).paths.size() != 0) {
            coverBitmap = BitmapFactory.decodeFile(MemoriesFragment.memories.get(memoryPosition).paths.get(0));
            fadingImage.setImageBitmap(coverBitmap);
        }


        // Back navigation removes the fragment tagged EditMemoriesFragment and then refreshes the
        // main photo fragment. Both tags must be found by findFragmentByTag.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction
                        fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("EditMemoriesFragment")).commit();

                FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Detaching and re-attaching in one transaction tears down and rebuilds that
                // fragment's view from current data, so any rename or removal made here shows up
                // there.
                fragTransaction.detach(fragmentManager.findFragmentByTag("MainPhotoVideoFragment"));
                fragTransaction.attach(fragmentManager.findFragmentByTag("MainPhotoVideoFragment")).commit();


            }
        });


        // Opens the MEMORY_IMAGE_VIEW screen for a tapped item. The memory index goes as
        // "int_position" and the item index as "position".
        itemClickListener = new PageSelectListener() {
            @Override
            public final void onPageSelected(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("int_position", memoryPosition);
                bundle.putInt("position", position);

                // callback is null if onAttach received a context that is not an Activity.
                callback.navigate(Screens.MEMORY_IMAGE_VIEW, bundle);

            }
        };

        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Given the memory's own paths list, which onActivityResult and the tasks edit in place
        // before they refresh the grid.
        adapter = new SelectableMemoriesAdapter(getContext(), MemoriesFragment.memories.get(memoryPosition).paths, memoryPosition, selectedItems, itemClickListener);
        recyclerView.setAdapter(adapter);


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.opt_memories_rename:
                        // Reuses the add-memory dialog layout and relabels its heading and button
                        // for renaming.
                        final Dialog dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_add_memories);
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        final EditText mName = (EditText) dialog.findViewById(R.id.edt_memory_title);
                        Button btnOk = (Button) dialog.findViewById(R.id.button_ok);
                        Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel);
                        TextView heading = (TextView) dialog.findViewById(R.id.txt_mname);
                        heading.setText("Rename Memory");
                        btnOk.setText("Rename");
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View v) {
                                // Dismisses first; the rename itself then runs on the UI thread.
                                dialog.dismiss();

                                // Taken as typed. An empty or unchanged entry is still written.
                                String newName = mName.getText().toString();
                                dbHelper = new GalleryDatabase(getContext());
                                // getReadableDatabase normally returns the same writable database,
                                // and the update below needs that.
                                database = dbHelper.getReadableDatabase();
                                // Scans every row of the table; each row pairs one memory name
                                // with one image path.
                                Cursor cursor = database.rawQuery("SELECT * FROM tblmemoriesimg", null);

                                if (cursor.getCount() > 0) {

                                    if (cursor.moveToFirst()) {
                                        while (!cursor.isAfterLast()) {
                                            try {

                                                String memoryName = cursor.getString(cursor.getColumnIndex("mname"));
                                                cursor.getString(cursor.getColumnIndex("mpath"));

                                                // The local memoryName holds the row's name and
                                                // shadows the field; the field still holds the old
                                                // name at this point.
                                                if (MemoryDetailFragment.this.memoryName.equals(memoryName)) {

                                                    ContentValues cv = new ContentValues();
                                                    cv.put("mname", newName);

                                                    // One update renames every row of the memory at
                                                    // once.
                                                    database.update("tblmemoriesimg", cv, "mname=?", new String[]{MemoryDetailFragment.this.memoryName});
                                                    collapsingToolbar.setTitle(newName);
                                                    Toast.makeText(getContext(), " Rename successfully.", Toast.LENGTH_SHORT).show();

                                                }
                                            } catch (Exception e) {
                                                // A failing row is logged and the scan goes on to
                                                // the next one.
                                                e.printStackTrace();
                                            }

                                            cursor.moveToNext();
                                        }
                                    }
                                }
                                // The in-memory entry and the field take the new name even when no
                                // row matched, for example with an empty table. Later lookups and
                                // the add action then use the new name.
                                MemoriesFragment.memories.get(memoryPosition).name = newName;
                                MemoryDetailFragment.this.memoryName = newName;
                                cursor.close();
                                database.close();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((WindowManager) MemoryDetailFragment.this.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

                        // Full screen width, with height fitted to the content.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.show();
                        break;
                    case R.id.opt_memories_add:
                        Intent intent = new Intent(MemoryDetailFragment.this.getActivity(), AddPhotosInMemoriesActivity.class);

                        // The entry's name, which rename keeps in step, tells the picker which
                        // memory to extend.
                        intent.putExtra("memory_name", MemoriesFragment.memories.get(memoryPosition).name);
                        intent.putExtra("action", "edit");

                        // Request code 12 is the one onActivityResult checks.
                        MemoryDetailFragment.this.startActivityForResult(intent, 12);


                        break;
                    case R.id.opt_memories_remove:



                        // countSelected is nonzero exactly when something is selected. With only
                        // index 0 selected it returns 1, so the check still passes.
                        if (countSelected() != 0) {

                            // Unlists the selected images from this memory only; the files stay on
                            // disk.
                            RemoveMemoryTask removeMemoryTask = new RemoveMemoryTask();
                            removeMemoryTask.execute();


                        } else {
                            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case R.id.opt_memories_delete_original:
                        // Deleting files asks for confirmation first; unlisting above does not.
                        if (countSelected() != 0) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(
                                    getContext()).create();
                            alertDialog.setMessage("You want to delete the selected image?");

                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                    "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();

                                            // An AsyncTask instance runs only once, so each
                                            // confirmation builds a new one.
                                            DeleteFilesTask deleteFilesTask = new DeleteFilesTask();
                                            deleteFilesTask.execute();


                                        }
                                    });

                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    alertDialog.dismiss();

                                }
                            });
                            alertDialog.show();
                        } else {
                            Toast.makeText(getContext(), "Please select image(s).", Toast.LENGTH_SHORT).show();
                        }


                        break;

                    case R.id.opt_memories_share:
                        shareSelectedImages();
                        break;
                }

                return false;
            }
        });


        return view;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offSet) {
        // Sets the same fixed collapsed-title colour on every scroll offset; the offset value is
        // not used.
        collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor("#8F9CA8"));

    }


    @Override
    public final void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 matches the add-photos launch. A cancelled or other result leaves the grid as it is.
        if (requestCode == 12) {
            if (resultCode ==
                    Activity.RESULT_OK) {
                // The picker wrote new rows: read this memory's paths again into the list the grid shows.
                for (MemoryGroup group : dbHelper.getMemories()) {
                    // Matched by the current name, so a rename made here earlier still finds the
                    // group. If no group matches, the list stays unchanged.
                    if (group.name.equals(memoryName)) {
                        MemoriesFragment.memories.get(memoryPosition).paths.clear();
                        MemoriesFragment.memories.get(memoryPosition).paths.addAll(group.paths);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast throws ClassCastException if the host activity does not implement
            // NavigationListener.
            callback = (NavigationListener) (Activity) context;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    // index after the last selected item in the grid, 0 when nothing is selected
    public final int countSelected() {
        // With indices 2 and 5 of 8 selected, the loop ends with i = 6; unselected or absent keys
        // leave i unchanged.
        int i = 0;

        for (int j = 0; j < MemoriesFragment.memories.get(memoryPosition).paths.size(); j++) {
            if (selectedItems.containsKey(j) && selectedItems.get(j) == true) {
                i = j + 1;
            }
        }

        return i;
    }


    /**
     * Deletes the selected image files from storage and their rows from every memory in the
     * database, then refreshes the grid. The progress dialog stays up through the background work
     * and the one-second delay after it.
     */
    final class DeleteFilesTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        DeleteFilesTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts, so the spinner shows at
            // once.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();


        }

        /**
         * For each selected index, scans the table for rows with that path. Only when the file
         * exists and is deleted does it drop the media entry, the preference entry, the rows and
         * the list item.
         */
        private String deleteSelected() {

            // Walks from the last index down, so paths.remove(i) only shifts items already
            // visited. With 1 and 3 selected out of five, going upward would remove 1 first and
            // move the old item 4 into index 3, which would then be deleted by mistake.
            for (int i = MemoriesFragment.memories.get(MemoryDetailFragment.this.memoryPosition).paths.size() - 1; i >= 0; i--) {
                if (MemoryDetailFragment.this.selectedItems.containsKey(i) && MemoryDetailFragment.this.selectedItems.get(i)) {


                    // A fresh helper and database for each selected item; both are closed after
                    // the scan below.
                    MemoryDetailFragment.this.dbHelper = new GalleryDatabase(getContext());
                    MemoryDetailFragment.this.database = MemoryDetailFragment.this.dbHelper.getReadableDatabase();
                    Cursor cursor = MemoryDetailFragment.this.database.rawQuery("SELECT * FROM tblmemoriesimg", null);

                    // Read before anything is removed at i, so it is the path of the selected
                    // image.
                    String selectedPath = MemoriesFragment.memories.get(MemoryDetailFragment.this.memoryPosition).paths.get(i);
                    File file = new File(selectedPath);
                    if (cursor.getCount() > 0) {

                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                try {

                                    cursor.getString(cursor.getColumnIndex("mname"));
                                    String imgPath = cursor.getString(cursor.getColumnIndex("mpath"));

                                    // Only paths listed in the table are touched. A selected path
                                    // with no row stays on disk and in the list.
                                    if (selectedPath.equals(imgPath)) {
                                        if (file.exists()) {
                                            // If the delete fails, the rows and the list entry
                                            // stay, though the notifier below still receives the
                                            // file.
                                            if (file.delete()) {
                                                final ContentResolver resolver = getContext().getContentResolver();
                                                // Removes the file's media-store entry through the
                                                // content resolver.
                                                MediaUtils.deleteMediaEntry(resolver, file);
                                                // The store drops the path only if it was among the
                                                // paths read when the view was created.
                                                if (imagePaths != null && MemoryDetailFragment.this.imagePaths.size() != 0) {
                                                    for (String imagePath : MemoryDetailFragment.this.imagePaths) {
                                                        if (imagePath.equals(selectedPath)) {
                                                            PreferenceStore pstore = new PreferenceStore();
                                                            pstore.removeImagePath(getContext(), selectedPath);
                                                        }
                                                    }

                                                }


                                                // Filters by path alone, so the image's rows are
                                                // removed from every memory, not just this one.
                                                MemoryDetailFragment.this.database.delete("tblmemoriesimg", "mpath=?", new String[]{selectedPath});
                                                // Runs at most once per index. A later row with the
                                                // same path finds the file gone and skips this
                                                // block.
                                                MemoriesFragment.memories.get(MemoryDetailFragment.this.memoryPosition).paths.remove(i);

                                            }

                                            // Runs whenever the file existed at the check, whether
                                            // or not it was deleted.
                                            new MediaScanNotifier(getContext(), file);
                                        }
                                    }

                                } catch (Exception e) {
                                    // A failing row is logged and the scan continues with the next
                                    // row.
                                    e.printStackTrace();
                                }

                                cursor.moveToNext();
                            }
                        }
                    }
                    // Closed once per selected item, including when the table is empty.
                    cursor.close();
                    MemoryDetailFragment.this.database.close();

                }
            }
            // Cleared because the keys are indices, and the removals shifted every item that
            // followed a removed one.
            MemoryDetailFragment.this.selectedItems.clear();

            MediaUtils.ImageScanner scanner = new MediaUtils.ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
            return null;
        }

        @Override
        protected final String doInBackground(String[] strings) {
            // Runs on a worker thread. The null result is only passed on to onPostExecute.
            return deleteSelected();
        }


        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Handler() binds to the UI thread here, because onPostExecute runs on it. The body
            // runs 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Left meanwhile: back cancelled the dialog first, or a restart dropped it.
                    if (!isAdded()) return;
                    progressDialog.dismiss();

                    // A new adapter starts out of selection mode, as the cleared selection needs.
                    adapter = new SelectableMemoriesAdapter(getContext(), MemoriesFragment.memories.get(memoryPosition).paths, memoryPosition, selectedItems, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    // If every image was deleted, the old cover stays, since only a non-empty list
                    // redraws it.
                    if (MemoriesFragment.memories.get(memoryPosition).paths.size() != 0) {
                        coverBitmap = BitmapFactory.decodeFile(MemoriesFragment.memories.get(memoryPosition).paths.get(0));
                        fadingImage.setImageBitmap(coverBitmap);
                    }


                }
            }, 1000);
        }
    }

    /**
     * Unlists the selected images from this memory, in the database and in the in-memory list.
     * Files and other memories' rows are left untouched.
     */
    final class RemoveMemoryTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        RemoveMemoryTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();


        }

        private String removeSelected() {

            // Goes downward as the delete task does: removing index i leaves the lower selected
            // indices still pointing at their images.
            for (int i = MemoriesFragment.memories.get(MemoryDetailFragment.this.memoryPosition).paths.size() - 1; i >= 0; i--) {
                if (MemoryDetailFragment.this.selectedItems.containsKey(i) && MemoryDetailFragment.this.selectedItems.get(i)) {


                    MemoryDetailFragment.this.dbHelper = new GalleryDatabase(getContext());
                    MemoryDetailFragment.this.database = MemoryDetailFragment.this.dbHelper.getReadableDatabase();
                    Cursor cursor = MemoryDetailFragment.this.database.rawQuery("SELECT * FROM tblmemoriesimg", null);

                    String selectedPath = MemoriesFragment.memories.get(MemoryDetailFragment.this.memoryPosition).paths.get(i);
                    if (cursor.getCount() > 0) {

                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                try {

                                    cursor.getString(cursor.getColumnIndex("mname"));
                                    String imgPath = cursor.getString(cursor.getColumnIndex("mpath"));

                                    if (selectedPath.equals(imgPath)) {


                                        // Filters by both name and path, so only this memory's
                                        // rows for the image are removed. Duplicate rows for that
                                        // pair all go in this one delete.
                                        MemoryDetailFragment.this.database.delete("tblmemoriesimg", "mname=? AND mpath=?", new String[]{MemoryDetailFragment.this.memoryName, imgPath});
                                        MemoriesFragment.memories.get(MemoryDetailFragment.this.memoryPosition).paths.remove(i);
                                        // Leaves the scan after the first match so index i is
                                        // removed from the list only once. A second removal would
                                        // drop the unselected neighbour that moved into i.
                                        break;


                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                cursor.moveToNext();
                            }
                        }
                    }
                    cursor.close();
                    MemoryDetailFragment.this.database.close();

                }
            }
            // Removal shifted later items to lower indices, so the old keys would now select the
            // wrong images.
            MemoryDetailFragment.this.selectedItems.clear();
            return null;
        }

        @Override
        protected final String doInBackground(String[] strings) {
            return removeSelected();
        }


        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same one-second deferral as the delete task, but this one also confirms with a
            // toast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Left meanwhile: back cancelled the dialog first, or a restart dropped it.
                    if (!isAdded()) return;
                    progressDialog.dismiss();

                    // A new adapter starts out of selection mode, as the cleared selection needs.
                    adapter = new SelectableMemoriesAdapter(getContext(), MemoriesFragment.memories.get(memoryPosition).paths, memoryPosition, selectedItems, itemClickListener);
                    recyclerView.setAdapter(adapter);
                    Toast.makeText(getContext(), "remove successfully.", Toast.LENGTH_SHORT).show();
                    // If every image was unlisted, the previous cover stays shown.
                    if (MemoriesFragment.memories.get(memoryPosition).paths.size() != 0) {
                        coverBitmap = BitmapFactory.decodeFile(MemoriesFragment.memories.get(memoryPosition).paths.get(0));
                        fadingImage.setImageBitmap(coverBitmap);
                    }


                }
            }, 1000);
        }
    }

}
