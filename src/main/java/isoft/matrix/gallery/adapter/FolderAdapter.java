/*
 * Backs a RecyclerView list of media folders: each row shows a swipeable preview carousel of the
 * folder's paths, its name and item count, a check toggle and an options menu. Selection lives in
 * the caller's checkedStates map, keyed by adapter position, and is mirrored into the static
 * PhotoFragment3.selectedCount and the header views of PrivatePhotoFragment and MainActivity. A
 * "BackManageExit" broadcast clears the selection. From the menu, a folder's files are either
 * deleted or copied into the hidden .VideoFolder directory, recorded in GalleryDatabase and then
 * deleted at the source, both inside an AsyncTask behind a spinner. When a task ends, the list
 * rebinds and the fragment tagged "MainPhotoVideoFragment" is detached and reattached after a
 * one-second delay.
 */
package isoft.matrix.gallery.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.listener.FolderSelectionListener;
import isoft.matrix.gallery.model.FolderItem;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.viewer.PhotoFragment3;
import isoft.matrix.gallery.viewer.PinLockFragment;
import isoft.matrix.gallery.viewer.PrivatePhotoFragment;

import zenvitec.gallery.R;

public final class FolderAdapter extends RecyclerView.Adapter {
    /**
     * The list reference from the caller is stored as is; moveFiles and deleteFiles remove entries
     * from each folder's mediaPaths in place, so the caller's FolderItem objects change too.
     */
    ArrayList<FolderItem> folders;
    /**
     * Keys are adapter positions and values are the checked flags; a missing key counts as
     * unchecked. The map comes from the caller, so clearing it here also empties it for the
     * caller.
     */
    Map<Integer, Boolean> checkedStates;
    FolderSelectionListener selectionListener;
    /**
     * Assigned in onBindViewHolder, not in the constructor; moveFiles uses it, and moveFiles is
     * only reached from a bound row's menu.
     */
    GalleryDatabase dbHelper;
    FragmentManager fragmentManager;
    public Context context;

    public FolderAdapter(Context context, ArrayList<FolderItem> folders, FolderSelectionListener selectionListener, Map<Integer, Boolean> checkedStates) {
        this.context = context;
        this.folders = folders;
        this.selectionListener = selectionListener;
        this.checkedStates = checkedStates;
        // Field initializers run before the constructor body, so folderReceiver is already set
        // here even though it is declared further down.
        context.registerReceiver(folderReceiver, new IntentFilter("BackManageExit"));
        // The context must be an android.support.v7.app.AppCompatActivity, or this cast throws ClassCastException.
        fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();

    }

    public BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "BackManageExit")) {
                intent.getExtras().getString("backexit");
                // Each folder still marked true is reported to the listener as deselected; entries
                // already false are not reported again.
                for (Integer key : checkedStates.keySet()) if (checkedStates.get(key)) selectionListener.onFolderSelected(key, false);
                checkedStates.clear();
                // With the map now empty, every rebound row takes the unchecked branch in
                // onBindViewHolder.
                notifyDataSetChanged();
            } else {
                Log.e("delete image value", "..wwwwwww");
            }
        }
    };


    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing the parent
        // still lets the layout's params be resolved against it.
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_photos, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FolderViewHolder folderHolder = (FolderViewHolder) viewHolder;
        // A new GalleryDatabase replaces the previous one on every bind; moveFiles uses whichever
        // instance was created last.
        dbHelper = new GalleryDatabase(context);
        // The carousel keeps its own copy: the viewers prune the folder's list while it stays laid out below them.
        ImagePagerAdapter adapter = new ImagePagerAdapter(context, new ArrayList<>(folders.get(position).mediaPaths), position);
        folderHolder.viewPager.setAdapter(adapter);
        folderHolder.viewPager.setCurrentItem(2);
        // Unclipped children, the page margin and three offscreen pages on each side keep the
        // neighbouring pages laid out and visible beside the current one, where
        // DepthPageTransformer shrinks and shifts them.
        folderHolder.viewPager.setClipChildren(false);
        folderHolder.viewPager.setPageMargin(context.getResources().getDimensionPixelOffset(
                R.dimen.pager_margin));
        folderHolder.viewPager.setOffscreenPageLimit(3);
        // Each bind gets a new transformer, which finds its pager from the first page it
        // transforms.
        folderHolder.viewPager.setPageTransformer(false, new FolderAdapter.DepthPageTransformer(context));

        try {
            folderHolder.folderNameText.setText(folders.get(position).folderName);
            // The count is read at bind time, so after a move or delete the next bind shows how
            // many paths remain in the folder's list.
            folderHolder.folderSizeText.setText(folders.get(position).mediaPaths.size() + " VIDEOS");
        } catch (Exception e) {
            e.printStackTrace();

        }

        folderHolder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time with getAdapterPosition, not captured at
                // bind, so the toggle follows the row if items shift. A row counts as checked only
                // when its key exists and maps to true.
                if (checkedStates.containsKey(folderHolder.getAdapterPosition()) && checkedStates.get(folderHolder.getAdapterPosition())) {
                    folderHolder.checkButton.setImageResource(R.drawable.ic_unchecked);
                    folderHolder.itemLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
                    checkedStates.put(folderHolder.getAdapterPosition(), false);
                    // selectedCount is a static counter shared with the fragments and is changed
                    // before the header text is set. Example: with two folders checked, unchecking
                    // one shows "1 Selected"; unchecking the last resets the title to "Gallery"
                    // and hides both folder actions.
                    PhotoFragment3.selectedCount--;
                    selectionListener.onFolderSelected(folderHolder.getAdapterPosition(), false);
                    PrivatePhotoFragment.titleText.setText(PhotoFragment3.selectedCount + " Selected");
                    if (PhotoFragment3.selectedCount == 0) {
                        PrivatePhotoFragment.titleText.setText("Gallery");
                        PrivatePhotoFragment.folderPrivateVideo.setVisibility(View.GONE);
                        PrivatePhotoFragment.folderDeleteVideo.setVisibility(View.GONE);
                    }

                } else {
                    // Checking sets the multiselect bar and both folder actions visible every
                    // time, whether or not they already are.
                    checkedStates.put(folderHolder.getAdapterPosition(), true);
                    PhotoFragment3.selectedCount++;
                    selectionListener.onFolderSelected(folderHolder.getAdapterPosition(), true);
                    PrivatePhotoFragment.titleText.setText(PhotoFragment3.selectedCount + " Selected");
                    MainActivity.layoutMultiselect.setVisibility(View.VISIBLE);
                    PrivatePhotoFragment.folderPrivateVideo.setVisibility(View.VISIBLE);
                    PrivatePhotoFragment.folderDeleteVideo.setVisibility(View.VISIBLE);
                    folderHolder.checkButton.setImageResource(R.drawable.check_mark);
                    folderHolder.itemLayout.setBackgroundColor(Color.parseColor("#FFD4DAE1"));

                }

            }
        });

        // The row is restored from the map rather than from the view's previous look, because
        // holders are recycled between positions. An absent key is written back as false, so every
        // position bound once has an entry.
        if (checkedStates.containsKey(position) && checkedStates.get(position)) {
            folderHolder.itemLayout.setSelected(true);
            checkedStates.put(position, true);
            folderHolder.checkButton.setImageResource(R.drawable.check_mark);
            folderHolder.itemLayout.setBackgroundColor(Color.parseColor("#FFD4DAE1"));
        } else {
            folderHolder.itemLayout.setSelected(false);
            checkedStates.put(position, false);
            folderHolder.checkButton.setImageResource(R.drawable.ic_unchecked);
            folderHolder.itemLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
        }

        folderHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popup = new PopupMenu(context, view);
                popup.inflate(R.menu.main_option_menu_video);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // The position is read inside the OK handler, when the user confirms, not
                        // when the menu opened.
                        if (id == R.id.mopt_delete_video) {
                            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setMessage("You want to delete the selected image?");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new DeleteFilesTask(folderHolder.getAdapterPosition()).execute();
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                            alertDialog.show();

                            return true;
                        } else if (id == R.id.mopt_private_video) {
                            // A null password means no PIN has been set. In that case this handler
                            // only offers PinLockFragment; nothing here starts the move once a PIN
                            // exists.
                            if (PrivatePhotoFragment.password != null) {
                                new MoveToPrivateTask(folderHolder.getAdapterPosition()).execute();
                            } else {

                                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                                alertDialog.setMessage("You want to save video in private, First set Security password.");
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        Fragment mFragment = new PinLockFragment();
                                        MainActivity.fabMain.setVisibility(View.GONE);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        // The PIN fragment is added on top of layout_container, so
                                        // the fragment beneath stays in place.
                                        fragmentTransaction.add(R.id.layout_container, mFragment, "PrivateFragment");
                                        fragmentTransaction.commit();
                                    }
                                });
                                alertDialog.show();

                            }

                            return true;
                        }
                        // Returning false leaves any other menu item unhandled here.
                        return false;
                    }
                });
                popup.show();

            }
        });

    }

    /**
     * moveFiles runs in doInBackground off the UI thread, while onPreExecute and onPostExecute run
     * on the UI thread, so the dialog and the fragment transaction are handled there.
     */
    final class MoveToPrivateTask extends AsyncTask {
        ProgressDialog mDial;
        int position;

        public MoveToPrivateTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(Object... params) {
            // The position was fixed when the task was created; moveFiles works on that index of
            // folders.
            moveFiles(position);
            new MediaUtils.VideoScanner(context, new File(Environment.getExternalStorageDirectory().toString()));

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The Handler is created on the UI thread here, so the runnable also runs there, 1000
            // ms later. The spinner stays up for that extra second after the work is done.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            mDial.dismiss();
                            notifyDataSetChanged();
                            // Detach and re-attach the main fragment so it reloads its content
                            Fragment fragment = fragmentManager.findFragmentByTag("MainPhotoVideoFragment");
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // Detach followed by attach in one transaction tears down and rebuilds
                            // the fragment's view hierarchy.
                            fragmentTransaction.detach(fragment);
                            fragmentTransaction.attach(fragment);
                            fragmentTransaction.commit();

                        }
                    }, 1000);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created before doInBackground starts, so mDial is already set when the delayed
            // runnable dismisses it.
            mDial = new ProgressDialog(context);
            mDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDial.setTitle("please wait.");
            mDial.show();

        }
    }

    /**
     * The Throwable handler in copyFile closes the streams through these fields; they are reused
     * by every copyFile call.
     */
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    /**
     * Copies in 1024-byte chunks. Every error is printed and swallowed, so the method returns
     * false when the copy did not complete.
     */
    public boolean copyFile(File src, File dst) {
        try {
            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                // For a file, read returns -1 at end of stream and otherwise at least one byte, so
                // the loop stops only at the end. Example: a 2500-byte file is written as 1024,
                // 1024 and 452 bytes.
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                outputStream.close();
                inputStream.close();
                return false;
            }
            inputStream.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Throwable t) {
            try {
                outputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }


    private void moveFiles(int position) {
        // Indices are walked from last to first, so remove(i) never shifts an index not yet
        // visited. With three paths it visits 2, 1 and 0; removing 2 leaves 0 and 1 where they
        // were.
        for (int i = folders.get(position).mediaPaths.size() - 1; i >= 0; i--) {

            String sourcePath = folders.get(position).mediaPaths.get(i);
            // Only the file name is kept; a name already hidden from another folder takes a number
            // in front, and the recorded path carries that name so the vault pairs the two.
            String destination = Environment.getExternalStorageDirectory().toString() + "/.VideoFolder/" + new File(sourcePath).getName();
            for (int n = 1; new File(destination).exists(); n++) destination = Environment.getExternalStorageDirectory().toString() + "/.VideoFolder/" + n + "_" + new File(sourcePath).getName();
            // Creates .VideoFolder on first use; once the directory exists, mkdirs changes
            // nothing.
            new File(destination).getParentFile().mkdirs();
            // A failed copy leaves the source where it is and records nothing.
            if (!copyFile(new File(sourcePath), new File(destination))) continue;

            // The original folder is recorded before the source is deleted.
            dbHelper.addVideoPath(new File(new File(sourcePath).getParentFile(), new File(destination).getName()).getPath());

            File file = new File(sourcePath);
            // On a successful delete, the media store entry and the listed path are dropped. If
            // delete fails, the path stays in the folder's list and the row keeps counting it.
            if (file.exists()) {
                if (file.delete()) {
                    MediaUtils.deleteMediaEntry(context.getContentResolver(), file);
                    folders.get(position).mediaPaths.remove(i);

                } else {
                    Log.e("-->", "file not Deleted :");
                }
                // The scan notifier is built for the old path whether or not the delete worked.
                new MediaScanNotifier(context, file);
            }

        }
    }

    /**
     * Follows the same lifecycle as MoveToPrivateTask: spinner first, deleteFiles in the
     * background, then a delayed rebind and refresh of the main fragment.
     */
    final class DeleteFilesTask extends AsyncTask {
        ProgressDialog mDial;
        int position;

        public DeleteFilesTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(Object... params) {
            deleteFiles(position);
            new MediaUtils.VideoScanner(context, new File(Environment.getExternalStorageDirectory().toString()));

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            mDial.dismiss();
                            notifyDataSetChanged();
                            Fragment fragment = fragmentManager.findFragmentByTag("MainPhotoVideoFragment");
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.detach(fragment);
                            fragmentTransaction.attach(fragment);
                            fragmentTransaction.commit();

                        }
                    }, 1000);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDial = new ProgressDialog(context);
            mDial.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDial.setTitle("please wait.");
            mDial.show();

        }
    }

    private void deleteFiles(int position) {
        // Uses the same descending walk as moveFiles. A path whose file is already gone is skipped
        // and stays in mediaPaths, so the row still counts it.
        for (int i = folders.get(position).mediaPaths.size() - 1; i >= 0; i--) {

            File file = new File(folders.get(position).mediaPaths.get(i));
            if (file.exists()) {
                if (file.delete()) {
                    MediaUtils.deleteMediaEntry(context.getContentResolver(), file);
                    folders.get(position).mediaPaths.remove(i);

                } else {
                    Log.e("-->", "file not Deleted :");
                }
                // As in moveFiles, the notifier is built after every existing file, deleted or
                // not.
                new MediaScanNotifier(context, file);
            }

        }
    }


    // Scales and shifts each page by its distance from the pager's centre
    final class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * Taken from the first page's parent and then kept; each pager gets its own transformer in
         * onBindViewHolder.
         */
        private ViewPager pager;
        private int pageMargin;

        DepthPageTransformer(Context context) {
            // Converts 550 dp to pixels, rounding to the nearest pixel: at density 2.0, 0.5 + 1100
            // truncates to 1100.
            pageMargin = ((int) (0.5F + 550.0F * context.getResources().getDisplayMetrics().density));
        }


        @Override
        public final void transformPage(View page, float position) {
            if (this.pager == null) {
                this.pager = ((ViewPager) page.getParent());
            }
            // Offset of the page centre from the pager centre, as a fraction of pager width,
            // scaled by 0.38. The sum is int arithmetic before the float multiply. Pager 1000 px,
            // page centred 1000 px right: 1000 * 0.38 / 1000 = 0.38, so scale = 0.62.
            float offset = (page.getLeft()
                    - this.pager.getScrollX()
                    + page.getMeasuredWidth() / 2 - this.pager.getMeasuredWidth() / 2) * 0.38F
                    / this.pager.getMeasuredWidth();
            float scale = 1.0F - Math.abs(offset);
            // scale drops to 0 or below only when the page centre is about 2.63 pager widths away (1
            // / 0.38). Beyond that the last scale and shift are kept.
            if (scale > 0.0F) {
                page.setScaleX(scale);
                page.setScaleY(scale);
                // Shifts the page against its offset. With margin 1100 and offset 0.38 this gives -418
                // px, pulling side pages toward the centre.
                page.setTranslationX(-this.pageMargin * offset);
            }
            // Elevation equals the scale, so the centred page at scale 1 sits above its shrinking
            // neighbours. This line runs even when scale is 0 or below.
            ViewCompat.setElevation(page, scale);


        }


    }

    /**
     * Looks up the row's views once per holder; onBindViewHolder reuses them each time the holder
     * is recycled.
     */
    final class FolderViewHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        TextView folderNameText;
        TextView folderSizeText;
        ImageView menuButton;
        ImageView checkButton;
        LinearLayout itemLayout;

        public FolderViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            folderNameText = (TextView) itemView.findViewById(R.id.txt_folder_name);
            folderSizeText = (TextView) itemView.findViewById(R.id.txt_folder_size);
            menuButton = (ImageView) itemView.findViewById(R.id.iv_menu);
            checkButton = (ImageView) itemView.findViewById(R.id.check_folder);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
        }
    }

}
