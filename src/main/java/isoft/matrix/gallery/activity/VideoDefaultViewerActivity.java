package isoft.matrix.gallery.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import zenvitec.gallery.R;

/**
 * Activity that plays a video opened through a view intent.
 */
public class VideoDefaultViewerActivity extends AppCompatActivity {

	VideoView videoView;

	File videoFile;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.videoView = (VideoView) this.findViewById(R.id.video_view);

		final Intent intent = getIntent();
		final String action = intent.getAction();
		// Only ACTION_VIEW intents are resolved. Any other action leaves videoFile null, so the
		// activity finishes below.
		if (Intent.ACTION_VIEW.equals(action)) {
			try {
				// Get the real path
				final Uri uri = intent.getData();
				final String[] proj = { MediaStore.Images.Media.DATA };
				final Cursor cursor = getContentResolver().query(uri, proj,
						null, null, null);
				String videoPath = null;
				// With no cursor, videoPath stays null. new File(null) then throws
				// NullPointerException, the catch absorbs it, and videoFile stays null.
				if (cursor == null) {
					videoPath = null;
				} else {
					final int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// Only the first row is read. The path comes from the DATA column of that row.
					cursor.moveToFirst();
					videoPath = cursor.getString(column_index);
					cursor.close();
				}

				// Use the real path to get a File

				this.videoFile = new File(videoPath);

				Log.e("safe_gallery1111111111", "====>>>>"
						+ this.videoFile.getAbsolutePath());

			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("default video viewer", "intent was something else: " + action);
		}

		// Nothing to play without a resolved file
		if (this.videoFile == null) {
			finish();
			return;
		}

		// Show the Media Controller, set this on top of everything
		final MediaController controller = new MediaController(this);
		// Anchoring to the video view positions the playback controls over it.
		controller.setAnchorView(this.videoView);
		this.videoView.setMediaController(controller);

		// Load the video
		this.videoView.setVideoPath(this.videoFile.getAbsolutePath());

		// Start playback once the video is prepared
		this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Play the video and show the controls
			@Override
			public final void onPrepared(final MediaPlayer mp) {

				VideoDefaultViewerActivity.this.videoView.start();
				controller.show();
			}

		});

	}

}
