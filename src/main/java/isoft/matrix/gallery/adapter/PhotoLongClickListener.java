/*
 * Starts or extends selection on a long press. It announces selection with a "deleteIntent"
 * broadcast, checks the pressed cell, raises the shared count, and updates the title and the
 * select-all broadcast.
 */
package isoft.matrix.gallery.adapter;

import android.content.Intent;
import android.view.View;

import zenvitec.gallery.R;

final class PhotoLongClickListener implements View.OnLongClickListener {
    final PhotoAdapter.PhotoViewHolder holder;
    final PhotoAdapter adapter;
    final int position;

    PhotoLongClickListener(PhotoAdapter adapter, PhotoAdapter.PhotoViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        // A long press on a cell that is already checked during selection changes nothing.
        // Returning true consumes the press, so no tap follows.
        if (adapter.selecting && Boolean.TRUE.equals(adapter.checkedItems.get(position))) return true;
        try {
            adapter.context.sendBroadcast(new Intent()
                    .setAction("deleteIntent").putExtra("deleteImage", "true"));
            adapter.selecting = true;
            holder.checkView.setVisibility(View.VISIBLE);
            adapter.checkedItems.put(position, Boolean.TRUE);
            holder.itemLayout.setPadding(15, 15, 15, 15);
            // Unlike a tap, this counts up from the static field rather than parsing the title
            // text.
            ++PhotoAdapter.selectedCount;
            // With 4 images and 3 already selected, this press makes 4 and sends "true".
            if (PhotoAdapter.selectedCount == adapter.folders.get(adapter.folderPosition).images.size()) {
                adapter.context.sendBroadcast(new Intent()
                        .setAction("countAllIntent").putExtra("selectAllImage", "true"));
            } else {
                adapter.context.sendBroadcast(new Intent()
                        .setAction("countAllIntent").putExtra("selectAllImage", "false"));
            }
            adapter.countView.setText(PhotoAdapter.selectedCount + " Selected");
            holder.checkView.setImageResource(R.drawable.check_mark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
