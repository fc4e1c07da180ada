/*
 * Opens the row's options popup, anchored at the tapped view. It hands item clicks to
 * MenuItemListener, which reaches back through this object's adapter and holder fields.
 */
package isoft.matrix.gallery.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import zenvitec.gallery.R;

final class MenuClickListener implements View.OnClickListener {
    final FolderAdapter3 adapter;
    final FolderAdapter3.FolderViewHolder holder;

    MenuClickListener(FolderAdapter3 folderAdapter, FolderAdapter3.FolderViewHolder folderHolder) {
        adapter = folderAdapter;
        holder = folderHolder;
    }

    public void onClick(final View view) {
        PopupMenu popupMenu = new PopupMenu(this.adapter.context, view);
        popupMenu.inflate(R.menu.main_option_menu);
        popupMenu.setOnMenuItemClickListener(new MenuItemListener(this));

        popupMenu.show();
    }
}
