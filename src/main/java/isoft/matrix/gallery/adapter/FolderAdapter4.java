/*
 * Lists folders in a RecyclerView, each row showing a folder name, its image count and a thumbnail
 * of its first image. Taps and long presses are handled by FolderClickListener and
 * FolderLongClickListener, which read and change this adapter's selectMode, selections map and
 * label, and the static selectedCount. A long press turns on select mode, and in that mode taps
 * toggle a folder's check. A broadcast with the action LongPressIntent, received through the
 * receiver registered in the constructor, ends select mode and resets the count.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.Folder;
import zenvitec.gallery.R;

public final class FolderAdapter4 extends RecyclerView.Adapter {
    /**
     * Static, so a single count is shared by every instance of the adapter and by both listeners.
     */
    public static int selectedCount = 0;
    /**
     * Keyed by adapter position; a position with no key is treated as not selected.
     */
    Map<Integer, Boolean> selections;
    public Context context;
    ArrayList<Folder> folders;
    PageSelectListener clickListener;
    TextView selectedLabel;
    /**
     * Registered in the constructor for LongPressIntent only. On that action it turns select mode
     * off and zeroes the count, but leaves the selections map as it is.
     */
    public BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LongPressIntent")) {
                intent.getExtras().getString("longPress");
                selectMode = false;
                selectedCount = 0;
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };
    /**
     * Turned on by a long press, and turned off by the receiver or by a tap that clears the last
     * check.
     */
    boolean selectMode = false;

    public FolderAdapter4(Context context, ArrayList<Folder> folders, PageSelectListener clickListener,
                          Map<Integer, Boolean> selections, TextView selectedLabel) {
        this.context = context;
        this.folders = folders;
        this.clickListener = clickListener;
        this.selections = selections;
        this.selectedLabel = selectedLabel;
        context.registerReceiver(selectReceiver, new IntentFilter("LongPressIntent"));
    }

    @Override
    public final int getItemCount() {
        return this.folders.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.private_folder_photos, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        // The row title is the name of the directory holding imagePath: /sdcard/DCIM/Camera/a.jpg
        // shows Camera.
        viewHolder.nameText.setText(new File(folders.get(position).imagePath).getParentFile().getName());
        viewHolder.countText.setText(String.valueOf(folders.get(position).images.size()));
        // The thumbnail needs at least one image, because get(0) on an empty list throws.
        Glide.with(this.context).load(folders.get(position).images.get(0)).into(viewHolder.thumbnail);
        // Each bind creates new listeners that capture this position and this holder, so a
        // recycled holder reports the row it now shows.
        viewHolder.container.setOnClickListener(new FolderClickListener(FolderAdapter4.this, position, viewHolder));
        viewHolder.container.setOnLongClickListener(new FolderLongClickListener(FolderAdapter4.this, viewHolder, position));

        if (selectMode) {
            // A row with no entry yet is stored as false, so after a bind in select mode every
            // bound row has a key.
            if (selections.containsKey(position) && selections.get(position)) {
                viewHolder.container.setSelected(true);
                selections.put(position, true);
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                viewHolder.checkIcon.setImageResource(R.drawable.check_mark);
            } else {
                viewHolder.container.setSelected(false);
                viewHolder.checkIcon.setVisibility(View.GONE);
                selections.put(position, false);
            }
        }
        // Outside select mode no folder shows a check, so a recycled holder drops an earlier one.
        if (!selectMode) {
            viewHolder.container.setSelected(false);
            viewHolder.checkIcon.setVisibility(View.GONE);
        }
    }

    final class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView countText;
        ImageView thumbnail;
        LinearLayout container;
        ImageView checkIcon;

        public FolderViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.imgview_folder);
            this.checkIcon = (ImageView) view.findViewById(R.id.check_folder_private);
            this.nameText = (TextView) view.findViewById(R.id.txt_fname);
            this.countText = (TextView) view.findViewById(R.id.txt_fsize);
            this.container = (LinearLayout) view.findViewById(R.id.lout_all_folder_photos);
        }
    }
}
