/*
 * Lists the entries of a file browser from a list of FileItem. An entry whose path is a regular
 * file is shown as a Glide-loaded preview and does nothing on click. Any other entry gets a folder
 * icon, and clicking it passes its path to the FolderSelectListener. The file check reads the file
 * system on every bind.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import isoft.matrix.gallery.listener.FolderSelectListener;
import isoft.matrix.gallery.model.FileItem;
import zenvitec.gallery.R;

public final class FolderAdapter2 extends RecyclerView.Adapter {

    /**
     * Used only to give Glide a lifecycle scope for preview loads.
     */
    Context context;
    FolderSelectListener listener;
    ArrayList<FileItem> folders;


    public FolderAdapter2(Context context, ArrayList<FileItem> folders, FolderSelectListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return folders.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_explore_folder, parent, false));

    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FolderViewHolder viewHolder = (FolderViewHolder) holder;
        // Every entry shows its name, whether it is a file or a folder.
        viewHolder.title.setText(this.folders.get(position).name);
        // isFile is false for directories and also for paths that do not exist, so a missing path
        // is shown as a folder.
        File file = new File(this.folders.get(position).path);

        if (file.isFile()) {
            viewHolder.imageLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(this.folders.get(position).path).into(viewHolder.preview);
            viewHolder.folderLayout.setVisibility(View.GONE);
            // Holders are recycled, so the listener is cleared here; otherwise a preview tile
            // could keep a folder's click handler.
            viewHolder.container.setOnClickListener(null);

        } else {
            viewHolder.folderLayout.setVisibility(View.VISIBLE);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.image.setImageResource(R.drawable.ic_folder_icon);

            // The handler looks up folders by the position captured at bind time and passes that
            // entry's path on.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onFolderSelected(folders.get(position).path);
                }
            });


        }


    }


    /**
     * Holds both the folder row views and the preview views; bind shows one group and hides the
     * other.
     */
    final class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView image, preview;
        RelativeLayout container;
        TextView title;
        LinearLayout folderLayout, imageLayout;

        public FolderViewHolder(View itemview) {
            super(itemview);
            image = (ImageView) itemview.findViewById(R.id.img_folder);
            title = (TextView) itemview.findViewById(R.id.txt_foldername);
            container = (RelativeLayout) itemview.findViewById(R.id.layout_fileexpo);
            folderLayout = (LinearLayout) itemview.findViewById(R.id.layout_folder);
            imageLayout = (LinearLayout) itemview.findViewById(R.id.layout_image);
            preview = (ImageView) itemview.findViewById(R.id.img_prv);
        }
    }
}
