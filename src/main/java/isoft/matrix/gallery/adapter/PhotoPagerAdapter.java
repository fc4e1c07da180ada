/*
 * Pages through the images of one album, each in a zoomable TouchImageView, and reports taps as
 * full-view changes through VisibilityListener. The constructor's position picks the album, while
 * the position in each pager callback is the image index within that album. A single tap toggles
 * fullView unless the view is locked. A double tap alternates between locking with a true report
 * and unlocking with a false report. Each created image view is also put into the caller's views
 * map by page index.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.model.Album;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.widget.TouchImageView;

import java.util.ArrayList;
import java.util.Map;

import zenvitec.gallery.R;

public final class PhotoPagerAdapter extends PagerAdapter
{
	Context context;
	ArrayList<Album> albums;
	LayoutInflater inflater;
	GestureDetector gestureDetector;
	/**
	 * Each instantiateItem overwrites this, so it refers to the most recently created page, not
	 * necessarily the one on screen.
	 */
	TouchImageView imageView;
	/**
	 * Index of the album within albums. The pager's own position arguments are image indexes
	 * inside that album.
	 */
	int position;
	VisibilityListener callback;
	FrameLayout frameLayout;
	int doubleTapCount = 0;
	boolean locked = false;
	boolean fullView = false;

	private Map<Integer, View> views;

	public PhotoPagerAdapter(Context context, ArrayList<Album> albums, int position, VisibilityListener callback, Map<Integer, View> views)
	{
		this.context = context;
		this.albums = albums;
		this.position = position;
		this.callback = callback;
		this.views = views;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		View view = this.inflater.inflate(R.layout.viewpager_photo, container, false);
		this.gestureDetector = new GestureDetector(this.context, new GestureListener());

		this.imageView = view.findViewById(R.id.show_image);
		this.frameLayout = view.findViewById(R.id.frame_layout);
		// Clears the activity's title each time a page is created.
		MainActivity.txtTitle.setText("");

		container.addView(view);
		// Lets the caller look up a page's image view by its image index.
		this.views.put(position, this.imageView);

		// Disk caching is off and memory caching is on, with bg_image shown while the file loads.
		Glide.with(this.context).load("file://" + this.albums.get(this.position)
				.images.get(position).path).apply(new RequestOptions().placeholder(R.drawable.bg_image).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)).into(this.imageView);

		this.imageView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				PhotoPagerAdapter.this.gestureDetector.onTouchEvent(event);
				// Returning false leaves the event unconsumed, so the view's click listener still
				// gets taps after the gesture detector has seen them.
				return false;
			}
		});

		this.imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					if (!PhotoPagerAdapter.this.locked)
					{
						// A tap while unlocked flips fullView: false becomes true, and true
						// becomes false. The new value is then reported.
						if (PhotoPagerAdapter.this.fullView)
						{
							PhotoPagerAdapter.this.fullView = false;
						} else
						{
							PhotoPagerAdapter.this.fullView = true;
						}
						PhotoPagerAdapter.this.callback.onVisibilityChanged(PhotoPagerAdapter.this.fullView);
						return;
					}
					return;
				} catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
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

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getCount()
	{
		// The page count is the number of images in the album chosen at construction.
		return albums.get(this.position)
				.images.size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged.
		return POSITION_NONE;
	}

	final class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// Double taps alternate. The first locks, reports true, then resets fullView to false.
			// Taps are ignored while locked, so the second double tap unlocks and reports false.
			if (PhotoPagerAdapter.this.doubleTapCount == 0)
			{
				PhotoPagerAdapter.this.locked = true;
				PhotoPagerAdapter.this.fullView = true;
				PhotoPagerAdapter.this.callback.onVisibilityChanged(PhotoPagerAdapter.this.fullView);
				PhotoPagerAdapter.this.fullView = false;
				PhotoPagerAdapter.this.doubleTapCount++;
			} else
			{
				PhotoPagerAdapter.this.locked = false;
				PhotoPagerAdapter.this.callback.onVisibilityChanged(PhotoPagerAdapter.this.fullView);
				PhotoPagerAdapter.this.doubleTapCount = 0;
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			// Returning true marks every event within a double tap as handled by the detector.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return super.onSingleTapConfirmed(e);
		}
	}
}
