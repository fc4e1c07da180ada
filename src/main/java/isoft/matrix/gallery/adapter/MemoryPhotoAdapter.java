/*
 * Shows photos grouped by date in a RecyclerView, with a date header before each group, and lets
 * the user toggle photos in and out of a selection. The constructor inserts a copy of each date's
 * first photo into the list. getItemViewType treats any entry whose date differs from the one
 * before it as a header, so headers and photos share one list. Selection is kept per path in the
 * caller's selectionMap, reported to SelectionListener and counted in
 * AddPhotosInMemoriesActivity's static selectedCount, which also sets the text of countText.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import isoft.matrix.gallery.activity.AddPhotosInMemoriesActivity;
import isoft.matrix.gallery.viewer.PhotoFragment4;
import isoft.matrix.gallery.listener.SelectionListener;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zenvitec.gallery.R;

public final class MemoryPhotoAdapter extends RecyclerView.Adapter<ViewHolder> {
    Context context;
    ArrayList<ImageItem> photos;
    /**
     * Read only by the constructor while it inserts headers; holds the date of the last group
     * seen.
     */
    String lastDate = "";
    /**
     * Keyed by photo path, so a selection stays with its photo even when positions shift.
     */
    Map<String, Boolean> selectionMap;
    SelectionListener selectionListener;
    TextView countText;
    /**
     * Reloaded from preferences on every photo bind.
     */
    List<String> favouritePaths;

    /**
     * Index 0 and every entry whose date differs from the one before it are headers. The entry
     * right after a header copy has the same date, so it is a photo.
     */
    private boolean isFirstInSection(int pos) {
        if (pos == 0) return true;
        return !photos.get(pos).date.equals(photos.get(pos - 1).date);
    }


    public MemoryPhotoAdapter(Context context, ArrayList<ImageItem> photos, Map<String, Boolean> selectionMap, TextView countText, SelectionListener selectionListener) {
        this.context = context;
        this.photos = photos;
        this.selectionMap = selectionMap;
        this.countText = countText;
        this.selectionListener = selectionListener;
        // Insert a copy of the first photo of each date; it is shown as that date's header
        for (int i = 0; i < photos.size(); i++) {
            if (!lastDate.equals(photos.get(i).date)) {
                lastDate = photos.get(i).date;
                // This modifies the caller's list in place. After an insert, i moves on to the
                // original photo, whose date now matches lastDate, so it is not copied again.
                // Dates A, A, B become A, A, A, B, B, with headers at 0 and 3.
                photos.add(i, photos.get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.photos.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 is a photo and 1 is a header, matching getItemViewType; any other type throws.
        switch (viewType) {
            case 0:
                return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_memory, parent, false));
            case 1:
                return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_date, parent, false));
            default:
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (holder.getItemViewType() == 0) {


            final PhotoHolder photoHolder = (PhotoHolder) holder;
            // When selection is off, a recycled photo cell drops its tick image and inset padding.
            if (!PhotoFragment4.selectionActive) {
                photoHolder.checkedIcon.setImageResource(0);
                photoHolder.addLayout.setPadding(0, 0, 0, 0);
            }
            new PreferenceStore();
            ViewGroup.LayoutParams layoutparams = photoHolder.addLayout.getLayoutParams();
            // Every photo cell gets the height stored in preferences.
            layoutparams.height = PreferenceStore.getImageHeight1(context);
            photoHolder.addLayout.setLayoutParams(layoutparams);

            new PreferenceStore();


            favouritePaths = PreferenceStore.getImagePaths(context);
            // Hidden first, so a recycled cell shows the favourite mark only when this path is in
            // the stored list.
            photoHolder.favIcon.setVisibility(View.GONE);
            if (favouritePaths != null && favouritePaths.size() != 0) {
                for (String favouritePath : favouritePaths) {
                    if (favouritePath.equals(photos.get(position).path)) {
                        photoHolder.favIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            photoHolder.checkedIcon.setVisibility(View.GONE);

            Glide.with(context)
                    .load("file://" + photos.get(position).path)
                    .apply(new RequestOptions().placeholder(R.drawable.bg_image).diskCacheStrategy(DiskCacheStrategy.ALL)).into(photoHolder.photoView);


            photoHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the path matches the row's
                    // current index rather than the one captured at bind.
                    if (selectionMap.containsKey(photos.get(photoHolder.getAdapterPosition()).path) && selectionMap.get(photos.get(photoHolder.getAdapterPosition()).path)) {
                        photoHolder.checkedIcon.setVisibility(View.GONE);
                        selectionMap.put(photos.get(photoHolder.getAdapterPosition()).path, false);
                        photoHolder.addLayout.setPadding(0, 0, 0, 0);
                        photoHolder.checkedIcon.setImageResource(0);
                        selectionListener.onSelectionChanged(photos.get(photoHolder.getAdapterPosition()).path, false);
                        // Deselecting lowers the shared count; from 1 it reaches 0, and the text
                        // below becomes Select Items.
                        --AddPhotosInMemoriesActivity.selectedCount;
                    } else {
                        photoHolder.checkedIcon.setVisibility(View.VISIBLE);
                        selectionMap.put(photos.get(photoHolder.getAdapterPosition()).path, true);
                        // A 10-pixel inset around the image marks a selected cell.
                        photoHolder.addLayout.setPadding(10, 10, 10, 10);
                        photoHolder.checkedIcon.setImageResource(R.drawable.check_mark);
                        selectionListener.onSelectionChanged(photos.get(photoHolder.getAdapterPosition()).path, true);
                        ++AddPhotosInMemoriesActivity.selectedCount;
                        countText.setText(AddPhotosInMemoriesActivity.selectedCount == 0 ? "Select Items" : AddPhotosInMemoriesActivity.selectedCount + " Selected");

                    }
                    countText.setText(AddPhotosInMemoriesActivity.selectedCount == 0 ? "Select Items" : AddPhotosInMemoriesActivity.selectedCount + " Selected");

                }
            });

            // On bind, the tick, padding and selected state are rebuilt from selectionMap, and a
            // path with no entry is written as false.
            if (this.selectionMap.containsKey(this.photos.get(photoHolder.getAdapterPosition()).path) && this.selectionMap.get(this.photos.get(photoHolder.getAdapterPosition()).path)) {
                photoHolder.addLayout.setSelected(true);
                this.selectionMap.put(this.photos.get(photoHolder.getAdapterPosition()).path, true);

                photoHolder.addLayout.setPadding(10, 10, 10, 10);
                photoHolder.checkedIcon.setVisibility(View.VISIBLE);
                photoHolder.checkedIcon.setImageResource(R.drawable.check_mark);

            } else {
                photoHolder.addLayout.setSelected(false);
                photoHolder.checkedIcon.setVisibility(View.GONE);
                this.selectionMap.put(this.photos.get(photoHolder.getAdapterPosition()).path, false);

                photoHolder.addLayout.setPadding(0, 0, 0, 0);
            }


        } else if (holder.getItemViewType() == 1) {

            HeaderHolder headerHolder = (HeaderHolder) holder;
            try {

                // Today's date is formatted as dd MMMM yyyy in English. A header reads Today only
                // when its stored date string equals that text.
                CharSequence today = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date());
                headerHolder.headerText.setText(this.photos.get(headerHolder.getAdapterPosition()).date);

                if (today.equals(headerHolder.headerText.getText())) {
                    headerHolder.headerText.setText("Today");
                } else if (MediaUtils.getYesterdayDate().equals(headerHolder.headerText.getText())) {
                    headerHolder.headerText.setText("Yesterday");
                }


            } catch (Exception e) {
                // If labelling fails, the header keeps whatever text it had been given so far.
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemViewType(int position) {

        if (isFirstInSection(position))
            return 1;
        return 0;
    }

    /**
     * A photo cell. addLayout carries the padding and selected state that show whether the photo
     * is selected.
     */
    final class PhotoHolder extends ViewHolder {
        ImageView photoView;
        ImageView checkedIcon;
        RelativeLayout addLayout;
        ImageView favIcon;

        public PhotoHolder(View view) {
            super(view);
            photoView = (ImageView) view.findViewById(R.id.imageview);
            favIcon = (ImageView) view.findViewById(R.id.imageFavIcon);
            checkedIcon = (ImageView) view.findViewById(R.id.img_checked_memory);
            addLayout = (RelativeLayout) view.findViewById(R.id.rlout_add);
        }
    }

    final class HeaderHolder extends ViewHolder {
        TextView headerText;
        LinearLayout headerLayout;

        public HeaderHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.txt_header);
            headerLayout = (LinearLayout) view.findViewById(R.id.layout_date_header);
        }
    }


}
