/*
 * Lets the user pick images from a four-column grid and saves the picked paths under a memory name
 * through GalleryDatabase. onCreate builds a custom toolbar and loads albums through MediaUtils.
 * It then builds MemoryPhotoAdapter over MainActivity.allImages, handing it a selection map and a
 * listener that keeps selectedPaths in step. The toolbar's Done text branches on the "action"
 * extra: "create" asks for a title in a dialog and runs CreateMemoryTask, while "edit" runs
 * EditMemoryTask with the "memory_name" extra. Both tasks write each selected path in the
 * background, then after one second close their spinner, set RESULT_OK and finish.
 */
package isoft.matrix.gallery.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.adapter.MemoryPhotoAdapter;
import isoft.matrix.gallery.listener.SelectionListener;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenvitec.gallery.R;

public class AddPhotosInMemoriesActivity extends AppCompatActivity {

    /**
     * Static, so the count is shared by every instance of this screen; onCreate sets it back
     * to 0 so the next visit starts from zero.
     */
    public static int selectedCount = 0;
    /**
     * Static reference to the toolbar title, set to "Select Items" in onCreate and also handed to
     * the adapter.
     */
    public static TextView titleView;
    /**
     * Filled from the "memory_name" extra and used by EditMemoryTask; CreateMemoryTask has its own
     * field of the same name holding the typed title.
     */
    String memoryName = "";
    /**
     * Filled from the "action" extra; the Done handler calls equals on it, so the launching intent
     * must supply it, and only "create" or "edit" lead to any action.
     */
    String action = "";
    MemoryPhotoAdapter adapter;
    SelectionListener selectionListener;
    GalleryDatabase dbHelper;
    /**
     * Paths in the order they were selected, kept in step by selectionListener and read by both
     * tasks to decide what gets written.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Shared with the adapter as its selection state; only EditMemoryTask clears it, just before
     * finishing.
     */
    Map<String, Boolean> selectionMap = new HashMap<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets the shared static count so a later visit does not start from a stale number.
        selectedCount = 0;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedCount = 0;
        setContentView(R.layout.activity_add_memories);
        final RecyclerView recyclerViewAddtoMemory = (RecyclerView) findViewById(R.id.rv_add_memory);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        // The built-in title is hidden because the inflated custom view supplies its own title and
        // Done button.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

        titleView = (TextView) mCustomView.findViewById(R.id.txt_title_ac);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("Select Items");

        LinearLayout actionsLayout = (LinearLayout) mCustomView
                .findViewById(R.id.layout);

        // The custom bar's normal action row is hidden so that only the multiselect row with Done
        // shows.
        actionsLayout.setVisibility(View.GONE);

        LinearLayout multiselectLayout = (LinearLayout) mCustomView
                .findViewById(R.id.layout_multiselect_img);
        multiselectLayout.setVisibility(View.VISIBLE);
        final TextView txtDone = (TextView) mCustomView
                .findViewById(R.id.txtDone);
        txtDone.setVisibility(View.VISIBLE);

        getSupportActionBar().setCustomView(mCustomView);

        // Called before the adapter is built from MainActivity.allImages.
        MediaUtils.loadImageAlbums(this);
        dbHelper = new GalleryDatabase(this);
        action = getIntent().getStringExtra("action");
        memoryName = getIntent().getStringExtra("memory_name");
        // Four cells per row; the span lookup below sizes items against this count.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerViewAddtoMemory.setLayoutManager(layoutManager);
        selectionListener = new SelectionListener() {
            @Override
            public void onSelectionChanged(String path, boolean isSelected) {
                if (isSelected) {
                    selectedPaths.add(path);
                } else {
                    // Scans the list for the deselected path and removes entries equal to it.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        if (selectedPaths.get(i).equals(path)) {
                            selectedPaths.remove(i);
                        }
                    }
                }

            }
        };
        adapter = new MemoryPhotoAdapter(this, MainActivity.allImages, selectionMap, titleView, selectionListener);
        recyclerViewAddtoMemory.setAdapter(adapter);
        // View type 1 spans the whole row, view type 0 takes a single cell
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 1;
                    case 1:
                        return layoutManager.getSpanCount();
                    // Any view type other than 0 or 1 gets a span of 0.
                    default:
                        return 0;
                }
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating needs at least one selected path: with one or more, a title dialog
                // opens; with none, a toast appears instead and nothing is saved.
                if (action.equals("create") && !(selectedPaths.size() == 0)) {

                    final Dialog dialog = new Dialog(AddPhotosInMemoriesActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_add_memories);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    final EditText memoryTitle = (EditText) dialog.findViewById(R.id.edt_memory_title);
                    Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
                    Button ok = (Button) dialog.findViewById(R.id.button_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // The dialog is dismissed first, then the typed title is passed
                            // unchanged as the memory name for every row the task writes.
                            new CreateMemoryTask(memoryTitle.getText().toString()).execute(new String[0]);
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    // Makes the dialog as wide as the screen and as tall as its content.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                } else if (action.equals("create") && selectedPaths.size() == 0) {
                    Toast.makeText(AddPhotosInMemoriesActivity.this, "Please select image(s).", Toast.LENGTH_SHORT).show();
                } else if (action.equals("edit")) {
                    // Editing skips the title dialog and adds the current selection to the memory
                    // named in the intent; with nothing selected the loop writes no rows.
                    new EditMemoryTask().execute(new String[0]);
                }
            }
        });
    }

    /**
     * Raw AsyncTask that writes each selected path under the title typed in the dialog; its
     * memoryName field shadows the activity's intent-supplied one.
     */
    final class CreateMemoryTask extends AsyncTask {

        String memoryName;
        ProgressDialog progressDialog;

        public CreateMemoryTask(String memoryName) {
            this.memoryName = memoryName;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // One addMemory call per selected path, so three selected images give three calls, all
            // with the same memory name.
            for (int i = 0; i < selectedPaths.size(); i++) {
                dbHelper.addMemory(memoryName, selectedPaths.get(i));
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Waits 1000 ms on the main thread before dismissing the spinner and finishing, so the
            // spinner stays up for at least a second after the writes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(AddPhotosInMemoriesActivity.this, memoryName + " Memory Created", Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    // Reports success to the caller with an empty intent; the caller only learns
                    // that a memory was created.
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }, 1000);

        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so progressDialog is set by the time
            // onPostExecute's delayed runnable dismisses it.
            progressDialog = new ProgressDialog(AddPhotosInMemoriesActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }

    /**
     * Adds the current selection to the memory named by the "memory_name" extra, using the
     * activity's memoryName rather than a typed title.
     */
    final class EditMemoryTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        public final Object doInBackground(Object[] objects) {

            for (int i = 0; i < selectedPaths.size(); i++) {
                String path = selectedPaths.get(i);
                // Builds a fresh GalleryDatabase for each path and stores it in the activity's
                // dbHelper field, replacing the one made in onCreate.
                dbHelper = new GalleryDatabase(AddPhotosInMemoriesActivity.this);
                dbHelper.addMemory(memoryName, path);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    // Clears the adapter's selection state before finishing, after the same
                    // one-second delay as CreateMemoryTask.
                    selectionMap.clear();
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }, 1000);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner before the background writes begin; onPostExecute dismisses it.
            progressDialog = new ProgressDialog(AddPhotosInMemoriesActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();
        }
    }
}
