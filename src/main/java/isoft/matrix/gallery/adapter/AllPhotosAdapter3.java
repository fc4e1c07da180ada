/*
 * Shows the images of one album, chosen by albumPosition within items, as a grid of tiles loaded
 * with Glide, and supports a multi-select mode. A long press turns on selection mode, marks that
 * tile and broadcasts, and later taps toggle tiles in selectedMap. On each toggle the count is
 * re-read from countText, changed, and written back, and a broadcast reports whether every image
 * is now selected. Outside selection mode a tap passes the tile's adapter position to the
 * PageSelectListener. A "LongPressIntent" broadcast, received by the receiver registered in the
 * constructor, turns selection mode off and zeroes the count.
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

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.Album;
import isoft.matrix.gallery.utility.PreferenceStore;
import zenvitec.gallery.R;

public final class AllPhotosAdapter3 extends RecyclerView.Adapter {

    public Activity activity;
    /**
     * Static, so one count is shared by every AllPhotosAdapter3 instance; the click handler
     * re-reads it from countText before changing it, while the long-press handler increments the
     * stored value.
     */
    public static int selectedCount;
    ArrayList<Album> items;
    PageSelectListener listener;
    /**
     * Index into items of the album being shown; getItemCount and every bind read
     * items.get(albumPosition).images, so it must be a valid index.
     */
    int albumPosition;
    TextView countText;
    /**
     * Maps adapter position to whether it is selected; clicks and binds in selection mode both
     * write it, so a key can be present with the value false.
     */
    Map<Integer, Boolean> selectedMap;
    /**
     * True from the first long press until the count drops to zero through deselection or the
     * "LongPressIntent" broadcast arrives.
     */
    boolean selectionMode = false;

    public AllPhotosAdapter3(Activity activity, ArrayList<Album> items, int albumPosition, PageSelectListener listener, Map<Integer, Boolean> selectedMap, TextView countText) {
        this.activity = activity;
        this.items = items;
        this.albumPosition = albumPosition;
        this.listener = listener;
        this.selectedMap = selectedMap;
        this.countText = countText;
        // Registered when the adapter is built, so matching broadcasts reset selection state while
        // the registration lasts.
        this.activity.registerReceiver(selectionReceiver, new IntentFilter("LongPressIntent"));
    }

    /**
     * Resets only selectionMode and the static count, not selectedMap or countText; tiles change
     * when rebound, where the non-selection branch clears the check image and padding.
     */
    public BroadcastReceiver selectionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("LongPressIntent")) {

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
        return items.get(albumPosition).images.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AllPhotosViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AllPhotosViewHolder viewHolder = (AllPhotosViewHolder) holder;
        PreferenceStore store = new PreferenceStore();
        ViewGroup.LayoutParams params = viewHolder.mainLayout.getLayoutParams();
        // Tile height is read from PreferenceStore on every bind, so a changed stored height
        // applies as tiles are rebound.
        params.height = PreferenceStore.getImageHeight(activity);
        viewHolder.mainLayout.setLayoutParams(params);


        if (this.items.get(albumPosition).images.get(position).favourite) {
            viewHolder.favouriteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favouriteIcon.setVisibility(View.GONE);

        }
        // A recycled holder may still show another tile's selection, so outside selection mode the
        // check image and padding are cleared.
        if (!selectionMode) {
            viewHolder.checkIcon.setImageResource(0);
            viewHolder.container.setPadding(0, 0, 0, 0);

        }
        // Both listener callbacks hide the progress overlay and return false, so Glide still puts
        // the loaded image or error onto the target; DiskCacheStrategy.ALL caches both source and
        // decoded data.
        Glide.with(activity).load(this.items.get(albumPosition).images.get(position).path).listener(new RequestListener<Drawable>() {
            @Override
            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                viewHolder.progressLayout.setVisibility(View.GONE);
                return false;
            }
            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                viewHolder.progressLayout.setVisibility(View.GONE);
                return false;
            }
        }).apply(new RequestOptions().placeholder(R.drawable.bg_image).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(viewHolder.image);

        // The handler uses getAdapterPosition instead of the captured position, so it acts on the
        // tile's current position even if items moved after binding.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (selectionMode) {

                    // containsKey is checked first because get returns null for a missing key, and
                    // unboxing null would throw.
                    if (selectedMap.containsKey(viewHolder.getAdapterPosition()) && selectedMap.get(viewHolder.getAdapterPosition())) {

                        viewHolder.checkIcon.setVisibility(View.GONE);
                        selectedMap.put(viewHolder.getAdapterPosition(), false);
                        viewHolder.container.setPadding(0, 0, 0, 0);

                        // The label shows the album name while nothing is selected, else "<count> Selected"
                        String selection = countText.getText().toString().equals(items.get(albumPosition).name) ? "0" : countText.getText().toString().replace(" Selected", "");
                        // For example, a label of "3 Selected" parses to 3 and drops to 2; at 0 an
                        // "onClickIntent" broadcast is sent and selection mode ends.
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
                        // A padding of 15 pixels insets the image to mark the tile as selected; 0
                        // restores the full-size image.
                        viewHolder.container.setPadding(15, 15, 15, 15);

                        String selection = countText.getText().toString().equals(items.get(albumPosition).name) ? "0" : countText.getText().toString().replace(" Selected", "");
                        selectedCount = Integer.parseInt(selection);
                        selectedCount++;
                        viewHolder.checkIcon.setImageResource(R.drawable.check_mark);
                        countText.setText(selectedCount == 0 ? items.get(albumPosition).name : selectedCount + " Selected");

                    }
                    // Writes the album name when the count is 0, otherwise text such as "1
                    // Selected", which the next tap parses back.
                    countText.setText(selectedCount == 0 ? items.get(albumPosition).name : selectedCount + " Selected");


                } else {
                    listener.onPageSelected(viewHolder.getAdapterPosition());
                }

                // Runs after every tap in either mode; for example, 12 selected out of 12 images
                // sends "true" and 11 sends "false".
                if (selectedCount == items.get(albumPosition).images.size()) {
                    activity.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
                } else {
                    activity.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));

                }

            }
        });


        viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {

                // Only the first long press starts selection; returning true consumes the event in
                // both cases, so no click follows it.
                if (!selectionMode) {
                    activity.sendBroadcast(new Intent().setAction("deleteIntent").putExtra("deleteImage", "true"));
                    selectionMode = true;

                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                    selectedMap.put(viewHolder.getAdapterPosition(), true);
                    viewHolder.container.setPadding(15, 15, 15, 15);

                    // The count is not parsed from the label here; the static default and every
                    // reset leave it at 0, so the first selection gives 1.
                    selectedCount++;

                    if (selectedCount == items.get(albumPosition).images.size()) {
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


        // While selecting, each bind reapplies the selected state from selectedMap and records
        // false for positions not in the map, so tiles scrolled into view match the map.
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
     * Holds the views of one view_allphotos tile, looked up once when the holder is created.
     */
    final class AllPhotosViewHolder extends RecyclerView.ViewHolder {
        ImageView image, favouriteIcon, checkIcon;
        RelativeLayout container, progressLayout, mainLayout;

        public AllPhotosViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.all_img);
            favouriteIcon = (ImageView) itemView.findViewById(R.id.image_favourite);
            container = (RelativeLayout) itemView.findViewById(R.id.layout_allimg);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.rel_layout_main);
            progressLayout = (RelativeLayout) itemView.findViewById(R.id.progress_relative);
            checkIcon = (ImageView) itemView.findViewById(R.id.check_uncheck_img);


        }
    }


}
