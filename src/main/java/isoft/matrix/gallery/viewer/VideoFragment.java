/*
 * Lists the hidden videos recorded in the tablevideo table, grouped by the name of their original
 * folder, and lets the user delete them or copy them back to their recorded paths. loadVideos
 * rebuilds MainActivity.hiddenVideoFolders from the table and the files in .VideoFolder, and the
 * same selectionMap is read by the adapter, the select-all handler and DeleteVideosTask. The
 * action buttons are static views on PrivatePhotosFragment, and MediaActionReceiver shows, hides
 * or updates them on the deleteIntentVideo, onClickIntentVideo and countAllIntentVideo broadcasts.
 * The receiver is registered in onCreateView and removed in onDestroyView. Tapping an item asks
 * the host activity, through NavigationListener, to open VIDEO_SCREEN at that position.
 */
package isoft.matrix.gallery.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.ItemSelection;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.model.Group;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import zenvitec.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class VideoFragment extends Fragment {
	ImageView notFoundImage;
	TextView notFoundText;
	MediaActionReceiver receiver;
	/**
	 * Select-all toggle state: true after a select-all, false after it is undone; only the
	 * select-all handler changes it.
	 */
	final boolean[] allSelected = { false };
	/**
	 * Reassigned for each source path in deleteSelectedVideos, which opens and closes a database
	 * every time.
	 */
	SQLiteDatabase database;
	GalleryDatabase dbHelper;
	private FileInputStream inputStream;
	private FileOutputStream outputStream;
	/**
	 * RecyclerView to display the private videos.
	 */
	RecyclerView videoList;
	ItemSelection adapter;
	/**
	 * Set by the button that starts DeleteVideosTask: true for the private button, which restores,
	 * and false for a confirmed delete.
	 */
	boolean restoreMode = false;
	RelativeLayout noImageLayout;

	View rootView;
	NavigationListener callback;

	PageSelectListener listener;
	/**
	 * Maps adapter position to ticked state and is shared with ItemSelection; a missing key counts
	 * as unticked.
	 */
	Map<Integer, Boolean> selectionMap = new HashMap<>();

	/**
	 * Set by select-all to the number of hidden folders and shown in the title.
	 */
	int selectedCount = 0;

	@SuppressWarnings("deprecation")
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_photo, container,
				false);

		this.dbHelper = new GalleryDatabase(getContext());
		// Retrieve the RecyclerView
		this.videoList = (RecyclerView) this.rootView
				.findViewById(R.id.rv_photos);
		this.noImageLayout = (RelativeLayout) this.rootView
				.findViewById(R.id.no_image_layout);
		this.notFoundImage = (ImageView) rootView
				.findViewById(R.id.img_notfound);
		this.notFoundText = (TextView) rootView.findViewById(R.id.txt_notfound);
		// One receiver handles all three actions, so onReceive tells them apart by the intent's
		// action.
		this.receiver = new MediaActionReceiver();
		getContext().registerReceiver(this.receiver,
				new IntentFilter("deleteIntentVideo"));
		getContext().registerReceiver(this.receiver,
				new IntentFilter("onClickIntentVideo"));
		getContext().registerReceiver(this.receiver,
				new IntentFilter("countAllIntentVideo"));

		// Passes a tapped position to the activity as the "position" entry of a Bundle; callback
		// is assigned in onAttach.
		this.listener = new PageSelectListener() {

			@Override
			public void onPageSelected(int pos) {
				Log.e("pos", "posclick" + pos);
				Bundle bundle = new Bundle();
				bundle.putInt("position", pos);
				callback.navigate(Screens.VIDEO_SCREEN, bundle);
			}
		};
		// A span of one gives a single column.
		this.videoList.setLayoutManager(new GridLayoutManager(getContext(), 1));

		// Runs on every new view, so the list matches the table as it stands at that moment.
		loadVideos();

		// A confirmed delete clears restoreMode before starting the task, so the hidden files are
		// removed instead of copied back.
		PrivatePhotosFragment.folderDeleteIcon
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AlertDialog deleteDialog = new AlertDialog.Builder(getContext())
								.create();
						deleteDialog
								.setMessage("You want to delete the selected image?");
						deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								"OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

										restoreMode = false;

										new DeleteVideosTask().execute(new String[0]);

									}
								});
						deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
								"CANCEL", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

										deleteDialog.dismiss();
									}
								});
						deleteDialog.show();

					}
				});
		// Restore starts at once, with no confirmation dialog.
		PrivatePhotosFragment.folderPrivateIcon
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						restoreMode = true;

						new DeleteVideosTask().execute(new String[0]);

					}
				});
		// Toggles between ticking every hidden folder and clearing the ticks.
		PrivatePhotosFragment.selectAllButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Undo path: each ticked entry becomes false, the action buttons are
						// hidden, and LongPressIntentVideo with longPress "false" is broadcast
						// once for each entry that was ticked.
						if (allSelected[0] == true) {
							for (int i = 0; i < MainActivity.hiddenVideoFolders
									.size(); i++) {

								if (selectionMap.containsKey(i)) {
									if (selectionMap.get(i) == true) {

										selectionMap.put(i, false);
										PrivatePhotosFragment.folderDeleteIcon
												.setVisibility(View.GONE);

										PrivatePhotosFragment.selectAllButton
												.setVisibility(View.GONE);
										PrivatePhotosFragment.folderPrivateIcon
												.setVisibility(View.GONE);

										getContext().sendBroadcast(
												new Intent()
														.setAction("LongPressIntentVideo")
														.putExtra("longPress",
																"false"));

									}
								}

							}
							PrivatePhotosFragment.titleText.setText("Private");

							PrivatePhotosFragment.selectAllButton
									.setImageResource(R.drawable.ic_unchecked);
							allSelected[0] = false;
						} else {
							// Select path: ticks indexes 0 to size minus 1; for example, with 4
							// hidden folders the title reads "4 Selected".
							for (int i = 0; i < MainActivity.hiddenVideoFolders
									.size(); i++) {
								selectionMap.put(i, true);
							}
							selectedCount = MainActivity.hiddenVideoFolders
									.size();
							PrivatePhotosFragment.titleText
									.setText(selectedCount
											+ " Selected");

							PrivatePhotosFragment.selectAllButton
									.setImageResource(R.drawable.check_mark);
							allSelected[0] = true;
						}

						adapter.notifyDataSetChanged();

					}
				});

		return this.rootView;
	}

	/**
	 * Rebuilds MainActivity.hiddenVideoFolders from every tablevideo row. Each row's imagepath is
	 * grouped under its parent folder name, reusing an existing Group with that name or appending
	 * a new one. The row is paired with each file in .VideoFolder that has the same name as
	 * imagepath, and the last match becomes the cover. For example, rows /DCIM/a/x.mp4 and
	 * /DCIM/a/y.mp4 both land in group a, with two pairs when both hidden files exist.
	 */
	private void loadVideos() {
		MainActivity.hiddenVideoFolders.clear();

		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
		Cursor cursor = writableDatabase.rawQuery("SELECT * FROM tablevideo", null);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					try {
						String name = cursor.getString(cursor
								.getColumnIndex("imagepath"));
						File sourceFile = new File(name);

						String basePath = Environment
								.getExternalStorageDirectory().toString();
						File privateDirectory = new File(basePath
								+ "/.VideoFolder/");
						Integer found = 0;

						int index = 0;
						// Linear search for a group named after this row's parent folder; on a
						// match found becomes 1 and index holds that group's position, otherwise
						// found stays 0.
						while (index < MainActivity.hiddenVideoFolders.size()) {
							try {
								if (!MainActivity.hiddenVideoFolders.get(index).folderName
										.equals(sourceFile
												.getParentFile().getName())) {
									index++;
									continue;
								}
								found = 1;
							} catch (Exception e) {
								e.printStackTrace();
								cursor.moveToNext();
								continue;
							}
							break;
						}

						ArrayList<String> sourcePaths = new ArrayList<>();
						ArrayList<String> filePaths = new ArrayList<>();
						Group group = found == 1 ? MainActivity.hiddenVideoFolders.get(index) : new Group();

						// When a group is reused, imagePath and folderName take the values of the
						// latest row.
						group.imagePath = name;
						group.folderName = sourceFile
								.getParentFile().getName();
						// Without a .VideoFolder directory the row adds no pairs and the cover is
						// left empty.
						if (privateDirectory.isDirectory()) {
							File hiddenFiles[] = privateDirectory.listFiles();
							for (int i = 0; i < hiddenFiles.length; i++) {
								if (new File(name).getName().equals(
										hiddenFiles[i].getName())) {
									group.coverPath = hiddenFiles[i].getAbsolutePath();
									sourcePaths.add(name);
									filePaths.add(hiddenFiles[i].getAbsolutePath());
								}
							}
						} else {
							group.coverPath = "";
						}

						// sourcePaths and videos grow in step, so the same index in each gives a
						// recorded path and its hidden file.
						group.sourcePaths.addAll(sourcePaths);
						group.videos.addAll(filePaths);
						// Only new groups are appended; a reused group was changed in place.
						if (found == 0) MainActivity.hiddenVideoFolders.add(group);
					} catch (Exception e) {
						e.printStackTrace();
						cursor.moveToNext();
					}
					cursor.moveToNext();

				}
			}
		}
		writableDatabase.close();

		// With no hidden folders the not-found layout is shown and no adapter is attached;
		// otherwise a new ItemSelection is built over the list, the shared selectionMap and the
		// title view.
		if (MainActivity.hiddenVideoFolders == null
				|| MainActivity.hiddenVideoFolders.size() == 0) {

			notFoundImage.setImageResource(R.drawable.ic_video_camera);
			notFoundText.setText("VIDEO NOT FOUND");
			noImageLayout.setVisibility(View.VISIBLE);

		} else {
			adapter = new ItemSelection(
					getContext(), MainActivity.hiddenVideoFolders, listener,
					selectionMap, PrivatePhotosFragment.titleText);
			this.videoList.setAdapter(adapter);
		}
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);

		// The hosting activity is expected to implement NavigationListener.
		if (context instanceof Activity) {
			this.callback = (NavigationListener) (Activity) context;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// The receiver registered in onCreateView goes with its view; one call removes all three
		// actions.
		getContext().unregisterReceiver(this.receiver);
	}

	/**
	 * Same chunked copy as in PhotoFragment3: a 1024-byte buffer, true only after the whole source
	 * is written and both streams close, and false on a missing source, a target that cannot be
	 * opened, or a read or write error. Restore calls it with the recorded imagepath as dest,
	 * which is created or overwritten.
	 */
	public final boolean copyFile(File file, File dest) {

		try {
			this.inputStream = new FileInputStream(file);
			this.outputStream = new FileOutputStream(dest);
			try {

				byte[] buffer = new byte[1024];
				int read;
				while ((read = this.inputStream.read(buffer)) > 0) {

					this.outputStream.write(buffer, 0, read);

				}
				this.outputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
				this.outputStream.close();
				this.inputStream.close();
				return false;

			}
			this.inputStream.close();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			try {
				this.outputStream.close();
				this.inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return false;

	}

	/**
	 * Deletes or restores the selected hidden folders in the background, depending on restoreMode,
	 * then one second later clears the selection, the buttons and the title.
	 */
	final class DeleteVideosTask extends AsyncTask {

		ProgressDialog progressDialog;

		@Override
		@SuppressLint("NewApi")
		public final Object doInBackground(Object[] params) {
			return deleteSelectedVideos();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = new ProgressDialog(getContext());
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setMessage("please wait.");
			this.progressDialog.show();
		}

		@Override
		public final void onPostExecute(Object result) {
			super.onPostExecute(result);

			// The Handler is made on the UI thread that runs onPostExecute, so the Runnable runs
			// there after 1000 ms.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					progressDialog.dismiss();
					// Broadcasts LongPressIntentVideo with longPress "false" and empties
					// selectionMap, so no position stays ticked once the list has shrunk.
					getContext().sendBroadcast(
							new Intent()
									.setAction("LongPressIntentVideo")
									.putExtra("longPress", "false"));
					selectionMap.clear();
					PrivatePhotosFragment.folderDeleteIcon
							.setVisibility(View.GONE);

					PrivatePhotosFragment.selectAllButton
							.setVisibility(View.GONE);

					PrivatePhotosFragment.folderPrivateIcon
							.setVisibility(View.GONE);
					PrivatePhotosFragment.titleText.setText("Private");
					adapter.notifyDataSetChanged();

				}
			}, 1000);

		}

		@SuppressLint("NewApi")
		private String deleteSelectedVideos() {
			for (int i = MainActivity.hiddenVideoFolders.size() - 1; i >= 0; i--) {

				if (selectionMap.containsKey(i)) {
					if (selectionMap.get(i) == true) {

						for (int k = 0; k < MainActivity.hiddenVideoFolders
								.get(i).sourcePaths.size(); k++) {
							// A new helper and database are opened for each source path and closed
							// once that path's scan ends.
							dbHelper = new GalleryDatabase(
									getContext());
							database = dbHelper.getReadableDatabase();
							Cursor cursor = database.rawQuery(
									"SELECT * FROM tablevideo", null);

							String path = MainActivity.hiddenVideoFolders.get(i).sourcePaths
									.get(k);
							if (cursor.getCount() > 0) {
								if (cursor.moveToFirst()) {
									do {
										try {

											String name = cursor
													.getString(cursor
															.getColumnIndex("imagepath"));

											// imagepath holds the path recorded when the video was
											// hidden, so the hidden file is found by that path's
											// file name.
											if (path.equals(name)) {
												String basePath = Environment
														.getExternalStorageDirectory()
														.toString();
												File privateDirectory = new File(
														basePath
																+ "/.VideoFolder/");
												if (privateDirectory
														.isDirectory()) {
													File hiddenFiles[] = privateDirectory
															.listFiles();
													for (int l = 0; l < hiddenFiles.length; l++) {
														if (hiddenFiles[l].getName()
																.equals(
																		new File(
																				name)
																				.getName())) {
															// In restore mode the copy has to succeed before the
															// hidden file is deleted; the thrown exception lands
															// in the per-row catch below, and the scan goes on
															// with the next row.
															if (restoreMode) {

																// A failed restore keeps the hidden copy and its row.
																if (!copyFile(
																		hiddenFiles[l],
																		new File(
																				name))) throw new IOException("not restored: " + name);
															} else {
																Log.e("isFrom",
																		"----------delete----------");
															}

															new MediaScanNotifier(
																	getContext(),
																	new File(
																			name));

															// Reached in both modes: the hidden copy is removed
															// after a successful restore or on a plain delete.
															hiddenFiles[l].delete();
														}
													}

												}

												// Removes every row whose imagepath equals this
												// source path.
												database.delete(
														"tablevideo",
														"imagepath=?",
														new String[] { path });

											}

										} catch (Exception e) {
											e.printStackTrace();
										}

									} while (cursor.moveToNext());
								}
							}

							cursor.close();

							database.close();

						}
						MainActivity.hiddenVideoFolders.remove(i);

					}

				}

			}

			return null;
		}

	}

	/**
	 * Turns the three registered broadcasts into changes to the shared PrivatePhotosFragment
	 * buttons.
	 */
	final class MediaActionReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context con, Intent intent) {

			String key = intent.getAction();

			// An item was long-pressed: show the action buttons.
			if (key.equals("deleteIntentVideo")) {
				Bundle recData = intent.getExtras();

				String delete = recData.getString("deleteImage");

				PrivatePhotosFragment.folderDeleteIcon.setVisibility(View.VISIBLE);

				PrivatePhotosFragment.selectAllButton
						.setVisibility(View.VISIBLE);

				PrivatePhotosFragment.folderPrivateIcon
						.setVisibility(View.VISIBLE);

			}

			// Selection cleared: hide the action buttons.
			else if (key.equals("onClickIntentVideo")) {
				Bundle recData = intent.getExtras();

				String deselect = recData.getString("deselectImage");

				PrivatePhotosFragment.folderDeleteIcon.setVisibility(View.GONE);

				PrivatePhotosFragment.selectAllButton.setVisibility(View.GONE);

				PrivatePhotosFragment.folderPrivateIcon.setVisibility(View.GONE);

			}

			// Update the select-all icon.
			else if (key.equals("countAllIntentVideo")) {
				Bundle recData = intent.getExtras();

				String selectAll = recData.getString("selectAllImage");

				// A value other than "true" or "false" leaves the icon as it is.
				if (selectAll.equals("true")) {
					PrivatePhotosFragment.selectAllButton
							.setImageResource(R.drawable.check_mark);
				} else if (selectAll.equals("false")) {

					PrivatePhotosFragment.selectAllButton
							.setImageResource(R.drawable.ic_unchecked);
				}
			}

			else {
				Log.e("delete image value", "..wwwwwww");
			}
		}
	}

}
