/*
 * Handles a tap on an image cell. Outside selection mode it opens the image's page through the
 * adapter's listener. Inside it toggles the cell's check, updates checkedItems and the title
 * count, and leaves selection mode when the count falls to zero. In both cases it then broadcasts
 * whether every image in the folder is selected.
 */
package isoft.matrix.gallery.adapter;

import android.content.Intent;
import android.view.View;

import zenvitec.gallery.R;

final class PhotoClickListener implements View.OnClickListener {
    final PhotoAdapter.PhotoViewHolder holder;
    final PhotoAdapter adapter;
    final int position;

    PhotoClickListener(PhotoAdapter adapter, int position, PhotoAdapter.PhotoViewHolder holder) {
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
                // Example: a title of "3 Selected" becomes "3" and parses to 3, and this uncheck
                // drops it to 2. A title of "Gallery" reads as 0.
                PhotoAdapter.selectedCount = Integer.parseInt(String.valueOf(adapter.countView.getText().toString().equals("Gallery") ?
                        0 : adapter.countView.getText().toString().replace(" Selected", "")));
                PhotoAdapter.selectedCount = PhotoAdapter.selectedCount - 1;
                // Reaching zero broadcasts "onClickIntent" and ends selection, so the next tap
                // opens a page again.
                if (PhotoAdapter.selectedCount == 0) {
                    adapter.context.sendBroadcast(new Intent().setAction("onClickIntent")
                            .putExtra("deselectImage", "false"));
                    adapter.selecting = false;
                }
                holder.checkView.setImageResource(0);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                adapter.checkedItems.put(position, true);
                holder.itemLayout.setPadding(15, 15, 15, 15);
                PhotoAdapter.selectedCount = Integer.parseInt(String.valueOf(adapter.countView.getText().toString().equals("Gallery") ?
                        0 : adapter.countView.getText().toString().replace(" Selected", "")));
                PhotoAdapter.selectedCount = PhotoAdapter.selectedCount + 1;
                holder.checkView.setImageResource(R.drawable.check_mark);
                adapter.countView.setText(PhotoAdapter.selectedCount == 0 ? "Gallery" : PhotoAdapter.selectedCount + " Selected");
            }
            adapter.countView.setText(PhotoAdapter.selectedCount == 0 ? "Gallery" : PhotoAdapter.selectedCount + " Selected");

        } else {
            // Passes the adapter position that was fixed when the cell was bound.
            adapter.listener.onPageSelected(position);
        }

        // Runs after both branches. With 5 images in the folder, a count of 5 sends "true" and any
        // other count sends "false".
        if (PhotoAdapter.selectedCount == adapter.folders.get(adapter.folderPosition).images.size()) {
            adapter.context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
        } else {
            adapter.context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));
        }
    }
}
