/*
 * Runs when the user accepts the password prompt. It closes the prompt, hides the main floating
 * button and adds a PinLockFragment over layout_container with the tag "PrivateFragment".
 */
package isoft.matrix.gallery.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.viewer.PinLockFragment;

import zenvitec.gallery.R;

final class PasswordDialogListener implements DialogInterface.OnClickListener {
    final MenuItemListener menuItemListener;
    final AlertDialog dialog;

    PasswordDialogListener(MenuItemListener menuItemListener, AlertDialog alertDialog) {
        this.menuItemListener = menuItemListener;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        this.dialog.dismiss();
        PinLockFragment pinLockFragment = new PinLockFragment();
        MainActivity.fabMain.setVisibility(View.GONE);
        FragmentTransaction transaction = this.menuItemListener.menuClickListener.adapter.fragmentManager.beginTransaction();
        // Using add rather than replace keeps the current fragments underneath, so the PIN screen
        // sits on top of them.
        transaction.add(R.id.layout_container, pinLockFragment, "PrivateFragment");
        transaction.commit();
    }
}
