package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.k;
import android.support.v4.app.q;
import android.support.v4.view.p;
import android.support.v7.app.e;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.f;
import com.bumptech.glide.load.b.j;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.fragment.AllVideosFragment;

import java.util.ArrayList;

import zenvitec.gallery.R;

public final class ImagePagerAdapter extends p {
    Context context;
    ArrayList<String> paths;
    int position;
    LayoutInflater inflater;
    ImageView highlightView;
    k fragmentManager;
    public ImagePagerAdapter(Context context, ArrayList<String> paths, int position) {
        this.context = context;
        this.paths = paths;
        this.position = position;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // context must be an instance of e. The cast throws for any other context.
        fragmentManager = ((e)context).d();
    }

    @Override
    public int b() {
        return this.paths.size();
    }

    @Override
    public boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public Object a(ViewGroup container, final int position) {
        View v = this.inflater.inflate(R.layout.view_image, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
        this.highlightView = (ImageView) v.findViewById(R.id.iv_highlight);
        // The highlight is hidden on every page. The field keeps only the newest page's view.
        this.highlightView.setVisibility(View.GONE);


        // A tap opens AllVideosFragment with "position" set to the adapter's position and
        // "position_video" set to this page's index. MainActivity.fabMain is hidden first. Errors
        // are only printed, and by then the button may already be hidden.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    AllVideosFragment videoFragment = new AllVideosFragment();
                    Bundle argss = new Bundle();
                    argss.putInt("position",ImagePagerAdapter.this.position);
                    argss.putInt("position_video",position);

                    videoFragment.e(argss);
                    MainActivity.fabMain.setVisibility(View.GONE);
                    q transaction = fragmentManager.a();
                    transaction.a(R.id.layout_container, videoFragment, "AllVideosFragment");
                    transaction.b();
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
        });

        container.addView(v);
        c_2.b(this.context).a("file://" + this.paths.get(position)).a(new f().a(R.drawable.bg_image).a(j.a)).a(imageView);
        return v;
    }

    @Override
    public void a(ViewGroup container, Object object) {
        // The root of R.layout.view_image must be a RelativeLayout for this cast.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int c() {
        return -2;
    }
}
