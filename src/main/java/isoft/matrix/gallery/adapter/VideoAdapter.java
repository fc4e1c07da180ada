/*
 * Shows videos as a grid of thumbnails with duration labels, using the same tile layout and the
 * same select-and-count flow as AllPhotosAdapter3. Items are path strings, and a second list holds
 * each video's duration at the same index. A long press starts selection mode and broadcasts
 * "deleteIntentVideo". Taps while selecting toggle selectedMap and keep a count in countText,
 * which shows defaultLabel at zero. Outside selection mode a tap passes the video path to the
 * OnVideoClickListener, and a "LongPressIntentVideo" broadcast ends selection mode.
 */
package isoft.matrix.gallery.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Map;

import isoft.matrix.gallery.listener.OnVideoClickListener;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import zenvitec.gallery.R;

public final class VideoAdapter extends RecyclerView.Adapter {
    public Activity activity;
    /**
     * Parallel lists: durations.get(i) belongs to paths.get(i); getItemCount uses only paths.
     */
    ArrayList<String> paths, durations;
    OnVideoClickListener listener;
    TextView countText;
    /**
     * defaultLabel is the countText text for zero selected; duration holds the last formatted
     * value and is overwritten on each bind.
     */
    String defaultLabel, duration;
    /**
     * Static, so one count is shared by every VideoAdapter instance; the click handler re-reads it
     * from countText before changing it.
     */
    public static int selectedCount;
    /**
     * Maps adapter position to whether it is selected; it is written by clicks and by binds in
     * selection mode.
     */
    Map<Integer, Boolean> selectedMap;
    boolean selectionMode = false;


    public VideoAdapter(Activity hostActivity, ArrayList<String> items, OnVideoClickListener clickListener, Map<Integer, Boolean> selections, TextView countView, String label, ArrayList<String> durationList) {
        activity = hostActivity;
        paths = items;
        listener = clickListener;
        defaultLabel = label;
        selectedMap = selections;
        countText = countView;
        durations = durationList;
        // Registered at construction under its own action, so photo and video adapters can be
        // reset separately.
        activity.registerReceiver(selectionReceiver, new IntentFilter("LongPressIntentVideo"));
    }


    /**
     * Resets only selectionMode and the static count, not selectedMap or countText.
     */
    public BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("LongPressIntentVideo")) {

                String longPress = intent.getExtras().getString("longPress");
                selectionMode = false;
                selectedCount = 0;

            } else {
                Log.e("delete image value", "..wwwwwww");

            }

        }
    };

    @Override
    public final int getItemCount() {
        return paths.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        PreferenceStore store = new PreferenceStore();
        ViewGroup.LayoutParams params = viewHolder.mainLayout.getLayoutParams();
        // Tile height comes from PreferenceStore on every bind, as in the photo grid.
        params.height = PreferenceStore.getImageHeight(activity);
        viewHolder.mainLayout.setLayoutParams(params);
        // The play icon, video overlay and duration label are made visible on every bind of the
        // shared view_allphotos layout.
        viewHolder.playIcon.setVisibility(View.VISIBLE);
        viewHolder.videoLayout.setVisibility(View.VISIBLE);
        viewHolder.durationText.setVisibility(View.VISIBLE);

        // On success the progress overlay is hidden; both callbacks return false, so Glide still
        // sets the result on the target.
        Glide.with(activity).load(this.paths.get(position)).listener(new RequestListener<Drawable>() {
            @Override
            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                viewHolder.progressLayout.setVisibility(View.GONE);
                return false;
            }

            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).apply(new RequestOptions().placeholder(R.drawable.bg_image).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(viewHolder.image);

        // The duration string is parsed as a long and formatted by MediaUtils; a non-numeric entry
        // or a missing index is caught and printed, leaving durationText unchanged for this bind.
        try {

            duration = MediaUtils.formatDuration(Long.parseLong(durations.get(position)));
            viewHolder.durationText.setText(duration);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // The handler uses getAdapterPosition, so it acts on the tile's current position even if
        // the list changed after binding.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (selectionMode) {

                    // containsKey comes first because get on a missing key returns null, which
                    // would throw when unboxed.
                    if (selectedMap.containsKey(viewHolder.getAdapterPosition()) && selectedMap.get(viewHolder.getAdapterPosition())) {

                        viewHolder.checkIcon.setVisibility(View.GONE);
                        selectedMap.put(viewHolder.getAdapterPosition(), false);
                        viewHolder.container.setPadding(0, 0, 0, 0);

                        // The label shows the default text while nothing is selected, else "<count> Selected"
                        String selection = countText.getText().toString().equals(defaultLabel) ? "0" : countText.getText().toString().replace(" Selected", "");
                        // For example, "2 Selected" parses to 2 and drops to 1; reaching 0 sends
                        // "onClickIntent" and ends selection mode.
                        selectedCount = Integer.parseInt(selection);
                        selectedCount--;
                        if (selectedCount == 0) {
                            activity.sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
                            selectionMode = false;
                        }
                        viewHolder.checkIcon.setImageResource(0);

                    } else {
                        viewHolder.checkIcon.setVisibility(View.VISIBLE);
                        selectedMap.put(viewHolder.getAdapterPosition(), true);
                        // A padding of 15 pixels insets the thumbnail to mark it as selected; 0
                        // restores it.
                        viewHolder.container.setPadding(15, 15, 15, 15);

                        String selection = countText.getText().toString().equals(defaultLabel) ? "0" : countText.getText().toString().replace(" Selected", "");
                        selectedCount = Integer.parseInt(selection);
                        selectedCount++;
                        viewHolder.checkIcon.setImageResource(R.drawable.check_mark);
                        countText.setText(selectedCount == 0 ? defaultLabel : selectedCount + " Selected");

                    }
                    // Writes defaultLabel at a count of 0, otherwise text such as "4 Selected",
                    // which the next tap parses back.
                    countText.setText(selectedCount == 0 ? defaultLabel : selectedCount + " Selected");


                } else {
                    // Outside selection mode the listener receives the video path rather than the
                    // position.
                    listener.onVideoClick(paths.get(viewHolder.getAdapterPosition()));
                }

                // Sent after every tap; for example, 5 selected out of 5 paths reports "true".
                if (selectedCount == paths.size()) {
                    activity.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
                } else {

                    activity.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));

                }

            }
        });

        viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {

                // Only the first long press starts selection; returning true consumes every long
                // press so no click follows it.
                if (!selectionMode) {
                    activity.sendBroadcast(new Intent().setAction("deleteIntentVideo").putExtra("deleteVideo", "kkkkkkk"));
                    selectionMode = true;

                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                    selectedMap.put(viewHolder.getAdapterPosition(), true);
                    viewHolder.container.setPadding(15, 15, 15, 15);

                    // The stored count is incremented without parsing the label, starting from 0
                    // after the static default or a reset.
                    selectedCount++;

                    if (selectedCount == paths.size()) {
                        activity.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
                    } else {
                        activity.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));

                    }


                    countText.setText(selectedCount + " Selected");
                    viewHolder.checkIcon.setImageResource(R.drawable.check_mark);

                }
                return true;
            }

        });
        // While selecting, each bind restores the selected state from selectedMap and records
        // false for positions not in the map.
        if (selectionMode) {

            if (selectedMap.containsKey(position) && selectedMap.get(position)) {

                viewHolder.container.setSelected(true);
                selectedMap.put(position, true);
                viewHolder.container.setPadding(15, 15, 15, 15);
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                viewHolder.checkIcon.setImageResource(R.drawable.check_mark);

            } else {
                viewHolder.container.setSelected(false);
                viewHolder.checkIcon.setVisibility(View.GONE);
                selectedMap.put(position, false);
                viewHolder.container.setPadding(0, 0, 0, 0);

            }
        }

    }


    /**
     * Holds the views of one tile, including the video-only play icon, overlay and duration label.
     */
    final class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView image, playIcon, checkIcon;
        RelativeLayout container, progressLayout, mainLayout;
        LinearLayout videoLayout;
        TextView durationText;

        public VideoViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.all_img);
            container = (RelativeLayout) itemView.findViewById(R.id.layout_allimg);
            checkIcon = (ImageView) itemView.findViewById(R.id.check_uncheck_img);
            progressLayout = (RelativeLayout) itemView.findViewById(R.id.progress_relative);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.rel_layout_main);
            durationText = (TextView) itemView.findViewById(R.id.txtvideo_duration);
            playIcon = (ImageView) itemView.findViewById(R.id.imgplay);
            videoLayout = (LinearLayout) itemView.findViewById(R.id.layout_forvideo);

        }


    }

}
