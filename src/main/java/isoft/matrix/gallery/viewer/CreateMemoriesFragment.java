/*
 * Collects every image path whose date group matches the "dateTaken" argument, shows them in a
 * two-column grid under a collapsing header that displays the first image, and saves them as a
 * named memory. The floating button opens a name dialog. Its OK button scans tblmemoriesimg for a
 * matching mname and, if none is found, starts CreateMemoryTask, which stores one row per path on
 * a background thread. The dialog code and the task share the imagePaths list and the dbHelper
 * field. While shown, the fragment hides MainActivity's toolbar and both of its floating buttons.
 */
package isoft.matrix.gallery.viewer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.MemoriesAdapter2;
import isoft.matrix.gallery.utility.GalleryDatabase;

import java.util.ArrayList;

import zenvitec.gallery.R;

public class CreateMemoriesFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {

    MemoriesAdapter2 adapter;
    RecyclerView recyclerView;
    /**
     * Filled once in onCreateView. The same list is handed to the adapter and walked by
     * CreateMemoryTask, so it must not change while the task runs.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    View rootView;
    /**
     * Created in onCreateView and replaced on every OK click; CreateMemoryTask writes through
     * whichever instance was assigned last.
     */
    GalleryDatabase dbHelper;
    String dateTaken;
    CollapsingToolbarLayout collapsingToolbar;
    int position = 0;
    FloatingActionButton fab;

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_memories, container, false);

        // The activity toolbar is hidden because this layout brings its own collapsing toolbar
        // (toolbar1 inside app_bar1).
        MainActivity.toolbar.setVisibility(View.GONE);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar1);
        toolbar.setNavigationIcon(R.drawable.ic_back_view);
        ((AppBarLayout) rootView.findViewById(R.id.app_bar1)).addOnOffsetChangedListener(this);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle("Create Memories");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                // Removes this fragment by its tag, so it only works if the fragment was added
                // under the tag "CreateMemoriesFragment".
                fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("CreateMemoriesFragment")).commit();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Detaching and re-attaching in one transaction makes the fragment manager destroy
                // and rebuild MainPhotoVideoFragment's view, so it redraws when this screen
                // closes.
                transaction.detach(fragmentManager.findFragmentByTag("MainPhotoVideoFragment"));
                transaction.attach(fragmentManager.findFragmentByTag("MainPhotoVideoFragment"));
                transaction.commit();
            }
        });

        ImageView imgFad = (ImageView) rootView.findViewById(R.id.fading_img);
        Bundle args = getArguments();
        // Arguments must be present. dateTaken is compared with equals below, so a missing
        // "dateTaken" would fail at the first comparison.
        position = args.getInt("pos");
        dateTaken = args.getString("dateTaken");

        Log.e("dateTaken", "-----------dateTaken-----------" + dateTaken);

        MainActivity.fabMain.setVisibility(View.GONE);
        MainActivity.fabMemories.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_memories_img);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab_create_memories);

        dbHelper = new GalleryDatabase(getContext());

        // Collect all images taken on the selected date
        imagePaths.clear();
        // Every group whose date equals dateTaken contributes its paths, in list order. For
        // example, two matching groups holding 3 and 2 paths give imagePaths 5 entries, the first
        // group's paths first.
        for (int i = 0; i < MainActivity.dateGroups.size(); i++) {
            if (dateTaken.equals(MainActivity.dateGroups.get(i).date)) {
                for (int j = 0; j < MainActivity.dateGroups.get(i).paths.size(); j++) {
                    imagePaths.add(MainActivity.dateGroups.get(i).paths.get(j));
                }
            }
        }

        // Depends on at least one matching path, because get(0) on an empty list throws.
        Glide.with(getContext()).load(imagePaths.get(0)).into(imgFad);

        // Replaces the GridLayoutManager set earlier, so this staggered two-column vertical layout
        // is the one in effect.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new MemoriesAdapter2(getContext(), imagePaths);
        recyclerView.setAdapter(adapter);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(getContext());

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_add_memories);
                // The dialog is full screen with a transparent background, so only the inflated
                // dialog_add_memories content is visible.
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                final EditText edt_memory_name = (EditText) dialog.findViewById(R.id.edt_memory_title);
                Button btn_Cancel = (Button) dialog.findViewById(R.id.button_cancel);
                final Button btn_OK = (Button) dialog.findViewById(R.id.button_ok);

                btn_OK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isExisting = false;
                        String memory_name = edt_memory_name.getText().toString();

                        dbHelper = new GalleryDatabase(getContext());
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // Reads the whole table and checks names in Java. The match uses
                        // String.equals, so it is exact and case-sensitive.
                        Cursor cursor = db.rawQuery("SELECT * FROM tblmemoriesimg", null);

                        // Check whether the entered name is already used by a stored memory
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    try {
                                        // If the mname column is absent, getColumnIndex returns -1
                                        // and getString throws. The catch logs the error and the
                                        // loop still advances to the next row.
                                        if (memory_name.equals(cursor.getString(cursor.getColumnIndex("mname")))) {
                                            isExisting = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    cursor.moveToNext();
                                }
                            }
                        }

                        // Both the cursor and the database are closed before the task starts, so
                        // the task gets its own access through dbHelper.
                        cursor.close();
                        db.close();

                        if (isExisting) {
                            edt_memory_name.setError("Memory name already in use");
                        } else {
                            dialog.dismiss();
                            // The name travels through the task's constructor, so the empty params
                            // array is never read.
                            new CreateMemoryTask(memory_name).execute(new String[0]);
                        }
                    }
                });

                btn_Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                DisplayMetrics display = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display realDisplay = windowManager.getDefaultDisplay();
                realDisplay.getMetrics(display);
                // The window layout is set after setContentView so the dialog spans the full
                // screen width while its height wraps the content.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
            }
        });
        return rootView;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Runs on every offset change from the registered AppBarLayout and sets the same color
        // each time, whatever the offset.
        collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor("#8F9CA8"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inner class, so the task reads the fragment's imagePaths and dbHelper directly and calls
     * getContext and isAdded on the enclosing fragment.
     */
    final class CreateMemoryTask extends AsyncTask {
        ProgressDialog mDialog;
        String memory_name;

        public CreateMemoryTask(String memory_name) {
            this.memory_name = memory_name;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute, which runs on the main thread before doInBackground, so the
            // spinner is visible for the whole write.
            mDialog = new ProgressDialog(getContext());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setTitle("please wait.");
            mDialog.show();
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Store every collected image under the new memory name
            for (int i = 0; i < imagePaths.size(); i++) {
                // One addMemory call per collected path, each carrying the same name. A memory of
                // n images therefore produces n calls.
                dbHelper.addMemory(memory_name, imagePaths.get(i));
            }

            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Dismiss the progress dialog after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left meanwhile: back cancelled the dialog first, or a restart dropped it.
                    if (!isAdded()) return;
                    // Reached only while the fragment is still added, so getContext below is still
                    // attached to an activity.
                    mDialog.dismiss();
                    Toast.makeText(getContext(), memory_name + " Memory Created", Toast.LENGTH_SHORT).show();
                }
            }, 1000);

        }

    }
}
