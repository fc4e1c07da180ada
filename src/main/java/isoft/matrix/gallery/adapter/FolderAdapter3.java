/*
 * Binds each album to a row with a swipeable strip of its photos, a title, a photo count, a
 * selection check and an options menu. Row selection lives in the caller's selectedMap, keyed by
 * adapter position. Click listeners in sibling classes read and write that map, and a
 * "BackManageExit" broadcast clears it. EncryptTask moves a whole album into encrypted storage off
 * the main thread: it shows a spinner first, encrypts and deletes each photo in the background,
 * and then a delayed DismissRunnable refreshes the list and the photo fragment.
 */
package isoft.matrix.gallery.adapter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import isoft.matrix.gallery.listener.FolderSelectionListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.Album;
import isoft.matrix.gallery.utility.AesFileCipher;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;

import zenvitec.gallery.R;

/**
 * A raw RecyclerView.Adapter, so onBindViewHolder casts each holder back to FolderViewHolder.
 */
public final class FolderAdapter3 extends RecyclerView.Adapter {
    ArrayList<Album> folders;
    ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Shared with the caller by reference. True means the row at that position is selected, and a
     * missing key counts as unselected.
     */
    Map<Integer, Boolean> selectedMap = null;
    FolderSelectionListener selectionListener;
    PageSelectListener driveListener;
    public Context context;
    /**
     * Reloaded from preferences on every bind. EncryptTask scans it to drop the favourites of
     * photos it hides.
     */
    List<String> favouritePaths;
    /**
     * Created only in onBindViewHolder, so EncryptTask relies on at least one row having been
     * bound before it runs.
     */
    GalleryDatabase dbHelper;
    PreferenceStore pathStore;
    FragmentManager fragmentManager;


    /**
     * The context must be an AppCompatActivity, because the constructor casts it to get the
     * support fragment manager. The back receiver is also registered on this context.
     */
    public FolderAdapter3(Context context, ArrayList<Album> folders, Map<Integer, Boolean> selectedMap, FolderSelectionListener selectionListener, PageSelectListener driveListener) {
        this.context = context;
        this.folders = folders;
        this.selectedMap = selectedMap;
        this.selectionListener = selectionListener;
        this.driveListener = driveListener;
        context.registerReceiver(backReceiver, new IntentFilter("BackManageExit"));
        this.fragmentManager = ((AppCompatActivity) this.context).getSupportFragmentManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_photos, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FolderViewHolder holder = (FolderViewHolder) viewHolder;
        // Each bind reloads the favourites and reopens the database, so the next EncryptTask sees
        // the latest values.
        selectedIds.clear();
        pathStore = new PreferenceStore();
        favouritePaths = PreferenceStore.getImagePaths(context);
        dbHelper = new GalleryDatabase(context);

        // A new listener is made for each bind and captures this holder. It reads the holder's
        // current adapter position when clicked, not the position bound here.
        holder.checkBox.setOnClickListener(new SelectClickListener(this, holder));

        // Restores the row's look from the map. The else branch writes false for a missing key, so
        // every bound position ends up with an entry.
        if (selectedMap.containsKey(position) && selectedMap.get(position)) {
            holder.rootLayout.setSelected(true);
            selectedMap.put(position, true);
            holder.checkBox.setImageResource(R.drawable.check_mark);
            holder.rootLayout.setBackgroundColor(Color.parseColor("#FFD4DAE1"));
        } else {
            holder.rootLayout.setSelected(false);
            selectedMap.put(position, false);
            holder.checkBox.setImageResource(R.drawable.ic_unchecked);
            holder.rootLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }

        // Each bind builds a fresh thumbnail pager over the album's paths. The album index is
        // passed so that a tapped thumbnail can open that album.
        holder.pager.setAdapter(new PhotoPagerAdapter3(context, folders.get(position).paths, position));
        // Starts on index 2, the third path of the album.
        holder.pager.setCurrentItem(2);
        // With clipping off and a page margin, neighbouring thumbnails draw beside the current
        // one. The offscreen limit keeps three pages on each side built while swiping.
        holder.pager.setClipChildren(false);
        holder.pager.setPageMargin(context.getResources().getDimensionPixelOffset(R.dimen.pager_margin));
        holder.pager.setOffscreenPageLimit(3);
        holder.pager.setPageTransformer(false, new DepthPageTransformer(context));


        try {
            holder.titleView.setText(folders.get(position).name);
            // The count comes from the album's images list, while the pager uses its paths list.
            // Any exception here is only printed.
            holder.countView.setText(folders.get(position).images.size() + " PHOTOS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.menuButton.setOnClickListener(new MenuClickListener(this, holder));

    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Registered in the constructor for the "BackManageExit" action.
     */
    public BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals("BackManageExit")) {
                intent.getExtras().getString("backexit");
                // Reports every selected position as deselected before the map is cleared.
                // notifyDataSetChanged then rebinds each row, which writes false back for each
                // position.
                for (Integer key : selectedMap.keySet()) if (selectedMap.get(key)) selectionListener.onFolderSelected(key, false);
                selectedMap.clear();
                notifyDataSetChanged();
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };

    /**
     * An inner class created through adapter.new, so it reads the adapter's folders, context,
     * dbHelper and favouritePaths directly. onPreExecute shows the dialog, doInBackground
     * encrypts, and onPostExecute schedules the cleanup.
     */
    final class EncryptTask extends AsyncTask {
        /**
         * Lets DismissRunnable reach the adapter through the task.
         */
        final FolderAdapter3 adapter = FolderAdapter3.this;
        /**
         * Created in onPreExecute and dismissed by DismissRunnable.
         */
        ProgressDialog progressDialog;
        private int folderPosition;

        public EncryptTask(int position) {
            folderPosition = position;
        }

        /**
         * For each photo, it encrypts the file into external storage and decrypts a private
         * viewable copy. It then records the pair in the database and deletes the original and its
         * media entry. A failed encrypt or decrypt skips to the next photo. Always returns null.
         */
        private String moveFiles() {
            // Walks from the last photo down to index 0.
            for (int i = folders.get(folderPosition).images.size() - 1; i >= 0; i--) {
                File sourceFile, destinationFile;
                String source, destination;
                source = folders.get(folderPosition).images.get(i).path;


                sourceFile = new File(source);


                // Drops the last extension, if there is one, and adds .enc. For example, IMG_1.jpg
                // becomes IMG_1.enc, a.b.c becomes a.b.enc and photo becomes photo.enc.
                destination = Environment.getExternalStorageDirectory().toString()
                        + "/ENCRP/"
                        + sourceFile.getName().replaceFirst("(\\.[^.]*)?$", ".enc");
                // A photo of the same name hidden from another folder keeps its own file.
                while (new File(destination).exists()) destination = destination.replaceFirst("\\.enc$", "_.enc");

                // If IMG_1.enc and IMG_1_.enc already exist, the loop above ends with IMG_1__.enc.
                destinationFile = new File(destination);

                // Creates the ENCRP directory on first use.
                if (!destinationFile.getParentFile().exists())
                    destinationFile.getParentFile().mkdirs();

                // Encrypts with the key from MediaUtils.getGalleryHash(). On failure nothing else
                // is done for this photo and the original stays in place.
                if (!AesFileCipher.encrypt(MediaUtils.getGalleryHash(), sourceFile, destinationFile)) continue;
                // The viewable copy is private to the app, keeps the photo's name and sits in a folder named after the encrypted file.
                String viewCopyPath = context.getFilesDir().toString() + "/.ENCFOLDER/" + destinationFile.getName() + "/" + sourceFile.getName();
                File viewCopy = new File(viewCopyPath);
                if (!viewCopy.getParentFile().exists()) {
                    viewCopy.getParentFile().mkdirs();
                }
                // Reads the new encrypted file back into the viewable copy. If this fails, the
                // .enc file stays written, but the photo is neither recorded nor deleted.
                if (!AesFileCipher.decrypt(MediaUtils.getGalleryHash(), destinationFile, viewCopy)) continue;

                //add this item to  hidden grid view
                dbHelper.addHiddenImage(source, destination);

                // The original is removed only after its database row exists. Its media entry and
                // favourite are removed only when the delete succeeds.
                if (sourceFile.exists()) {
                    boolean deleted = sourceFile.delete();
                    if (deleted == true) {

                        MediaUtils.deleteMediaEntry(context.getContentResolver(), sourceFile);
                        // Every favourite that equals the source path is removed from the saved
                        // favourites.
                        if (favouritePaths != null && favouritePaths.size() != 0) {

                            for (String favouritePath : favouritePaths) {
                                if (favouritePath.equals(source)) {
                                    new PreferenceStore();
                                    PreferenceStore.removeImagePath(context, source);

                                }
                            }

                        }

                    } else {

                        Log.e("-->", "file not Deleted :");
                    }
                    // A scan notification is sent for the original path whether or not the delete
                    // worked.
                    new MediaScanNotifier(context, sourceFile);
                }

            }

            //scan link all pics
            new MediaUtils.ImageScanner(context, new File(Environment.getExternalStorageDirectory().toString()));

            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return moveFiles();

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            {
                Handler handler = new Handler();
                // onPostExecute runs on the main thread, so this Handler posts DismissRunnable
                // there one second later.
                handler.postDelayed(new DismissRunnable(this), 1000);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the background work starts.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("please wait.");
            progressDialog.show();

        }
    }

    /**
     * Scales and shifts each thumbnail by its distance from the pager's centre. The centred page
     * stays full size, and its neighbours shrink and slide inward.
     */
    final class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * Taken from the first page transformed; every later page is measured against that pager.
         */
        private ViewPager lastParent;

        private int pageWidth;

        DepthPageTransformer(Context context) {
            // 550 dp converted to pixels and rounded; at density 2.0 this is 1100.
            pageWidth = (int) (550 * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        @Override
        public void transformPage(View page, float position) {
            if (lastParent == null) {
                lastParent = (ViewPager) page.getParent();
            }
            // Distance in pixels from the page's centre to the pager's visible centre, negative
            // for pages to its left.
            float offset = page.getLeft() - lastParent.getScrollX() + page.getMeasuredWidth() / 2 - lastParent.getMeasuredWidth() / 2;
            float scaleFactor = 0.38f;
            // For example, with a 1000 px pager and a page centred 1000 px right of centre, offset
            // becomes 0.38 and zoom 0.62. At a pageWidth of 1100 the page then moves 418 px left.
            offset = offset * scaleFactor / lastParent.getMeasuredWidth();
            float zoom = 1.0F - Math.abs(offset);
            // A page far enough away to give a zoom at or below zero keeps its previous scale and
            // shift.
            if (zoom > 0.0F) {
                page.setScaleX(zoom);
                page.setScaleY(zoom);
                page.setTranslationX(-pageWidth * offset);
            }
            // Elevation follows zoom, so nearer pages draw above farther ones.
            ViewCompat.setElevation(page, zoom);

        }

    }

    /**
     * Holds the views of one activity_photos row, looked up once when the row is inflated.
     */
    final class FolderViewHolder extends RecyclerView.ViewHolder {

        ViewPager pager;
        TextView titleView;
        TextView countView;
        ImageView menuButton;
        LinearLayout rootLayout;
        ImageView checkBox;

        public FolderViewHolder(View itemView) {
            super(itemView);

            pager = (ViewPager) itemView.findViewById(R.id.viewpager);
            titleView = (TextView) itemView.findViewById(R.id.txt_folder_name);
            countView = (TextView) itemView.findViewById(R.id.txt_folder_size);
            menuButton = (ImageView) itemView.findViewById(R.id.iv_menu);
            checkBox = (ImageView) itemView.findViewById(R.id.check_folder);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);


        }

    }
}
