/*
 * Shows a single image, opened by an ACTION_VIEW intent, full-screen with delete and share buttons
 * in a custom action bar. onCreate turns the intent's content URI into a file path through the
 * media store DATA column and loads that file with Glide. It closes the screen when no file could
 * be resolved. Tapping the image toggles the toolbar, delete removes the file and its media entry
 * after a confirmation, and share sends the file through a FileProvider URI. Every handler works
 * on currentFile.
 */
package isoft.matrix.gallery.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.widget.TouchImageView;

import java.io.File;

import zenvitec.gallery.R;

public class ImageDefaultViewerActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * True while the toolbar is hidden. The image click handler flips it on each tap.
     */
    boolean toolbarHidden = false;
    TouchImageView imageView;
    File currentFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_default_viewer);
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.txt_title_ac);
        mTitleTextView.setVisibility(View.GONE);
        mCustomView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
        mCustomView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.GONE);
        mCustomView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);

        ImageView deleteImageButton = (ImageView) mCustomView.findViewById(R.id.allphotos_delete);
        ImageView  shareImageButton= (ImageView) mCustomView.findViewById(R.id.allphotos_share);
        ImageView refreshImageButton=(ImageView)mCustomView.findViewById(R.id.img_refresh);

        deleteImageButton.setVisibility(View.VISIBLE);
        shareImageButton.setVisibility(View.VISIBLE);
        refreshImageButton.setVisibility(View.GONE);

        getSupportActionBar().setCustomView(mCustomView);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imageView = (TouchImageView) findViewById(R.id.image_default_viewer);

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {

            try {
                Uri imageUri = intent.getData();
                String path = null;

                // If the query returns null, path stays null and new File(null) throws a
                // NullPointerException. An empty cursor makes getString throw instead. Both are
                // caught below, which leaves currentFile null.
                Cursor cursor = getContentResolver().query(imageUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                    cursor.close();
                }
                currentFile = new File(path);
                Log.e("safe_gallery1111111111", "====>>>>" + currentFile.getAbsolutePath());

                RequestOptions requestOptions;
                // The image is decoded at most 1000 by 1000, is kept out of the memory cache, and
                // shows bg_image until it has loaded.
                requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).override(1000, 1000).placeholder(R.drawable.bg_image);

                Glide.with(this)
                        .load("file://" + currentFile.getAbsolutePath())
                        .apply(requestOptions).into(imageView);

            } catch (Exception exception) {
                exception.printStackTrace();
            }

        } else {
            Log.e("default video viewer", "intent was something else: " + action);
        }
        // Nothing to show, delete or share without a resolved file
        if (currentFile == null) {
            finish();
            return;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visible toolbar is paired with a white background and the hidden toolbar
                // with a black one.
                if (toolbarHidden) {
                    toolbar.setVisibility(View.VISIBLE);
                    imageView.setBackgroundColor(Color.WHITE);
                    toolbarHidden = false;
                } else {
                    toolbar.setVisibility(View.GONE);
                    imageView.setBackgroundColor(Color.BLACK);
                    toolbarHidden = true;
                }
            }
        });
        deleteImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(ImageDefaultViewerActivity.this).create();
                alertDialog.setMessage("You want to delete?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only when the file exists and delete succeeds, after
                        // its media store entry is removed and a scan is requested. If deletion
                        // fails, the dialog closes and the viewer stays open.
                        if (currentFile.exists()) {
                            if (currentFile.delete()) {
                                MediaUtils.deleteMediaEntry(getContentResolver(), currentFile);
                                new MediaScanNotifier(ImageDefaultViewerActivity.this, currentFile);
                                finish();
                            }
                        }
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                String packageId = getPackageName();
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                share.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(ImageDefaultViewerActivity.this, "isoft.matrix.gallery.my.package.name.provider", currentFile));
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes the viewer directly.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
