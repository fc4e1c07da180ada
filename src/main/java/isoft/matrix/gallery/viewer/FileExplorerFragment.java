/*
 * Lets the user browse folders from the external storage root and paste a list of selected photos
 * or videos into the folder being viewed, by copying or moving them. The arguments must carry
 * "isCat" (image or video extensions), "copyimg" (source paths) and "isFrom" (the mode for
 * transferFile, where "move" deletes sources). refreshFileList lists currentFolder into a
 * FolderAdapter2, and a folder tap changes currentFolder and lists again. Paste checks names
 * against the target and asks overwrite or skip for each clash through OverwriteClickListener and
 * SkipClickListener. The other sources go straight to transferFile, which copies, scans the media
 * store and relists.
 */
package isoft.matrix.gallery.viewer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import isoft.matrix.gallery.adapter.FolderAdapter2;
import isoft.matrix.gallery.listener.FolderSelectListener;
import isoft.matrix.gallery.model.FileItem;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils.ImageScanner;
import isoft.matrix.gallery.utility.MediaUtils.VideoScanner;
import zenvitec.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FileExplorerFragment extends Fragment {

    /**
     * Streams of the transfer in progress, kept as fields so the catch-all branch in transferFile
     * can close them.
     */
    private FileOutputStream outputStream;
    private FileInputStream inputStream;
    Bundle arguments;
    TextView titleText;
    FolderAdapter2 adapter;
    RecyclerView fileRecycler;
    /**
     * One-based counter shown in the progress text; each transferFile call increments it.
     */
    int currentCopy = 1;
    FolderSelectListener folderListener;
    /**
     * Folder being listed and pasted into; it starts at the external storage root and changes on
     * folder taps.
     */
    File currentFolder = new File("" + String.valueOf(Environment.getExternalStorageDirectory()));
    /**
     * Scratch field the list filter overwrites for each entry it tests.
     */
    File candidateFile;
    View rootView;
    private ImageView cancelButton;
    private ImageView newFolderButton;
    private ImageView pasteButton;
    private ImageView refreshButton;
    /**
     * Folder most recently requested through NewFolderClickListener.
     */
    File createdFolder;
    /**
     * Destination of the source being handled in the paste loop; it is overwritten for each
     * source.
     */
    File destFile;

    public FileExplorerFragment() {
        setHasOptionsMenu(true);
    }


    void refreshFileList() {
        ArrayList fileItems = new ArrayList();
        // "photo" selects the image suffixes, and any other value selects the video suffixes; a
        // missing "isCat" throws NullPointerException here.
        final String[] extensions = this.arguments.getString("isCat").equals("photo") ? new String[]{"jpg", "png", "gif", "jpeg"} : new String[]{"mp4", "mov", "wmv", "avi", "flv"};
        if (this.currentFolder.exists()) {
            // Keeps files whose lowercased name ends with one of the suffixes, e.g. "IMG_1.JPG"
            // passes for photos, and keeps folders that are not hidden; anything else, such as a
            // hidden folder, is rejected.
            String[] list = this.currentFolder.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean matches = false;
                    FileExplorerFragment.this.candidateFile = new File(dir, name);
                    if (FileExplorerFragment.this.candidateFile.isFile()) {
                        for (String extension : extensions) {
                            if (FileExplorerFragment.this.candidateFile.getName().toLowerCase().endsWith(extension)) {
                                matches = true;
                                break;
                            }
                        }
                        return matches;
                    } else if (FileExplorerFragment.this.candidateFile.isDirectory() && !FileExplorerFragment.this.candidateFile.isHidden()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // A folder that cannot be listed shows as empty.
            if (list == null) {
                list = new String[0];
            }
            // Each kept name becomes a FileItem with path currentFolder + "/" + name, in the order
            // File.list returned them, without sorting.
            for (int i = 0; i < list.length; i++) {
                FileItem fileItem = new FileItem();
                fileItem.name = list[i];
                fileItem.path = this.currentFolder + "/" + list[i];
                fileItems.add(fileItem);
            }
            for (int i = 0; i < fileItems.size(); i++) {
            }
            // A fresh adapter replaces the old one each time and carries folderListener, so folder
            // taps navigate.
            this.adapter = new FolderAdapter2(getContext(), fileItems, this.folderListener);
            this.fileRecycler.setAdapter(this.adapter);
            return;
        }
        // A currentFolder that does not exist leaves the previous grid as it was.
        Log.e("F_PATH", "path does not exist");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_file_explore, viewGroup, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        this.titleText = (TextView) customView.findViewById(R.id.txt_title_ac);
        this.titleText.setText(" ");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customView);
        // Shows the action area with the paste, cancel and new-folder buttons; refresh stays
        // hidden.
        customView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        customView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        this.pasteButton = (ImageView) customView.findViewById(R.id.img_paste);
        this.cancelButton = (ImageView) customView.findViewById(R.id.img_cancel);
        this.newFolderButton = (ImageView) customView.findViewById(R.id.new_folder);
        this.refreshButton = (ImageView) customView.findViewById(R.id.img_refresh);
        this.refreshButton.setVisibility(View.GONE);
        this.pasteButton.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.newFolderButton.setVisibility(View.VISIBLE);
        // arguments must not be null, and later reads assume the keys "isCat", "copyimg" and
        // "isFrom" are present.
        this.arguments = getArguments();
        this.arguments.getStringArrayList("copyimg");
        this.fileRecycler = (RecyclerView) this.rootView.findViewById(R.id.recycler_file_expo);
        // Tapping a folder makes it current and lists it.
        this.folderListener = new FolderSelectListener() {


            @Override
            public void onFolderSelected(String path) {
                FileExplorerFragment.this.currentFolder = new File(path);
                FileExplorerFragment.this.refreshFileList();
            }
        };
        this.newFolderButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Builds the new-folder dialog: OK goes to NewFolderClickListener, which creates
                // the folder and relists on success, and cancel goes to CancelDialogListener.
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_new_album);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                final EditText editText = (EditText) dialog.findViewById(R.id.edtnewalbumname);
                final Button button = (Button) dialog.findViewById(R.id.btn_cancel);
                dialog.findViewById(R.id.txt_new_fldr);
                ((Button) dialog.findViewById(R.id.btn_ok)).setOnClickListener(new NewFolderClickListener(FileExplorerFragment.this, editText, dialog));
                button.setOnClickListener(new CancelDialogListener(FileExplorerFragment.this, dialog));
                Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(displayMetrics);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();
                // Relists at once while the dialog is still open, since dialog.show does not wait
                // for an answer.
                FileExplorerFragment.this.refreshFileList();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Cancel only hides the paste controls; the list and the arguments stay as they
                // are.
                FileExplorerFragment.this.pasteButton.setVisibility(View.GONE);
                FileExplorerFragment.this.cancelButton.setVisibility(View.GONE);
                FileExplorerFragment.this.newFolderButton.setVisibility(View.GONE);
            }
        });
        this.pasteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // "isFrom" is passed unchanged to transferFile as its mode.
                String mode = FileExplorerFragment.this.arguments.getString("isFrom");
                ArrayList arrayList = new ArrayList();
                ArrayList sourcePaths = FileExplorerFragment.this.arguments.getStringArrayList("copyimg");
                ArrayList clashingPaths = new ArrayList();
                File targetFolder = new File(FileExplorerFragment.this.currentFolder.toString());
                // collect the selected paths whose names already exist in the target folder
                if (targetFolder.isDirectory() && targetFolder.listFiles() != null) {
                    // For each file already in the target, every source with the same name,
                    // ignoring case, is recorded; e.g. target "a.jpg" with sources "/x/A.JPG" and
                    // "/x/b.jpg" records only "/x/A.JPG".
                    for (File existingFile : targetFolder.listFiles()) {
                        Iterator pathIterator = sourcePaths.iterator();
                        while (pathIterator.hasNext()) {
                            String path = (String) pathIterator.next();
                            if (existingFile.getName().equalsIgnoreCase(new File(path).getName())) {
                                clashingPaths.add(path);
                            }
                        }
                    }
                }
                // With no clash, each source is transferred straight to currentFolder/name.
                if (clashingPaths.size() != 0) {
                    Iterator pathIterator = sourcePaths.iterator();
                    while (pathIterator.hasNext()) {
                        String sourcePath = (String) pathIterator.next();
                        FileExplorerFragment.this.destFile = new File(FileExplorerFragment.this.currentFolder + "/" + new File(sourcePath).getName());
                        // A source clashes when its name equals that of a recorded path, which
                        // holds for every recorded source because recorded paths are themselves
                        // sources.
                        Iterator clashIterator = clashingPaths.iterator();
                        Boolean clashes = Boolean.valueOf(false);
                        while (true) {
                            if (!clashIterator.hasNext()) {
                                break;
                            } else if (new File(sourcePath).getName().equals(new File((String) clashIterator.next()).getName())) {
                                clashes = Boolean.valueOf(true);
                                break;
                            }
                        }
                        if (clashes.booleanValue()) {
                            // ask whether to overwrite or skip the existing file
                            File source = new File(sourcePath);
                            // Source and destination are captured now because destFile is
                            // reassigned on the next iteration before the user answers this
                            // dialog.
                            File destination = FileExplorerFragment.this.destFile;
                            int total = sourcePaths.size();
                            // Dialogs do not block, so the loop goes on: every clashing source
                            // gets its own stacked dialog while non-clashing sources are
                            // transferred immediately.
                            Dialog dialog = new Dialog(getContext());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.copy_dialog);
                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.findViewById(R.id.edtnewalbumname);
                            TextView skipButton = (TextView) dialog.findViewById(R.id.btn_skip);
                            ((TextView) dialog.findViewById(R.id.btn_overwite)).setOnClickListener(new OverwriteClickListener(FileExplorerFragment.this, source, destination, mode, total, dialog));
                            skipButton.setOnClickListener(new SkipClickListener(FileExplorerFragment.this, dialog));
                            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(new DisplayMetrics());
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            dialog.show();
                        } else {
                            // A non-clashing source in a batch that has clashes is still
                            // transferred without asking.
                            FileExplorerFragment.this.transferFile(new File(sourcePath), FileExplorerFragment.this.destFile, mode, sourcePaths.size());
                        }
                    }
                } else {
                    Iterator pathIterator = sourcePaths.iterator();
                    while (pathIterator.hasNext()) {
                        String sourcePath = (String) pathIterator.next();
                        FileExplorerFragment.this.transferFile(new File(sourcePath), new File(FileExplorerFragment.this.currentFolder + "/" + new File(sourcePath).getName()), mode, sourcePaths.size());
                    }
                }
                // The controls are hidden right after the loop, before any pending overwrite
                // dialogs are answered.
                FileExplorerFragment.this.pasteButton.setVisibility(View.GONE);
                FileExplorerFragment.this.cancelButton.setVisibility(View.GONE);
                FileExplorerFragment.this.newFolderButton.setVisibility(View.GONE);
            }
        });
        // A 3-column grid is set before the first listing so the adapter has a layout to fill.
        this.fileRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        refreshFileList();
        return this.rootView;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removing all items means this screen shows no menu actions.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    /**
     * Copies source to destination on the calling thread with a 1024-byte buffer. When mode is "move", it
     * then deletes the source, unless the copy failed. total is only the total shown in the progress text. The progress dialog
     * closes only from the destination scan callback.
     */
    public void transferFile(final File source, final File destination, final String mode, final int total) {
        // The dialog is shown before the copy, which then runs on the calling thread.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getResources().getString(R.string.app_name));
        // The post-increment shows the current count, then advances it: with currentCopy 1 and
        // total 3 the text is "1 of 3 copy images ..." and the next call shows 2.
        progressDialog.setMessage(this.currentCopy++ + " of " + total + " copy images ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        boolean copied = false;
        try {
            // With the same absolute path there is no copy and copied stays false, so a move does
            // not delete the source.
            if (source.getAbsolutePath().toString().equals(destination.getAbsolutePath().toString())) {
                Toast.makeText(getContext(), "copy successfully...", Toast.LENGTH_SHORT).show();
            } else {
                // FileOutputStream truncates an existing destination, which is how the overwrite
                // choice replaces the file.
                this.inputStream = new FileInputStream(source);
                this.outputStream = new FileOutputStream(destination);
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Copies in 1024-byte chunks until read returns -1 at end of file; copied
                        // becomes true only after the output closes without error.
                        int read = this.inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        this.outputStream.write(buffer, 0, read);
                    }
                    this.outputStream.close();
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    this.outputStream.close();
                }
                this.inputStream.close();
            }
        } catch (FileNotFoundException e) {
            // Open failures, such as a missing source or an unwritable destination, are only
            // logged, and the copy is skipped.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            // Any other throwable closes both streams here.
            try {
                this.outputStream.close();
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mode.equals("move")) {
            // A move is skipped if source equals destination or the copy failed. Otherwise the source is deleted and
            // rescanned so media listings drop it.
            if (source.equals(destination)) {
                Toast.makeText(getContext(), "Already exist.", Toast.LENGTH_SHORT).show();
            } else if (copied) {
                // After deleting, the source path is rescanned so the media store drops its entry;
                // the toast is posted to the main looper because the scan callback comes off the
                // UI thread.
                source.delete();
                new MediaScanNotifier(getContext(), source);
                new ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
                new VideoScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
                MediaScannerConnection.scanFile(getContext(), new String[]{String.valueOf(source.getAbsolutePath().toString())}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {


                            @Override
                            public void run() {
                                Toast.makeText(FileExplorerFragment.this.getContext(), "move", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        }
        // The destination is scanned on every path through this method, even after a failed copy
        // or the same-path case, so the progress dialog is still closed.
        new MediaScanNotifier(getContext(), destination);
        new ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
        new VideoScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
        MediaScannerConnection.scanFile(getContext(), new String[]{String.valueOf(destination.getAbsolutePath().toString())}, null, new MediaScannerConnection.OnScanCompletedListener() {


            @Override
            public void onScanCompleted(String path, Uri uri) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // This inner Handler is created on the main thread and so posts there too;
                        // the 1000 ms delay keeps the dialog up a second longer before closing it,
                        // showing a toast and relisting currentFolder.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(FileExplorerFragment.this.getContext(), "copy...", Toast.LENGTH_SHORT).show();
                                FileExplorerFragment.this.refreshFileList();
                            }
                        }, 1000);
                    }
                });
            }
        });
    }
}
