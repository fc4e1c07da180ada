/*
 * Closes one clash dialog without transferring, so that source is left out of the paste and the
 * existing file stays.
 */
package isoft.matrix.gallery.viewer;

import android.app.Dialog;
import android.view.View;

final class SkipClickListener implements View.OnClickListener {
    private final Dialog dialog;
    SkipClickListener(FileExplorerFragment explorerFragment, Dialog copyDialog) {
        fragment = explorerFragment;

        dialog = copyDialog;
    }

    private final FileExplorerFragment fragment;

    
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
