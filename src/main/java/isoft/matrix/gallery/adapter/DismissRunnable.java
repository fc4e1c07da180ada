package isoft.matrix.gallery.adapter;

final class DismissRunnable implements Runnable {
    final FolderAdapter3.EncryptTask encryptTask;

    DismissRunnable(FolderAdapter3.EncryptTask encryptTask2) {
        encryptTask = encryptTask2;
    }

    public void run() {

        encryptTask.progressDialog.dismiss();

        encryptTask.adapter.e.b();
        android.support.v4.app.f photoVideoFragment = encryptTask.adapter.fragmentManager.a("MainPhotoVideoFragment");
        android.support.v4.app.q transaction = encryptTask.adapter.fragmentManager.a();
        transaction.b(photoVideoFragment);
        transaction.c(photoVideoFragment);
        transaction.b();
    }
}
