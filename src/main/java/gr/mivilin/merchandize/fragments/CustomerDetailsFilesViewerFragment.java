/*
 * Shows a customer's media files full screen in a swipeable pager that opens on the entry chosen
 * in the list. onCreate reads the files list and the start position from the arguments, and
 * onCreateView builds the dialog layout. onViewCreated then adds a ViewPager to that layout and
 * binds CustomerMediaViewerPagerAdapter to it.
 */
package gr.mivilin.merchandize.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import gr.mivilin.actionbarlibrary.core.CustomDialogFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeAdapters.CustomerMediaViewerPagerAdapter;
import gr.mivilin.merchandizeClasses.CustomerMediaFile;

import java.util.ArrayList;

public class CustomerDetailsFilesViewerFragment extends CustomDialogFragment {

	private LayoutInflater inflater;
	private int selectedFilePosition;
	private ArrayList<CustomerMediaFile> mediaFiles;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setStyle(STYLE_NORMAL, R.style.PocketBizLightTheme_NoActionBar_Fullscreen);
        
		// mediaFiles is cast unchecked to a list of CustomerMediaFile; a missing
		// selectedFilePosition reads as 0.
		mediaFiles = (ArrayList<CustomerMediaFile>)getArguments().get("mediaFiles");
		selectedFilePosition = getArguments().getInt("selectedFilePosition");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		showView(R.layout.customer_media_viewer_fragment, inflater, container);
		
		this.inflater = inflater;
		
		return layoutView;		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initializePagerAdapter();
	}
	
	private void initializePagerAdapter() {		
		CustomerMediaViewerPagerAdapter adapter = new CustomerMediaViewerPagerAdapter(activityContext, mediaFiles);
		
		LinearLayout mediaViewerLayout = (LinearLayout)layoutView.findViewById(R.id.customermediaviewer);
	    
		// The pager is created in code and fills the customermediaviewer layout. setCurrentItem
		// comes after setAdapter, because the pager needs its adapter before it can move to the
		// selected page.
		ViewPager pager = new ViewPager(activityContext);
		pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
		mediaViewerLayout.addView(pager);
		
		// Keeps one page on each side of the current page alive.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);			
		pager.setCurrentItem(selectedFilePosition);
	}
}
