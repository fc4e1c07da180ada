/*
 * Handles the row options menu. The drive item passes the row's current position to the adapter's
 * driveListener. The private item starts encrypting the album, or asks the user to set a password
 * first if none is set.
 */
package isoft.matrix.gallery.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import isoft.matrix.gallery.viewer.PrivatePhotoFragment;

import zenvitec.gallery.R;

final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final MenuClickListener menuClickListener;

    MenuItemListener(MenuClickListener clickListener) {
        menuClickListener = clickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.mopt_drive:

                menuClickListener.adapter.driveListener.onPageSelected(menuClickListener.holder.getAdapterPosition());
                return true;
            case R.id.mopt_private:
                // A null password means none has been set, so the dialog's OK button opens the PIN
                // screen instead of encrypting.
                if (PrivatePhotoFragment.password==null) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(menuClickListener.adapter.context).create();
                    alertDialog.setMessage("You want to save image in private, First set Security password.");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PasswordDialogListener(this, alertDialog));
                    alertDialog.show();

                }else {
                    FolderAdapter3.EncryptTask encryptTask = menuClickListener.adapter.new EncryptTask(menuClickListener.holder.getAdapterPosition());
                    // The task takes no real parameters, because the album is fixed by the
                    // position given above.
                    encryptTask.execute(new String[0]);
                }


                return true;
            default:
                // Returning false leaves other items to the popup's default handling.
                return false;
        }
    }
}
