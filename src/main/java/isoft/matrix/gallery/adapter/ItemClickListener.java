/*
 * Handles a tap on one ItemSelection row. In selection mode it toggles that row in the adapter's
 * selectedMap, recomputes the shared static count from the count text, and rewrites that text.
 * Outside selection mode it passes the position to the adapter's PageSelectListener. In both cases
 * it then broadcasts whether every item is selected.
 */
package isoft.matrix.gallery.adapter;

import android.content.Intent;
import android.view.View;

import zenvitec.gallery.R;

final class ItemClickListener implements View.OnClickListener {
    final ItemSelection adapter;
    final ItemSelection.ItemHolder itemHolder;
    final int position;

    ItemClickListener(ItemSelection selectionAdapter, int position, ItemSelection.ItemHolder holder) {
        super();
        adapter = selectionAdapter;
        this.position = position;
        itemHolder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.selectionMode) {
            if (adapter.selectedMap.containsKey(position) && adapter.selectedMap.get(position)) {
                itemHolder.checkIcon.setVisibility(View.GONE);
                adapter.selectedMap.put(position, false);
                // The current count is read back from the title text ("Private" means none)
                ItemSelection.selectedCount = Integer.parseInt(String.valueOf(adapter.countText.getText().toString().equals("Private") ? 0 : adapter.countText.getText().toString().replace(" Selected", "")));
                ItemSelection.selectedCount--;
                // Deselecting the last item, for example going from 1 Selected to 0, broadcasts
                // the deselect action and leaves selection mode, and the text then reads Private.
                if (ItemSelection.selectedCount == 0) {
                    adapter.context.sendBroadcast((new Intent()).setAction("onClickIntentVideo").putExtra("deselectImage", "false"));
                    adapter.selectionMode = false;
                }
                itemHolder.checkIcon.setImageResource(0);
            } else {
                itemHolder.checkIcon.setVisibility(View.VISIBLE);
                adapter.selectedMap.put(position, true);
                // Uses the same parse as the branch above. The title must read Private or a number
                // followed by " Selected", or parseInt throws. For "2 Selected" this gives 2,
                // which then becomes 3.
                ItemSelection.selectedCount = Integer.parseInt(String.valueOf(adapter.countText.getText().toString().equals("Private") ? 0 : adapter.countText.getText().toString().replace(" Selected", "")));
                ItemSelection.selectedCount++;
                itemHolder.checkIcon.setImageResource(R.drawable.check_mark);
                adapter.countText.setText(ItemSelection.selectedCount == 0 ? "Private" : ItemSelection.selectedCount + " Selected");
            }
            adapter.countText.setText(ItemSelection.selectedCount == 0 ? "Private" : ItemSelection.selectedCount + " Selected");
        } else {
            adapter.clickListener.onPageSelected(position);
        }
        // This runs after both branches, so a plain tap also reports the select-all state. With 4
        // items and a count of 4, the extra is true.
        if (ItemSelection.selectedCount == adapter.items.size()) {
            adapter.context.sendBroadcast((new Intent()).setAction("countAllIntentVideo").putExtra("selectAllImage", "true"));
        } else {
            adapter.context.sendBroadcast((new Intent()).setAction("countAllIntentVideo").putExtra("selectAllImage", "false"));
        }
    }
}
