/*
 * Starts or extends multi-selection on a long press of an ItemSelection row. It marks the row
 * checked, adds to the shared count and broadcasts the delete and select-all states.
 */
package isoft.matrix.gallery.adapter;

import android.content.Intent;
import android.view.View;

import zenvitec.gallery.R;

final class ItemLongClickListener implements View.OnLongClickListener {
    final ItemSelection adapter;
    final ItemSelection.ItemHolder itemHolder;
    final int position;

    ItemLongClickListener(ItemSelection selectionAdapter, ItemSelection.ItemHolder holder, int position) {
        super();
        adapter = selectionAdapter;
        itemHolder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on a row that is already checked changes nothing but still consumes the
        // event.
        if (adapter.selectionMode && Boolean.TRUE.equals(adapter.selectedMap.get(position))) return true;
        adapter.context.sendBroadcast((new Intent()).setAction("deleteIntentVideo").putExtra("deleteImage", "true"));
        adapter.selectionMode = true;
        itemHolder.checkIcon.setVisibility(View.VISIBLE);
        adapter.selectedMap.put(position, true);
        // The count is incremented before the comparison, so with 3 items and 2 already counted,
        // the third long press sends true.
        if (++ItemSelection.selectedCount == adapter.items.size()) {
            adapter.context.sendBroadcast((new Intent()).setAction("countAllIntentVideo").putExtra("selectAllImage", "true"));
        } else {
            adapter.context.sendBroadcast((new Intent()).setAction("countAllIntentVideo").putExtra("selectAllImage", "false"));
        }
        adapter.countText.setText(ItemSelection.selectedCount + " Selected");
        itemHolder.checkIcon.setImageResource(R.drawable.check_mark);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
