/*
 * Carries out the device side of a Drive delete for one file as a DriveDeleteTask.Listener.
 * onStart shows a spinner that cannot be cancelled on the fragment. If the file exists and is
 * deleted, it drops the current page's entry from the shared driveFiles list and refreshes both
 * adapters. onFinish closes the spinner a second later, so it relies on onStart having set
 * fragment.progressDialog.
 */
package isoft.matrix.gallery.viewer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.DriveDeleteTask;
import isoft.matrix.gallery.utility.MediaScanNotifier;

import java.io.File;

final class DeleteCallback implements DriveDeleteTask.Listener {
    final PhotoViewFragment4 fragment;
    final File file;

    DeleteCallback(PhotoViewFragment4 photoViewFragment4, File file) {
        this.fragment = photoViewFragment4;
        this.file = file;
    }

    public void onStart() {
        this.fragment.progressDialog = new ProgressDialog(this.fragment.getContext());
        this.fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.fragment.progressDialog.setCancelable(false);
        this.fragment.progressDialog.setCanceledOnTouchOutside(false);
        this.fragment.progressDialog.setMessage("Delete image");
        this.fragment.progressDialog.show();
        if (this.file.exists()) {
            if (this.file.delete()) {
                // This is read before the pager moves: with three entries shown at index 2, page
                // stays 2, the pager steps to 1 and entry 2 is removed.
                int page = this.fragment.photoPager.getCurrentItem();
                // The last page is left first: a pager that moves while the other still counts the
                // removed entry throws.
                if (page > 0 && page == this.fragment.photoAdapter.getCount() - 1) this.fragment.photoPager.setCurrentItem(page - 1, false);
                MainActivity.driveFiles.remove(page);
                this.fragment.photoAdapter.notifyDataSetChanged();
                this.fragment.previewAdapter.notifyDataSetChanged();
            } else {
                Log.e("-->", "file not Deleted :");
            }
          // Reached whenever the file existed, whether or not delete succeeded.
          new MediaScanNotifier(this.fragment.getContext(), this.file);
        }
    }

    public void onFinish() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                fragment.progressDialog.dismiss();
            }
        }, 1000);
    }

}
