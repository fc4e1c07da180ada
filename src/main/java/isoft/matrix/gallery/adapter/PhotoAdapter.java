/*
 * Backs a grid of one folder's images, where each cell shows a Glide-loaded image. A tap opens the
 * image's page through the listener or toggles a check, and a long press starts selection. The
 * adapter and its click, long-click and load listeners share the package-visible fields selecting,
 * checkedItems and countView, plus the static selectedCount. Changes go out as broadcasts, and a
 * "LongPressIntent" broadcast ends selection mode.
 */
package isoft.matrix.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.Folder;
import zenvitec.gallery.R;

public final class PhotoAdapter extends RecyclerView.Adapter {
    /**
     * Static, so one count is shared by every PhotoAdapter. The long-click listener increments it,
     * the click listener rebuilds it from the title text, and the receiver zeroes it.
     */
    public static int selectedCount;
    /**
     * Registered in the constructor. On "LongPressIntent" it leaves selection mode and resets the
     * count, but leaves the checkedItems entries as they are.
     */
    public BroadcastReceiver longPressReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LongPressIntent")) {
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
    ArrayList<Folder> folders;
    /**
     * Index into folders. That folder's images list supplies every cell, so the index must be
     * valid before getItemCount runs.
     */
    int folderPosition;
    PageSelectListener listener;
    /**
     * Maps each position to its checked flag. The caller's map is stored by reference, so caller
     * and adapter see the same entries.
     */
    Map<Integer, Boolean> checkedItems;
    /**
     * Title view that also holds the count, as "Gallery" or "<n> Selected".
     */
    TextView countView;

    public PhotoAdapter(Context context, ArrayList<Folder> folders, int folderPosition,
                        PageSelectListener photoSelectListener, Map<Integer, Boolean> checkedItems,
                        TextView countView) {
        this.context = context;
        this.folders = folders;
        this.folderPosition = folderPosition;
        this.listener = photoSelectListener;
        this.checkedItems = checkedItems;
        this.countView = countView;
        context.registerReceiver(longPressReceiver, new IntentFilter("LongPressIntent"));
    }

    @Override
    public final int getItemCount() {
        return folders.get(folderPosition).images.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_allphotos, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PhotoViewHolder imageGridViewHolder = (PhotoViewHolder) holder;

        if (!selecting)
            imageGridViewHolder.checkView.setVisibility(View.GONE);


        // Each bind starts a new load, and PhotoLoadListener hides this cell's progress overlay
        // once the image is ready.
        Glide.with(context).load(folders.get(folderPosition).images.get(position))
                .listener(new PhotoLoadListener(PhotoAdapter.this, imageGridViewHolder))
                .into(imageGridViewHolder.imageView);


        // Listeners are recreated on every bind so they carry this position and holder, not those
        // from an earlier use of a recycled view.
        imageGridViewHolder.itemLayout.setOnClickListener(new PhotoClickListener(PhotoAdapter.this, position, imageGridViewHolder));
        imageGridViewHolder.itemLayout.setOnLongClickListener(new PhotoLongClickListener(PhotoAdapter.this, imageGridViewHolder, position));


        // In selection mode every bound position ends with an explicit entry. True keeps the check
        // mark and the 15 px inset, and anything else is written back as false with the mark
        // hidden.
        if (selecting) {
            if (checkedItems.containsKey(position)) {
                if (checkedItems.get(position)) {
                    imageGridViewHolder.itemLayout.setSelected(true);
                    checkedItems.put(position, true);
                    imageGridViewHolder.itemLayout.setPadding(15, 15, 15, 15);
                    imageGridViewHolder.checkView.setVisibility(View.VISIBLE);
                    imageGridViewHolder.checkView.setImageResource(R.drawable.check_mark);
                    return;
                }
            }
            imageGridViewHolder.itemLayout.setSelected(false);
            imageGridViewHolder.checkView.setVisibility(View.GONE);
            checkedItems.put(position, false);
            imageGridViewHolder.itemLayout.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Caches the cell's image, clickable layout, check mark and progress overlay from
     * view_allphotos.
     */
    final class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        RelativeLayout itemLayout;
        ImageView checkView;
        RelativeLayout progressLayout;

        public PhotoViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.all_img);
            itemLayout = view.findViewById(R.id.layout_allimg);
            progressLayout = view.findViewById(R.id.progress_relative);
            checkView = view.findViewById(R.id.check_uncheck_img);

        }
    }
}
