/*
 * Pages through image files in a ViewPager, with one zoomable TouchImageView per path, and records
 * each page's image view in a map the caller supplies. A single tap flips fullView and reports it
 * to the VisibilityListener unless the image is zoomed. Double taps, handled by DoubleTapListener,
 * toggle the zoomed state and zoomLevel. The zoom and fullView state is held once per adapter and
 * shared by every page.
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
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenvitec.gallery.R;

public final class PhotoPagerAdapter2 extends PagerAdapter {
    List<String> paths;
    Context context;
    /**
     * Replaced on every instantiateItem call, so it always holds the detector created last.
     */
    GestureDetector gestureDetector;
    VisibilityListener listener;
    /**
     * Also overwritten for each new page, so it refers to the page instantiated last.
     */
    TouchImageView photoView;
    int zoomLevel = 0;
    boolean zoomed=false;
    boolean fullView = false;

    /**
     * The default map is replaced by the caller's map in the constructor, so the caller sees every
     * page put in here.
     */
    private Map<Integer,View> viewMap=new HashMap<Integer,View>();

    public PhotoPagerAdapter2(Context context, List<String> paths, VisibilityListener listener,Map<Integer,View> viewMap) {
        this.paths = paths;
        this.context = context;
        this.listener = listener;
        this.viewMap=viewMap;
        // The inflater field is declared below the constructor, but it is assigned here before any
        // page is inflated.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    LayoutInflater inflater;

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        gestureDetector = new GestureDetector(context, new PhotoPagerAdapter2.DoubleTapListener());
        View itemView = inflater.inflate(R.layout.viewpager_photo, container, false);
        photoView = (TouchImageView) itemView.findViewById(R.id.show_image);


        photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The field is read at touch time, so every page's touches go to the detector
                // created last, not to the one built alongside that page.
                gestureDetector.onTouchEvent(event);
                // Returning false lets TouchImageView's own handling, such as zoom and click,
                // still receive the event.
                return false;
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle is skipped while zoomed, so a tap on a zoomed image doesn't change
                // the visibility state.
                if (!zoomed) {
                    fullView = fullView ? false : true;
                    listener.onVisibilityChanged(fullView);
                }
            }
        });



        container.addView(itemView);

        // Entries are never removed in destroyItem; recreating a position overwrites its entry.
        viewMap.put(position,photoView);

        // The second apply merges the placeholder into the request's options.
        Glide.with(context).load("file://"+paths.get(position))
                .apply(new RequestOptions())
                .apply(new RequestOptions().placeholder(R.drawable.bg_image))
                .into(photoView);
        return itemView;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated view itself, so identity is the correct test.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This cast requires the root of viewpager_photo to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
        // keeping the existing ones.
        return POSITION_NONE;
    }

    final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The default onSingleTapConfirmed returns false, so single taps are never consumed
            // here.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Consuming the double-tap events keeps the detector tracking the second tap's
            // sequence.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // zoomLevel alternates between 0 and 1. The first double tap reports true and then
            // resets fullView to false, so the next single tap after zooming out reports true
            // again.
            if(zoomLevel == 0){
                zoomed = true;
                fullView =true;
                listener.onVisibilityChanged(fullView);
                fullView = false;
                zoomLevel++;
            }
            else {
                zoomed = false;
                listener.onVisibilityChanged(fullView);
                zoomLevel = 0;
            }
            // Trace: the first double tap reports true, leaves fullView false and sets zoomLevel
            // to 1. The second double tap reports false and sets zoomLevel back to 0.
            return super.onDoubleTap(e);
        }
    }
}
