/*
 * Shows the folders in MainActivity.folders as a one-column list with selectable rows, and wires
 * two action buttons held as static views on PrivatePhotoFragment. The private action copies each
 * video of the selected folders into the .VideoFolder directory on external storage, records a
 * path for it in GalleryDatabase and deletes the original, while the delete action only deletes
 * the originals. Both actions run as background tasks that read selectedPositions, which the
 * adapter's selection callback fills. Each task then drops the chosen folders from the shared
 * list, clears the selection and starts a storage scan. One second later it resets the header,
 * refreshes the adapter and rebuilds the fragment tagged MainPhotoVideoFragment.
 */
package isoft.matrix.gallery.viewer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.FolderAdapter;
import isoft.matrix.gallery.listener.FolderSelectionListener;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import zenvitec.gallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PhotoFragment3 extends Fragment {
	/**
	 * Static, so the static resetView can zero it without an instance, and every PhotoFragment3
	 * shares the one count.
	 */
	public static int selectedCount = 0;
	/**
	 * RecyclerView to display File.
	 */
	RecyclerView photoList;
	/**
	 * Indexes into MainActivity.folders of the ticked rows, in the order they were ticked;
	 * selectionListener fills it and both tasks empty it when they finish.
	 */
	ArrayList<Integer> selectedPositions = new ArrayList<>();
	FolderSelectionListener selectionListener;
	/**
	 * The same map object is passed to FolderAdapter, so the adapter and the tasks see one set of
	 * ticks; the tasks clear it after removing folders.
	 */
	Map<Integer, Boolean> selectionMap = new HashMap<>();
	FolderAdapter adapter;
	RelativeLayout noImageLayout;
	View rootView;
	GalleryDatabase database;
	/**
	 * Streams of the copy in progress, opened and closed inside copyFile.
	 */
	private FileInputStream inputStream;
	private FileOutputStream outputStream;

	/**
	 * Default constructor
	 */
	public PhotoFragment3() {
		super();

		setHasOptionsMenu(true);
	}

	/**
	 * Returns the shared header to its idle state: zero selected, the title "Gallery", and both
	 * folder action buttons hidden. It reaches those views through static fields of
	 * PrivatePhotoFragment, so they must already exist when this runs.
	 */
	public static void resetView() {
		selectedCount = 0;
		PrivatePhotoFragment.titleText.setText("Gallery");
		PrivatePhotoFragment.folderDeleteVideo.setVisibility(View.GONE);
		PrivatePhotoFragment.folderPrivateVideo.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_photo, container, false);

		// Indexes left from an earlier view are dropped before the folder list is reloaded below.
		selectedPositions.clear();
		// Reloads the folders, as the Photos tab reloads its pictures, so that unhidden videos show.
		MediaUtils.loadVideos(getContext());
		// Retrieve the RecyclerView
		this.photoList = (RecyclerView) this.rootView
				.findViewById(R.id.rv_photos);
		this.noImageLayout = (RelativeLayout) this.rootView
				.findViewById(R.id.no_image_layout);
		database = new GalleryDatabase(getContext());
		// Keeps selectedPositions in step with the adapter: a tick appends the position, and an
		// untick removes the entries equal to it.
		this.selectionListener = new FolderSelectionListener() {

			@Override
			public void onFolderSelected(int position, boolean isSelected) {
				if (isSelected) {

					selectedPositions.add(position);
				} else {
					for (int i = 0; i < selectedPositions.size(); i++) {
						if (selectedPositions.get(i) == position) {
							selectedPositions.remove(i);
						}
					}
				}
			}
		};

		// A grid with a span of one lays the folders out as a single column.
		this.photoList.setLayoutManager(new GridLayoutManager(getContext(), 1));

		// The adapter reads MainActivity.folders itself, so removals the tasks make in that list
		// show once notifyDataSetChanged runs.
		this.adapter = new FolderAdapter(getContext(), MainActivity.folders,
				selectionListener, selectionMap);
		this.photoList.setAdapter(adapter);
		// The private action requires a security password: with PrivatePhotoFragment.password set
		// it starts DeleteSelectedTask at once, otherwise it only shows a notice whose OK button
		// clears the selection header.
		PrivatePhotoFragment.folderPrivateVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PrivatePhotoFragment.password != null) {
					new DeleteSelectedTask().execute(new String[0]);
				} else {
					AlertDialog passwordDialog = new AlertDialog.Builder(getContext())
							.create();

					passwordDialog
							.setMessage("You want to save image in private, First set Security password.");
					passwordDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									passwordDialog.dismiss();
									resetView();
								}
							});
					passwordDialog.show();
				}

			}
		});
		// Delete asks for confirmation first; only OK starts DeleteFolderTask, and CANCEL leaves
		// the selection as it is.
		PrivatePhotoFragment.folderDeleteVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog deleteDialog = new AlertDialog.Builder(getContext())
						.create();
				deleteDialog.setMessage("You want to delete folder?");
				deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								deleteDialog.dismiss();
								new DeleteFolderTask().execute(new String[0]);
							}
						});
				deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						"CANCEL", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {

								deleteDialog.dismiss();
							}
						});
				deleteDialog.show();

			}
		});

		return this.rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

	}

	/**
	 * Copies file to dest in 1024-byte chunks and returns true only when the read loop ends and
	 * both streams close without error. For example, a 2500-byte file takes reads of 1024, 1024
	 * and 452 bytes, then read returns -1 and the loop stops. A missing source or a dest that
	 * cannot be opened raises FileNotFoundException and yields false; an existing dest is
	 * overwritten.
	 */
	public final boolean copyFile(File file, File dest) {

		try {
			inputStream = new FileInputStream(file);
			outputStream = new FileOutputStream(dest);
			try {

				byte[] buffer = new byte[1024];
				int read;
				while ((read = inputStream.read(buffer)) > 0) {

					outputStream.write(buffer, 0, read);

				}
				outputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
				outputStream.close();
				inputStream.close();
				return false;

			}
			inputStream.close();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			try {
				outputStream.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return false;

	}

	/**
	 * Runs the private action off the UI thread, with a spinner dialog shown before it starts and
	 * dismissed after.
	 */
	final class DeleteSelectedTask extends AsyncTask {

		ProgressDialog progressDialog;

		@Override
		public final Object doInBackground(Object[] params) {
			return deleteSelectedFiles();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("please wait.");
			progressDialog.show();
		}

		@Override
		public final void onPostExecute(Object result) {
			super.onPostExecute(result);

			// onPostExecute runs on the UI thread, so this Handler posts the Runnable to that
			// thread, where it runs 1000 ms later.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();

					resetView();
					adapter.notifyDataSetChanged();
					// Detaching and reattaching the fragment tagged MainPhotoVideoFragment makes
					// it build its view again from the updated lists.
					Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");

					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.detach(fragment);
					ft.attach(fragment);
					ft.commit();

				}
			}, 1000);

		}

		/**
		 * For each selected folder, moves each of its videos into .VideoFolder and records it,
		 * then removes those folders from MainActivity.folders. The selected positions are used as
		 * list indexes throughout both loops, so no folder may be removed until the loops are
		 * done.
		 */
		private String deleteSelectedFiles() {

			for (int i = 0; i < selectedPositions.size(); i++) {
				for (int j = 0; j < MainActivity.folders.get(
						selectedPositions.get(i)).mediaPaths.size(); j++) {
					String image = MainActivity.folders
							.get(selectedPositions.get(i)).mediaPaths.get(j);
					File deleteFile = new File(image);
					// The target is .VideoFolder plus the file name; for example, hiding
					// /DCIM/a/clip.mp4 while clip.mp4 and 1_clip.mp4 already exist there ends at
					// 2_clip.mp4.
					String storedPath = Environment
							.getExternalStorageDirectory().toString()
							+ "/.VideoFolder/"
							+ new File(image).getName();
					// A name already hidden from another folder takes a number in front, and the
					// recorded path carries that name so the vault pairs the two.
					for (int n = 1; new File(storedPath).exists(); n++) storedPath = Environment.getExternalStorageDirectory().toString() + "/.VideoFolder/" + n + "_" + new File(image).getName();
					// mkdirs creates .VideoFolder on the first hide, because FileOutputStream
					// cannot open a file in a directory that does not exist.
					File directory = new File(storedPath).getParentFile();

					if (!directory.exists()) {
						directory.mkdirs();
					}
					// A failed copy leaves the video where it is and records nothing.
					if (!copyFile(
							new File(image),
							new File(storedPath))) continue;
					// The recorded path joins the original folder with the stored name, for
					// example /DCIM/a/2_clip.mp4, so its parent gives the group name and its file
					// name matches the hidden copy.
					database.addVideoPath(new File(deleteFile.getParentFile(), new File(storedPath).getName()).getPath());
					// The result of delete only decides whether the media entry is removed;
					// MediaScanNotifier gets the path in both cases.
					if (deleteFile.exists()) {
						if (deleteFile.delete()) {

							MediaUtils.deleteMediaEntry(getContext()
									.getContentResolver(), deleteFile);

						} else {
							Log.e("-->", "file not Deleted :");
						}
						new MediaScanNotifier(getContext(), deleteFile);

					}

				}

			}
			// Walks from the end so each removal leaves the smaller indexes in place; with folders
			// 1 and 3 ticked, 3 is removed first and 1 still names the right folder.
			for (int i = MainActivity.folders.size() - 1; i >= 0; i--)
				if (selectedPositions.contains(i)) MainActivity.folders.remove(i);
			selectionMap.clear();
			selectedPositions.clear();
			// A VideoScanner over the external storage root follows the list changes.
			new MediaUtils.VideoScanner(
					getContext(), new File(Environment
							.getExternalStorageDirectory().toString()));

			return null;
		}

	}

	/**
	 * Follows the same flow as DeleteSelectedTask but deletes the originals outright, with no copy
	 * and no database record.
	 */
	final class DeleteFolderTask extends AsyncTask {

		ProgressDialog progressDialog;

		@Override
		public final Object doInBackground(Object[] params) {
			return deleteFolderFiles();
		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("please wait.");
			progressDialog.show();
		}

		@Override
		public final void onPostExecute(Object result) {
			super.onPostExecute(result);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();

					resetView();
					adapter.notifyDataSetChanged();
					Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");

					FragmentTransaction ft = getActivity()
							.getSupportFragmentManager().beginTransaction();
					ft.detach(fragment);
					ft.attach(fragment);
					ft.commit();

				}
			}, 1000);

		}

		private String deleteFolderFiles() {

			for (int i = 0; i < selectedPositions.size(); i++) {
				for (int j = 0; j < MainActivity.folders.get(
						selectedPositions.get(i)).mediaPaths.size(); j++) {
					String image = MainActivity.folders
							.get(selectedPositions.get(i)).mediaPaths.get(j);
					File deleteFile = new File(image);

					if (deleteFile.exists()) {
						if (deleteFile.delete()) {

							MediaUtils.deleteMediaEntry(getContext()
									.getContentResolver(), deleteFile);

						} else {
							Log.e("-->", "file not Deleted :");
						}
						new MediaScanNotifier(getContext(), deleteFile);

					}

				}

			}
			// Reverse order, for the same index reason as in deleteSelectedFiles.
			for (int i = MainActivity.folders.size() - 1; i >= 0; i--)
				if (selectedPositions.contains(i)) MainActivity.folders.remove(i);
			selectionMap.clear();
			selectedPositions.clear();
			new MediaUtils.VideoScanner(
					getContext(), new File(Environment
							.getExternalStorageDirectory().toString()));

			return null;
		}

	}

	/**
	 * Unregisters the adapter's broadcast receiver.
	 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// any exception here is only logged, so teardown carries on.
		try {
			this.adapter.context.unregisterReceiver(this.adapter.folderReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
