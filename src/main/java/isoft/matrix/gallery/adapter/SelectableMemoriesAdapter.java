/*
 * Shows a grid of memory images with multi-select keyed by list position. A long press enters
 * selection mode and marks the tile. In normal mode a tap reports the position to the
 * PageSelectListener; in selection mode it toggles the mark. When the selected count drops to
 * zero, the adapter broadcasts "onClickIntent" with deselectImage "false" and leaves selection
 * mode. selectedMap belongs to the caller, while selectionMode and selectedCount are per adapter
 * instance.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import isoft.matrix.gallery.listener.PageSelectListener;

import java.util.ArrayList;
import java.util.Map;

import zenvitec.gallery.R;

public final class SelectableMemoriesAdapter extends RecyclerView.Adapter{
    ArrayList<String> paths;
    Context context;
    int columns, selectedCount;
    PageSelectListener clickListener;
    /**
     * Marks are keyed by position, not path, so if the paths list is reordered a mark stays with
     * the position rather than the image.
     */
    Map<Integer, Boolean> selectedMap;
    boolean selectionMode = false;

    public SelectableMemoriesAdapter(Context context, ArrayList<String> paths, int columns,
                                     Map<Integer, Boolean> selectedMap, PageSelectListener clickListener) {
        this.context = context;
        this.paths = paths;
        this.columns = columns;
        this.selectedMap = selectedMap;
        this.clickListener = clickListener;
        // Turns stable ids off; not allowed once observers are registered
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        setHasStableIds(false);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.memories_recycler_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new SelectableMemoryViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final SelectableMemoryViewHolder memoryHolder = (SelectableMemoryViewHolder)holder;
        // Outside selection mode, a reused holder may still carry a check mark and padding, so
        // both are cleared.
        if(!selectionMode){
            memoryHolder.checkIcon.setImageResource(0);
            memoryHolder.container.setPadding(0,0,0,0);
        }
        Glide.with(context)
                .load(paths.get(position))
                .into(memoryHolder.photo);
        memoryHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!selectionMode){
                    // Uses the position at tap time, so it stays correct after inserts or removals
                    // that happened since the bind.
                    clickListener.onPageSelected(memoryHolder.getAdapterPosition());
                }
                else {
                    // Selected means the entry exists and is true; a false entry is treated as
                    // unselected.
                    if(selectedMap.containsKey(memoryHolder.getAdapterPosition()) && (selectedMap.get(memoryHolder.getAdapterPosition()))){
                        memoryHolder.checkIcon.setVisibility(View.GONE);
                        selectedMap.put(memoryHolder.getAdapterPosition(),false);
                        memoryHolder.container.setPadding(0,0,0,0);
                        // Trace: a long press selects one tile, so the count is 1; tapping that
                        // tile gives 0, sends the broadcast and ends selection mode.
                        selectedCount--;
                        if(selectedCount==0){

                            context.sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
                            // Other tiles aren't rebound at this point; their padding and check
                            // image are cleared on their next bind by the reset at the top.
                            selectionMode = false;
                        }
                        memoryHolder.checkIcon.setImageResource(0);
                    }
                    else {
                        memoryHolder.checkIcon.setVisibility(View.VISIBLE);
                        selectedMap.put(memoryHolder.getAdapterPosition(), true);
                        memoryHolder.container.setPadding(15,15,15,15);
                        // The count rises only when an unselected tile is marked, so it always
                        // matches the number of true entries changed by taps here.
                        selectedCount++;
                        memoryHolder.checkIcon.setImageResource(R.drawable.check_mark);
                    }
                }
            }
        });
        memoryHolder.photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(!selectionMode){
                    selectionMode = true;
                    memoryHolder.checkIcon.setVisibility(View.VISIBLE);
                    selectedMap.put(memoryHolder.getAdapterPosition(),true);
                    memoryHolder.container.setPadding(15,15,15,15);
                    selectedCount++;
                    memoryHolder.checkIcon.setImageResource(R.drawable.check_mark);
                }
                // Returning true consumes the long press, so the tap listener doesn't toggle the
                // tile it just selected.
                return true;
            }
        });

        if(!selectionMode){

        }else {
            // During selection the mark is restored at bind time from the map, using the bind
            // position. Tiles that aren't marked are written back as false.
            if (selectedMap.containsKey(position)&&(selectedMap.get(position))) {
                memoryHolder.container.setSelected(true);
                selectedMap.put(position, true);
                memoryHolder.container.setPadding(15,15,15,15);
                memoryHolder.checkIcon.setVisibility(View.VISIBLE);
                memoryHolder.checkIcon.setImageResource(R.drawable.check_mark);
            }else {
                memoryHolder.container.setSelected(false);
                memoryHolder.checkIcon.setVisibility(View.GONE);
                selectedMap.put(position, false);
                memoryHolder.container.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * The container here is rlayout_edt, the view that gets padded to show selection.
     */
    final class SelectableMemoryViewHolder extends RecyclerView.ViewHolder{
        ImageView photo;
        ImageView checkIcon;
        RelativeLayout container;

        public SelectableMemoryViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView)itemView.findViewById(R.id.imageview);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_checked_memory);
            container= (RelativeLayout) itemView.findViewById(R.id.rlayout_edt);
        }
    }
}
