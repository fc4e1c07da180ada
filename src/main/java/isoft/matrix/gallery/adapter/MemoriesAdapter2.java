package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.c_2;

import java.util.ArrayList;

import zenvitec.gallery.R;

/**
 * Plain grid of memory images with no selection. The check icon is always hidden.
 */
public final class MemoriesAdapter2 extends RecyclerView.a {
    ArrayList<String> paths;
    Context context;

    public MemoriesAdapter2(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int a() {
        return paths.size();
    }

    @Override
    public RecyclerView.w a(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.memories_recycler_item, parent, false);
        RecyclerView.w viewHolder = new MemoryViewHolder(v);
        return viewHolder;
    }

    @Override
    public void a(RecyclerView.w holder, int position) {
        MemoryViewHolder memoryHolder = (MemoryViewHolder)holder;
        memoryHolder.checkIcon.setVisibility(View.GONE);
        c_2.b(context)
                .a(paths.get(position))
                .a(com.bumptech.glide.f.f.b(com.bumptech.glide.load.b.j.a))
                .a(memoryHolder.photo);
    }
    final class MemoryViewHolder extends RecyclerView.w{
        ImageView photo;
        ImageView checkIcon;
        public MemoryViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView)itemView.findViewById(R.id.imageview);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_checked_memory);
        }
    }
}
