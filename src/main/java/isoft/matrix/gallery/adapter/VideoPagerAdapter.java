/*
 * Builds pager pages from video paths, reusing the photo pager's layout with its play button made
 * visible. Each page gives the video file to Glide to draw a still image. A tap starts
 * PlayVideoActivity with that path in the "videoPath" extra. Pages are rebuilt on every data
 * change, and the activity title is cleared as each page is made.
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

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.activity.PlayVideoActivity;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;

import zenvitec.gallery.R;

/**
 * One page per video path, showing a still with a play button. Tapping it plays the video in
 * PlayVideoActivity.
 */
public final class VideoPagerAdapter extends PagerAdapter
{
	Context context;
	ArrayList<String> videoUris;
	LayoutInflater inflater;
	TouchImageView imageView;
	int index;
	ImageView playButton;

	public VideoPagerAdapter(Context context, ArrayList<String> videoUris, int index)
	{
		this.context = context;
		this.videoUris = videoUris;
		this.index = index;

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return videoUris.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE forces every page to be rebuilt when notifyDataSetChanged is called.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		View view = this.inflater.inflate(R.layout.viewpager_photo, container, false);
		this.imageView = view.findViewById(R.id.show_image);
		this.playButton = view.findViewById(R.id.btn_play);
		this.playButton.setVisibility(View.VISIBLE);
		// Same as the photo pager: each new page clears the activity title.
		MainActivity.txtTitle.setText("");
		container.addView(view);

		Glide.with(this.context).load("file://" + this.videoUris.get(position)).apply(new RequestOptions().placeholder(R.drawable.bg_image)).into(this.imageView);

		this.imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// position is a final parameter captured per page, so each tap opens the video of
				// its own page.
				Intent intent = new Intent(VideoPagerAdapter.this.context, PlayVideoActivity.class).putExtra("videoPath", VideoPagerAdapter.this.videoUris.get(position));
				VideoPagerAdapter.this.context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The root of viewpager_photo must be a RelativeLayout for this cast to succeed.
		container.removeView((RelativeLayout) object);
	}
}
