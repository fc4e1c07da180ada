/*
 * Runs after an encryption task finishes, on the main thread where it is posted. It closes the
 * task's progress dialog, rebinds the folder list and rebuilds the photo and video fragment so
 * they show the photos' new state.
 */
package isoft.matrix.gallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

final class DismissRunnable implements Runnable {
    final FolderAdapter3.EncryptTask encryptTask;

    DismissRunnable(FolderAdapter3.EncryptTask task) {
        encryptTask = task;
    }

    public void run() {

        encryptTask.progressDialog.dismiss();

        encryptTask.adapter.notifyDataSetChanged();
        Fragment photoVideoFragment = encryptTask.adapter.fragmentManager.findFragmentByTag("MainPhotoVideoFragment");
        FragmentTransaction transaction = encryptTask.adapter.fragmentManager.beginTransaction();
        // Detaching and then reattaching recreates the fragment's view without replacing the
        // fragment.
        transaction.detach(photoVideoFragment);
        transaction.attach(photoVideoFragment);
        transaction.commit();
    }
}
