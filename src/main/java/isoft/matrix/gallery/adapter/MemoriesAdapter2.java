/*
 * Shows a list of image strings as grid tiles with no click or selection handling. Each string is
 * given to Glide unchanged, with full disk caching, and the check icon of the shared item layout
 * is always hidden.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import zenvitec.gallery.R;

public final class MemoriesAdapter2 extends RecyclerView.Adapter {
    ArrayList<String> paths;
    Context context;

    public MemoriesAdapter2(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the same item layout SelectableMemoriesAdapter uses, which is why it contains a
        // check icon.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.memories_recycler_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new MemoryViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemoryViewHolder memoryHolder = (MemoryViewHolder)holder;
        // Hidden on every bind, since this adapter never shows selection.
        memoryHolder.checkIcon.setVisibility(View.GONE);
        Glide.with(context)
                .load(paths.get(position))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(memoryHolder.photo);
    }
    final class MemoryViewHolder extends RecyclerView.ViewHolder{
        ImageView photo;
        ImageView checkIcon;
        public MemoryViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView)itemView.findViewById(R.id.imageview);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_checked_memory);
        }
    }
}
