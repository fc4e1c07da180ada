package isoft.matrix.gallery.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One listener per bind, tied to its holder, so it hides the progress overlay of the right cell.
 */
final class PhotoLoadListener implements com.bumptech.glide.f.e<Drawable> {
    final PhotoAdapter.PhotoViewHolder holder;
    final PhotoAdapter adapter;

    PhotoLoadListener(PhotoAdapter adapter, PhotoAdapter.PhotoViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean a() {
        holder.progressLayout.setVisibility(View.GONE);
        return false;
    }
}
