/*
 * Thumbnail pager for one album inside a folder row. Each page loads an image path with Glide,
 * caching it on disk. Tapping a page adds a PhotoFragment over layout_container that carries the
 * album index and the tapped image index. The context must be an AppCompatActivity, because the
 * constructor casts it to get its fragment manager.
 */
package isoft.matrix.gallery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.viewer.PhotoFragment;

import java.util.ArrayList;

import zenvitec.gallery.R;

public final class PhotoPagerAdapter3 extends PagerAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<String> paths;
    /**
     * Index of the album in the folder list, sent to PhotoFragment as "position".
     */
    int position;
    /**
     * Holds the views of the most recently built page.
     */
    ImageView highlightView;
    CardView cardView;
    FragmentManager fragmentManager;

    public PhotoPagerAdapter3(Context context, ArrayList<String> paths, int position) {
        this.context = context;
        this.paths = paths;
        this.position = position;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.fragmentManager = ((AppCompatActivity) this.context).getSupportFragmentManager();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int index) {
        View itemView = inflater.inflate(R.layout.view_image, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
        highlightView = (ImageView) itemView.findViewById(R.id.iv_highlight);
        cardView = (CardView) itemView.findViewById(R.id.cardview_img);
        // The highlight overlay starts hidden on every page.
        highlightView.setVisibility(View.GONE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PhotoFragment allPhotoFragment = new PhotoFragment();
                    Bundle bundle = new Bundle();
                    // For example, tapping the fourth photo of the second album sends 1 as
                    // "position" and 3 as "position_image".
                    bundle.putInt("position", position);
                    bundle.putInt("position_image", index);
                    // Hides the main floating button, then adds the fragment on top of what is
                    // already shown. Errors are only printed.
                    MainActivity.fabMain.setVisibility(View.GONE);
                    allPhotoFragment.setArguments(bundle);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.layout_container, allPhotoFragment, "AllPhotosFragment");
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The page is in the container before Glide starts loading into it.
        container.addView(itemView);

        Glide.with(context).load("file://" + paths.get(index))
                .apply(new RequestOptions().placeholder(R.drawable.bg_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Page roots must be RelativeLayouts for this cast.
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
        // Every page is rebuilt on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
