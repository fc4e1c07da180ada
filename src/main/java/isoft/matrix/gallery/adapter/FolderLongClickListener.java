/*
 * On a long press over a FolderAdapter4 row, starts or extends selection. It broadcasts
 * deleteIntent, checks the row, and updates the shared count and label.
 */
package isoft.matrix.gallery.adapter;

import android.content.Intent;
import android.view.View;

import zenvitec.gallery.R;

final class FolderLongClickListener implements View.OnLongClickListener {
    final int position;
    final FolderAdapter4.FolderViewHolder holder;
    final FolderAdapter4 adapter;

    FolderLongClickListener(FolderAdapter4 adapter, FolderAdapter4.FolderViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Returning true consumes the press, so a long press on a folder that is already checked
        // in select mode changes nothing and triggers no click.
        if (adapter.selectMode && Boolean.TRUE.equals(adapter.selections.get(position))) return true;
        adapter.context.sendBroadcast(new Intent().setAction("deleteIntent").putExtra("deleteImage", "true"));
        adapter.selectMode = true;
        holder.checkIcon.setVisibility(View.VISIBLE);
        adapter.selections.put(position, true);
        // Unlike a tap, this raises the static count directly instead of reading it back from the
        // label.
        FolderAdapter4.selectedCount++;
        // With 3 folders, selecting the third one sends selectAllImage true.
        if (FolderAdapter4.selectedCount == adapter.folders.size()) {
            adapter.context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "true"));
        } else {
            adapter.context.sendBroadcast(new Intent().setAction("countAllIntent").putExtra("selectAllImage", "false"));
        }
        adapter.selectedLabel.setText(FolderAdapter4.selectedCount + " Selected");
        holder.checkIcon.setImageResource(R.drawable.check_mark);
        return true;
    }
}
