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

import com.bumptech.glide.c_2;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenvitec.gallery.R;

public final class ImagePagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<ImageItem> images;
    VisibilityListener selectionListener;
    /**
     * imageView and imageContainer are overwritten on every instantiateItem, so they refer to the
     * most recently created page, not the visible one.
     */
    TouchImageView imageView;
    FrameLayout imageContainer;

    GestureDetector gestureDetector;
    LayoutInflater inflater;
    int zoomLevel = 0;
    String title = "";
    boolean isZoomed = false;
    boolean isSelected = false;
    private Map<Integer, View> viewCache = new HashMap<>();

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> images, VisibilityListener selectionListener, Map<Integer, View> views) {
        this.context = context;
        this.images = images;
        this.selectionListener = selectionListener;
        // The caller's map replaces the initial HashMap and receives each page's image view by
        // position.
        this.viewCache = views;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        View viewLayout = inflater.inflate(R.layout.viewpager_photo, container, false);
        // Each new page replaces this shared detector. Every page's touch listener reads the
        // field, so all pages use the latest one.
        gestureDetector = new GestureDetector(context, new ImageGestureListener());

        imageView = (TouchImageView) viewLayout.findViewById(R.id.show_image);
        imageContainer = (FrameLayout) viewLayout.findViewById(R.id.frame_layout);


        MainActivity.txtTitle.setText("");

        (container).addView(viewLayout);
        viewCache.put(position, imageView);

        c_2.b(context)
                .a("file://" + images.get(position).path)
                .a(new com.bumptech.glide.f.f()
                        .a(R.drawable.bg_image)
                        .a(com.bumptech.glide.load.b.j.b)
                        .a(false))
                .a(imageView);

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the click listener and TouchImageView's own handling still
                // see the event.
                return false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Single taps toggle the overlay only while the image is not zoomed
                    if (!isZoomed) {
                        if (isSelected)
                            isSelected = false;
                        else
                            isSelected = true;

                        selectionListener.onVisibilityChanged(isSelected);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return viewLayout;
    }

    @Override
    public final void a(ViewGroup container, Object object) {
        // The root of R.layout.viewpager_photo must be a RelativeLayout, or this cast throws.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        return images.size();
    }

    @Override
    public final int c() {
        return POSITION_NONE;
    }


    final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return super.onSingleTapConfirmed(event);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The first double tap marks the image zoomed and reports true. It then clears
            // isSelected, so the next double tap reports false and resets zoom.
            if (zoomLevel == 0) {
                isZoomed = true;
                isSelected = true;
                selectionListener.onVisibilityChanged(isSelected);
                isSelected = false;
                zoomLevel++;

            } else {
                isZoomed = false;
                selectionListener.onVisibilityChanged(isSelected);
                zoomLevel = 0;
            }

            return super.onDoubleTap(event);

        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }
    }

}
