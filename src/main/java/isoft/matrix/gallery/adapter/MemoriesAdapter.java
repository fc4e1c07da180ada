/*
 * Lists memory groups as a cover image with a name, and either opens a group or, in selection
 * mode, toggles its selection. The mode lives in the static MemoriesFragment.selectionMode. A long
 * press turns it on and selects the pressed item, and taps then toggle items. Deselecting the last
 * item or receiving a "BackManageExit" broadcast turns the mode off. Selection is kept in the
 * caller's selectedMap by adapter position, and each tap parses the count back from countText.
 * Outside selection mode a tap goes to PageSelectListener.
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

import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.model.MemoryGroup;
import isoft.matrix.gallery.viewer.MemoriesFragment;

import zenvitec.gallery.R;

public final class MemoriesAdapter extends RecyclerView.Adapter
{
	public Context context;
	ArrayList<MemoryGroup> memories;
	PageSelectListener listener;
	/**
	 * Static, so every instance of this adapter shares one count, and the value outlives any
	 * single adapter.
	 */
	public static int selectedCount;
	Map<Integer, Boolean> selectedMap;
	TextView countText;

	public MemoriesAdapter(Context context, ArrayList<MemoryGroup> memories, PageSelectListener listener, Map<Integer, Boolean> selectedMap, TextView countText)
	{
		this.context = context;
		this.memories = memories;
		this.listener = listener;
		this.selectedMap = selectedMap;
		this.countText = countText;
		// The receiver field is declared below, but instance initializers run before this
		// constructor body, so it is not null here.
		context.registerReceiver(receiver, new IntentFilter("BackManageExit"));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_memories_recycleitem, parent, false);
		return new MemoryViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
	{
		final MemoryViewHolder holder = (MemoryViewHolder) viewHolder;

		// Each group needs at least one path, because the first one is loaded as its cover.
		Glide.with(context).load(memories.get(holder.getAdapterPosition()).paths.get(0)).into(holder.image);
		holder.nameText.setText(memories.get(holder.getAdapterPosition()).name);

		// Outside selection mode the check image is cleared, so a recycled row shows no leftover
		// mark.
		if (!MemoriesFragment.selectionMode)
		{
			holder.checkView.setImageResource(0);
		}

		holder.image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MemoriesFragment.selectionMode)
				{
					// The current count is read back from the title text
					if (selectedMap.containsKey(holder.getAdapterPosition()) && selectedMap.get(holder.getAdapterPosition()))
					{
						holder.checkView.setVisibility(View.GONE);
						selectedMap.put(holder.getAdapterPosition(), false);
						// Example: the title "3 Selected" loses " Selected" and parses to 3, so
						// the new count is 2. The title "Gallery" counts as 0.
						selectedCount = (selectedCount = Integer.parseInt(String.valueOf(countText.getText().toString().equals("Gallery") ? 0 : countText.getText().toString().replace(" Selected", "")))) - 1;
						// Reaching zero leaves selection mode and broadcasts "onClickIntent" with
						// "deselectImage" set to "false".
						if (selectedCount == 0)
						{
							context.sendBroadcast(new Intent().setAction("onClickIntent").putExtra("deselectImage", "false"));
							MemoriesFragment.selectionMode = false;
						}

						holder.checkView.setImageResource(0);
					} else
					{
						holder.checkView.setVisibility(View.VISIBLE);
						selectedMap.put(holder.getAdapterPosition(), true);
						selectedCount = (selectedCount = Integer.parseInt(String.valueOf(countText.getText().toString().equals("Gallery") ? 0 : countText.getText().toString().replace(" Selected", "")))) + 1;
						holder.checkView.setImageResource(R.drawable.check_mark);
						countText.setText(selectedCount == 0 ? "Gallery" : selectedCount + " Selected");
					}

					countText.setText(selectedCount == 0 ? "Gallery" : selectedCount + " Selected");
					return;
				}
				// Outside selection mode a tap opens the item. The listener gets the holder's
				// current adapter position rather than the position captured at bind time.
				listener.onPageSelected(holder.getAdapterPosition());
			}
		});

		holder.image.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				if (!MemoriesFragment.selectionMode)
				{
					// Acts only when not already in selection mode. It broadcasts "deleteIntent",
					// enters the mode and selects this item. Here the count increments from the
					// stored field, not from the title text.
					context.sendBroadcast(new Intent().setAction("deleteIntent").putExtra("deleteImage", "true"));
					MemoriesFragment.selectionMode = true;
					holder.checkView.setVisibility(View.VISIBLE);
					selectedMap.put(holder.getAdapterPosition(), true);
					selectedCount++;
					countText.setText(selectedCount + " Selected");
					holder.checkView.setImageResource(R.drawable.check_mark);
				}
				// Returning true consumes the long press, so the click listener does not also fire
				// for it.
				return true;
			}
		});

		// Stored selections are restored only in selection mode. Otherwise only the check image
		// clearing above applies to the row.
		if (MemoriesFragment.selectionMode)
		{
			if (selectedMap.containsKey(holder.getAdapterPosition()) && selectedMap.get(holder.getAdapterPosition()))
			{
				holder.layout.setSelected(true);
				selectedMap.put(holder.getAdapterPosition(), true);
				holder.checkView.setVisibility(View.VISIBLE);
				holder.checkView.setImageResource(R.drawable.check_mark);
			} else
			{
				holder.layout.setSelected(false);
				holder.checkView.setVisibility(View.GONE);
				selectedMap.put(holder.getAdapterPosition(), false);
			}
		}
	}

	@Override
	public int getItemCount()
	{
		return memories.size();
	}

	final class MemoryViewHolder extends RecyclerView.ViewHolder
	{
		ImageView image;
		ImageView selectedView;
		ImageView checkView;
		TextView nameText;
		RelativeLayout layout;

		public MemoryViewHolder(View itemView)
		{
			super(itemView);
			this.image = (ImageView) itemView.findViewById(R.id.img_memories);
			this.selectedView = (ImageView) itemView.findViewById(R.id.img_selected_view);
			this.checkView = (ImageView) itemView.findViewById(R.id.img_check_uncheck_memory);
			this.nameText = (TextView) itemView.findViewById(R.id.txt_memories_name);
			this.layout = (RelativeLayout) itemView.findViewById(R.id.memory_layout);

		}
	}

	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (action.equals("BackManageExit"))
			{
				intent.getExtras().getString("backexit");

				// Exiting clears every selection, leaves selection mode, zeroes the shared count
				// and rebinds all rows so their check marks disappear.
				selectedMap.clear();

				MemoriesFragment.selectionMode = false;
				selectedCount = 0;
				MemoriesAdapter.this.notifyDataSetChanged();
			}
			else
			{
				Log.e("delete image value", "..wwwwwww");
			}
		}
	};
}
