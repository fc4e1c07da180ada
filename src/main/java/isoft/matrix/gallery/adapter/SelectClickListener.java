/*
 * Toggles the selection of the tapped folder row. It flips the row's entry in the adapter's
 * selectedMap and updates the check icon and background. It also adjusts the static
 * DriveBackupFragment.selectedFolderCount, tells the selection listener, and updates the title and
 * action buttons of PrivatePhotoFragment.
 */
package isoft.matrix.gallery.adapter;

import android.graphics.Color;
import android.view.View;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.viewer.DriveBackupFragment;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;

import zenvitec.gallery.R;

final class SelectClickListener implements View.OnClickListener {
    private final FolderAdapter3 adapter;
    private final FolderAdapter3.FolderViewHolder holder;

    SelectClickListener(FolderAdapter3 folderAdapter, FolderAdapter3.FolderViewHolder folderHolder) {
        adapter = folderAdapter;
        holder = folderHolder;
    }

    public void onClick(View view) {

        // Reads the holder's current adapter position each time. A missing key counts as
        // unselected, so the first tap selects the row.
        if (this.adapter.selectedMap.containsKey(holder.getAdapterPosition()) && this.adapter.selectedMap.get(holder.getAdapterPosition())) {

            holder.checkBox.setImageResource(R.drawable.ic_unchecked);
            holder.rootLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));

            this.adapter.selectedMap.put(holder.getAdapterPosition(), false);
            DriveBackupFragment.selectedFolderCount--;
            this.adapter.selectionListener.onFolderSelected(holder.getAdapterPosition(), false);
            PrivatePhotoFragment.titleText.setText(DriveBackupFragment.selectedFolderCount + " Selected");
            // With one folder selected, deselecting it drops the count to 0. The title is first
            // set to "0 Selected", then replaced by "Gallery", and the three folder actions are
            // hidden.
            if (DriveBackupFragment.selectedFolderCount == 0) {
                PrivatePhotoFragment.titleText.setText("Gallery");
                PrivatePhotoFragment.folderPrivate.setVisibility(View.GONE);
                PrivatePhotoFragment.folderCloud.setVisibility(View.GONE);
                PrivatePhotoFragment.folderDelete.setVisibility(View.GONE);

            }

        } else {
            this.adapter.selectedMap.put(holder.getAdapterPosition(), true);
            DriveBackupFragment.selectedFolderCount++;
            this.adapter.selectionListener.onFolderSelected(holder.getAdapterPosition(), true);
            PrivatePhotoFragment.titleText.setText(DriveBackupFragment.selectedFolderCount + " Selected");
            // Selecting always shows the multi-select bar and the three folder actions, whatever
            // the count was before.
            MainActivity.layoutMultiselect.setVisibility(View.VISIBLE);

            PrivatePhotoFragment.folderPrivate.setVisibility(View.VISIBLE);
            PrivatePhotoFragment.folderCloud.setVisibility(View.VISIBLE);
            PrivatePhotoFragment.folderDelete.setVisibility(View.VISIBLE);

            holder.checkBox.setImageResource(R.drawable.check_mark);
            holder.rootLayout.setBackgroundColor(Color.parseColor("#FFD4DAE1"));

        }
    }
}
