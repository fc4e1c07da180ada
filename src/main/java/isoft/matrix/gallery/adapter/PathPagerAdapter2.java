/*
 * Feeds a ViewPager one preview page for each file path in a list of strings. Each page inflates
 * the preview layout, Glide loads the path as a file URI, and tapping the image sends the page
 * index to the listener. Each built page is stored by index in the caller's map, and every page is
 * rebuilt when the data changes.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

import isoft.matrix.gallery.listener.PageSelectListener;
import zenvitec.gallery.R;

public final class PathPagerAdapter2 extends PagerAdapter {
    Context context;
    List<String> paths;
    LayoutInflater inflater;
    /**
     * Provided by the caller. Entries are added per page and not removed on destroy.
     */
    private Map<Integer, View> viewCache;
    PageSelectListener listener;

    public PathPagerAdapter2(Context context, List<String> paths, PageSelectListener listener, Map<Integer, View> viewCache) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
        this.viewCache = viewCache;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates the page for path position, adds it to the container and returns the view as its
     * key.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.preview_image, container, false);
        ImageView imgDisplay = (ImageView) view.findViewById(R.id.preview_image);
        // position is final, so each listener keeps the index of its own page.
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onPageSelected(position);
            }
        });

        container.addView(view);
        viewCache.put(position, view);

        Glide.with(context)
                .load("file://" + paths.get(position)).into(imgDisplay);
        return view;
    }

    /**
     * The cast depends on preview_image having a RelativeLayout root.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * The key is the page view itself, so an identity check is enough.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final int getCount() {
        return this.paths.size();
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged recreate every page.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
