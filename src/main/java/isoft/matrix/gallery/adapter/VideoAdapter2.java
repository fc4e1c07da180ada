/*
 * Backs a grid of one folder's videos with the same cell layout as the photo grid, adding a play
 * icon and a duration label read from each file's metadata. Taps and long presses go to
 * VideoClickListener and VideoLongClickListener. These share the package-visible fields selecting,
 * checkedItems and countTxt, plus the static selectedCount, with this adapter. Selection changes
 * go out as broadcasts with Video-suffixed actions, and a "LongPressIntentVideo" broadcast ends
 * selection mode.
 */
package isoft.matrix.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.Group;
import isoft.matrix.gallery.utility.MediaUtils;
import zenvitec.gallery.R;

public final class VideoAdapter2 extends RecyclerView.Adapter {
    /**
     * Static, so one count spans every VideoAdapter2 and is kept apart from the photo count. Long
     * presses increment it, taps rebuild it from countTxt, and the receiver zeroes it.
     */
    public static int selectedCount;
    /**
     * Registered in the constructor for "LongPressIntentVideo" only. It clears selection mode and
     * the count, but not checkedItems.
     */
    public BroadcastReceiver longPressReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LongPressIntentVideo")) {
                intent.getExtras().getString("longPress");
                selecting = false;
                selectedCount = 0;
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };
    public Context context;
    boolean selecting = false;
    ArrayList<Group> videoFolders;
    /**
     * Index into videoFolders. That group's videos list supplies every cell and must exist before
     * getItemCount runs.
     */
    int folderPosition;
    PageSelectListener selectListener;
    /**
     * Maps each position to its checked flag, stored by reference so the caller sees the same
     * entries.
     */
    Map<Integer, Boolean> checkedItems;
    TextView countTxt;

    public VideoAdapter2(Context context, ArrayList<Group> videoFolders, int folderPosition,
                         PageSelectListener videoSelectListener, Map<Integer, Boolean> checkedItems,
                         TextView countTxt) {
        this.context = context;
        this.videoFolders = videoFolders;
        this.folderPosition = folderPosition;
        this.selectListener = videoSelectListener;
        this.checkedItems = checkedItems;
        this.countTxt = countTxt;
        context.registerReceiver(longPressReceiver, new IntentFilter("LongPressIntentVideo"));
    }

    @Override
    public final int getItemCount() {
        return videoFolders.get(folderPosition).videos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

        // The view_allphotos layout also serves photo cells, so the play icon and video overlay
        // are switched on at every bind.
        videoViewHolder.playView.setVisibility(View.VISIBLE);
        videoViewHolder.videoLayout.setVisibility(View.VISIBLE);

        Glide.with(context).load(videoFolders.get(folderPosition).videos.get(position))
                .listener(new VideoLoadListener(this, videoViewHolder))
                .into(videoViewHolder.imageView);


        // Reads the duration in milliseconds from the file. setDataSource throws on an unreadable
        // path and parseLong throws if the key is missing. Either failure is printed and leaves
        // the duration view as it was.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
            mediaMetadataRetriever.setDataSource(videoFolders.get(folderPosition).videos.get(position));
            String duration = MediaUtils.formatDuration(Long.parseLong(mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            videoViewHolder.durationView.setVisibility(View.VISIBLE);
            videoViewHolder.durationView.setText(duration);
            } finally {
                // The retriever's native resources are freed whether the read worked or not.
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Recreated on every bind so they carry this position and holder.
        videoViewHolder.itemLayout.setOnClickListener(new VideoClickListener(this, position, videoViewHolder));
        videoViewHolder.itemLayout.setOnLongClickListener(new VideoLongClickListener(this, videoViewHolder, position));


        // While selecting, every bound position gets an entry. True keeps the check mark and the
        // 15 px inset and returns early, and anything else is stored as false and shown unchecked.
        if (selecting) {
            if (checkedItems.containsKey(position)) {
                if (checkedItems.get(position)) {
                    videoViewHolder.itemLayout.setSelected(true);
                    checkedItems.put(position, true);
                    videoViewHolder.itemLayout.setPadding(15, 15, 15, 15);
                    videoViewHolder.checkView.setVisibility(View.VISIBLE);
                    videoViewHolder.checkView.setImageResource(R.drawable.check_mark);
                    return;
                }
            }
            videoViewHolder.itemLayout.setSelected(false);
            videoViewHolder.checkView.setVisibility(View.GONE);
            checkedItems.put(position, false);
            videoViewHolder.itemLayout.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Caches the views of view_allphotos, including the video-only play icon, overlay and duration
     * label.
     */
    final class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, playView;
        RelativeLayout itemLayout;
        LinearLayout videoLayout;
        RelativeLayout progressLayout;
        TextView durationView;
        ImageView checkView;

        public VideoViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.all_img);
            itemLayout = view.findViewById(R.id.layout_allimg);
            videoLayout = view.findViewById(R.id.layout_forvideo);
            progressLayout = view.findViewById(R.id.progress_relative);
            durationView = view.findViewById(R.id.txtvideo_duration);
            playView = view.findViewById(R.id.imgplay);
            checkView = view.findViewById(R.id.check_uncheck_img);
        }
    }
}
