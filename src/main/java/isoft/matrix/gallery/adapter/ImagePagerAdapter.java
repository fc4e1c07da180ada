/*
 * Supplies ViewPager pages in one of two modes, chosen by the constructor that ran. With a list of
 * file paths, each page is a thumbnail, and tapping it adds a VideoGridFragment on top of the
 * activity. With a list of ImageItem objects, each page is a zoomable TouchImageView whose taps
 * drive a VisibilityListener. getCount and instantiateItem pick the mode by checking whether paths
 * is null. In image mode, the zoom and full-view state are adapter fields shared by all pages; the
 * page click listener and ImageGestureListener both update them, and each page's touch listener
 * feeds the GestureDetector.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.viewer.VideoGridFragment;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenvitec.gallery.R;

public final class ImagePagerAdapter extends PagerAdapter {
    Context context;
    /**
     * Non-null only after the first constructor, and every mode check tests this field.
     */
    ArrayList<String> paths;
    /**
     * Index passed to VideoGridFragment as its position argument; it is separate from the pager's
     * page positions.
     */
    int position;
    LayoutInflater inflater;
    ImageView highlightView;
    /**
     * Set only by the path constructor, and read only in folder mode, where paths is non-null.
     */
    FragmentManager fragmentManager;
    ArrayList<ImageItem> images;
    VisibilityListener visibilityListener;
    TouchImageView imageView;
    FrameLayout imageContainer;

    GestureDetector gestureDetector;
    /**
     * Alternates between 0 and 1 on each double tap.
     */
    int zoomLevel = 0;
    String title = "";
    boolean isZoomed = false;
    boolean isFullView = false;
    /**
     * The image constructor replaces this with the caller's map, so the caller can find each
     * page's TouchImageView by page position.
     */
    private Map<Integer, View> viewCache = new HashMap<>();

    public ImagePagerAdapter(Context context, ArrayList<String> paths, int position) {
        this.context = context;
        this.paths = paths;
        this.position = position;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // context must be an instance of AppCompatActivity. The cast throws for any other context.
        fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
    }

    /**
     * Image-mode constructor: paths stays null, so getCount and instantiateItem use images
     * instead.
     */
    public ImagePagerAdapter(Context context, ArrayList<ImageItem> images, VisibilityListener visibilityListener, Map<Integer, View> views) {
        this.context = context;
        this.images = images;
        this.visibilityListener = visibilityListener;
        this.viewCache = views;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (paths != null) return this.paths.size();
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private Object instantiateFolderItem(ViewGroup container, final int position) {
        View v = this.inflater.inflate(R.layout.view_image, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
        this.highlightView = (ImageView) v.findViewById(R.id.iv_highlight);
        this.highlightView.setVisibility(View.GONE);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    VideoGridFragment videoFragment = new VideoGridFragment();
                    Bundle args = new Bundle();
                    // ImagePagerAdapter.this.position is the adapter's own index and position is
                    // the tapped page; the fragment receives both.
                    args.putInt("position",ImagePagerAdapter.this.position);
                    args.putInt("position_video",position);

                    videoFragment.setArguments(args);
                    MainActivity.fabMain.setVisibility(View.GONE);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // add keeps whatever is already in layout_container beneath the new fragment
                    // rather than replacing it.
                    transaction.add(R.id.layout_container, videoFragment, "AllVideosFragment");
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
        });

        container.addView(v);
        Glide.with(this.context).load("file://" + this.paths.get(position)).apply(new RequestOptions().placeholder(R.drawable.bg_image).diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of R.layout.view_image must be a RelativeLayout for this cast.
        // The root of R.layout.viewpager_photo must be a RelativeLayout, or this cast throws.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
        // pages are rebuilt from the current lists.
        return POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        if (paths != null) return instantiateFolderItem(container, position);
        View viewLayout = inflater.inflate(R.layout.viewpager_photo, container, false);
        // A new detector is built for each page but stored in one field, and each touch listener
        // reads that field when a touch arrives.
        gestureDetector = new GestureDetector(context, new ImageGestureListener());

        imageView = (TouchImageView) viewLayout.findViewById(R.id.show_image);
        imageContainer = (FrameLayout) viewLayout.findViewById(R.id.frame_layout);


        // The shared title in MainActivity is cleared whenever a page is built, including
        // neighbour pages the pager prepares off screen.
        MainActivity.txtTitle.setText("");

        (container).addView(viewLayout);
        // Records this page's image view under its page position in the caller's map.
        viewCache.put(position, imageView);

        // In image mode, images are kept out of Glide's disk cache, but the memory cache may still
        // hold them.
        Glide.with(context)
                .load("file://" + images.get(position).path)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.bg_image)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(false))
                .into(imageView);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false passes the same event on to the view's own handling and its
                // click listener, so the detector only watches.
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Single taps toggle the overlay only while the image is not zoomed
                    if (!isZoomed) {
                        if (isFullView)
                            isFullView = false;
                        else
                            isFullView = true;

                        visibilityListener.onVisibilityChanged(isFullView);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return viewLayout;
    }


    /**
     * Handles double taps for image-mode pages by writing the adapter's shared zoom and full-view
     * fields.
     */
    final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // The base onSingleTapConfirmed returns false, so single taps are not consumed here.
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The first double tap marks the image zoomed and reports true. It then clears
            // isFullView, so the next double tap reports false and resets zoom.
            if (zoomLevel == 0) {
                isZoomed = true;
                isFullView = true;
                visibilityListener.onVisibilityChanged(isFullView);
                isFullView = false;
                zoomLevel++;

            } else {
                isZoomed = false;
                visibilityListener.onVisibilityChanged(isFullView);
                zoomLevel = 0;
            }

            return super.onDoubleTap(event);

        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // Returning true claims the events inside a double tap.
            return true;
        }
    }

}
