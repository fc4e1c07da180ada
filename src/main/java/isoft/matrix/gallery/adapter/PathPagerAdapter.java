/*
 * Full-screen pager over image file paths, with each page a zoomable TouchImageView loaded by
 * Glide. Every page's image view is put into the caller's viewMap under its position, so the
 * caller can reach it. Single taps toggle full view through the VisibilityListener, and a double
 * tap locks that state until the next double tap. The tap state lives on the adapter, so all pages
 * share it.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenvitec.gallery.R;

public final class PathPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<String> paths;
    LayoutInflater inflater;
    TouchImageView photoView;
    GestureDetector gestureDetector;
    /**
     * doubleTapCount alternates between 0 and 1 to choose zoom in or zoom out.
     */
    int doubleTapCount = 0, position;
    /**
     * While true, single taps do not change full view. The first double tap sets it and the second
     * clears it.
     */
    boolean isLocked = false;
    boolean isFullView = false;
    FrameLayout frameLayout;
    private Map<Integer, View> viewMap = new HashMap();
    VisibilityListener listener;

    /**
     * viewMap replaces the field's own empty map, so pages are registered in the caller's map.
     */
    public PathPagerAdapter(Context context, ArrayList<String> paths, int position, VisibilityListener listener, Map<Integer, View> viewMap) {
        this.context = context;
        this.paths = paths;
        this.position = position;
        this.listener = listener;
        this.viewMap = viewMap;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final View itemView = inflater.inflate(R.layout.viewpager_photo, container,
                false);

        // A detector is made for each page but stored in one field that every page's touch
        // listener reads, so all pages feed the newest detector. Each detector works on the same
        // adapter-wide fields.
        gestureDetector = new GestureDetector(this.context, new PathGestureListener());

        photoView = (TouchImageView) itemView.findViewById(R.id.show_image);
        frameLayout = (FrameLayout) itemView.findViewById(R.id.frame_layout);
        // Clears the main activity's title each time a page is built.
        MainActivity.txtTitle.setText("");
        container.addView(itemView);

        viewMap.put(position, photoView);

        Glide.with(context).load("file://" + paths.get(position))
                .apply(new RequestOptions().placeholder(R.drawable.bg_image).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false))
                .into(photoView);


        photoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the image view keep handling the touch for zoom and clicks
                // after the detector has seen it.
                return false;
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When unlocked, successive taps report true, false, true, starting from
                    // false; when locked, taps report nothing.
                    if (!isLocked) {
                        if (isFullView) {
                            isFullView = false;

                        } else {
                            isFullView = true;
                        }
                        listener.onVisibilityChanged(isFullView);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's root view must be a RelativeLayout for this cast.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page.
        return POSITION_NONE;
    }

    class PathGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {


            // The first double tap reports full view and locks, then resets isFullView to false,
            // so the second double tap reports false and unlocks.
            if (doubleTapCount == 0) {
                // Double Tap Zoom In
                isLocked = true;
                isFullView = true;
                listener.onVisibilityChanged(isFullView);
                isFullView = false;
                doubleTapCount++;

            } else {
                // Double Tap Zoom Out
                isLocked = false;
                listener.onVisibilityChanged(isFullView);
                doubleTapCount = 0;
            }

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Claims every event inside a double-tap gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }


    }
}
