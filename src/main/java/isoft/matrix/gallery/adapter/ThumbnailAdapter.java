/*
 * Pages through the videos of one group, chosen by position at construction, and shows each as an
 * image with a play button. Tapping a page opens PlayVideoActivity with that video's entry as
 * videoPath.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import isoft.matrix.gallery.activity.PlayVideoActivity;
import isoft.matrix.gallery.model.Group;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;

import zenvitec.gallery.R;

public final class ThumbnailAdapter extends PagerAdapter {
    Context context;
    ArrayList<Group> groups;
    /**
     * Group index, fixed at construction; separate from the page position passed to
     * instantiateItem.
     */
    int position;
    LayoutInflater inflater;
    TouchImageView photoView;
    ImageView playButton;


    public ThumbnailAdapter(Context context, ArrayList<Group> groups, int position) {
        this.context = context;
        this.groups = groups;
        this.position = position;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.groups.get(this.position).videos.size();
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
        View itemView = this.inflater.inflate(R.layout.viewpager_photo, container, false);
        // photoView is overwritten for each page, but the click listener below is attached right
        // away, so every page keeps its own listener.
        this.photoView = (TouchImageView) itemView.findViewById(R.id.show_image);
        playButton = (ImageView) itemView.findViewById(R.id.btn_play);
        // The play button is shown on every page.
        playButton.setVisibility(View.VISIBLE);

        container.addView(itemView);
        // Glide gets the same videos entry that a tap later passes as videoPath.
        Glide.with(this.context).load(this.groups.get(this.position).videos.get(position)).apply(new RequestOptions().placeholder(R.drawable.bg_image)).into(this.photoView);

        this.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ThumbnailAdapter.this.position selects the group, and the page's own position
                // selects the video.
                Intent intent = new Intent(context, PlayVideoActivity.class).putExtra("videoPath", groups.get(ThumbnailAdapter.this.position).videos.get(position));
                context.startActivity(intent);

            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
