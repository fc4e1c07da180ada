/*
 * Shows a plain grid of Photo paths using the same view_allphotos tile layout as
 * AllPhotosAdapter3, loading each image with Glide. It has no selection mode. A tap passes the
 * bound position to the PageSelectListener. The adapter keeps references to the list and listener
 * it is given.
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
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.Photo;
import zenvitec.gallery.R;

public final class PhotoGridAdapter2 extends RecyclerView.Adapter {

    Context context;
    ArrayList<Photo> items;
    PageSelectListener listener;


    public PhotoGridAdapter2(Context context, ArrayList<Photo> items, PageSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final PhotoGridViewHolder viewHolder = (PhotoGridViewHolder) holder;
        // The progress overlay is hidden before the load starts; the listener below hides it again
        // when the load completes or fails.
        viewHolder.progressLayout.setVisibility(View.GONE);

        // No RequestOptions are applied, so there is no placeholder or cache strategy set here,
        // unlike the album grid.
        Glide.with(context).load(items.get(position).path).listener(new RequestListener<Drawable>() {
            @Override
            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                viewHolder.progressLayout.setVisibility(View.GONE);
                // Returning false lets Glide set the image or error drawable on the target as
                // usual.
                return false;
            }
            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                viewHolder.progressLayout.setVisibility(View.GONE);
                return false;
            }
        }).into(viewHolder.image);

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Uses the position captured at bind time, not getAdapterPosition, so the index is
                // the one this tile was last bound with.
                listener.onPageSelected(position);
            }
        });

    }

    /**
     * Looks up only the image, container and progress views of the shared layout; the other views
     * stay as they were inflated.
     */
    final class PhotoGridViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout container, progressLayout;

        public PhotoGridViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.all_img);
            progressLayout = (RelativeLayout) itemView.findViewById(R.id.progress_relative);
            container = (RelativeLayout) itemView.findViewById(R.id.layout_allimg);

        }
    }
}
