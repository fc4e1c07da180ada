/*
 * Holds one clash's source, destination, mode and total, and when the overwrite button is pressed
 * runs the transfer, which replaces the existing file, then closes the dialog.
 */
package isoft.matrix.gallery.viewer;

import android.app.Dialog;
import android.view.View;

import java.io.File;

final class OverwriteClickListener implements View.OnClickListener {

    private final File source;
    private final File destination;
    private final String mode;

    private final int total;
    private final Dialog dialog;
    OverwriteClickListener(FileExplorerFragment explorerFragment, File sourceFile, File destinationFile, String copyMode, int totalCount, Dialog copyDialog) {
        fragment = explorerFragment;

        source = sourceFile;
        destination = destinationFile;
        mode = copyMode;

        total = totalCount;
        dialog = copyDialog;
    }

    private final FileExplorerFragment fragment;

   
    
    @Override
    public void onClick(View view) {
        // transferFile runs before dismiss and copies on this thread, so this clash dialog stays
        // open until the copy finishes.
        fragment.transferFile(source, destination, mode, total);
        dialog.dismiss();
    }
}
