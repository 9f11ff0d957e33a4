/*
 * Dashboard fragment that shows one report value, read from the ReportGridLayout column, as
 * HTML-formatted text. It is created through newInstance with a report id and keeps its instance
 * across recreation. On a fresh start it calls initLoaderForDataFromReports, and results are
 * handled in onDataLoadedFromReports and onErrorLoadingDataFromReports. setContent stores the text
 * and renders it when a view exists, while initiateProgressViews swaps the text for an empty, busy
 * or error indicator.
 */
package gr.mivilin.dashboard;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.merchandize.R;

import java.util.HashMap;

public class DashboardTextFragment extends AbstractDashboardFragment{
	
	//custom constants
	private static final String REPORTTYPE = "text";
	private static final String REPORTCOLUMN = "ReportGridLayout";
	
	// Last content shown, kept with the retained instance so a new view can show it again.
	private String reportContent;
	
    /**
     * The id goes into the arguments bundle, so getReportId can read it back after the system
     * recreates the fragment.
     */
    public static DashboardTextFragment newInstance(int index) {
    	DashboardTextFragment f = new DashboardTextFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("reportId", index);
        f.setArguments(args);

        return f;
    }
    
    public DashboardTextFragment() {}
    
	//#region Functions From AbstractFragment

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this object, and with it reportContent, when the activity is recreated, which lets
		// onActivityCreated redraw without reloading.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dashboard_fragment_text, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only on a first start with a real id; a missing id gives -1 and skips loading.
		// After recreation, stored content is shown instead.
		if ((savedInstanceState == null) && (this.getReportId() != -1)){
			initLoaderForDataFromReports();
		} else if (this.reportContent != null) {
			setContent(this.reportContent);
		}
	}
	
	@Override
	public Loader<DbResult> createLoader(int id, Bundle args) {
		return null;
	}
	
	@Override
	public void onLoaderCorrectResult(Loader<DbResult> loader, DbResult result) {
	}
	
	@Override
	public void onLoaderResultError(Loader<DbResult> loader, DbResult result) {
		this.initiateProgressViews(PROGRESS_ERROR, UtilitiesCore.getErrorFormatedMessage(getActivity().getApplicationContext(), "DashboardTextFragment", "Loading data from Reports", result.getErrorMessage()));
	}
	
	@Override
	public void resetLoader(Loader<DbResult> loader) {
	}
	
	@Override
	public String getReportType() {
		return REPORTTYPE;
	}
	
	@Override
	public String[] getReportColumn() {
		return new String[] { REPORTCOLUMN };
	}
	
	//#endregion
	
	//#region Methods To Implement
	
	@Override
	public int getReportId() {
		// Returns -1 when the reportId argument was never set.
		return this.getArguments().getInt("reportId", -1);
	}
	
	@Override
	public void onDataLoadedFromReports(HashMap<String, String> data) {
		super.onDataLoadedFromReports(data);
		// A missing column switches to the empty indicator; an empty string still goes to
		// setContent.
		String content = data.get(REPORTCOLUMN);
		if (content != null) {
			setContent(content);
		} else {
			this.initiateProgressViews(PROGRESS_EMPTY, null);
		}
	}
	
	@Override
	public void onErrorLoadingDataFromReports(String message) {
		this.initiateProgressViews(PROGRESS_ERROR, UtilitiesCore.getErrorFormatedMessage(getActivity().getApplicationContext(), "DashboardTextFragment", "Loading data from Reports", message));
	}
	
	//#endregion
	
	private void setContent(String content) {
		this.reportContent = content;
		// The view can be gone when data arrives late; the content is still kept for the next view.
		View rootView = this.getView();
		
		if (rootView != null){
			((TextView)rootView.findViewById(R.id.textContent)).setText(Html.fromHtml(content));
		}
	}
	
	private void setEmptyView(View rootView) {
		// Swaps the text view for the android.R.id.empty view, in which the indicators are looked
		// up afterwards.
		rootView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.textContent).setVisibility(View.GONE);
	}
	
	/**
	 * Codes for initiateProgressViews; any other value falls back to the busy state.
	 */
	private final static int PROGRESS_BUSY = 1;
	private final static int PROGRESS_EMPTY = 2;
	private final static int PROGRESS_ERROR = 3;
	
	private void initiateProgressViews(int code, String message){
		View rootView = this.getView();
		
		if (rootView != null) {
			// The text is hidden even when an indicator is missing and no indicator changes.
			this.setEmptyView(rootView);
			View progressBar_BusyIndicator = rootView.findViewById(R.id.busy_BusyIndicator);
			View progressBar_EmptyIndicator = rootView.findViewById(R.id.busy_EmptyIndicator);
			View progressBar_ErrorIndicator = rootView.findViewById(R.id.busy_ErrorIndicator);
			
			// All three indicators must be found; otherwise their visibility is left as it was.
			if ((progressBar_BusyIndicator != null) && (progressBar_EmptyIndicator != null) && (progressBar_ErrorIndicator != null)){
				switch (code) {
					case PROGRESS_EMPTY:
						progressBar_BusyIndicator.setVisibility(View.INVISIBLE);
						progressBar_EmptyIndicator.setVisibility(View.VISIBLE);
						progressBar_ErrorIndicator.setVisibility(View.INVISIBLE);
						break;
					case PROGRESS_ERROR:
						progressBar_BusyIndicator.setVisibility(View.INVISIBLE);
						progressBar_EmptyIndicator.setVisibility(View.INVISIBLE);
						progressBar_ErrorIndicator.setVisibility(View.VISIBLE);
						// A blank message keeps whatever text the error indicator already had.
						if (StringUtils.isNotBlank(message)) {
							// The error indicator is cast to TextView, so the layout has to
							// declare it as one.
							TextView tv = (TextView) progressBar_ErrorIndicator;
							tv.setText(message);
						}
						break;
					case PROGRESS_BUSY:
					default:
						progressBar_BusyIndicator.setVisibility(View.VISIBLE);
						progressBar_EmptyIndicator.setVisibility(View.INVISIBLE);
						progressBar_ErrorIndicator.setVisibility(View.INVISIBLE);
						break;
				}
			}
		}
	}
}
