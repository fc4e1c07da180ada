/*
 * Dismisses the dialog it was given when clicked, so the new-folder prompt closes without creating
 * anything.
 */
package isoft.matrix.gallery.viewer;

import android.app.Dialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {

    private final Dialog dialog;
    CancelDialogListener(FileExplorerFragment explorerFragment, Dialog folderDialog) {
        fragment = explorerFragment;

        dialog = folderDialog;
    }

    private final FileExplorerFragment fragment;
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
