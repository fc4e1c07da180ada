/*
 * Shows the gallery's images full-screen from the shared MainActivity.allImages list, with a
 * thumbnail strip below that stays in step with the main pager, and action bar buttons and menu
 * items that act on whichever photo photoPager currently shows. onCreateView builds both pagers
 * and wires their listeners so a selection in either one moves the other. The same listeners
 * colour the current page's background by whether the bars are shown. Delete and the private
 * encrypt task remove the photo from disk, the media store, the date groups and the image list,
 * then refresh both adapters, going back to the gallery when it was the last image. Drive upload
 * uses a GoogleApiClient that is built only when an account name is stored; once connected,
 * onConnected asks for a folder and uploads the current photo. Request codes 212, 121 and 11 tie
 * onActivityResult to the connection resolution, the account picker and the editor.
 */
package isoft.matrix.gallery.viewer;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import isoft.matrix.gallery.adapter.ImagePagerAdapter;
import isoft.matrix.gallery.adapter.ImagePagerAdapter2;
import isoft.matrix.gallery.activity.MainActivity;
import isoft.matrix.gallery.navigation.NavigationListener;
import isoft.matrix.gallery.listener.PageSelectListener;
import isoft.matrix.gallery.navigation.Screens;
import isoft.matrix.gallery.listener.VisibilityListener;
import isoft.matrix.gallery.utility.AesFileCipher;
import isoft.matrix.gallery.utility.DriveFolderTask;
import isoft.matrix.gallery.utility.DriveImageUploader;
import isoft.matrix.gallery.utility.GalleryDatabase;
import isoft.matrix.gallery.utility.MediaScanNotifier;
import isoft.matrix.gallery.utility.MediaUtils;
import isoft.matrix.gallery.utility.PreferenceStore;
import isoft.matrix.gallery.widget.CustomViewPager;

import it.matrixxxx.android.GrowsActivity;

import zenvitec.gallery.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ConnectionCallbacks so the Drive client built in connectDrive reports back through
 * onConnected and onConnectionSuspended.
 */
public final class PhotoViewFragment2 extends Fragment implements GoogleApiClient.ConnectionCallbacks {

	RelativeLayout previewLayout;
    ViewPager previewPager;
    CustomViewPager photoPager;
    /**
     * Set only in onAttach, and only when the context is an Activity; used to leave for the
     * gallery or the password screen.
     */
    NavigationListener hostCallback;
    ImagePagerAdapter pagerAdapter;
    ImagePagerAdapter2 previewAdapter;
    VisibilityListener visibilityListener;
    /**
     * favouriteButton is hidden in onCreateView and is only tinted later, by EncryptTask; the
     * other three live in the custom action bar view.
     */
    ImageView favouriteButton, deleteButton, editButton, shareButton;
    PageSelectListener previewSelectListener;
    /**
     * Records each hidden photo's original path next to its encrypted path once EncryptTask
     * succeeds.
     */
    GalleryDatabase fileHelper;

    public PhotoViewFragment2(){
		// Turns on the options menu so onCreateOptionsMenu and onOptionsItemSelected are called
		// for this fragment.
		this.setHasOptionsMenu(true);
	}
	@Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            // The cast requires the host activity to implement NavigationListener; any other
            // activity throws ClassCastException here.
            this.hostCallback = (NavigationListener) context;
        }
    }

	@Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
    }
	

	View rootView;
    /**
     * position is read from the arguments, but the page shown first is startIndex, which is found
     * by matching imagePath.
     */
    int position, startIndex;
    /**
     * currentPath, encryptedPath and currentFile are written by EncryptTask.doInBackground and
     * read again in onPostExecute.
     */
    String imagePath, currentPath, encryptedPath;
    File currentFile;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.view_photo_fragment, container, false);
    	
        // The toolbar is a static shared with MainActivity; the four action bar calls below hide
        // the title, allow a custom view and show an up arrow with the viewer's back icon.
        MainActivity.toolbar.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity())
        .getDelegate()
        .getSupportActionBar()
        .setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity())
        .getDelegate()
        .getSupportActionBar()
        .setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity())
        .getDelegate()
        .getSupportActionBar()
        .setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity())
        .getDelegate()
        .getSupportActionBar()
        .setHomeAsUpIndicator(R.drawable.ic_back_view);

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        	
        titleText = (TextView) mCustomView.findViewById(R.id.txt_title_ac);
        titleText.setText("");
        deleteButton = (ImageView) mCustomView.findViewById(R.id.img_delete_vp);
        
        editButton = (ImageView) mCustomView.findViewById(R.id.img_edit_vp);
        shareButton = (ImageView) mCustomView.findViewById(R.id.img_share_vp);
        
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(mCustomView);
             
        // The shared custom action bar has three sections; only the viewer section with the
        // delete, edit and share icons stays visible.
        mCustomView.findViewById(R.id.layout).setVisibility(View.GONE);
        mCustomView.findViewById(R.id.layout_multiselect_img).setVisibility(View.GONE);
        mCustomView.findViewById(R.id.layout_vp_actionbar).setVisibility(View.VISIBLE);
    	
        photoPager = (CustomViewPager) rootView.findViewById(R.id.vp_photos);
        previewPager = (ViewPager) rootView.findViewById(R.id.preview_viewpager);
        favouriteButton = (ImageView) rootView.findViewById(R.id.btn_favourite);
        previewLayout = (RelativeLayout) rootView.findViewById(R.id.layout_preview_viewpager);
        favouriteButton.setVisibility(View.GONE);
        fileHelper = new GalleryDatabase(getContext());

        // Favourites are loaded once here, and the delete and encrypt paths later compare against
        // this snapshot.
        favouritePaths = new PreferenceStore().getImagePaths(getContext());
        // Makes the host window full-screen; nothing in this class clears the flag again.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle pageBundle = getArguments();
        position = pageBundle.getInt("position");
        imagePath = pageBundle.getString("imgPath");
        
        // Passed to ImagePagerAdapter at creation; an argument of true hides the toolbar and the
        // thumbnail strip and turns the current page black, false restores them on white.
        // barVisible records the choice so the page listeners colour each newly shown page the
        // same way.
        visibilityListener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {            	
                // pageViews is filled by the adapter, keyed by page position, so this looks up the
                // view for the page on screen.
                currentBackgroundView = pageViews.get(photoPager.getCurrentItem());
                if (visible) {                
                	MainActivity.toolbar.setVisibility(View.GONE);
                	previewLayout.setVisibility(View.GONE);
                    currentBackgroundView.setBackgroundColor(Color.BLACK);
                    barVisible = false;
                } else {               
                	MainActivity.toolbar.setVisibility(View.VISIBLE);
                	previewLayout.setVisibility(View.VISIBLE);
                    currentBackgroundView.setBackgroundColor(Color.WHITE);
                    barVisible = true;
                }
            }
        };
        
        // With a stored account name the client is built, and ensureDriveConnected then only shows
        // a toast when offline; no connect() is started here, so the upload begins from the menu
        // item.
        if (connectDrive())
            ensureDriveConnected();
        
        // Called from onCreateView on the main thread, runOnUiThread runs this block at once, so
        // startIndex is already set when previewPager.setCurrentItem(startIndex) runs below.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	MediaUtils.loadImageAlbums(getActivity());
            	// A linear scan for imagePath; with duplicate paths the last match wins, and with
            	// no match startIndex stays 0 and the first image is shown.
            	for (int i=0;i<MainActivity.allImages.size();i++) {
            		try {
        				if(imagePath.equals(MainActivity.allImages.get(i).path))
        					startIndex = i;
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
            	}
                // The adapter gets pageViews so it can register each page's view by position for
                // the background colouring.
                pagerAdapter = new ImagePagerAdapter(getContext(), MainActivity.allImages, visibilityListener, pageViews);
                photoPager.setAdapter(pagerAdapter);
            	photoPager.setCurrentItem(startIndex);
            }
        });
        
        // Handed to the thumbnail adapter, so tapping a thumbnail moves the main pager to that
        // index.
        previewSelectListener = new PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                photoPager.setCurrentItem(position);
            }
        };
        
        // Both adapters share the same allImages list, so a removal from it shows up in both after
        // notifyDataSetChanged.
        previewAdapter = new ImagePagerAdapter2(getContext(), MainActivity.allImages, previewSelectListener, thumbViews);
        previewPager.setAdapter(previewAdapter);
        previewPager.setCurrentItem(startIndex);
        // clipChildren off lets neighbouring thumbnails draw beyond their page bounds, and three
        // offscreen pages on each side keep nearby thumbnails built for the zoom-out transformer.
        previewPager.setClipChildren(false);
    	previewPager.setPageMargin(getContext().getResources().getDimensionPixelOffset(R.dimen.pager_margin));
    	previewPager.setOffscreenPageLimit(3);
    	previewPager.setPageTransformer(false, new MediaUtils.ZoomOutPageTransformer(getContext()));
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    try {
                        // A newly selected page takes the colour matching barVisible, white with
                        // bars shown and black without.
                        currentBackgroundView = pageViews.get(position);
                        if (barVisible) {
                            currentBackgroundView.setBackgroundColor(Color.WHITE);
                        } else {
                            currentBackgroundView.setBackgroundColor(Color.BLACK);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both markers are reset to the selected page, which is the baseline
                    // onPageScrolled compares against during the next drag.
                    lastPage = position;
                    currentPage = position;
                    // Moves the thumbnail strip to the same index; its own onPageSelected then
                    // sets the main pager to the page it already shows.
                    previewPager.setCurrentItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
                // While dragging, recolor the page that covers most of the screen
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    return;
                }
                if (position == lastPage) {
                    // Example: position 4 with offset 0.3 makes 5 the candidate, while offset 0.7
                    // keeps 4; a candidate equal to currentPage needs no recolouring and returns
                    // early.
                    if (positionOffset < 0.5) {
                        ++position;
                        if (position == currentPage) {
                            return;
                        }
                    } else {
                        if (position == currentPage) {
                            return;
                        }
                    }
                } else {
                    if (positionOffset < 0.5) {
                        ++position;
                        if (position == currentPage) {
                            return;
                        }
                    } else {
                        if (position == currentPage) {
                            return;
                        }
                    }
                }
                // Storing the candidate means each page is recoloured once per change rather than
                // on every scroll callback.
                currentPage = position;
                try {
                    currentBackgroundView = pageViews.get(currentPage);
                    if (barVisible) {
                        currentBackgroundView.setBackgroundColor(Color.WHITE);
                    } else {
                        currentBackgroundView.setBackgroundColor(Color.BLACK);
                    }
                } catch (Exception e) {
	                e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {                    	
            	
            	// The qualified name is needed because the parameter has the same name as the
            	// field.
            	PhotoViewFragment2.this.scrollState = scrollState;                
            }
        });
        
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels
                    ) {
                try{ 
                // Only the thumbnail at startIndex is handled here: it keeps the highlighted
                // border while the strip rests on it and gets the plain border otherwise.
                selectedBorderView = thumbViews.get(startIndex);
                prevBorderView=thumbViews.get(startIndex);
                if(startIndex == previewPager.getCurrentItem()){                       
                    selectedBorderView.setBackgroundResource(R.drawable.border_image);                        
                }else{
                    prevBorderView.setBackgroundResource(R.drawable.border_image_normal);                        
                }                    	
              }catch (Exception e){
            	e.printStackTrace();
              }                       
            }

            @Override
            public void onPageSelected(int position) {
                // A thumbnail selection moves the main pager first, and the border swap follows.
                photoPager.setCurrentItem(position);  
                pageChanging = true;
                // prevIndex starts at 0, so the first selection resets thumbnail 0's border; a
                // view missing from thumbViews ends in the catch and is only printed.
                prevIndex = selectedIndex;
                prevBorderView = thumbViews.get(prevIndex);
                selectedIndex = position;
                selectedBorderView = thumbViews.get(selectedIndex);           
                try {
                    if (prevIndex!=selectedIndex)
                    	prevBorderView.setBackgroundResource(R.drawable.border_image_normal);
                    selectedBorderView.setBackgroundResource(R.drawable.border_image);     
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        
        shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {           
      
            	// Sends the current photo as a content URI from FileProvider, so receiving apps
            	// get a content URI and never a raw file path.
            	Intent shareIntent = new Intent(Intent.ACTION_SEND);
            	shareIntent.setType("image/*");

                Context context = getContext();
                StringBuilder sb = new StringBuilder();
                sb.append(getContext().getPackageName())
                        .append(".my.package.name.provider");
                // The authority string has to match the FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                shareIntent.putExtra(Intent.EXTRA_STREAM,  FileProvider.getUriForFile(context, "isoft.matrix.gallery.my.package.name.provider", new File(MainActivity.allImages.get(photoPager.getCurrentItem()).path)));
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                      
            }
        });
      
        // A single spinner dialog is created for the view and reused by every delete confirmation.
        final ProgressDialog progress = new ProgressDialog(getContext());           
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle("please wait.");
   	
	    deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	
            	final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
            	 alert.setMessage("You want to delete?");
            	 alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
            	                    new DialogInterface.OnClickListener() {
            	                        public void onClick(
            	                                DialogInterface dialog,
            	                                int which) {
            	                        	progress.show();
            	                        	// The path is taken before any list changes, because
            	                        	// the current item's index is reused for the removal
            	                        	// below.
            	                        	String currentPhotoPath = MainActivity.allImages.get(photoPager.getCurrentItem()).path;
            	                        	File file = new File(currentPhotoPath);
            	            			    // A file that no longer exists only dismisses the
            	            			    // spinner and leaves the lists untouched.
            	            			    if (file.exists()) {
            	            		        if (file.delete()) {
            	            		        	// Removes the media store entry so other apps stop
            	            		        	// listing the deleted file.
            	            		        	MediaUtils.deleteMediaEntry(getContext().getContentResolver(), file);
            	            		        	
            	            		        	// With more than one image the viewer stays open;
            	            		        	// with only one, the else branch empties the lists
            	            		        	// and returns to the gallery.
            	            		        	if(MainActivity.allImages.size()>1){
            	            		        		// Every date group is scanned so the path is taken
            	            		        		// out of whichever group holds it.
            	            		        		for (int i=0;i<MainActivity.dateGroups.size();i++){	
            	            		        			for (int j=0;j<MainActivity.dateGroups.get(i).paths.size();j++){
            	            		        				if (MainActivity.dateGroups.get(i).paths.get(j).equals(MainActivity.allImages.get(photoPager.getCurrentItem()).path)){
            	            		        					MainActivity.dateGroups.get(i).paths.remove(j);
            	            		        				}
            	            		        			}	
            	            		        		}
            	            		        		// Removing at the current index means that after
            	            		        		// notifyDataSetChanged the pager shows the image
            	            		        		// that followed at that index.
            	            		        		MainActivity.allImages.remove(photoPager.getCurrentItem());
            	            		        		
            	            		        		// The favourite entry is removed only when the path
            	            		        		// appears in the favourites loaded in onCreateView.
            	            		        		if(favouritePaths != null && favouritePaths.size()!=0 ) {
            	            		        			for(String path : favouritePaths) {
            	            		        				if(path.equals(currentPhotoPath)) {
            	            		        					new PreferenceStore().removeImagePath(getContext(), currentPhotoPath);
            	            		        				}
            	            		        			}
            	            		        		}
                                                    // The spinner stays up for one second before it is
                                                    // dismissed.
                                                    new Handler().postDelayed(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            progress.dismiss();
                            	            		        }
                                                    }, 1000);
                                                    // MediaScanNotifier is given the deleted file.
                                                    new MediaScanNotifier(getContext(), file);
                                            		        	}else{
                                                    for (int i=0;i<MainActivity.dateGroups.size();i++){	
        	            		        			for (int j=0;j<MainActivity.dateGroups.get(i).paths.size();j++){
        	            		        				if (MainActivity.dateGroups.get(i).paths.get(j).equals(MainActivity.allImages.get(photoPager.getCurrentItem()).path)){
        	            		        					MainActivity.dateGroups.get(i).paths.remove(j);
        	            		        				}
        	            		        			}	
        	            		        		}
        	            		        		// For the last image the favourite entry is removed
        	            		        		// without a check, then hostCallback sends the user
        	            		        		// back to the gallery.
        	            		        		MainActivity.allImages.remove(photoPager.getCurrentItem());
        	            		        			new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progress.dismiss();
                            	            		        }
                                                    }, 1000);
                                            		        new MediaScanNotifier(getContext(), file);
                                            		        new PreferenceStore().removeImagePath(getContext(), currentPhotoPath);
                                            		        hostCallback.navigate(Screens.GALLERY, null);
                                            		        	}
                                                    // Both adapters are refreshed so the pager and the
                                                    // strip drop the removed page.
                                                    pagerAdapter.notifyDataSetChanged();
                                                    previewAdapter.notifyDataSetChanged();

                                            		        }else{
                                            		        // A failed delete leaves every list as it was and
                                            		        // only closes the spinner.
                                            		        Log.e("-->", "file not Deleted :");
                                            		        progress.dismiss();
                                            		   }
                                            		    }else{
                                            		        progress.dismiss();
                                            		    }
            	                        }
            	                    });
            	 alert.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL",
               	                    new DialogInterface.OnClickListener() {
               	                        public void onClick(
               	                                DialogInterface dialog,
               	                                int which) {               	                        
               	                        	alert.dismiss();	                        	
               	                        }
               	                    });
            	 alert.show();
            }
        });
	    
	    
	    editButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {

            	// Opens the editor for the current path with request 11; onActivityResult
            	// refreshes both adapters when it returns RESULT_OK.
            	startActivityForResult(new Intent(getActivity(), GrowsActivity.class).putExtra("FilePath",MainActivity.allImages.get(photoPager.getCurrentItem()).path), 11);
            	
            }
        });
       
        return rootView;
    }


    @Override
    public void onConnectionSuspended(int cause) {}
    /**
     * Both maps are filled by the adapters, keyed by position: thumbnail views for the border
     * highlight and page views for the background colour.
     */
    private Map<Integer, View> thumbViews = new HashMap<>();
    private Map<Integer, View> pageViews = new HashMap<>();
    View prevBorderView, selectedBorderView, currentBackgroundView;
    /**
     * prevIndex and selectedIndex track which thumbnail has the highlighted border, starting at
     * index 0.
     */
    int prevIndex = 0;
    int selectedIndex = 0;
    boolean pageChanging = false;
    /**
     * Starts true because onCreateView makes the toolbar visible.
     */
    boolean barVisible = true;
    int scrollState = ViewPager.SCROLL_STATE_IDLE;
    int lastPage = 0;
    int currentPage = 0;

    /**
     * Set from DriveFolderTask's callback to the folder the current upload goes into.
     */
    DriveId driveId = null;
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    	
        // 212 returns from a connection resolution, 121 from the account picker and 11 from the
        // photo editor.
        switch (requestCode) {
        case 212:
            if (resultCode == Activity.RESULT_OK) {
                // Only a resolution that returned RESULT_OK retries the connection.
                if (driveClient != null)
                    driveClient.connect();
            } else {
                Log.e("GoogleDriveActivity", "not connect");
            }
            break;
        case 121:
            // A cancelled picker gives no account name, yet connectDrive can still succeed if a
            // name was stored earlier.
            if (intent != null && intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) != null)
                PreferenceStore.setUsername(getContext(),intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        	// A new client is built for the stored account and connected, and onConnected then
        	// starts the upload.
        	if (connectDrive()) {
                // Connect to the Drive Service
        		if (driveClient != null)
        			driveClient.connect();
            }
            
            break;
        
        case 11:
        	if (resultCode == Activity.RESULT_OK) {
        		// The edited photo keeps its path, so refreshing the adapters is enough to reload
        		// it.
        		pagerAdapter.notifyDataSetChanged();
                previewAdapter.notifyDataSetChanged();
        	}
        break;
        }
    }

    GoogleApiClient driveClient;
    /**
     * Returns false with no or an empty stored account name, or when building throws; otherwise
     * each call replaces driveClient with a newly built, unconnected client that asks for the file
     * and app folder scopes for that account.
     */
    private synchronized boolean connectDrive() {
        if(PreferenceStore.getUsername(getContext()) == null || PreferenceStore.getUsername(getContext()).length() == 0){
            return false;
        }
        try {
            driveClient = new GoogleApiClient.Builder(getContext()).addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {    
	                @Override
	                public void onConnectionFailed(ConnectionResult connectionResult) {
	                    // A resolvable failure starts the system resolution with request 212;
	                    // otherwise Play Services shows its error dialog for the error code.
	                    if(connectionResult.hasResolution())
	                	{
	                	if (connectionResult != null && connectionResult.hasResolution()) {
		                    try {
		                        connectionResult.startResolutionForResult(getActivity(), 212);
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
	                		}	
	                	}else
	                	{
	                		GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),connectionResult.getErrorCode(), 0).show();
	                	}}
		                }).setAccountName(PreferenceStore.getUsername(getContext())).build();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shows a toast and stops when offline; with no stored account it opens the picker, limited to
     * the "com.google" account type, with request 121.
     */
    private void ensureDriveConnected() {
        if (!MediaUtils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "no internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }
    	if (!connectDrive()) {
            String [] permittedAccounts = new String[]{"com.google"};
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, permittedAccounts, false, null, null, null, null);
            startActivityForResult(intent, 121);
        }
    }

    ProgressDialog uploadDialog;	
    @Override
    public void onConnected(Bundle bundle) {
        new DriveFolderTask(driveClient, new DriveFolderTask.FolderCallback() {
            @Override
            public void onFolderReady(DriveId folderDriveId) {
                if (folderDriveId != null) {
                	driveId = folderDriveId;
                    File file = new File(MainActivity.allImages.get(photoPager.getCurrentItem()).path);  
                    DriveImageUploader driveImageUploader = new DriveImageUploader(driveClient, getContext(), driveId, file, new DriveImageUploader.UploadCallback() {
                        @Override
                        public void onStart() {
                        	 // The upload dialog cannot be cancelled by back or an outside touch;
                        	 // only onFinish closes it.
                        	 uploadDialog = new ProgressDialog(getContext());
                             uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                             uploadDialog.setCancelable(false);
                             uploadDialog.setCanceledOnTouchOutside(false);
                             uploadDialog.setMessage("upload start");
                             uploadDialog.show();
                        }

                        @Override
                        public void onFinish(final boolean success) {
                            // The dialog stays up for one more second, then closes with a success
                            // or retry toast depending on the result.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                	uploadDialog.dismiss();
                				Toast.makeText(getContext(), success ? "Successfully Save in Google Drive" : "Please try again... ", Toast.LENGTH_SHORT).show();
                                }
                            }, 1000);
                            
                        }
                    });
                    driveImageUploader.execute();
                }
            }
        }).execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the activity's items first so only the viewer's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_allphotos, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    TextView titleText;
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.opt_allphotos_info:
                // A borderless, transparent dialog showing the current photo's name, path, date,
                // resolution, size and orientation.
                final Dialog dia = new Dialog(getContext());
                dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dia.setContentView(R.layout.show_info_dialog);
                dia.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                dia.getWindow().setBackgroundDrawable(colorDrawable);
                dia.setCanceledOnTouchOutside(true);
                dia.setCancelable(true);

                ExifInterface exif;
                String Orientation = null; String Height = null; String Width = null;
                String imagepath = MainActivity.allImages.get(photoPager.getCurrentItem()).path;
                File fin = new File(imagepath);  
        		try {
        			 // Width, height and orientation come from EXIF; a missing tag, or an
        			 // IOException, leaves its value null, and it prints as "null".
        			 exif = new ExifInterface(String.valueOf(fin));
        			 Orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        			 Height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
        			 Width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
        			 exif.getAttribute(ExifInterface.TAG_FILE_SOURCE);
        		}  catch (IOException e) {
        			e.printStackTrace();
        		}
                String imageSize, sizetype;
                TextView tvpath = (TextView) dia.findViewById(R.id.txtpath);
                TextView tvdatetime = (TextView) dia.findViewById(R.id.txtdatetime);

                TextView tv = (TextView) dia.findViewById(R.id.txtmp);
         
                TextView ok = (TextView) dia.findViewById(R.id.btnok_info);
                tvpath.setText("\nName: "+fin.getName() +"\n\nPath: "+imagepath
                		+"\n\nDateTime: "+ MediaUtils.formatDate(String.valueOf(fin.lastModified()) ) + "\n");
                DecimalFormat formatter = new DecimalFormat("0.00");
                // Example: 2,621,440 bytes is 2560 KB, which is at least 1024, so it shows "2.50
                // MB"; 512,000 bytes is 500 KB and shows "500.00 KB".
                double sizeInKb = fin.length() / 1024.0;
                double sizeInMb = fin.length() / 1048576.0;
                if (sizeInKb >= 1024) {
                    sizetype = " MB";
                    imageSize = formatter.format(sizeInMb);
                } else {
                    sizetype = " KB";
                    imageSize = formatter.format(sizeInKb);
                }
                tv.setText("Resolution: " + Width+"*"+ Height
                		+ "\n\nSize: " + imageSize.concat(sizetype) + "\n\nOrientation: "+ Orientation);

                ok.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     dia.dismiss();
                 }
             });

                final DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);

                int width = WindowManager.LayoutParams.FILL_PARENT;
                int height = WindowManager.LayoutParams.WRAP_CONTENT;

                // Full width and content height are applied to the dialog window before it is
                // shown.
                dia.getWindow().setLayout(width, height);
                dia.show();
                return true;

             case R.id.opt_allphotos_setpic:

                 File imageFileName = new File(MainActivity.allImages.get(photoPager.getCurrentItem()).path);
                 StringBuilder sb = new StringBuilder();
                 sb.append(getContext().getPackageName())
                         .append(".my.package.name.provider");
                 // ACTION_ATTACH_DATA with a content URI and a read grant lets the chosen app,
                 // such as a contacts or wallpaper picker, read the photo.
                 Uri outurifName = FileProvider.getUriForFile(getContext(), "isoft.matrix.gallery.my.package.name.provider", imageFileName);

                 Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                 intent.setDataAndType(outurifName, "image/*");
                 intent.putExtra("mimeType", "image/*");
                 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                 startActivity(Intent.createChooser(intent, "Set as:"));
                 return true;

             case R.id.opt_allphotos_setwp:
                 try {
     				// The whole file is decoded at full size and handed to WallpaperManager; an
     				// IOException is printed and the toast is skipped.
     				WallpaperManager.getInstance(getContext()).setBitmap(BitmapFactory.decodeFile(MainActivity.allImages.get(photoPager.getCurrentItem()).path));
     				 Toast.makeText(getContext(), "wallpaper changed", Toast.LENGTH_SHORT).show();
     				} catch (IOException e) {
     				e.printStackTrace();
     				}
                 return true;

             case R.id.opt_allphotos_upload:            
            	 // Offline shows a toast; with no client yet, ensureDriveConnected either opens
            	 // the account picker or builds the client for the stored account.
            	 if (!MediaUtils.isNetworkConnected(getContext())) {
                     Toast.makeText(getContext(), "No Internet Connection.", Toast.LENGTH_SHORT).show();
                     return true;
                 }           	           	 
            	 if (driveClient == null) {
                     ensureDriveConnected();
                     return true;
                 }
                 // With a client already present it is rebuilt and connected, and the upload
                 // starts in onConnected.
                 if (connectDrive())
                     driveClient.connect();
                 else
                	 Toast.makeText(getContext(), "Connection failed!", Toast.LENGTH_SHORT).show();
                 return true;

             case R.id.opt_allphotos_private:
            	
            	 // Hiding a photo needs the private password set first; otherwise the dialog sends
            	 // the user to the change password screen.
            	 if (PrivatePhotoFragment.password != null) {
 					new EncryptTask().execute();
 				} else {
 					final AlertDialog alert = new AlertDialog.Builder(getContext()).create();
 					alert.setMessage("You want to save image in private, First set Security password.");
 					alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
 				                    new DialogInterface.OnClickListener() {
 				                        public void onClick(
 				 
 				                                DialogInterface dialog,
 				                                int which) {
 				                        	
 				                        	alert.dismiss();
 				                        	hostCallback.navigate(Screens.CHANGE_PASSWORD, null);
 				                        }
 				                    });
 					alert.show();
 				}
                 return true;
                 
             default:  
                     return super.onOptionsItemSelected(item);
        }
    }

	  /** Encrypts the current photo into ENCRP as a .enc file, writes a decrypted copy into the
	     * hidden .ENCFOLDER directory, records it as hidden and then removes the original from the gallery.
	     */
	    
	final class EncryptTask extends AsyncTask {
         
		/**
		 * Created in onPreExecute and dismissed in onPostExecute on every path.
		 */
		ProgressDialog progressDialog;
   
    @Override
    public final void onPreExecute() {      	
        super.onPreExecute();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("please wait.");
        progressDialog.show();	            
    }	 
    

	@SuppressLint("NewApi")
	@Override
	public final Object doInBackground(Object [] params) {		 
	    	// Runs on a background thread and reads the current page once; later steps work from
	    	// currentPath.
	    	currentPath = MainActivity.allImages.get(photoPager.getCurrentItem()).path;
			File fileToEncrypt = new File(currentPath);
	    	// The last extension becomes ".enc": "IMG_1.jpg" gives "IMG_1.enc", "a.b.png" gives
	    	// "a.b.enc", and a name with no dot, such as "photo", gives "photo.enc".
	    	String encryptedFilename = fileToEncrypt.getName().replaceFirst(
	    				"(\\.[^.]*)?$", ".enc");
	    	encryptedPath = Environment.getExternalStorageDirectory().toString() + "/ENCRP/" + encryptedFilename;
	    	// A photo of the same name hidden from another folder keeps its own file.
	    	while (new File(encryptedPath).exists()) encryptedPath = encryptedPath.replaceFirst("\\.enc$", "_.enc");
	    	// Creates the ENCRP folder on external storage if it is missing.
	    	new File(encryptedPath).getParentFile().mkdirs();
	    	// A path handed back could not be hidden; onPostExecute then leaves it in place.
	    	if (!AesFileCipher.encrypt(MediaUtils.getGalleryHash(), fileToEncrypt, new File(encryptedPath))) return currentPath;
	    	
		// The viewable copy is private to the app, keeps the photo's name and sits in a folder named after the encrypted file.
		String decryptedPath = getContext().getFilesDir().toString() + "/.ENCFOLDER/" + new File(encryptedPath).getName() + "/" + fileToEncrypt.getName();
		new File(decryptedPath).getParentFile().mkdirs();
		if (!AesFileCipher.decrypt(MediaUtils.getGalleryHash(), new File(encryptedPath), new File(decryptedPath))) return currentPath;
		// The photo hidden is the one read above, even if the pager has moved since.
		currentFile = new File(currentPath);
		// The record is written only after both cipher steps succeed.
		fileHelper.addHiddenImage(currentPath,encryptedPath);
	    	
		// null tells onPostExecute that both files are written and the original can be removed.
		return null;
	}



@Override
public final void onPostExecute(Object result) {
	super.onPostExecute(result);
	if (result != null) {
		progressDialog.dismiss();
		return;
	}
	
	// The removal waits one second before it runs, and the spinner stays up until then.
	new Handler().postDelayed(new Runnable() {

		@Override
        public void run() {
        	
        	// The original is removed from the lists only if deleting it succeeds; in every case
        	// the scan notifier runs and the dialog closes.
        	if(currentFile.delete()) {
        		MediaUtils.deleteMediaEntry(getContext().getContentResolver(), currentFile);
        		// The removal matches the delete button's: date groups first, then allImages at
        		// the current index, then the favourite entry.
        		if(MainActivity.allImages.size()>1){
            		for (int i=0;i<MainActivity.dateGroups.size();i++){	
            			for (int j=0;j<MainActivity.dateGroups.get(i).paths.size();j++){
            				if (MainActivity.dateGroups.get(i).paths.get(j).equals(MainActivity.allImages.get(photoPager.getCurrentItem()).path)){
            					MainActivity.dateGroups.get(i).paths.remove(j);
            				}
            			}	
            		}
            		MainActivity.allImages.remove(photoPager.getCurrentItem());
            		
            		if(favouritePaths != null && favouritePaths.size()!=0 ) {
            			// Tints the hidden favourite button grey whenever any favourites exist.
            			favouriteButton.setColorFilter(Color.parseColor("#8F9CA8"));
            			for(String path : favouritePaths) {
            				if(path.equals(currentPath)) {
            					new PreferenceStore().removeImagePath(getContext(), currentPath);
            				}
            			}
            		}
                    pagerAdapter.notifyDataSetChanged();
                    previewAdapter.notifyDataSetChanged();

        		}else {
        			// With the last image gone, the lists are cleared and the user is sent back to
        			// the gallery.
        			MainActivity.dateGroups.clear();
        			MainActivity.allImages.clear();
        			new PreferenceStore().removeImagePath(getContext(), currentPath);
        			previewAdapter.notifyDataSetChanged();
        			pagerAdapter.notifyDataSetChanged();
        			hostCallback.navigate(Screens.GALLERY, null);
        		}
        		        		
        	}
            new MediaScanNotifier(getContext(), currentFile);
            progressDialog.dismiss();
        }
    }, 1000);
	
}
}
       
	 /**
	  * Favourite paths loaded in onCreateView; the delete and encrypt paths check against it.
	  */
	 List<String> favouritePaths;
    @Override
    public void onPause() {
        super.onPause();
        // The Drive client is disconnected whenever the fragment pauses, so the next upload
        // connects again.
        if (driveClient != null && driveClient.isConnected())
            driveClient.disconnect();
    }

}
