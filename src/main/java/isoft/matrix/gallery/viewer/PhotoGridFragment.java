/*
 * Shows the images from MainActivity.allImages, with duplicates removed, in a three-column grid
 * and moves the selected ones into the folder passed as "foldername". The selection lives in
 * selectedItems, keyed by grid position and shared with AllPhotosAdapter. A receiver shows the
 * custom action bar's Done button on "deleteIntent" and hides it on "onClickIntent". Tapping Done
 * runs DeletePhotosTask, which copies each selected file with copyFile, deletes the original only
 * after a successful copy, and rescans external storage. A second later it clears the selection,
 * broadcasts "PressIntent", and navigates to the gallery screen.
 */
package isoft.matrix.gallery.viewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.adapter.AllPhotosAdapter;
import isoft.matrix.gallery.model.ImageItem;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import zenvitec.gallery.R;

/**
 * Fragment that displays media items in a grid view.
 */
public class PhotoGridFragment extends Fragment {
	/**
	 * Destination directory path, read from the "foldername" argument and joined with "/" and each
	 * file name.
	 */
	String folderName;
	NavigationListener listener;
	PhotoActionReceiver receiver;
	// Defines all selected Items.
	Map<Integer, Boolean> selectedItems = new HashMap<Integer, Boolean>();
	// Each photo once: MainActivity.allImages also holds the Photos tab's header copies.
	ArrayList<ImageItem> photos;
	/**
	 * Both come from the custom action bar view, not from the fragment layout.
	 */
	TextView titleText, doneButton;
	View rootView;
	AllPhotosAdapter adapter;

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		this.rootView = inflater
				.inflate(R.layout.fragment_photo, container, false);

		// Configure the action bar with a custom title view
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

		LayoutInflater mInflater = LayoutInflater.from(getActivity());

		View v = mInflater.inflate(R.layout.custom_actionbar, null);
		this.titleText = (TextView) v.findViewById(R.id.txt_title_ac);
		this.doneButton = (TextView) v.findViewById(R.id.txtDone);
		this.titleText.setText("Gallery");

		((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(v);
		// Hides the bar's "layout" section and shows its multi-select section, which holds the
		// Done button.
		v.findViewById(R.id.layout).setVisibility(View.GONE);
		v.findViewById(R.id.layout_multiselect_img).setVisibility(View.VISIBLE);

		this.doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				new DeletePhotosTask().execute(new String[0]);
			}
		});

		final RecyclerView recyclerView = (RecyclerView) this.rootView
				.findViewById(R.id.rv_photos);

		// Needs arguments carrying a "foldername" string.
		this.folderName = getArguments().getString("foldername");
		this.receiver = new PhotoActionReceiver();
		// One receiver serves both actions. The single unregisterReceiver call in onDestroyView() removes it
		// for both filters.
		getContext().registerReceiver(this.receiver, new IntentFilter("deleteIntent"));
		getContext().registerReceiver(this.receiver, new IntentFilter("onClickIntent"));

		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

		// LinkedHashSet drops repeats, judged by ImageItem's equals and hashCode, and keeps
		// first-seen order. Example: [A, B, A, C] becomes [A, B, C], so C sits at position 2, and
		// selectedItems keys index this list.
		this.photos = new ArrayList<>(new LinkedHashSet<>(MainActivity.allImages));
		// The same list and map objects are handed to the adapter, so its selections land directly
		// in selectedItems.
		this.adapter = new AllPhotosAdapter(getContext(), this.photos,
				this.selectedItems, MainActivity.txtTitle);
		recyclerView.setAdapter(this.adapter);

		return this.rootView;
	}

	@Override
	public final void onAttach(final Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			// Throws ClassCastException if the activity does not implement NavigationListener.
			this.listener = (NavigationListener) context;
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reassigned on every copyFile call, so only the streams of the latest copy are held.
	 */
	private FileOutputStream outputStream;
	private FileInputStream inputStream;

	/**
	 * Copies src to dst in 1024-byte chunks and notifies MediaScanNotifier for dst once every byte
	 * is written. FileNotFoundException and IOException are printed and swallowed, so callers get
	 * no signal but the result, which is true only when every byte was written.
	 */
	public final boolean copyFile(final File src, final File dst) {

		try {
			this.inputStream = new FileInputStream(src);
			this.outputStream = new FileOutputStream(dst);
			try {
				final byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of file, which ends the loop. Example: a 2500-byte file
				// is written as 1024, 1024 and 452 bytes.
				while ((len = this.inputStream.read(buf)) > 0) {
					this.outputStream.write(buf, 0, len);
				}
				// The scanner is notified before the output stream is closed.
				new MediaScanNotifier(getContext(), dst);
				this.outputStream.close();
			} catch (final IOException e) {
				e.printStackTrace();
				this.outputStream.close();
				this.inputStream.close();
				return false;

			}
			this.inputStream.close();
			return true;
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (Throwable throwable) {
			try {
				this.outputStream.close();
				this.inputStream.close();
			} catch (IOException e) {
			}
		}
		// Reached on every failure path except an IOException during the copy loop, which returns
		// false itself.
		return false;

	}

	final class PhotoActionReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();

			if (action.equals("deleteIntent")) {

				intent.getExtras().getString("deleteImage");

				// Done is shown on "deleteIntent" and hidden on "onClickIntent".
				PhotoGridFragment.this.doneButton.setVisibility(View.VISIBLE);
			} else if (action.equals("onClickIntent")) {
				intent.getExtras().getString("deselectImage");

				PhotoGridFragment.this.doneButton.setVisibility(View.GONE);
			} else {
				Log.e("delete image value", "..wwwwwww");
			}

		}

	}

	final class DeletePhotosTask extends AsyncTask {

		ProgressDialog progressDialog;

		@Override
		public final Object doInBackground(final Object... params) {

			// The loop walks the de-duplicated photos list, matching the positions the adapter
			// wrote into selectedItems.
			for (int i = 0; i < PhotoGridFragment.this.photos.size(); i++) {

				// Only keys that are present and mapped to true are moved. Key i is a position in
				// photos.
				if (PhotoGridFragment.this.selectedItems.containsKey(i)) {
					if (PhotoGridFragment.this.selectedItems.get(i)) {
						final File fdelete = new File(
								PhotoGridFragment.this.photos.get(i).path);

						// Move the file into the target folder
						final String mPath = PhotoGridFragment.this.folderName
								+ "/" + fdelete.getName();
						final File destination = new File(mPath);

						// The copy has to finish before the delete, so the bytes exist at the
						// destination when the original is removed.
						// A failed copy keeps the original.
						if (!PhotoGridFragment.this.copyFile(fdelete, destination)) {
							continue;
						}

						// The scanner is notified for the removed original's path after the
						// delete.
						fdelete.delete();
						new MediaScanNotifier(PhotoGridFragment.this.getContext(),
								fdelete);
					}
				}
			}

			// One rescan of the whole external storage directory runs after all files are handled.
			new MediaUtils.ImageScanner(PhotoGridFragment.this.getContext(),
					new File(Environment.getExternalStorageDirectory()
							.toString()));

			return null;
		}

		@Override
		public final void onPostExecute(final Object result) {
			super.onPostExecute(result);
			// dismiss progressdialog
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					DeletePhotosTask.this.progressDialog.dismiss();

					PhotoGridFragment.this.selectedItems.clear();

					// Sends "PressIntent" with the extra longPress set to the string "false".
					PhotoGridFragment.this
							.getContext()
							.sendBroadcast(
									new Intent()
											.setAction("PressIntent")
											.putExtra("longPress", "false"));

					PhotoGridFragment.this.adapter.notifyDataSetChanged();

					PhotoGridFragment.this.doneButton.setVisibility(View.GONE);

					// Returns to the GALLERY screen with no data bundle.
					PhotoGridFragment.this.listener.navigate(Screens.GALLERY, null);

				}
			}, 1000);

		}

		@Override
		public final void onPreExecute() {
			super.onPreExecute();

			// Shown on the UI thread before doInBackground starts, and dismissed by the delayed
			// runnable.
			this.progressDialog = new ProgressDialog(
					PhotoGridFragment.this.getContext());
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setTitle("please wait.");
			this.progressDialog.show();

		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// A single call removes the receiver for both filters it was registered under.
		getContext().unregisterReceiver(this.receiver);
	}

}
