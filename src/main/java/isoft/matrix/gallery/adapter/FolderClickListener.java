/*
 * Handles a tap on a FolderAdapter4 row. In select mode it toggles the folder's check, works out
 * the new count from the label text, and writes the new count back to the label. Outside select
 * mode it passes the position to the adapter's click listener. In both cases it then broadcasts
 * whether every folder is selected.
 */
package isoft.matrix.gallery.adapter;

import android.content.Intent;
import android.view.View;

import zenvitec.gallery.R;

final class FolderClickListener implements View.OnClickListener {
    final int position;
    final FolderAdapter4.FolderViewHolder holder;
    final FolderAdapter4 adapter;

    FolderClickListener(FolderAdapter4 adapter, int position, FolderAdapter4.FolderViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.selectMode) {
            // the label reads either "Private" or "<count> Selected"
            if (adapter.selections.containsKey(position) && adapter.selections.get(position)) {
                holder.checkIcon.setVisibility(View.GONE);
                adapter.selections.put(position, false);
                // The count is read back from the label rather than taken from the static field:
                // Private gives 0, and 3 Selected gives 3, which the next line lowers to 2.
                FolderAdapter4.selectedCount = Integer.parseInt(String.valueOf(adapter.selectedLabel.getText().toString().equals("Private") ? 0 : adapter.selectedLabel.getText().toString().replace(" Selected", "")));
                FolderAdapter4.selectedCount--;
                // Clearing the last check broadcasts onClickIntent and leaves select mode, so the
                // next tap opens a folder again.
                if (FolderAdapter4.selectedCount == 0) {
                    adapter.context.sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
                    adapter.selectMode = false;
                }
                holder.checkIcon.setImageResource(0);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
                adapter.selections.put(position, true);
                // Uses the same parse as above and then adds one, so a label of Private becomes 1
                // Selected.
                FolderAdapter4.selectedCount = Integer.parseInt(String.valueOf(adapter.selectedLabel.getText().toString().equals("Private") ? 0 : adapter.selectedLabel.getText().toString().replace(" Selected", "")));
                FolderAdapter4.selectedCount++;
                holder.checkIcon.setImageResource(R.drawable.check_mark);
                adapter.selectedLabel.setText(FolderAdapter4.selectedCount == 0 ? "Private" : FolderAdapter4.selectedCount + " Selected");
            }

            // The label shows Private at zero and otherwise shows the count, for example 2
            // Selected.
            adapter.selectedLabel.setText(FolderAdapter4.selectedCount == 0 ? "Private" : FolderAdapter4.selectedCount + " Selected");
        } else {
            adapter.clickListener.onPageSelected(position);
        }
        // This check runs in and out of select mode. With 4 folders, a count of 4 sends
        // selectAllImage true and any other count sends false.
        if (FolderAdapter4.selectedCount == adapter.folders.size()) {
            adapter.context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
        } else {
            adapter.context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));
        }
    }
}
