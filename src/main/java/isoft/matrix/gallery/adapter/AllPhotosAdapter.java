/*
 * Shows a grid of photo thumbnails loaded from ImageItem paths and lets the user toggle a
 * selection by tapping. Each tap flips the entry for that position in the caller's selectedMap,
 * updates the check mark and padding, changes selectedCount and rewrites the title in countText.
 * Broadcasts tell other components when a tap happens and when the count drops back to zero, and a
 * "PressIntent" broadcast resets the count. Binding reads selectedMap, so a recycled row shows the
 * state stored for its position.
 */
package isoft.matrix.gallery.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

import isoft.matrix.gallery.model.ImageItem;
import zenvitec.gallery.R;

public final class AllPhotosAdapter extends RecyclerView.Adapter
{
	Context context;
	ArrayList<ImageItem> photos;
	int selectedCount = 0;
	/**
	 * Shared with the caller and keyed by adapter position, where true means selected. Binding
	 * writes false for any position not yet present, so once a row has been shown its key exists.
	 */
	Map<Integer, Boolean> selectedMap;
	TextView countText;

	public AllPhotosAdapter(Context context, ArrayList<ImageItem> photos, Map<Integer, Boolean> selectedMap, TextView countText)
	{
		this.context = context;
		this.photos = photos;
		this.selectedMap = selectedMap;
		this.countText = countText;

		// Instance field initializers run before the constructor body, so receiver is already
		// built when it is registered here.
		context.registerReceiver(this.receiver, new IntentFilter("PressIntent"));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (action.equals("PressIntent"))
			{
				intent.getExtras().getString("longPress");
				// Only the counter is reset. selectedMap and the visible check marks keep their
				// state.
				selectedCount = 0;
			}
			else
			{
				Log.e("delete image value", "..wwwwwww");
			}
		}
	};

	@Override
	public int getItemCount()
	{
		return photos.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_allphotos, parent, false);

		return new AllPhotosViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	{
		final AllPhotosViewHolder holder = (AllPhotosViewHolder) viewHolder;

		holder.progressLayout.setVisibility(View.GONE);

		Glide.with(this.context).load("file://" + photos.get(position).path).into(holder.photo);

		holder.layout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Every tap sends "deleteIntent", whether it selects or deselects the photo.
					context.sendBroadcast(new Intent().setAction("deleteIntent").putExtra("deleteImage", "true"));
					if (selectedMap.containsKey(position) && selectedMap.get(position))
					{
						holder.checkView.setVisibility(View.GONE);
						selectedMap.put(position, false);
						holder.layout.setPadding(0, 0, 0, 0);
						holder.checkView.setImageResource(0);
						// Example: with two photos selected, deselecting one gives 1 and the title
						// "1 Selected". Deselecting the last one gives 0, which also broadcasts
						// "onClickIntent" and sets the title back to "GALLERY".
						selectedCount--;
						if (selectedCount == 0)
						{
							context.sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
						}
					} else
					{
						holder.checkView.setVisibility(View.VISIBLE);
						selectedMap.put(position, true);
						holder.layout.setPadding(15, 15, 15, 15);
						holder.checkView.setImageResource(R.drawable.check_mark);
						selectedCount++;
						countText.setText(selectedCount == 0 ? "GALLERY" : selectedCount + " Selected");
					}

					countText.setText(selectedCount == 0 ? "GALLERY" : selectedCount + " Selected");
				}
			});

		// Rows are recycled, so both branches set selected state, padding and check visibility
		// explicitly. The check image itself is set only in the selected branch.
		if (this.selectedMap.containsKey(position) && selectedMap.get(position))
		{
			holder.layout.setSelected(true);
			this.selectedMap.put(position, true);
			holder.layout.setPadding(15, 15, 15, 15);
			holder.checkView.setVisibility(View.VISIBLE);
			holder.checkView.setImageResource(R.drawable.check_mark);
		} else
		{
			holder.layout.setSelected(false);
			holder.checkView.setVisibility(View.GONE);
			this.selectedMap.put(position, false);
			holder.layout.setPadding(0, 0, 0, 0);
		}
	}

	final class AllPhotosViewHolder extends RecyclerView.ViewHolder
	{
		ImageView photo;
		RelativeLayout layout;
		RelativeLayout progressLayout;
		ImageView checkView;

		public AllPhotosViewHolder(View itemView)
		{
			super(itemView);
			this.photo = (ImageView) itemView.findViewById(R.id.all_img);
			this.layout = (RelativeLayout) itemView.findViewById(R.id.layout_allimg);
			this.progressLayout = (RelativeLayout) itemView.findViewById(R.id.progress_relative);
			this.checkView = (ImageView) itemView.findViewById(R.id.check_uncheck_img);
		}
	}

}
