/*
 * Plays the file named by the "videoPath" extra full-screen in a VideoView with the standard media
 * controls.
 */
package isoft.matrix.gallery.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import zenvitec.gallery.R;

public class PlayVideoActivity extends AppCompatActivity {
    String videoPath;
    VideoView videoView;
    MediaController mediaController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoPath = getIntent().getStringExtra("videoPath");
        videoView = (VideoView) findViewById(R.id.video_view);
        try {
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            // Setup errors are printed and swallowed, so the screen stays open even when the path
            // cannot be set.
            videoView.setVideoPath(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Playback waits for onPrepared because the VideoView must finish loading the path first.
        // The controller is shown at the same moment so the controls appear when playback starts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    videoView.start();
                    mediaController.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
