/*
 * Shows a list of image file paths as tiles of a fixed height, one row per path. Each bind reads
 * the row height from PreferenceStore, loads the file through Glide with a placeholder, and hides
 * the row's progress overlay once the load finishes or fails. Tapping a row reports its position
 * to the PageSelectListener. The adapter stores the caller's paths list itself, and the item count
 * reads that list on each call, so the caller must notify the adapter after changing it.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.utility.PreferenceStore;

import java.util.List;

import zenvitec.gallery.R;

/**
 * Raw RecyclerView.Adapter, so onBindViewHolder receives the base holder type and has to cast it
 * to AllPhotosViewHolder.
 */
public final class AllPhotosAdapter2 extends RecyclerView.Adapter{
    Context context;
    List<String> paths;
    PageSelectListener listener;

    public AllPhotosAdapter2(Context context,
                              PageSelectListener listener, List<String> paths) {
        this.context = context;
        this.listener = listener;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared paths list directly; a null list throws here on the first
        // layout pass.
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // still passed so the layout's own params are honoured.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false);
        AllPhotosViewHolder viewHolder = new AllPhotosViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AllPhotosViewHolder photoHolder = (AllPhotosViewHolder)holder;


        new PreferenceStore();
        ViewGroup.LayoutParams params = photoHolder.root.getLayoutParams();
        // Changes the height to the specified *pixels*
        params.height= PreferenceStore.getImageHeight(context);
        // The params are set again so the reused view re-measures with the stored height rather
        // than keeping the one from its previous row.
        photoHolder.root.setLayoutParams(params);

        // The favourite icon is shown on every row here, whatever the path.
        photoHolder.favIcon.setVisibility(View.VISIBLE);



        Glide.with(context)
                .load("file://"+paths.get(position))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        photoHolder.progress.setVisibility(View.GONE);
                        // Returning false leaves Glide to put the drawable into the ImageView
                        // itself; the listener only clears the spinner.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load also hides the spinner, so a missing file doesn't leave
                        // the progress overlay spinning over the tile.
                        photoHolder.progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .apply(new RequestOptions().placeholder(R.drawable.bg_image))
                .into(photoHolder.photo);


        photoHolder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound, not getAdapterPosition(),
                // so it stays correct only until the list changes without a rebind.
                listener.onPageSelected(position);
            }
        });
    }
    /**
     * Looks up the child views once per inflated row, so binds reuse the references instead of
     * searching the view tree each time.
     */
    final class AllPhotosViewHolder extends RecyclerView.ViewHolder{
        ImageView photo,favIcon;
        RelativeLayout clickArea,progress,root;
        public AllPhotosViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView)itemView.findViewById(R.id.all_img);
            favIcon=(ImageView) itemView.findViewById(R.id.image_favourite);
            clickArea = (RelativeLayout)itemView.findViewById(R.id.layout_allimg);
            progress = (RelativeLayout)itemView.findViewById(R.id.progress_relative);
            root = (RelativeLayout)itemView.findViewById(R.id.rel_layout_main);
        }
    }
}
