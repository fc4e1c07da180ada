/*
 * Shows photos in a grid grouped by date, with a header row before each date run, and lets the
 * user select several photos. The constructor inserts a header copy of the first item of each date
 * run into the list, and getItemViewType then treats position 0 and every date change as a header
 * (type 1) and the rest as photos (type 0). Selection state lives in selectedMap, keyed by path,
 * together with static fields on PhotoFragment4, the counter TextView, and the share, delete and
 * menu views of PrivatePhotoFragment. A long press starts selection; in selection mode a tap
 * toggles a photo, otherwise it opens PhotoViewFragment2. A "BackManageExit" broadcast clears the
 * whole selection.
 */
package isoft.matrix.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.listener.SelectionListener;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.viewer.PhotoFragment4;
import isoft.matrix.gallery.viewer.PhotoViewFragment2;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zenvitec.gallery.R;

public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context context;
    ArrayList<ImageItem> items;
    Map<String, Boolean> selectedMap;
    PageSelectListener clickListener;
    SelectionListener selectionListener;
    TextView counterText;
    List<String> favouritePaths;
    /**
     * Tracks the date of the previous run during the constructor's header insertion; the empty
     * start makes the first item always get a header.
     */
    String lastDate = "";
    FragmentManager fragmentManager;

    public GalleryAdapter(Context context, ArrayList<ImageItem> data, Map<String, Boolean> selectedMap, TextView counterText
            , PageSelectListener clickListener, SelectionListener selectionListener)
    {
        this.context = context;
        this.items = data;
        this.selectedMap = selectedMap;
        this.counterText = counterText;
        this.clickListener = clickListener;
        this.selectionListener = selectionListener;
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        // exitReceiver is a field initializer, so it is already set when the constructor body
        // registers it.
        context.registerReceiver(exitReceiver, new IntentFilter("BackManageExit"));

        // Inserts a duplicate entry in front of each new date, used as the date header
        for (int i=0;i<data.size();i++){
            if (!(lastDate.equals(data.get(i).date))) {
                lastDate = data.get(i).date;
                items.add(i,data.get(i));
            }
        }
    }
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if(intent.getAction().equals("BackManageExit"))

            {
                // The broadcast must carry extras, because getExtras() returning null would throw
                // here.
                intent.getExtras().getString("backexit");
                // The list that share and delete act on is dropped along with the checks.
                for (String path : selectedMap.keySet())
                    selectionListener.onSelectionChanged(path, false);
                // The map is cleared only after the loop, so the key set isn't changed while it is
                // being walked.
                selectedMap.clear();
                // With the shared flag off, the rebind that follows resets every photo row's check
                // image and padding.
                PhotoFragment4.selectionActive =false;
                // Notifies the adapter's observers that the data changed
                GalleryAdapter.this.notifyDataSetChanged();
            }
            else {
                Log.e( "delete image value" , "..wwwwwww");
            }
        }
    };

    @Override
    public int getItemCount() {
        // The count includes the inserted header rows.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types 0 and 1 must match the values returned by getItemViewType(int). Any other value throws.
        if(viewType==0){
            View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewall_recycler_item,parent,false);
            RecyclerView.ViewHolder viewHolder = new PhotoViewHolder(photoView);
            return viewHolder;
        }
        else if(viewType==1){
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_date,parent,false);
            RecyclerView.ViewHolder viewHolder = new DateHeaderViewHolder(headerView);
            return viewHolder;
        }
        else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder.getItemViewType() ==0){
            final PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
            // Outside selection, a reused holder may still carry a check mark and padding from
            // before, so both are cleared.
            if(!PhotoFragment4.selectionActive){
                photoHolder.checkIcon.setImageResource(0);
                photoHolder.container.setPadding(0,0,0,0);
            }

            new PreferenceStore();
            ViewGroup.LayoutParams params = photoHolder.container.getLayoutParams();
            // Changes the height to the specified *pixels*
            params.height = PreferenceStore.getImageHeight1(context);
            photoHolder.container.setLayoutParams(params);

            new PreferenceStore();
            // Favourites are read from preferences again on every bind, and each photo row scans
            // the whole list for its path.
            favouritePaths = PreferenceStore.getImagePaths(context);
            // The favourite icon is hidden first, since holders are reused. A match on this
            // row's path shows it.
            photoHolder.favIcon.setVisibility(View.GONE);
            if(favouritePaths!=null){
                if(favouritePaths.size()==0){

                }else {
                    for(String favouritePath: favouritePaths){
                        if (favouritePath.equals(items.get(position).path)){
                            photoHolder.favIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Hidden before loading; the block at the end of this branch shows it again when the
            // path is selected.
            photoHolder.checkIcon.setVisibility(View.GONE);
            Glide.with(context)
                    .load("file://"+items.get(position).path)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            photoHolder.progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            photoHolder.progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .apply(new RequestOptions().placeholder(R.drawable.bg_image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(photoHolder.image);


            photoHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PhotoFragment4.selectionActive) {
                        // A path counts as selected only when its entry exists and is true; a
                        // stored false counts as unselected.
                        if (selectedMap.containsKey(items.get(photoHolder.getAdapterPosition()).path)
                                && selectedMap.get(items.get(photoHolder.getAdapterPosition()).path)) {
                            photoHolder.checkIcon.setVisibility(View.GONE);
                            selectedMap.put(items.get(photoHolder.getAdapterPosition()).path, false);
                            photoHolder.container.setPadding(0, 0, 0, 0);


                            // The count is taken back from the counter text, where "Gallery" means
                            // 0 and "3 Selected" gives 3, which then drops to 2. Any other text
                            // format makes parseInt throw NumberFormatException.
                            PhotoFragment4.selectedPhotoCount = Integer.parseInt(String.valueOf(
                                            counterText.getText().toString()
                                                    .equals("Gallery") ? 0
                                                    : counterText.getText().toString().replace(" Selected", "")));
                            selectionListener.onSelectionChanged(items.get(photoHolder.getAdapterPosition()).path, false);
                            PhotoFragment4.selectedPhotoCount--;
                            // Deselecting the last photo leaves selection mode and hides the
                            // share, delete and menu views held statically by
                            // PrivatePhotoFragment.
                            if (PhotoFragment4.selectedPhotoCount == 0) {
                                PhotoFragment4.selectionActive = false;
                                PrivatePhotoFragment.allPhotosShare.setVisibility(View.GONE);
                                PrivatePhotoFragment.allPhotosDelete.setVisibility(View.GONE);
                                PrivatePhotoFragment.optionMenu.setVisibility(View.GONE);
                            }
                            photoHolder.checkIcon.setImageResource(0);
                        } else {
                            photoHolder.checkIcon.setVisibility(View.VISIBLE);
                            selectedMap.put(items.get(photoHolder.getAdapterPosition()).path, true);
                            photoHolder.container.setPadding(10, 10, 10, 10);
                            selectionListener.onSelectionChanged(items.get(photoHolder.getAdapterPosition()).path, true);
                            // Same parse as above, then an increment, e.g. "Gallery" gives 0, then
                            // 1, then "1 Selected".
                            PhotoFragment4.selectedPhotoCount =  Integer.parseInt(String.valueOf(
                                    (counterText.getText().toString().equals("Gallery") ? 0
                                            : counterText.getText().toString().replace(" Selected", ""))));
                            PhotoFragment4.selectedPhotoCount++;
                            photoHolder.checkIcon.setImageResource(R.drawable.check_mark);
                            counterText.setText(PhotoFragment4.selectedPhotoCount == 0 ? "Gallery" : PhotoFragment4.selectedPhotoCount + " Selected");
                        }
                        // Runs after either branch, so the label always matches the final count.
                        counterText.setText(PhotoFragment4.selectedPhotoCount == 0 ? "Gallery" : PhotoFragment4.selectedPhotoCount + " Selected");
                    }else {
                        // The viewer is added on top in layout_container, not swapped in. The
                        // position passed is the adapter position, which counts header rows, so
                        // the first photo under the first header is 1.
                        PhotoViewFragment2 fragment = new PhotoViewFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putString("imgPath", items.get(photoHolder.getAdapterPosition()).path);
                        bundle.putInt("position", photoHolder.getAdapterPosition());
                        MainActivity.fabMain.setVisibility(View.GONE);
                        MainActivity.fabMemories.setVisibility(View.GONE);
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.layout_container, fragment, "AllPhotosDateWisePagerFragment");
                        transaction.commit();
                    }
                }
            });


            // The long press acts only when selection is off. It increments the shared counter as
            // it stands instead of parsing the label, and it returns true so the tap listener
            // doesn't also fire.
            photoHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!PhotoFragment4.selectionActive) {
                        PhotoFragment4.selectionActive = true;
                        photoHolder.checkIcon.setVisibility(View.VISIBLE);
                        selectedMap.put(items.get(photoHolder.getAdapterPosition()).path,
                                true);
                        photoHolder.container.setPadding(10, 10, 10, 10);
                        PhotoFragment4.selectedPhotoCount++;

                        selectionListener.onSelectionChanged(items.get(photoHolder.getAdapterPosition()).path, true);
                        counterText.setText(PhotoFragment4.selectedPhotoCount + " Selected");
                        photoHolder.checkIcon.setImageResource(R.drawable.check_mark);
                        PrivatePhotoFragment.allPhotosShare.setVisibility(View.VISIBLE);
                        PrivatePhotoFragment.allPhotosDelete.setVisibility(View.VISIBLE);
                        PrivatePhotoFragment.optionMenu.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });



            if(!PhotoFragment4.selectionActive){

            }else {
                // During selection the state is re-applied at bind time from the map. Unselected
                // rows are written back as false, so every photo bound while selecting gets an
                // entry.
                if (selectedMap.containsKey(items.get(position).path) && selectedMap.get(items.get(position).path)) {
                    photoHolder.container.setSelected(true);
                    selectedMap.put(items.get(position).path, true);
                    photoHolder.container.setPadding(10, 10, 10, 10);
                    photoHolder.checkIcon.setVisibility(View.VISIBLE);
                    photoHolder.checkIcon.setImageResource(R.drawable.check_mark);
                }else {
                    photoHolder.container.setSelected(false);
                    photoHolder.checkIcon.setVisibility(View.GONE);
                    selectedMap.put(items.get(position).path, false);
                    photoHolder.container.setPadding(0, 0, 0, 0);
                }
            }

        }
        else if(holder.getItemViewType()==1){

            final DateHeaderViewHolder headerHolder = (DateHeaderViewHolder)holder;
            try {

                // Today is formatted as "dd MMMM yyyy" in English, so the "Today" label appears
                // only when ImageItem.date uses that same pattern.
                CharSequence today = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date());
                headerHolder.dateText.setText(items.get(headerHolder.getAdapterPosition()).date);
                // The comparison is against the text just set, so the raw date stays shown unless
                // it equals today's string or the string from MediaUtils.getYesterdayDate().
                if (today.equals(headerHolder.dateText.getText())) {
                    headerHolder.dateText.setText("Today");
                }else if (MediaUtils.getYesterdayDate().equals(headerHolder.dateText.getText()))
                {
                    headerHolder.dateText.setText("Yesterday");
                }
            }catch (Exception e){
                // A failure here is only logged, so the header keeps whatever text was set before
                // it.
                e.printStackTrace();
            }

            headerHolder.dateHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the header's own adapter position, which includes earlier header
                    // rows.
                    clickListener.onPageSelected(headerHolder.getAdapterPosition());
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header when it is the first row or its date differs from the row before it.
        // With [A,A,A,B,B], positions 0 and 3 are headers; position 4 matches position 3 and is a
        // photo.
        return position == 0
                || !(items.get(position).date.equals(items.get(position - 1).date)) ? 1 : 0;
    }

    /**
     * Holds the views a photo row needs for its image, favourite and check icons, the padded
     * container and the loading overlay.
     */
    final class PhotoViewHolder extends RecyclerView.ViewHolder{
        ImageView image, favIcon;
        ImageView checkIcon;
        RelativeLayout container;
        RelativeLayout progress;


        public PhotoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(R.id.imageview);
            favIcon = (ImageView)itemView.findViewById(R.id.imageFavIcon);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_checked_memory);
            container= (RelativeLayout) itemView.findViewById(R.id.rlout_add);
            progress = (RelativeLayout)itemView.findViewById(R.id.progress_relative);

        }
    }
    /**
     * Holds the header's date text and the clickable layout that reports the header's position.
     */
    final class DateHeaderViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        LinearLayout dateHeader;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView)itemView.findViewById(R.id.txt_header);
            dateHeader = (LinearLayout) itemView.findViewById(R.id.layout_date_header);
        }
    }
}
