/*
 * Shows the photos whose paths are kept in PreferenceStore as a grid, and opens the favourite
 * preview screen for a tapped photo. onAttach takes the host activity as the navigator.
 * onCreateView sets up the action bar, restores or stores the column count and connects a pinch
 * detector to the grid. onResume reloads the stored paths, keeps those still on disk and installs
 * a fresh adapter. A pinch changes columnCount within 2 to 5, and updateImageSize maps the new
 * count to a shared PhotoFragment cell size and saves both count and size.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.AllPhotosAdapter2;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.PreferenceStore;
import zenvitec.gallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment {
    RelativeLayout noImageLayout;
    TextView notFoundText;
    RecyclerView photoRecycler;
    TextView titleText;
    /**
     * Absolute paths of stored favourites that exist on disk; cleared and refilled on each
     * onResume and handed to the adapter.
     */
    List<String> existingPaths;
    GridLayoutManager layoutManager;
    /**
     * Raw list read from PreferenceStore; it may be null, which onResume treats as empty.
     */
    List<String> photoPaths;
    NavigationListener navigator;
    PreferenceStore prefs;
    /**
     * Grid column count, kept between 2 and 5 by ScaleListener; it starts at 3 and is replaced by
     * the stored span count when one is saved.
     */
    int columnCount = 3;
    ScaleGestureDetector scaleDetector;
    /**
     * Direction of the latest onScale callback, read only when the gesture ends: true means the
     * fingers spread apart.
     */
    boolean zoomedIn = false;
    PageSelectListener photoClickListener;
    AllPhotosAdapter2 adapter;
    PreferenceStore settingsStore;

    /**
     * Re-reads the four cell-size dimensions, then picks one by columnCount: 2 gives small
     * (imageview_size2), 3 medium (size3), 4 large (size4), 5 extra large (size5). It writes that
     * size to the static PhotoFragment.imageSize and persists both span count and height. Any
     * other count leaves the size and the preferences unchanged.
     */
    public void updateImageSize() {
        PhotoFragment.largeSize = (int) getResources().getDimension(R.dimen.imageview_size4);
        PhotoFragment.mediumSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        PhotoFragment.extraLargeSize = (int) getResources().getDimension(R.dimen.imageview_size5);
        PhotoFragment.smallSize = (int) getResources().getDimension(R.dimen.imageview_size2);
        if (columnCount == 4) {
            PhotoFragment.imageSize = PhotoFragment.largeSize;
            PreferenceStore.setSpanCount(columnCount, getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize, getContext());
        } else if (columnCount == 5) {
            PhotoFragment.imageSize = PhotoFragment.extraLargeSize;
            PreferenceStore.setSpanCount(columnCount, getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize, getContext());
        } else if (columnCount == 2) {
            PhotoFragment.imageSize = PhotoFragment.smallSize;
            PreferenceStore.setSpanCount(columnCount, getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize, getContext());
        } else if (columnCount == 3) {
            PhotoFragment.imageSize = PhotoFragment.mediumSize;
            PreferenceStore.setSpanCount(columnCount, getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize, getContext());
        }
    }


    /**
     * Both lists start empty, so onResume can clear existingPaths on the first pass without a null
     * check.
     */
    public FavouriteFragment() {
        this.existingPaths = new ArrayList();
        this.photoPaths = new ArrayList();
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The action bar calls below need the host to be an AppCompatActivity with a support
        // action bar; the title is hidden in favour of a custom view with a back indicator.
        View rootView = layoutInflater.inflate(R.layout.favourite_fragment, viewGroup, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar, null);
        this.titleText = (TextView) customView.findViewById(R.id.txt_title_ac);
        this.titleText.setText("Favourite");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customView);
        // Hides the custom bar's action area and multiselect controls, leaving only the
        // "Favourite" title.
        customView.findViewById(R.id.layout).setVisibility(View.GONE);
        customView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        this.photoRecycler = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        this.noImageLayout = (RelativeLayout) rootView.findViewById(R.id.noimage_layout);
        this.notFoundText = (TextView) rootView.findViewById(R.id.txt_fnotfound);
        this.scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        // Clears full-screen mode so the status bar shows with the grid.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resets the shared cell size to the medium dimension each time the view is built; the
        // stored image height is written here but not read back.
        PhotoFragment.imageSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        PhotoFragment.largeSize = (int) getResources().getDimension(R.dimen.imageview_size4);
        PhotoFragment.mediumSize = (int) getResources().getDimension(R.dimen.imageview_size3);
        PhotoFragment.extraLargeSize = (int) getResources().getDimension(R.dimen.imageview_size5);
        PhotoFragment.smallSize = (int) getResources().getDimension(R.dimen.imageview_size2);
        this.settingsStore = new PreferenceStore();
        // A stored span count of 0 is treated as none saved, so the default 3 columns and medium
        // height are stored. Otherwise the saved count is used, e.g. a stored 5 gives a
        // five-column grid.
        if (PreferenceStore.getSpanCount(getContext()) == 0) {
            PreferenceStore.setSpanCount(this.columnCount, getContext());
            PreferenceStore.setImageHeight(PhotoFragment.imageSize, getContext());
        } else {
            this.columnCount = PreferenceStore.getSpanCount(getContext());
        }
        // A tapped cell opens the favourite preview and passes the clicked position under "pos".
        this.photoClickListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int i) {
                Bundle bundle = new Bundle();
                bundle.putInt("pos", i);
                FavouriteFragment.this.navigator.navigate(Screens.FAVOURITE_PREVIEW, bundle);
            }
        };
        // Every touch on the grid goes to the pinch detector; returning false lets the
        // RecyclerView still scroll and handle taps.
        this.photoRecycler.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FavouriteFragment.this.scaleDetector.onTouchEvent(event);
                return false;
            }
        });
        this.photoRecycler.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NavigationListener, or this cast throws
        // ClassCastException; navigator is later used by the click listener.
        if (context instanceof Activity) {
            this.navigator = (NavigationListener) context;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removing all items means no menu actions show while this screen is active.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onResume() {
        int i;
        super.onResume();
        this.prefs = new PreferenceStore();
        // Reloading on every resume means favourites changed on another screen show up on return.
        this.photoPaths = PreferenceStore.getImagePaths(getContext());
        this.existingPaths.clear();
        if (!(this.photoPaths == null || this.photoPaths.size() == 0)) {
            i = 0;
            while (i < this.photoPaths.size()) {
                // Paths whose files no longer exist are dropped from the grid but stay in the
                // preferences; e.g. 4 stored paths with 1 deleted file give a 3-cell grid.
                File file = new File(this.photoPaths.get(i));
                if (file.exists()) {
                    this.existingPaths.add(file.getAbsolutePath().toString());
                } else {
                    Log.e("not", "---------not exist---------");
                }
                i++;
            }
        }
        // With nothing to show, the placeholder layout is made visible and no adapter is set, so
        // the grid keeps whatever adapter it had before.
        if (this.existingPaths == null || this.existingPaths.size() == 0) {
            this.noImageLayout.setVisibility(View.VISIBLE);
            return;
        }
        // A new adapter over existingPaths is built on each resume.
        this.adapter = new AllPhotosAdapter2(getContext(), this.photoClickListener, this.existingPaths);
        this.photoRecycler.setAdapter(this.adapter);
    }

    /**
     * Turns a pinch into a column change only once the gesture ends, so one pinch changes the grid
     * by at most one column.
     */
    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // A scale factor above 1 means the fingers moved apart; each callback overwrites the
            // flag, so only the last one counts.
            if (scaleGestureDetector.getScaleFactor() > 1.0f) {
                FavouriteFragment.this.zoomedIn = true;
            } else {
                FavouriteFragment.this.zoomedIn = false;
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Spreading apart removes a column (down to 2) and pinching together adds one (up to
            // 5); e.g. 3 columns spread apart become 2 with the small cell size. A new
            // GridLayoutManager with the new count is then installed to re-lay out the grid.
            if (FavouriteFragment.this.zoomedIn) {
                if (FavouriteFragment.this.columnCount > 2) {
                    FavouriteFragment.this.columnCount = FavouriteFragment.this.columnCount - 1;
                    FavouriteFragment.this.updateImageSize();
                    FavouriteFragment.this.layoutManager = new GridLayoutManager(FavouriteFragment.this.getContext(), FavouriteFragment.this.columnCount);
                    FavouriteFragment.this.photoRecycler.setLayoutManager(FavouriteFragment.this.layoutManager);
                    return;
                }
                return;
            } else if (FavouriteFragment.this.columnCount < 5) {
                FavouriteFragment.this.columnCount = FavouriteFragment.this.columnCount + 1;
                FavouriteFragment.this.updateImageSize();
                FavouriteFragment.this.layoutManager = new GridLayoutManager(FavouriteFragment.this.getContext(), FavouriteFragment.this.columnCount);
                FavouriteFragment.this.photoRecycler.setLayoutManager(FavouriteFragment.this.layoutManager);
                return;
            } else {
                return;
            }
        }
    }
}
