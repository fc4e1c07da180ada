package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.f;
import android.support.v4.app.q;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import isoft.matrix.gallery.activity.AddPhotosInMemoriesActivity;
import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.MemoriesAdapter;
import isoft.matrix.gallery.callback.NavigationListener;
import isoft.matrix.gallery.callback.PageSelectListener;
import isoft.matrix.gallery.callback.Screens;
import isoft.matrix.gallery.model.MemoryGroup;
import isoft.matrix.gallery.utility.GalleryDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zenvitec.gallery.R;

/**
 * Fragment that lists the saved memories and lets the user create or delete
 * them.
 */
public class MemoriesFragment extends f {

	NavigationListener navigationListener;
	PageSelectListener listener;
	MemoryActionReceiver receiver;

	RecyclerView recyclerView;

	/**
	 * Static, so it outlives this instance. DeleteMemoriesTask resets it to false after a delete.
	 */
	public static boolean selectionMode;
	LinearLayout emptyView;

	MemoriesAdapter adapter;

	Map<Integer, Boolean> selectedItems = new HashMap<>();
	/**
	 * Shared static list, replaced from the database every time the view is created. The adapter
	 * holds the list built here.
	 */
	public static ArrayList<MemoryGroup> memories = new ArrayList<MemoryGroup>();

	int selectedCount = 0;

	GalleryDatabase dbHelper;
	SQLiteDatabase database;

	public MemoriesFragment() {
		n();
	}

	@Override
	public final View a(final LayoutInflater inflater,
			final ViewGroup container) {

		final View rootView = inflater.inflate(R.layout.fragment_view_memories,
				container, false);
		this.recyclerView = (RecyclerView) rootView
				.findViewById(R.id.rv_memories);

		this.emptyView = (LinearLayout) rootView
				.findViewById(R.id.layout_no_memories);

		// clear() empties the previous list instance for anyone still holding it before the field
		// is pointed at the fresh database result.
		MemoriesFragment.memories.clear();
		this.dbHelper = new GalleryDatabase(j());
		MemoriesFragment.memories = this.dbHelper.getMemories();

		this.receiver = new MemoryActionReceiver();
		j().registerReceiver(this.receiver,
				new IntentFilter("deleteIntent"));
		j().registerReceiver(this.receiver,
				new IntentFilter("onClickIntent"));

		this.listener = new PageSelectListener() {

			@Override
			public final void onPageSelected(final int pageNum) {
				final Bundle data = new Bundle();
				// The tapped position travels to MEMORY_DETAIL as the "position" extra.
				data.putInt("position", pageNum);
				MemoriesFragment.this.navigationListener.navigateTo(
						Screens.MEMORY_DETAIL, data);

			}
		};

		this.recyclerView.setLayoutManager(new GridLayoutManager(1));

		this.adapter = new MemoriesAdapter(j(),
				MemoriesFragment.memories, this.listener, this.selectedItems,
				AppSecurity.titleText);
		this.recyclerView.setAdapter(this.adapter);

		// The empty view is swapped in only when no memories exist at view creation.
		if (MemoriesFragment.memories.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.recyclerView.setVisibility(View.GONE);
		}

		AppSecurity.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {

				// delete selected memories
				new DeleteMemoriesTask().execute(new String[0]);

			}
		});

		MainActivity.fabMemories.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View arg0) {
				// Request code 12 must match the check in the result callback. "create" is passed
				// as the action extra.
				MemoriesFragment.this.startActivityForResult(new Intent(
						MemoriesFragment.this.k(),
						AddPhotosInMemoriesActivity.class).putExtra(
						"action", "create"), 12);

			}
		});

		return rootView;
	}

	@Override
	public final void a(final int requestCode,
			final int resultCode, final Intent intent) {
		super.a(requestCode, resultCode, intent);

		// Only RESULT_OK for request 12 triggers the reload; a cancelled result leaves the screen
		// as it is.
		if (requestCode == 12) {
			if (resultCode == Activity.RESULT_OK) {

				// Reload the main fragment by detaching and re-attaching it
				final f frag = k()
						.d()
						.a("MainPhotoVideoFragment");

				final q fragmentTransaction = k()
						.d().a();

				fragmentTransaction.b(frag);
				fragmentTransaction.c(frag);
				fragmentTransaction.b();

			}
		}
	}

	@Override
	public final void a(final Context context) {
		super.a(context);
		if (context instanceof Activity) {
			this.navigationListener = (NavigationListener) (Activity) context;
		}
	}

	@Override
	public final void a(final Bundle savedInstanceState) {
		n();

		super.a(savedInstanceState);
	}

	@Override
	public final void a(final Menu menu, final MenuInflater inflater) {
		// Every item already in the menu is removed before the superclass call.
		menu.clear();

		super.a(menu, inflater);
	}

	/**
	 * For every selected memory, deletes the tblmemoriesimg rows whose mpath equals one of that
	 * memory's image paths.
	 */
	final class DeleteMemoriesTask extends AsyncTask {
		ProgressDialog progressDialog;

		private String deleteSelectedMemories() {

			// Index i is the memory's position in the static memories list and matches the keys of
			// selectedItems. Each image path opens a new helper and database and closes it again
			// at the end.
			for (int i = 0; i < MemoriesFragment.memories.size(); i++) {
				for (int j = 0; j < MemoriesFragment.memories.get(i).imagePaths
						.size(); j++) {
					if (MemoriesFragment.this.selectedItems.containsKey(i)) {
						if (MemoriesFragment.this.selectedItems.get(i)) {
							final String imgPath = MemoriesFragment.memories
									.get(i).imagePaths.get(j);

							MemoriesFragment.this.dbHelper = new GalleryDatabase(
									MemoriesFragment.this.j());
							MemoriesFragment.this.database = MemoriesFragment.this.dbHelper
									.getReadableDatabase();

							Cursor cursor;
							final String sqlSelect = "SELECT * FROM tblmemoriesimg";
							cursor = MemoriesFragment.this.database
									.rawQuery(sqlSelect, null);

							// deleting memory
							if (cursor.getCount() > 0) {

								if (cursor.moveToFirst()) {
									while (!cursor.isAfterLast()) {

										try {

											// imgPath is bound to the ? placeholder rather than
											// spliced into the SQL text.
											MemoriesFragment.this.database
													.delete("tblmemoriesimg",
															"mpath=?",
															new String[] { imgPath });

										} catch (final Exception e) {
											e.printStackTrace();
										}

										cursor.moveToNext();
									}

								}
							}
							cursor.close();
							// The database is closed after each path and reopened for the next
							// one.
							MemoriesFragment.this.database.close();

						}
					}
				}
			}

			return null;
		}

		@Override
		public final Object doInBackground(final Object... arg0) {

			return this.deleteSelectedMemories();
		}

		@Override
		public final void onPostExecute(final Object result) {
			super.onPostExecute((String) result);
			// dismiss progressdialog
			final Handler handler = new Handler();
			// Cleanup waits 1000 ms and runs on the main thread, because the Handler is created in
			// onPostExecute.
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					DeleteMemoriesTask.this.progressDialog.dismiss();

					MemoriesFragment.this.selectedItems.clear();

					MemoriesFragment.this.adapter.e.b();

					AppSecurity.deleteButton.setVisibility(View.GONE);

					// Static selection state is reset here so it matches the cleared selectedItems
					// and the hidden delete button.
					MemoriesAdapter.selectedCount = 0;
					MemoriesFragment.selectionMode = false;
					AppSecurity.titleText
							.setText("Gallery");

					// Reload the main fragment by detaching and re-attaching it
					final f mCurrentFrag = MemoriesFragment.this
							.k()
							.d()
							.a("MainPhotoVideoFragment");
					
					final q fragmentTransaction = MemoriesFragment.this
							.k()
							.d().a();
					

					fragmentTransaction.b(mCurrentFrag);
					fragmentTransaction.c(mCurrentFrag);
					fragmentTransaction.b();

				}
			}, 1000);

		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();

			this.progressDialog = new ProgressDialog(
					MemoriesFragment.this.j());
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setTitle("please wait.");
			this.progressDialog.show();

		}
	}

	final class MemoryActionReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();

			if (action.equals("deleteIntent")) {

				intent.getExtras().getString("deleteImage");

				AppSecurity.deleteButton
						.setVisibility(View.VISIBLE);
			} else if (action.equals("onClickIntent")) {
				intent.getExtras().getString("deselectImage");

				AppSecurity.deleteButton
						.setVisibility(View.GONE);
			} else {
				Log.e("delete image value", "..wwwwwww");
			}

		}

	}

	@Override
	public final void r() {
		super.r();
		k().unregisterReceiver(this.receiver);
		// The adapter registers its own receiver, so it has to be unregistered here too, through
		// the adapter's context.
		this.adapter.context.unregisterReceiver(this.adapter.receiver);
	}

}
