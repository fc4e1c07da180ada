/*
 * Pages through the images of one folder, chosen by position at construction, and shows each in a
 * TouchImageView. Single taps and double taps share the adapter fields zoomed, fullView and
 * zoomLevel, and report full-view changes to a VisibilityListener. Double taps arrive through a
 * GestureDetector that each page's touch listener feeds. Each page's image view is recorded by
 * page position in a map supplied by the caller.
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
import isoft.matrix.gallery.model.Folder;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenvitec.gallery.R;

public final class PhotoGridAdapter extends PagerAdapter {
    Context context;
    ArrayList<Folder> folders;
    /**
     * An index into folders, not a page position; getCount and instantiateItem both read this
     * folder's images.
     */
    int position;
    LayoutInflater inflater;
    TouchImageView photoView;
    VisibilityListener listener;
    int zoomLevel = 0;
    private Map<Integer, View> viewMap = new HashMap<>();
    boolean zoomed = false, fullView = false;
    GestureDetector gestureDetector;

    public PhotoGridAdapter(Context context, ArrayList<Folder> folders, int position, VisibilityListener listener, Map<Integer, View> viewMap) {
        this.context = context;
        this.folders = folders;
        this.position = position;
        this.listener = listener;
        this.viewMap = viewMap;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Requires position to be a valid index into folders.
        return this.folders.get(this.position).images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A fresh detector replaces the field for each page, and the touch listeners read the
        // field when a touch arrives.
        gestureDetector = new GestureDetector(this.context, new DoubleTapListener());
        View itemView = this.inflater.inflate(R.layout.viewpager_photo, container, false);
        this.photoView = (TouchImageView) itemView.findViewById(R.id.show_image);
        this.photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                // Returning false lets TouchImageView and the click listener still receive the
                // event.
                return false;
            }
        });
        this.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Single taps flip fullView only while not zoomed.
                if (!(zoomed)) {
                    fullView = !fullView;
                    listener.onVisibilityChanged(fullView);
                }
            }
        });
        container.addView(itemView);
        this.viewMap.put(position, this.photoView);
        // The parameter position picks the image within the folder, and this.position picks the
        // folder.
        Glide.with(this.context).load(this.folders.get(this.position).images.get(position)).apply(new RequestOptions().placeholder(R.drawable.bg_image)).into(this.photoView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        DoubleTapListener() {
        }

        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // The base onSingleTapConfirmed returns false, so single taps are not consumed here.
            return super.onSingleTapConfirmed(motionEvent);
        }

        public boolean onDoubleTap(MotionEvent motionEvent) {
            // zoomLevel alternates between 0 and 1. From 0 the listener gets true, then
            // fullView is reset. From 1 it gets fullView, which is still false because
            // single taps are ignored while zoomed.
            int nextZoomLevel = 0;
            if (zoomLevel == 0) {
                zoomed = true;
                fullView = true;
                listener.onVisibilityChanged(fullView);
                fullView = false;
                nextZoomLevel = zoomLevel + 1;
            } else {
                zoomed = false;
                listener.onVisibilityChanged(fullView);
            }
            zoomLevel = nextZoomLevel;
            return super.onDoubleTap(motionEvent);
        }

        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            // Returning true claims the events inside a double tap.
            return true;
        }
    }
}
