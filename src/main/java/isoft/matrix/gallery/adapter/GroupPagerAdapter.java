/*
 * Feeds a ViewPager one preview page for each entry in the videos list of a single group, chosen
 * by the group index given to the constructor. Each page inflates the preview layout, Glide loads
 * the entry as a file URI into its image view, and a tap passes the page index to the listener.
 * Built pages go into the caller's map under their page index. Pages are rebuilt on every notified
 * data change.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.Group;
import zenvitec.gallery.R;

public final class GroupPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<Group> groups;
    LayoutInflater inflater;
    PageSelectListener listener;
    /**
     * Replaced in the constructor by the caller's map. Only instantiateItem writes to it, so an
     * index keeps the last view made for it.
     */
    private Map<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * Group index. Inside instantiateItem(...) the parameter position shadows it, so this.position is the group
     * and position is the page.
     */
    int position;

    public GroupPagerAdapter(Context context, ArrayList<Group> groups, int position, PageSelectListener listener, Map<Integer, View> viewCache) {
        this.context = context;
        this.groups = groups;
        this.position = position;
        this.listener = listener;
        this.viewCache = viewCache;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates the page for entry position of the chosen group's videos, attaches it and returns
     * the view as the page key.
     */
    @Override
    public final Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.preview_image, container, false);
        ImageView imgDisplay = (ImageView) view.findViewById(R.id.preview_image);
        // Capturing the final position ties each listener to the page it was built for.
        imgDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onPageSelected(position);
            }
        });

        container.addView(view);
        viewCache.put(position, view);

        Glide.with(context)
                .load("file://" + this.groups.get(this.position).videos.get(position))
                .into(imgDisplay);
        return view;
    }

    /**
     * The cast expects preview_image to have a RelativeLayout root.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * The key returned by instantiateItem is the view, so a reference comparison finds the match.
     */
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Counts the chosen group's videos, not its images. An invalid group index makes this throw.
     */
    @Override
    public final int getCount() {
        return this.groups.get(this.position).videos.size();
    }

    /**
     * POSITION_NONE drops and rebuilds every page on notifyDataSetChanged.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
