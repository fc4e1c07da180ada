package isoft.matrix.gallery.viewer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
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

/**
 * Folder browser used as the paste target for copying or moving the paths in "copyimg". It lists
 * non-hidden subfolders and media files of the category named by "isCat".
 */
public class FileExplorerFragment extends Fragment {

    private FileOutputStream outputStream;
    private FileInputStream inputStream;
    Bundle arguments;
    TextView titleText;
    FolderAdapter2 adapter;
    RecyclerView fileRecycler;
    int currentCopy = 1;
    FolderSelectListener folderListener;
    /**
     * Browsing starts at the external storage root.
     */
    File currentFolder = new File("" + String.valueOf(Environment.getExternalStorageDirectory()));
    File candidateFile;
    View rootView;
    private ImageView cancelButton;
    private ImageView newFolderButton;
    private ImageView pasteButton;
    private ImageView refreshButton;
    File createdFolder;
    File destFile;

    public FileExplorerFragment() {
        setHasOptionsMenu(true);
    }


    /**
     * Rebuilds the adapter for currentFolder. "isCat" must be present, because equals is called on
     * it. "photo" selects image extensions, and any other value selects video ones.
     */
    void refreshFileList() {
        ArrayList arrayList = new ArrayList();
        final String[] strArr = this.arguments.getString("isCat").equals("photo") ? new String[]{"jpg", "png", "gif", "jpeg"} : new String[]{"mp4", "mov", "wmv", "avi", "flv"};
        if (this.currentFolder.exists()) {
            String[] list = this.currentFolder.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String str) {
                    boolean z = false;
                    // candidateFile is a field overwritten for every entry, so it only holds
                    // meaning during the filter call.
                    FileExplorerFragment.this.candidateFile = new File(file, str);
                    if (FileExplorerFragment.this.candidateFile.isFile()) {
                        for (String lowerCase : strArr) {
                            // This is a plain lowercase suffix test without the dot, so "a.JPEG"
                            // matches "jpeg".
                            if (FileExplorerFragment.this.candidateFile.getName().toLowerCase().endsWith(lowerCase)) {
                                z = true;
                                break;
                            }
                        }
                        return z;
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
            for (int i = 0; i < list.length; i++) {
                FileItem fileItem = new FileItem();
                fileItem.name = list[i];
                // Item paths are built with "/" rather than File's separator.
                fileItem.path = this.currentFolder + "/" + list[i];
                arrayList.add(fileItem);
            }
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
            }
            this.adapter = new FolderAdapter2(getContext(), arrayList, this.folderListener);
            this.fileRecycler.setAdapter(this.adapter);
            return;
        }
        // A missing folder is only logged; the previous list stays on screen.
        Log.e("F_PATH", "path does not exist");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(zenvitec.gallery.R.layout.fragment_file_explore, viewGroup, false);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator((int) zenvitec.gallery.R.drawable.ic_back_view);
        View inflate = LayoutInflater.from(getActivity()).inflate(zenvitec.gallery.R.layout.custom_actionbar, null);
        this.titleText = (TextView) inflate.findViewById(R.id.txt_title_ac);
        this.titleText.setText(" ");
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(inflate);
        inflate.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        inflate.findViewById(zenvitec.gallery.R.id.layout_multiselect_img).setVisibility(View.GONE);
        this.pasteButton = (ImageView) inflate.findViewById(zenvitec.gallery.R.id.img_paste);
        this.cancelButton = (ImageView) inflate.findViewById(zenvitec.gallery.R.id.img_cancel);
        this.newFolderButton = (ImageView) inflate.findViewById(zenvitec.gallery.R.id.new_folder);
        this.refreshButton = (ImageView) inflate.findViewById(zenvitec.gallery.R.id.img_refresh);
        this.refreshButton.setVisibility(View.GONE);
        this.pasteButton.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.newFolderButton.setVisibility(View.VISIBLE);
        // Paste reads "isFrom" (copy or move) and "copyimg" (source paths) from these arguments.
        this.arguments = getArguments();
        this.arguments.getStringArrayList("copyimg");
        this.fileRecycler = (RecyclerView) this.rootView.findViewById(zenvitec.gallery.R.id.recycler_file_expo);
        this.folderListener = new FolderSelectListener() {


            @Override
            public void onFolderSelected(String str) {
                FileExplorerFragment.this.currentFolder = new File(str);
                FileExplorerFragment.this.refreshFileList();
            }
        };
        this.newFolderButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(1);
                dialog.setContentView(zenvitec.gallery.R.layout.dialog_new_album);
                dialog.getWindow().addFlags(1024);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                final EditText editText = (EditText) dialog.findViewById(zenvitec.gallery.R.id.edtnewalbumname);
                final Button button = (Button) dialog.findViewById(zenvitec.gallery.R.id.btn_cancel);
                dialog.findViewById(zenvitec.gallery.R.id.txt_new_fldr);
                ((Button) dialog.findViewById(zenvitec.gallery.R.id.btn_ok)).setOnClickListener(new NewFolderClickListener(FileExplorerFragment.this, editText, dialog));
                button.setOnClickListener(new CancelDialogListener(FileExplorerFragment.this, dialog));
                Display defaultDisplay = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(displayMetrics);
                dialog.getWindow().setLayout(-1, -2);
                dialog.show();
                FileExplorerFragment.this.refreshFileList();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                FileExplorerFragment.this.pasteButton.setVisibility(View.GONE);
                FileExplorerFragment.this.cancelButton.setVisibility(View.GONE);
                FileExplorerFragment.this.newFolderButton.setVisibility(View.GONE);
            }
        });
        this.pasteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String string = FileExplorerFragment.this.arguments.getString("isFrom");
                ArrayList arrayList = new ArrayList();
                ArrayList stringArrayList = FileExplorerFragment.this.arguments.getStringArrayList("copyimg");
                ArrayList arrayList2 = new ArrayList();
                File file = new File(FileExplorerFragment.this.currentFolder.toString());
                // collect the selected paths whose names already exist in the target folder
                if (file.isDirectory() && file.listFiles() != null) {
                    // The name match is case-insensitive, so "A.JPG" clashes with "a.jpg" in the
                    // folder.
                    for (File name : file.listFiles()) {
                        Iterator it = stringArrayList.iterator();
                        while (it.hasNext()) {
                            String path = (String) it.next();
                            if (name.getName().equalsIgnoreCase(new File(path).getName())) {
                                arrayList2.add(path);
                            }
                        }
                    }
                }
                // When any clash exists, each selected path is checked again. Clashing ones get an
                // overwrite/skip dialog, and the rest are copied at once.
                if (arrayList2.size() != 0) {
                    Iterator it2 = stringArrayList.iterator();
                    while (it2.hasNext()) {
                        String next = (String) it2.next();
                        FileExplorerFragment.this.destFile = new File(FileExplorerFragment.this.currentFolder + "/" + new File(next).getName());
                        Iterator it3 = arrayList2.iterator();
                        Boolean bool = Boolean.valueOf(false);
                        while (true) {
                            if (!it3.hasNext()) {
                                break;
                            } else if (new File(next).getName().equals(new File((String) it3.next()).getName())) {
                                bool = Boolean.valueOf(true);
                                break;
                            }
                        }
                        if (bool.booleanValue()) {
                            // ask whether to overwrite or skip the existing file
                            File source = new File(next);
                            File destination = FileExplorerFragment.this.destFile;
                            int total = stringArrayList.size();
                            // One dialog is shown per clashing file. The loop does not wait for an
                            // answer.
                            Dialog dialog = new Dialog(getContext());
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(zenvitec.gallery.R.layout.copy_dialog);
                            dialog.getWindow().addFlags(1024);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(true);
                            dialog.findViewById(zenvitec.gallery.R.id.edtnewalbumname);
                            TextView skipButton = (TextView) dialog.findViewById(zenvitec.gallery.R.id.btn_skip);
                            ((TextView) dialog.findViewById(zenvitec.gallery.R.id.btn_overwite)).setOnClickListener(new OverwriteClickListener(FileExplorerFragment.this, source, destination, string, total, dialog));
                            skipButton.setOnClickListener(new SkipClickListener(FileExplorerFragment.this, dialog));
                            ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getMetrics(new DisplayMetrics());
                            dialog.getWindow().setLayout(-1, -2);
                            dialog.show();
                        } else {
                            FileExplorerFragment.this.transferFile(new File(next), FileExplorerFragment.this.destFile, string, stringArrayList.size());
                        }
                    }
                } else {
                    Iterator it4 = stringArrayList.iterator();
                    while (it4.hasNext()) {
                        String next = (String) it4.next();
                        FileExplorerFragment.this.transferFile(new File(next), new File(FileExplorerFragment.this.currentFolder + "/" + new File(next).getName()), string, stringArrayList.size());
                    }
                }
                // The buttons hide as soon as the loop finishes, even while overwrite dialogs are
                // still open.
                FileExplorerFragment.this.pasteButton.setVisibility(View.GONE);
                FileExplorerFragment.this.cancelButton.setVisibility(View.GONE);
                FileExplorerFragment.this.newFolderButton.setVisibility(View.GONE);
            }
        });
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
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    /**
     * Copies file to file2 on the calling thread with a 1024-byte buffer. When str is "move", it
     * then deletes the source, unless the copy failed. i is only the total shown in the progress text. The progress dialog
     * closes only from the destination scan callback.
     */
    public void transferFile(final File file, final File file2, final String str, final int i) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(getResources().getString(zenvitec.gallery.R.string.app_name));
        progressDialog.setMessage(this.currentCopy++ + " of " + i + " copy images ...");
        progressDialog.setProgressStyle(0);
        progressDialog.show();
        boolean copied = false;
        try {
            // Same path: nothing is copied. Opening an output stream on the input file would
            // truncate it first.
            if (file.getAbsolutePath().toString().equals(file2.getAbsolutePath().toString())) {
                Toast.makeText(getContext(), "copy successfully...", 0).show();
            } else {
                this.inputStream = new FileInputStream(file);
                // FileOutputStream replaces any existing content; this is how an overwrite
                // happens.
                this.outputStream = new FileOutputStream(file2);
                try {
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = this.inputStream.read(bArr);
                        // read returns -1 at end of file. A zero-length read also ends the loop.
                        if (read <= 0) {
                            break;
                        }
                        this.outputStream.write(bArr, 0, read);
                    }
                    this.outputStream.close();
                    copied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    this.outputStream.close();
                }
                this.inputStream.close();
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } catch (Throwable th) {
            try {
                this.outputStream.close();
                this.inputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
        if (str.equals("move")) {
            // A move is skipped if file equals file2 or the copy failed. Otherwise the source is deleted and
            // rescanned so media listings drop it.
            if (file.equals(file2)) {
                Toast.makeText(getContext(), "Already exist.", 0).show();
            } else if (copied) {
                file.delete();
                new MediaScanNotifier(getContext(), file);
                new ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
                new VideoScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
                MediaScannerConnection.scanFile(getContext(), new String[]{String.valueOf(file.getAbsolutePath().toString())}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String str, Uri uri) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {


                            @Override
                            public void run() {
                                Toast.makeText(FileExplorerFragment.this.getContext(), "move", 0).show();
                            }
                        });
                    }
                });
            }
        }
        // The destination is scanned for both copy and move, so the new file shows up in media
        // listings.
        new MediaScanNotifier(getContext(), file2);
        new ImageScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
        new VideoScanner(getContext(), new File(Environment.getExternalStorageDirectory().toString()));
        MediaScannerConnection.scanFile(getContext(), new String[]{String.valueOf(file2.getAbsolutePath().toString())}, null, new MediaScannerConnection.OnScanCompletedListener() {


            @Override
            public void onScanCompleted(String str, Uri uri) {
                // The scan callback is posted to the main looper so the dialog, toast and list are
                // touched on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // Waits 1000 ms before dismissing and relisting.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(FileExplorerFragment.this.getContext(), "copy...", 0).show();
                                FileExplorerFragment.this.refreshFileList();
                            }
                        }, 1000);
                    }
                });
            }
        });
    }
}
