/*
 * Builds the private-area screen: a custom action bar with selection icons above a two-tab pager
 * holding PhotoFragment2 and VideoFragment. The bar's icons and title go into public static fields
 * so other classes can show, hide or retitle them. On each page change, the listener rewrites the
 * title and toggles the icons from two static counters: FolderAdapter4.selectedCount for the first
 * tab and ItemSelection.selectedCount for the second.
 */
package isoft.matrix.gallery.viewer;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import isoft.matrix.gallery.adapter.ItemSelection;
import isoft.matrix.gallery.adapter.FolderAdapter4;
import isoft.matrix.gallery.adapter.TabPagerAdapter;
import zenvitec.gallery.R;

public class PrivatePhotosFragment extends Fragment  {
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * These are reassigned every time onCreateView runs, so they refer to the views of the most
     * recently built action bar.
     */
    public static ImageView checkIcon, selectAllButton, folderDeleteIcon, deleteIcon, copyIcon, folderPrivateIcon;
    public static TextView titleText;

    /**
     * Enables the options-menu callback so onCreateOptionsMenu can clear the host's items.
     */
    public PrivatePhotosFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.private_photo_fragment, container, false);
        ((AppCompatActivity)getActivity()). getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()). getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_view);

        // Unlike the lock screen, this bar keeps its multi-select region visible so the selection
        // icons can be toggled.
        LayoutInflater inflator = LayoutInflater.from(getActivity());
        View v = inflator.inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) v.findViewById(R.id.txt_title_ac);
        titleText.setText("Private");
        ((AppCompatActivity)getActivity()). getSupportActionBar().setCustomView(v);
        View mainLayout = v.findViewById(R.id.layout);
        mainLayout.setVisibility(View.GONE);
        View multiselectLayout = v.findViewById(R.id.layout_multiselect_img);
        multiselectLayout.setVisibility(View.VISIBLE);
        deleteIcon = v.findViewById(R.id.img_delete);
        checkIcon = (ImageView)v.findViewById(R.id.img_check);
        copyIcon = (ImageView)v.findViewById(R.id.img_copy);
        // The copy icon and the folder-private icon both get the unlocked drawable.
        copyIcon.setImageResource(R.drawable.ic_unlocked);
        selectAllButton = (ImageView)v.findViewById(R.id.vp_folder_check);
        folderPrivateIcon = (ImageView)v.findViewById(R.id.vp_folder_private);
        folderDeleteIcon = (ImageView) v.findViewById(R.id.vp_folder_delete);
        folderPrivateIcon.setImageResource(R.drawable.ic_unlocked);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_private);
        viewPager = (ViewPager) rootView.findViewById(R.id.private_viewpager);

        // The child fragment manager nests the tab fragments inside this one. Photos is page 0 and
        // Videos is page 1.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new PhotoFragment2(), "Photos");
        adapter.addFragment(new VideoFragment(), "Videos");

        viewPager.setAdapter(adapter);
        // Ties the tab strip to the pager so tapping a tab and swiping between pages stay in step.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int px) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                // Page 0 branches on FolderAdapter4.selectedCount. With 0 selected it shows the
                // plain title and hides the three folder icons. With 3 selected and ItemSelection
                // at 0, the last branch shows "3 Selected" and the delete, check and copy icons,
                // and leaves the folder icons unchanged.
                if(i == 0) {
                    if(FolderAdapter4.selectedCount == 0){
                        titleText.setText("Private");
                        folderDeleteIcon.setVisibility(View.GONE);
                        selectAllButton.setVisibility(View.GONE);
                        folderPrivateIcon.setVisibility(View.GONE);
                    }else if(FolderAdapter4.selectedCount != 0 && ItemSelection.selectedCount != 0){
                        titleText.setText(FolderAdapter4.selectedCount+" Selected");
                        deleteIcon.setVisibility(View.VISIBLE);
                        checkIcon.setVisibility(View.VISIBLE);
                        copyIcon.setVisibility(View.VISIBLE);
                        folderDeleteIcon.setVisibility(View.GONE);
                        selectAllButton.setVisibility(View.GONE);
                        folderPrivateIcon.setVisibility(View.GONE);
                    }else {
                        titleText.setText(FolderAdapter4.selectedCount+" Selected");
                        deleteIcon.setVisibility(View.VISIBLE);
                        checkIcon.setVisibility(View.VISIBLE);
                        copyIcon.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Page 1 mirrors page 0 using ItemSelection.selectedCount. With 0 selected it
                    // shows the plain title and hides the delete, check and copy icons.
                    if(ItemSelection.selectedCount == 0){
                        titleText.setText("Private");
                        deleteIcon.setVisibility(View.GONE);
                        checkIcon.setVisibility(View.GONE);
                        copyIcon.setVisibility(View.GONE);
                    }else if(FolderAdapter4.selectedCount != 0 && ItemSelection.selectedCount != 0){
                        titleText.setText(ItemSelection.selectedCount+" Selected");
                        folderDeleteIcon.setVisibility(View.VISIBLE);
                        selectAllButton.setVisibility(View.VISIBLE);
                        folderPrivateIcon.setVisibility(View.VISIBLE);
                        deleteIcon.setVisibility(View.GONE);
                        checkIcon.setVisibility(View.GONE);
                        copyIcon.setVisibility(View.GONE);
                    }else {
                        titleText.setText(ItemSelection.selectedCount+" Selected");
                        folderDeleteIcon.setVisibility(View.VISIBLE);
                        selectAllButton.setVisibility(View.VISIBLE);
                        folderPrivateIcon.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    /**
     * Clearing the menu removes any items other components added, so only the custom bar's icons
     * appear.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
