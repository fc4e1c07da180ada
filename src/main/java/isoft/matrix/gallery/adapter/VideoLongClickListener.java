/*
 * Enters or extends video selection on a long press. It broadcasts "deleteIntentVideo", checks the
 * pressed cell, raises the static count, and refreshes countTxt and the select-all broadcast.
 */
package isoft.matrix.gallery.adapter;

import android.content.Intent;
import android.view.View;

import zenvitec.gallery.R;

final class VideoLongClickListener implements View.OnLongClickListener {
    final VideoAdapter2.VideoViewHolder holder;
    final VideoAdapter2 adapter;
    final int position;

    VideoLongClickListener(VideoAdapter2 adapter, VideoAdapter2.VideoViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Pressing an already checked cell during selection does nothing. The true result still
        // consumes the press, so no tap follows.
        if (adapter.selecting && Boolean.TRUE.equals(adapter.checkedItems.get(position))) return true;
        adapter.context.sendBroadcast(new Intent()
                .setAction("deleteIntentVideo").putExtra("deleteImage", "true"));
        adapter.selecting = true;
        holder.checkView.setVisibility(View.VISIBLE);
        adapter.checkedItems.put(position, Boolean.TRUE);
        holder.itemLayout.setPadding(15, 15, 15, 15);
        // Counts up from the static field rather than parsing countTxt. With 3 of 5 selected, this
        // press makes 4 and sends "false".
        ++VideoAdapter2.selectedCount;
        if (VideoAdapter2.selectedCount == adapter.videoFolders.get(adapter.folderPosition).videos.size()) {
            adapter.context.sendBroadcast(new Intent()
                    .setAction("countAllIntentVideo").putExtra("selectAllImage", "true"));
        } else {
            adapter.context.sendBroadcast(new Intent()
                    .setAction("countAllIntentVideo").putExtra("selectAllImage", "false"));
        }
        adapter.countTxt.setText(VideoAdapter2.selectedCount + " Selected");
        holder.checkView.setImageResource(R.drawable.check_mark);
        return true;
    }
}
