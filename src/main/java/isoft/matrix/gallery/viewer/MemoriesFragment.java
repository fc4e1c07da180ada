/*
 * Lists the saved memories from GalleryDatabase in a one-column RecyclerView, shows an empty
 * layout when there are none, and deletes the selected ones in a background task. The fragment and
 * MemoriesAdapter share selectedItems, keyed by position in the static memories list. The delete
 * button on PrivatePhotoFragment starts DeleteMemoriesTask, which reads that map, removes rows,
 * then resets the selection state and re-attaches the fragment tagged "MainPhotoVideoFragment". A
 * receiver registered in onCreateView and unregistered in onDestroyView shows or hides that delete
 * button, and the floating button opens AddPhotosInMemoriesActivity with request code 12.
 */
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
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
public class MemoriesFragment extends Fragment {

	NavigationListener navigationListener;
	PageSelectListener listener;
	MemoryActionReceiver receiver;

	RecyclerView recyclerView;

	/**
	 * Static, so it is shared by every instance; the delete task sets it back to false once the
	 * deletion finishes.
	 */
	public static boolean selectionMode;
	LinearLayout emptyView;

	MemoriesAdapter adapter;

	/**
	 * Maps an adapter position to its checked state. The same map object goes to MemoriesAdapter,
	 * and a key mapped to false counts as not selected.
	 */
	Map<Integer, Boolean> selectedItems = new HashMap<>();
	/**
	 * Static list that onCreateView replaces with a fresh list from the database, so the adapter
	 * has to be built after that replacement to see the current memories.
	 */
	public static ArrayList<MemoryGroup> memories = new ArrayList<MemoryGroup>();

	int selectedCount = 0;

	GalleryDatabase dbHelper;
	SQLiteDatabase database;

	public MemoriesFragment() {
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_view_memories,
				container, false);
		this.recyclerView = (RecyclerView) rootView
				.findViewById(R.id.rv_memories);

		this.emptyView = (LinearLayout) rootView
				.findViewById(R.id.layout_no_memories);

		// Empties the old list object before the reference is swapped for the result of
		// getMemories().
		MemoriesFragment.memories.clear();
		this.dbHelper = new GalleryDatabase(getContext());
		MemoriesFragment.memories = this.dbHelper.getMemories();

		this.receiver = new MemoryActionReceiver();
		// The same receiver object is registered under two filters; the single unregisterReceiver
		// call in onDestroyView removes it for both.
		getContext().registerReceiver(this.receiver,
				new IntentFilter("deleteIntent"));
		getContext().registerReceiver(this.receiver,
				new IntentFilter("onClickIntent"));

		// Turns a tapped position into navigation to MEMORY_DETAIL, passing the position under the
		// key "position".
		this.listener = new PageSelectListener() {

			@Override
			public final void onPageSelected(final int pageNum) {
				final Bundle data = new Bundle();
				data.putInt("position", pageNum);
				MemoriesFragment.this.navigationListener.navigate(
						Screens.MEMORY_DETAIL, data);

			}
		};

		// A span count of 1 gives a single column of memory rows.
		this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

		// The adapter gets the same list and selection map objects, so clearing the map and
		// calling notifyDataSetChanged later redraws every item as deselected.
		this.adapter = new MemoriesAdapter(getContext(),
				MemoriesFragment.memories, this.listener, this.selectedItems,
				PrivatePhotoFragment.titleText);
		this.recyclerView.setAdapter(this.adapter);

		// Visibility changes only for an empty list; otherwise both views keep the visibility set
		// in the layout.
		if (MemoriesFragment.memories.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			this.recyclerView.setVisibility(View.GONE);
		}

		// memoriesDelete is a static view on PrivatePhotoFragment, so each new view of this
		// fragment replaces its click listener.
		PrivatePhotoFragment.memoriesDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View view) {

				// delete selected memories
				new DeleteMemoriesTask().execute(new String[0]);

			}
		});

		MainActivity.fabMemories.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {
				// Request code 12 is the one onActivityResult checks; the extra "action" is set to
				// "create".
				MemoriesFragment.this.startActivityForResult(new Intent(
						MemoriesFragment.this.getActivity(),
						AddPhotosInMemoriesActivity.class).putExtra(
						"action", "create"), 12);

			}
		});

		return rootView;
	}

	@Override
	public final void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any other request code, or a result other than RESULT_OK, is ignored.
		if (requestCode == 12) {
			if (resultCode == Activity.RESULT_OK) {

				// Reload the main fragment by detaching and re-attaching it
				final Fragment frag = getActivity()
						.getSupportFragmentManager()
						.findFragmentByTag("MainPhotoVideoFragment");

				final FragmentTransaction fragmentTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();

				// Detaching and then attaching in one transaction makes the fragment rebuild its
				// view.
				fragmentTransaction.detach(frag);
				fragmentTransaction.attach(frag);
				fragmentTransaction.commit();

			}
		}
	}

	@Override
	public final void onAttach(final Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			// Throws ClassCastException if the host activity does not implement
			// NavigationListener.
			this.navigationListener = (NavigationListener) (Activity) context;
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Removes every item already in the menu, so this screen contributes no options items.
		menu.clear();

		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * For every selected memory, deletes the tblmemoriesimg rows whose mname equals that
	 * memory's name.
	 */
	final class DeleteMemoriesTask extends AsyncTask {
		/**
		 * Created and shown in onPreExecute, then dismissed by the delayed runnable in
		 * onPostExecute.
		 */
		ProgressDialog progressDialog;

		/**
		 * Runs one pass per path of each selected memory. Each pass opens a new helper and
		 * database, queries every row of tblmemoriesimg, and issues one delete per returned row.
		 * Example: a selected memory with 3 paths and a table of 5 rows gives 3 passes of up to 5
		 * delete calls; a memory with no paths gets no pass.
		 */
		private String deleteSelectedMemories() {

			for (int i = 0; i < MemoriesFragment.memories.size(); i++) {
				for (int j = 0; j < MemoriesFragment.memories.get(i).paths
						.size(); j++) {
					// Checking containsKey first means get(i) never returns null, so unboxing the
					// Boolean cannot throw.
					if (MemoriesFragment.this.selectedItems.containsKey(i)) {
						if (MemoriesFragment.this.selectedItems.get(i)) {
							final String imgPath = MemoriesFragment.memories
									.get(i).paths.get(j);

							MemoriesFragment.this.dbHelper = new GalleryDatabase(
									MemoriesFragment.this.getContext());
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

											// The memory name is bound to the ? placeholder rather than
											// spliced into the SQL text.
											MemoriesFragment.this.database
													.delete("tblmemoriesimg",
															"mname=?",
															new String[] { MemoriesFragment.memories.get(i).name });

										} catch (final Exception e) {
											e.printStackTrace();
										}

										cursor.moveToNext();
									}

								}
							}
							// Both are closed at the end of every pass because the next pass opens
							// its own helper and database.
							cursor.close();
							MemoriesFragment.this.database.close();

						}
					}
				}
			}

			// Always null; onPostExecute does not use the result.
			return null;
		}

		@Override
		public final Object doInBackground(final Object... params) {

			return this.deleteSelectedMemories();
		}

		@Override
		public final void onPostExecute(final Object result) {
			super.onPostExecute(result);
			// dismiss progressdialog
			final Handler handler = new Handler();
			// The UI reset runs 1000 ms after the background work ends.
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					DeleteMemoriesTask.this.progressDialog.dismiss();

					// Clearing the shared map deselects every item that the adapter draws.
					MemoriesFragment.this.selectedItems.clear();

					MemoriesFragment.this.adapter.notifyDataSetChanged();

					PrivatePhotoFragment.memoriesDelete.setVisibility(View.GONE);

					// Resets the adapter's static counter and the selection flag, and restores the
					// title to "Gallery".
					MemoriesAdapter.selectedCount = 0;
					MemoriesFragment.selectionMode = false;
					PrivatePhotoFragment.titleText
							.setText("Gallery");

					// Reload the main fragment by detaching and re-attaching it
					final Fragment mCurrentFrag = MemoriesFragment.this
							.getActivity()
							.getSupportFragmentManager()
							.findFragmentByTag("MainPhotoVideoFragment");
					
					final FragmentTransaction fragmentTransaction = MemoriesFragment.this
							.getActivity()
							.getSupportFragmentManager().beginTransaction();
					

					// Re-attaching rebuilds the "MainPhotoVideoFragment" view so it shows the data
					// as it is after the deletion.
					fragmentTransaction.detach(mCurrentFrag);
					fragmentTransaction.attach(mCurrentFrag);
					fragmentTransaction.commit();

				}
			}, 1000);

		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the spinner is visible for the whole
			// deletion.
			this.progressDialog = new ProgressDialog(
					MemoriesFragment.this.getContext());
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

				// "deleteIntent" shows the delete button and "onClickIntent" hides it.
				PrivatePhotoFragment.memoriesDelete
						.setVisibility(View.VISIBLE);
			} else if (action.equals("onClickIntent")) {
				intent.getExtras().getString("deselectImage");

				PrivatePhotoFragment.memoriesDelete
						.setVisibility(View.GONE);
			} else {
				Log.e("delete image value", "..wwwwwww");
			}

		}

	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Also unregisters the adapter's own receiver through the adapter's context field.
		getActivity().unregisterReceiver(this.receiver);
		this.adapter.context.unregisterReceiver(this.adapter.receiver);
	}

}
