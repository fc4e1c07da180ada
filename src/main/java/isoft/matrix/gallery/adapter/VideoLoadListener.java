package isoft.matrix.gallery.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One listener per bind, tied to its holder, so it hides the progress overlay of the right cell.
 */
final class VideoLoadListener implements com.bumptech.glide.f.e<Drawable> {
    final VideoAdapter2.VideoViewHolder holder;
    final VideoAdapter2 adapter;

    VideoLoadListener(VideoAdapter2 adapter, VideoAdapter2.VideoViewHolder videoViewHolder) {
        this.adapter = adapter;
        this.holder = videoViewHolder;
    }

    @Override
    public final boolean a() {
        holder.progressLayout.setVisibility(View.GONE);
        return false;
    }
}
