/*
 * Glide request listener for a video cell's thumbnail, which hides the progress overlay once the
 * image is ready. Both callbacks return false, so Glide still applies the result, or its own
 * failure handling, to the target.
 */
package isoft.matrix.gallery.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class VideoLoadListener implements RequestListener<Drawable> {
    final VideoAdapter2.VideoViewHolder holder;
    final VideoAdapter2 adapter;

    VideoLoadListener(VideoAdapter2 adapter, VideoAdapter2.VideoViewHolder videoViewHolder) {
        this.adapter = adapter;
        this.holder = videoViewHolder;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        holder.progressLayout.setVisibility(View.GONE);
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // A failed load leaves the progress overlay visible.
        return false;
    }
}
