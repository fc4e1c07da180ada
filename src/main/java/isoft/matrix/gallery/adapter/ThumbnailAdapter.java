package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.p;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.f;

import isoft.matrix.gallery.model.VideoFolder;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;

import zenvitec.gallery.R;

/**
 * Pages through the videos of the group picked by the constructor's position and shows a play
 * button over each thumbnail.
 */
public final class ThumbnailAdapter extends p {
    Context context;
    ArrayList<VideoFolder> groups;
    int position;
    LayoutInflater inflater;
    TouchImageView photoView;
    ImageView playButton;


    public ThumbnailAdapter(Context context, ArrayList<VideoFolder> groups, int position) {
        this.context = context;
        this.groups = groups;
        this.position = position;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int b() {
        return this.groups.get(this.position).videos.size();
    }

    @Override
    public boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public int c() {
        return -2;
    }

    @Override
    public Object a(ViewGroup container, final int position) {
        View itemView = this.inflater.inflate(R.layout.viewpager_photo, container, false);
        this.photoView = (TouchImageView) itemView.findViewById(R.id.show_image);
        playButton = (ImageView) itemView.findViewById(R.id.btn_play);
        // The play button is made visible on every page.
        playButton.setVisibility(View.VISIBLE);

        container.addView(itemView);
        c_2.b(this.context).a(this.groups.get(this.position).videos.get(position)).a(new f().a(R.drawable.bg_image)).a(this.photoView);

        this.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ThumbnailAdapter.this.position selects the group, and the page's own position
                // selects the video. setDataAndType sets the same URI again along with the
                // "video/mp4" type. If no app handles it, startActivity throws, and nothing here
                // catches that.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(groups.get(ThumbnailAdapter.this.position).videos.get(position)));
                intent.setDataAndType(Uri.parse(groups.get(ThumbnailAdapter.this.position).videos.get(position)), "video/mp4");
                context.startActivity(intent);

            }
        });
        return itemView;
    }

    @Override
    public void a(ViewGroup container, Object object) {
        // The page root must be a RelativeLayout for this cast to succeed.
        container.removeView((RelativeLayout) object);
    }
}
