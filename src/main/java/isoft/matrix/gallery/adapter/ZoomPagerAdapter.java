/*
 * Full-screen zoomable pager over Photo models, loading each photo's path with Glide into a
 * TouchImageView. Each page's image view is registered in the caller's viewMap by position. A
 * single tap toggles full view through the VisibilityListener unless a double tap has locked it.
 * The tap state is held on the adapter and shared by every page.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.model.Photo;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenvitec.gallery.R;

public final class ZoomPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<Photo> photos;
    LayoutInflater inflater;
    GestureDetector gestureDetector;
    /**
     * Alternates between 0 and 1 to choose zoom in or zoom out on each double tap.
     */
    int doubleTapCount = 0;
    boolean isLocked = false,isFullView = false;
    TouchImageView photoView;
    /**
     * Replaced by the caller's map in the constructor.
     */
    private Map<Integer, View> viewMap = new HashMap();
    VisibilityListener listener;



    public ZoomPagerAdapter(Context context, ArrayList<Photo> photos, VisibilityListener listener, Map<Integer, View> viewMap) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
        this.viewMap = viewMap;

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The detector goes into a shared field that every page's touch listener reads, so touches
        // reach the latest detector. All detectors drive the same adapter fields.
        gestureDetector = new GestureDetector(this.context, new ZoomGestureListener());

        final View itemView = inflater.inflate(R.layout.viewpager_photo, container,
                false);

        photoView = (TouchImageView) itemView.findViewById(R.id.show_image);

        photoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false keeps the TouchImageView's own zoom and click handling working
                // after the detector sees the event.
                return false;
            }
        });


        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When unlocked, taps report true, false, true, starting from false; while locked,
                // no tap is reported.
                if (!isLocked){
                    if (isFullView){
                        isFullView = false;
                    }else {
                        isFullView = true;
                    }
                    listener.onVisibilityChanged(isFullView);
                }

            }
        });

        container.addView(itemView);

        viewMap.put(position, photoView);


        Glide.with(context).load(photos.get(position).path)
                .apply(new RequestOptions().placeholder(R.drawable.bg_image))
                .into(photoView);


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Requires each page root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }

    final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {


            // The first double tap locks and reports full view, then leaves isFullView false. The
            // second double tap then reports false and unlocks, and the next single tap reports
            // true again.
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
            // Consumes every event inside a double-tap gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

    }

}
