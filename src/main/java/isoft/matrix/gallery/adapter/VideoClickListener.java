/*
 * Handles a tap on a video cell. Outside selection it hands the position to the adapter's
 * selectListener. Inside it flips the cell's check, the map entry and the 15 px inset, then
 * rewrites countTxt. When the count drops to zero it broadcasts "onClickIntentVideo" and leaves
 * selection mode, and after either branch it broadcasts whether every video is selected.
 */
package isoft.matrix.gallery.adapter;

import android.content.Intent;
import android.view.View;

import zenvitec.gallery.R;

final class VideoClickListener implements View.OnClickListener {
    final VideoAdapter2.VideoViewHolder holder;
    final VideoAdapter2 adapter;
    final int position;

    VideoClickListener(VideoAdapter2 adapter, int position, VideoAdapter2.VideoViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.selecting) {
            // The current count is read back from the title text ("Gallery" or "<n> Selected").
            if (adapter.checkedItems.containsKey(position) && adapter.checkedItems.get(position)) {
                holder.checkView.setVisibility(View.GONE);
                adapter.checkedItems.put(position, false);
                holder.itemLayout.setPadding(0, 0, 0, 0);
                // Example: "2 Selected" parses to 2 and this uncheck leaves 1, shown as "1
                // Selected". From "1 Selected" the count reaches 0 and the title reads "Gallery".
                VideoAdapter2.selectedCount = Integer.parseInt(String.valueOf(adapter.countTxt.getText().toString().equals("Gallery") ?
                        0 : adapter.countTxt.getText().toString().replace(" Selected", "")));
                VideoAdapter2.selectedCount = VideoAdapter2.selectedCount - 1;
                if (VideoAdapter2.selectedCount == 0) {
                    adapter.context.sendBroadcast(new Intent().setAction("onClickIntentVideo")
                            .putExtra("deselectImage", "false"));
                    adapter.selecting = false;
                }
                // Resource 0 clears the check mark image.
                holder.checkView.setImageResource(0);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                adapter.checkedItems.put(position, true);
                holder.itemLayout.setPadding(15, 15, 15, 15);
                // A title of "Gallery" counts as 0, so the first check from there gives "1
                // Selected".
                VideoAdapter2.selectedCount = Integer.parseInt(String.valueOf(adapter.countTxt.getText().toString().equals("Gallery") ?
                        0 : adapter.countTxt.getText().toString().replace(" Selected", "")));
                VideoAdapter2.selectedCount = VideoAdapter2.selectedCount + 1;
                holder.checkView.setImageResource(R.drawable.check_mark);
                adapter.countTxt.setText(VideoAdapter2.selectedCount == 0 ? "Gallery" : VideoAdapter2.selectedCount + " Selected");
            }
            adapter.countTxt.setText(VideoAdapter2.selectedCount == 0 ? "Gallery" : VideoAdapter2.selectedCount + " Selected");

        } else {
            adapter.selectListener.onPageSelected(position);
        }

        // Also runs after a normal tap and compares the static count with the folder's video
        // count. A count of 6 out of 6 sends "true".
        if (VideoAdapter2.selectedCount == adapter.videoFolders.get(adapter.folderPosition).videos.size()) {
            adapter.context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage", "true"));
        } else {
            adapter.context.sendBroadcast(new Intent().setAction("countAllIntentVideo").putExtra("selectAllImage", "false"));
        }
    }
}
