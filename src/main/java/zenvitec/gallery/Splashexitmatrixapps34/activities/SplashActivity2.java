/*
 * Opens MainActivity only once all three permissions are held: right away if they already are,
 * otherwise after asking and checking the answer, and it closes the app when any permission is
 * still missing.
 */
package zenvitec.gallery.Splashexitmatrixapps34.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.utility.MediaUtils;

/** Asks for the storage and account permissions, then opens the gallery. */
public class SplashActivity2 extends AppCompatActivity {
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MediaUtils.hasPermissions(this, PERMISSIONS)) {
            openGallery();
        } else {
            // Request code 1 is not looked at in the result callback, which re-checks the
            // permissions themselves.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checking the whole set, not grantResults, means one denied permission out of three ends
        // in finish.
        if (MediaUtils.hasPermissions(this, PERMISSIONS)) {
            openGallery();
        } else {
            finish();
        }
    }

    private void openGallery() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen, so Back from the gallery does not land on it.
        finish();
    }
}
