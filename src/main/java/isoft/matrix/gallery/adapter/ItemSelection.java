/*
 * Binds a list of Group objects to grid rows that show a folder name, the number of its videos and
 * a thumbnail, and tracks multi-selection for them. Selection state is split across four places:
 * selectionMode, the caller's selectedMap keyed by adapter position, the count title text and the
 * static selectedCount. ItemClickListener and ItemLongClickListener are attached on every bind and
 * read and write all four. A broadcast receiver registered in the constructor resets the mode and
 * the count when the LongPressIntentVideo action arrives.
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

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.Group;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import zenvitec.gallery.R;

public final class ItemSelection extends RecyclerView.Adapter {

    /**
     * Static, so every instance and both row listeners share it. The receiver resets it to zero,
     * and the click listener overwrites it from the title text.
     */
    public static int selectedCount = 0;
    ArrayList<Group> items;
    Context context;
    PageSelectListener clickListener;
    boolean selectionMode = false;
    /**
     * Keys are adapter positions, so entries describe rows by index, not by the group they hold.
     */
    Map<Integer, Boolean> selectedMap;
    TextView countText;
    private BroadcastReceiver longPressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LongPressIntentVideo")) {
                intent.getExtras().getString("longPress");
                // Only the mode and the count are reset here; selectedMap is left as it is.
                selectionMode = false;
                selectedCount = 0;
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };

    final class ItemHolder extends RecyclerView.ViewHolder {
        ImageView checkIcon;
        ImageView thumbnail;
        TextView folderName;
        TextView fileCount;
        LinearLayout container;

        public ItemHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.imgview_folder);
            this.checkIcon = (ImageView) view.findViewById(R.id.check_folder_private);
            this.folderName = (TextView) view.findViewById(R.id.txt_fname);
            this.fileCount = (TextView) view.findViewById(R.id.txt_fsize);
            this.container = (LinearLayout) view.findViewById(R.id.lout_all_folder_photos);
        }
    }

    public ItemSelection(Context context, ArrayList<Group> items, PageSelectListener listener, Map<Integer, Boolean> selectedMap, TextView countText) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
        this.selectedMap = selectedMap;
        this.countText = countText;
        this.context.registerReceiver(this.longPressReceiver, new IntentFilter("LongPressIntentVideo"));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.private_folder_photos, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ItemHolder holder = (ItemHolder) viewHolder;
        // The row title is the name of the directory holding the group's imagePath; for example,
        // /sdcard/Pics/a.jpg gives Pics.
        holder.folderName.setText(new File(this.items.get(position).imagePath).getParentFile().getName());
        holder.fileCount.setText(String.valueOf(this.items.get(position).videos.size()));
        // The thumbnail is the first entry of videos, so each group needs at least one.
        Glide.with(this.context).load(this.items.get(position).videos.get(0)).into(holder.thumbnail);
        // New listeners are created on every bind, so each one captures this row's position and
        // holder.
        holder.container.setOnClickListener(new ItemClickListener(this, position, holder));
        holder.container.setOnLongClickListener(new ItemLongClickListener(this, holder, position));
        // The check state is read from the map only in selection mode. Absent keys are written as false,
        // so each bound row gets an entry.
        if (this.selectionMode) {
            if (this.selectedMap.containsKey(position) && this.selectedMap.get(position)) {
                holder.container.setSelected(true);
                this.selectedMap.put(position, true);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setImageResource(R.drawable.check_mark);
                return;
            }
            holder.container.setSelected(false);
            holder.checkIcon.setVisibility(View.GONE);
            this.selectedMap.put(position, false);
        }
        // Outside selection mode no row shows a check, so a recycled row drops an earlier one.
        if (!this.selectionMode) {
            holder.container.setSelected(false);
            holder.checkIcon.setVisibility(View.GONE);
        }
    }
}
