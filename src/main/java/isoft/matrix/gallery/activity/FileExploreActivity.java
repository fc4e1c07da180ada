/*
 * Lets the user browse external storage and paste a list of media files, handed over in the
 * launching intent, into the folder being shown. loadFiles lists the current directory into a
 * three-column grid: visible subfolders plus files whose names end with a photo or video
 * extension, chosen by the "isCat" extra. Tapping a folder goes through pathListener, and pressing
 * Up moves to the parent; both replace currentDir and reload. The paste button reads the "copyimg"
 * paths and the "isFrom" mode and asks before overwriting names already present. It passes each
 * file to copyOrMoveFile, which copies the bytes, deletes the source for a move, requests media
 * scans and reloads the grid.
 */
package isoft.matrix.gallery.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.adapter.FolderAdapter2;
import isoft.matrix.gallery.listener.FolderSelectListener;
import isoft.matrix.gallery.model.FileItem;
import isoft.matrix.gallery.utility.MediaScanNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import zenvitec.gallery.R;

public class FileExploreActivity extends AppCompatActivity {

    FolderAdapter2 adapter;
    RecyclerView recyclerView;
    //----------image copy----------
    FolderSelectListener pathListener;
    /**
     * Browsing starts at the external storage root. onOptionsItemSelected compares against the
     * same root to decide between finishing and going up one level.
     */
    File currentDir = new File("" + Environment.getExternalStorageDirectory());
    /**
     * Written by the filename filter in loadFiles for each entry it tests, so it only ever holds
     * the last entry examined.
     */
    File candidateFile;
    /**
     * Set after a folder is created so that the media scan can be pointed at its absolute path.
     */
    File newFolder;
    /**
     * Numbers the progress messages. It starts at 1 and is incremented on every copyOrMoveFile
     * call, so pasting 3 files shows 1, 2 and 3.
     */
    int copyIndex=1;
    /**
     * The streams are fields rather than locals so that the catch-all handler in copyOrMoveFile
     * can close them.
     */
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    private ImageView pasteButton;
    private ImageView cancelButton;
    private ImageView newFolderButton;
    private ImageView refreshButton;

    private TextView titleText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explore);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

        titleText=(TextView)mCustomView.findViewById(R.id.txt_title_ac);
        titleText.setText("GALLERY");

        mCustomView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        mCustomView.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);
        pasteButton=(ImageView)mCustomView.findViewById(R.id.img_paste);
        cancelButton=(ImageView)mCustomView.findViewById(R.id.img_cancel);
        newFolderButton=(ImageView)mCustomView.findViewById(R.id.new_folder);
        refreshButton=(ImageView)mCustomView.findViewById(R.id.img_refresh);

        refreshButton.setVisibility(View.GONE);
        pasteButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        newFolderButton.setVisibility(View.VISIBLE);

        getSupportActionBar().setCustomView(mCustomView);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_file_expo);

        // This listener is given to every FolderAdapter2 that loadFiles builds. Choosing a folder
        // replaces currentDir and relists the grid.
        pathListener = new FolderSelectListener() {
            @Override
            public void onFolderSelected(String path) {
                currentDir = new File(path);
                loadFiles();
            }
        };
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final FileExploreActivity activity = FileExploreActivity.this;
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_new_album);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                final EditText text = (EditText) dialog.findViewById(R.id.edtnewalbumname);
                Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
                dialog.findViewById(R.id.txt_new_fldr);
                Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean success = false;
                        // The typed text is resolved against the external storage root, not
                        // against currentDir, so new folders are always created relative to the
                        // root.
                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), text.getText().toString());
                        // mkdirs returns false when the directory already exists or cannot be
                        // created, and both cases end up as the "already in use" error.
                        success = mediaStorageDir.mkdirs();
                        if (success) {
                            newFolder = new File(mediaStorageDir + "");

                            dialog.dismiss();

                            // The scan callback arrives off the main thread, so the toast and the
                            // reload are posted to the main looper.
                            MediaScannerConnection.scanFile(FileExploreActivity.this, new String[]
                                            {newFolder.getAbsolutePath().toString()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(final String path, Uri uri) {

                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(FileExploreActivity.this, "Folder created", Toast.LENGTH_SHORT).show();
                                                    loadFiles();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            text.setError("folder name already in use.");
                        }

                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                DisplayMetrics displaymetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                display.getMetrics(displaymetrics);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


                dialog.show();

                // This reload runs as soon as the dialog opens, before any folder exists. The
                // reload that shows the new folder happens in the scan callback.
                loadFiles();


            }
        });

        // Cancel only hides the three action buttons. Once the paste button is gone it cannot be
        // pressed again on this screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pasteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                newFolderButton.setVisibility(View.GONE);

            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "isFrom" is passed through to copyOrMoveFile, which deletes the source only when
                // the value is "move". getExtras must be non-null here.
                String from = getIntent().getExtras().getString("isFrom");
                ArrayList<String> copyPaths = new ArrayList<String>();
                copyPaths = getIntent().getExtras().getStringArrayList("copyimg");
                String imagename;

                //to check whether file is in folder or not...
                ArrayList<String> arrexist = new ArrayList<String>();
                // Used as a flag: null means no name clash and true means a clash. It is reset for
                // every source path.
                Boolean isfileexist = null;
                File checkDir = new File(currentDir.toString());
                // Collects each source path whose file name matches an existing entry in
                // currentDir, ignoring case. For example, pasting /a/IMG.jpg into a folder that
                // holds img.JPG adds /a/IMG.jpg to arrexist.
                if (checkDir.isDirectory() && checkDir.listFiles() != null) {
                    File listDir[] = checkDir.listFiles();
                    for (File checkFile : listDir) {
                        for (String sourcePath : copyPaths) {
                            imagename = new File(sourcePath).getName();
                            if (checkFile.getName().equalsIgnoreCase(imagename)) {
                                arrexist.add(sourcePath);
                            }
                        }
                    }
                }

                if (arrexist.size() != 0) {

                    // The second check compares names case-sensitively against the names of the
                    // collected source paths. Every path in arrexist therefore matches itself, and
                    // any other source with exactly the same name matches too.
                    for (String sourcePath : copyPaths) {
                        isfileexist = null;
                        File f = new File(currentDir + "/" + new File(sourcePath).getName());
                        for (String filename : arrexist) {
                            if (new File(sourcePath).getName().equals(new File(filename).getName())) {
                                isfileexist = true;
                                break;
                            }
                        }

                        // Each clashing file gets its own dialog: overwrite copies it and skip
                        // only dismisses. The loop does not wait for a choice, so the files
                        // without clashes are copied and all the dialogs open together.
                        if (isfileexist != null) {
                            final File sourceLocation = new File(sourcePath);
                            final File targetlocation = f;
                            // The denominator is the full number of paths, not the number of
                            // clashes. So 2 clashes out of 5 files show "n of 5".
                            final int totalimages = copyPaths.size();
                            final Dialog dialog = new Dialog(FileExploreActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.copy_dialog);
                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.findViewById(R.id.edtnewalbumname);
                            TextView btn_skip = (TextView) dialog.findViewById(R.id.btn_skip);
                            TextView btn_overwrite = (TextView) dialog.findViewById(R.id.btn_overwite);


                            btn_overwrite.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    copyOrMoveFile(sourceLocation, targetlocation, from, totalimages);
                                    dialog.dismiss();
                                }
                            });
                            btn_skip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            WindowManager wm = (WindowManager) FileExploreActivity.this.getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            display.getMetrics(displaymetrics);
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            dialog.show();
                        } else {

                            final File sourceLocation = new File(sourcePath);
                            final File targetlocation = f;

                            copyOrMoveFile(sourceLocation, targetlocation, from, copyPaths.size());
                        }
                    }
                } else {
                    // When nothing clashes, every source is copied straight into currentDir under
                    // its own file name.
                    for (String sourcePath : copyPaths) {
                        File f = new File(currentDir + "/" + new File(sourcePath).getName());

                        final File sourceLocation = new File(sourcePath);
                        final File targetlocation = f;
                        copyOrMoveFile(sourceLocation, targetlocation, from, copyPaths.size());
                    }
                }
                // The buttons are hidden as soon as the loop ends, even while overwrite dialogs
                // may still be waiting.
                pasteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                newFolderButton.setVisibility(View.GONE);

            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        loadFiles();
    }
    //---------------------open directory


    final void loadFiles() {

        ArrayList<FileItem> files = new ArrayList<>();

        // "photo" selects the image extensions and any other value selects the video ones. Calling
        // equals on a missing extra would throw, so "isCat" must be present.
        String from_type=getIntent().getExtras().getString("isCat");
        final String[] type;
        if(from_type.equals("photo")){
            type=new String[]{"jpg", "png", "gif","jpeg"};
        }else {
            type=new String[]{"mp4", "mov", "wmv","avi","flv"};
        }

        if (currentDir.exists()) {
            // A file is accepted when its lowercased name ends with one of the extensions, checked
            // as a plain suffix without the dot, so "a.JPEG" matches "jpeg". Directories are
            // accepted unless they are hidden, and everything else is rejected.
            String listDir[] = currentDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    candidateFile = new File(dir, filename);
                    if (candidateFile.isFile()) {
                        for (String s : type) {
                            if (candidateFile.getName().toLowerCase().endsWith(s)) {
                                return true;
                            }
                        }
                        return false;
                    } else if (candidateFile.isDirectory() && !candidateFile.isHidden()) {
                        return true;
                    }
                    return false;
                }
            });
            // A folder that cannot be listed shows as empty.
            if (listDir == null) {
                listDir = new String[0];
            }

            for (int j = 0; j < listDir.length; j++) {

                FileItem f = new FileItem();
                f.name = listDir[j];

                // The child path is built by joining currentDir and the entry name with "/".
                f.path = currentDir + "/" + listDir[j];
                files.add(f);
            }

            for (int i = 0; i < files.size(); i++) {
                Log.e("F_PATH", "-------foldername-------" + files.get(i).path);
            }

            // Every reload builds a new adapter over the new list, replacing the previous one.
            adapter = new FolderAdapter2(this, files, pathListener);
            recyclerView.setAdapter(adapter);
        } else {
            // When currentDir does not exist, the adapter is left as it was, so the grid keeps
            // showing the previous listing.
            Log.e("F_PATH", "path does not exist");

        }
    }


    //---------------------copy image to directory
    public void copyOrMoveFile(final File sourceLocation, final File targetlocation, final String from, final int copiedimglength) {
        // The copy runs on the thread that calls this method, which is the click handler's thread.
        // The spinner shown first is dismissed only from the target's scan callback. With
        // copyIndex at 1 and copiedimglength at 3, the message reads "1 of 3 copy images ..." and
        // copyIndex becomes 2.
        final ProgressDialog progressDialog = new ProgressDialog(FileExploreActivity.this);
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        progressDialog.setMessage(copyIndex++ +" of "+copiedimglength+" copy images ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        boolean copied = false;
        try {

            // When the source and target paths are identical no bytes are copied and copied stays
            // false. A move therefore never deletes the file in that case.
            if (sourceLocation.getAbsolutePath().toString().equals(targetlocation.getAbsolutePath().toString())) {
                Toast.makeText(this, "copy successfully...", Toast.LENGTH_SHORT).show();
            } else {
                inputStream = new FileInputStream(sourceLocation);
                outputStream = new FileOutputStream(targetlocation);
                try {
                    // Copies in 1024-byte chunks. read returns -1 at end of file, which ends the
                    // loop.
                    byte buffer[] = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.close();
                    // copied becomes true only after every chunk has been written and the output
                    // stream closed.
                    copied = true;
                } catch (IOException ie){
                    ie.printStackTrace();
                    outputStream.close();
                }
                inputStream.close();
            }
        } catch (FileNotFoundException fnfe1) {
            fnfe1.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (Throwable t) {
            // any other failure: close both streams
            try {
                outputStream.close();
                inputStream.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }

        // For a move, equal files only produce a toast. Otherwise the source is deleted only after
        // a complete copy, and the media scanner is told about the removed path.
        if (from.equals("move")) {
            if (sourceLocation.equals(targetlocation)) {
                Toast.makeText(FileExploreActivity.this, "Already exist.", Toast.LENGTH_SHORT).show();
            } else if (copied) {
                sourceLocation.delete();
                new MediaScanNotifier(getApplicationContext(), sourceLocation);

                MediaScannerConnection.scanFile(FileExploreActivity.this, new String[]
                                {sourceLocation.getAbsolutePath().toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FileExploreActivity.this, "move", Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        });
            }
        }
        // The target is scanned for both copy and move, whatever the outcome of the copy above.
        new MediaScanNotifier(getApplicationContext(), targetlocation);

        MediaScannerConnection.scanFile(FileExploreActivity.this, new String[]
                        {targetlocation.getAbsolutePath().toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // This Handler is created inside a runnable on the main looper, so
                                // it is bound to the main thread. The 1000 ms delay comes before
                                // the spinner is dismissed and the grid reloaded.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressDialog.dismiss();
                                        Toast.makeText(FileExploreActivity.this, "copy...", Toast.LENGTH_SHORT).show();
                                        loadFiles();
                                    }
                                }, 1000);

                            }
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK with an empty intent every time, whether or not anything was pasted.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // At the storage root, Up closes the screen without setting a result. Deeper down it
            // moves to the parent and relists, for example from root/A/B to root/A.
            if (currentDir.equals(Environment.getExternalStorageDirectory()))
                finish();
            else {
                currentDir = new File(currentDir.getParent().toString());
                loadFiles();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
