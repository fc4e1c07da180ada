/*
 * Creates a folder named by the dialog's text field under the external storage root, not under the
 * folder being browsed. On success it closes the dialog, relists the fragment and registers the
 * folder with the media scanner.
 */
package isoft.matrix.gallery.viewer;

import android.app.Dialog;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

final class NewFolderClickListener implements View.OnClickListener {
    private final EditText nameInput;
    private final FileExplorerFragment fragment;
    private final Dialog dialog;
    NewFolderClickListener(FileExplorerFragment explorerFragment, EditText editText, Dialog folderDialog) {
        fragment = explorerFragment;

        nameInput = editText;
        dialog = folderDialog;
    }


    @Override
    public void onClick(View view) {
        // The name is resolved against the storage root, so "Trips" becomes <root>/Trips whatever
        // folder is on screen; the File is also stored in the fragment's createdFolder.
        fragment.createdFolder = new File(Environment.getExternalStorageDirectory(), nameInput.getText().toString());
        // mkdirs returns false both when the folder already exists and when creation fails; either
        // way the dialog stays open with an error on the field.
        if (fragment.createdFolder.mkdirs()) {
            dialog.dismiss();
            fragment.refreshFileList();
            // The scan callback comes off the UI thread, so the toast is posted to the main
            // looper.
            MediaScannerConnection.scanFile(fragment.getContext(), new String[]{String.valueOf(fragment.createdFolder.getAbsolutePath().toString())}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(fragment.getContext(), "Folder created", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            return;
        }
        nameInput.setError("folder name already in use.");
    }
}
