package isoft.matrix.gallery.adapter;

final class DismissRunnable implements Runnable {
    final FolderAdapter3.EncryptTask encryptTask;

    DismissRunnable(FolderAdapter3.EncryptTask encryptTask2) {
        encryptTask = encryptTask2;
    }

    public void run() {

        encryptTask.progressDialog.dismiss();

        encryptTask.adapter.notifyDataSetChanged();
        android.support.v4.app.Fragment photoVideoFragment = encryptTask.adapter.fragmentManager.findFragmentByTag("MainPhotoVideoFragment");
        android.support.v4.app.FragmentTransaction transaction = encryptTask.adapter.fragmentManager.beginTransaction();
        transaction.detach(photoVideoFragment);
        transaction.attach(photoVideoFragment);
        transaction.commit();
    }
}
