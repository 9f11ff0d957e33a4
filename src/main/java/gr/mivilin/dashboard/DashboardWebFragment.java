/*
 * Shows one dashboard report as web content, either a remote URL or HTML with placeholders filled
 * in. When report data arrives in onDataLoadedFromReports, the ReportGridLayout XML is parsed on a
 * background task into mData. initUILogic then chooses between the URL and the raw HTML; HTML with
 * a tokens query first runs that SQL through a loader and fills the placeholders from the result.
 * The instance is retained across activity recreation, so mData, the WebView and the two flags
 * survive, and the WebView's context is swapped to the new activity. Empty, busy and error states
 * replace the web area through initiateProgressViews.
 */
package gr.mivilin.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.content.Loader;

import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.NetworkUtils;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.UtilitiesCore;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import org.json.JSONArray;

import java.util.HashMap;

public class DashboardWebFragment extends AbstractDashboardFragment{

    private static final String TAG = DashboardWebFragment.class.getSimpleName();

    /**
     * Placeholder in the raw HTML that is replaced by the whole tokens result as a JSON array when
     * JSON output is enabled.
     */
    private static final String JSON_TOKEN = "$JSON$";

    private static final String REPORTTYPE = "web";

    /**
     * Report column that holds the layout XML; it is both requested in getReportColumn and read
     * back in onDataLoadedFromReports.
     */
    private static final String REPORTCOLUMN = "ReportGridLayout";

    /**
     * Loader id that createLoader, onLoaderCorrectResult and onLoaderResultError use to recognise
     * the tokens query.
     */
    private static final int DASHBOARDWEBFRAGMENT_TOKENS_LOADER = 1560;

    private ViewGroup mPlaceHolder;

    private WebView mWebView;

    private ProgressBar mUrlLoadingProgressBar;

    /**
     * The three states accepted by initiateProgressViews; any other value falls through to the
     * busy display.
     */
    private final static int PROGRESS_BUSY = 1;

    private final static int PROGRESS_EMPTY = 2;

    private final static int PROGRESS_ERROR = 3;

    /**
     * Parsed layout, null until a parse succeeds; because the instance is retained, a non-null
     * value on a new view means the report need not be read again.
     */
    private DashboardWebXMLParsing mData;

    private ISessionParams mSessionParams = SessionParamsProvider.provide();
    
    /**
     * True when the WebView shows mData's URL rather than generated HTML; it picks loadUrl or
     * loadDataWithBaseURL and decides whether file-URL access is switched off.
     */
    private boolean isUrlLoaded = false;
    
    /**
     * Set when onActivityCreated finds mData already present, so the existing WebView keeps its
     * page instead of being reloaded.
     */
    private boolean mHasSavedState = false;

    public DashboardWebFragment() {}

    /**
     * A missing reportId makes getReportId return -1, which onActivityCreated shows as an error.
     */
    public static DashboardWebFragment newInstance(int reportId) {
        DashboardWebFragment fragment = new DashboardWebFragment();
        Bundle args = new Bundle();
        args.putInt("reportId", reportId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Detaches the kept WebView so it can be added to the next layout's placeholder; mWebView
     * itself is kept, and the nulled progress bar makes the progress methods do nothing until
     * views exist again.
     */
    private void destroyViews() {
        mPlaceHolder.removeView(mWebView);
        mPlaceHolder = null;
        mUrlLoadingProgressBar = null;
    }

    @Override
    public void onDestroyView() {
        destroyViews();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance is what keeps mData, mWebView and isUrlLoaded across recreation
        // and makes the saved-state branch in onActivityCreated reachable.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_fragment_web, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPlaceHolder = (ViewGroup) getView().findViewById(R.id.webContentPlaceHolder);
        mUrlLoadingProgressBar = (ProgressBar) getView().findViewById(R.id.urlLoadingProgressBar);
        
        if(getReportId() != -1) {
            // mData is only non-null here on a retained instance after a successful parse, so the
            // saved UI is rebuilt without loading reports.
            if(mData == null) {
                initLoaderForDataFromReports();
            } else {
            	mHasSavedState = true;
                initUILogic();
            }
        } else {
            initiateProgressViews(PROGRESS_ERROR, getActivity().getString(R.string.DashboardWrongReportIdParam));
        }
    }

    private boolean checkDataIntegrity() {
        if (mData == null) {
            initiateProgressViews(PROGRESS_EMPTY, null);
            return false;
        } else {
            return true;
        }
    }

    private void initUILogic() {
        if(!checkDataIntegrity()) {
            return;
        }
        
        // A retained instance that was already showing the URL keeps it even when the network is
        // now down.
        boolean doPreferTheSavedUrl = mHasSavedState && isUrlLoaded;
        
        // The URL wins when it is set and either it was already shown, the network is up, or there
        // is no raw HTML to fall back to. Example: URL set, offline, raw HTML present, first show:
        // the HTML branch runs. A blank URL always goes to the HTML branch.
        if(StringUtils.isNotBlank(mData.getUrl()) && (doPreferTheSavedUrl || NetworkUtils.checkNetworkConnectivity(getActivity()) || StringUtils.isBlank(mData.getRawHtml())) ){
            isUrlLoaded = true;
            initUI(mData.getUrl());
        }else{
            isUrlLoaded = false;
            // With a tokens query the page is built later, in onLoaderCorrectResult, once the
            // placeholders are filled.
            if(StringUtils.isNotBlank(mData.getTokensQuery())){
                initializeTokensLoader(mData.getTokensQuery());
            }else{
                initUI(mData.getRawHtml());
            }

        }
    }

    /**
     * content is a URL or an HTML document, as isUrlLoaded says.
     */
    private void initUI(String content) {
        if(!checkDataIntegrity()) {
            return;
        }
        
        createWebView();

        setContentAndInitializeWebView(mWebView, content);
    }

    private void createWebView() {
    	hideEmptyView(getView());
        if(mWebView == null) {
        	
        	// The MutableContextWrapper lets a kept WebView be pointed at the new activity on
        	// recreation instead of holding the old one.
        	mWebView =  new WebView(new MutableContextWrapper(getActivity()));     
        }
        else{
            ((MutableContextWrapper) mWebView.getContext()).setBaseContext(getActivity());
        }
        // The placeholder should be empty after destroyViews; if it still has a child the add is
        // skipped and logged.
        if(mPlaceHolder.getChildCount() == 0) {
            mPlaceHolder.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else {
            Log.e(TAG, "Webview has not been removed from parent. Adding was canceled.");
        }

    }

    @Override
    public String[] getReportColumn() {
        return new String[] {REPORTCOLUMN};
    }

    @Override
    public int getReportId() {
        // Returns -1 when the fragment was not made through newInstance.
        return getArguments().getInt("reportId", -1);
    }

    @Override
    public Loader<DbResult> createLoader(int id, Bundle args) {
        // The SQL comes from the "select" bundle entry set in initializeTokensLoader and runs
        // against the local database for the current session's slm id; any other id gets no
        // loader.
        if(id == DASHBOARDWEBFRAGMENT_TOKENS_LOADER) {
            String query = args.getString("select");
            return new SiebenSQLiteCursorLoader(getActivity(), new LocalDbManager(getActivity(), mSessionParams.getCurrentSlm().getSlmid()).getDbHelper(), query, null, new CoreDatabaseProperties(getActivity().getApplicationContext()));
        }
        return null;
    }

    @Override
    public void onLoaderResultError(Loader<DbResult> loader, DbResult result) {
        // Only the label of the error message differs between the tokens query and report loading.
        if(loader.getId() == DASHBOARDWEBFRAGMENT_TOKENS_LOADER) {
            initiateProgressViews(PROGRESS_ERROR, UtilitiesCore.getErrorFormatedMessage(getActivity().getApplicationContext(), TAG, "Fetching tokens from query", result.getErrorMessage()));
        }
        else {
            initiateProgressViews(PROGRESS_ERROR, UtilitiesCore.getErrorFormatedMessage(getActivity().getApplicationContext(), TAG, "Loading data from Reports", result.getErrorMessage()));
        }

    }

    @Override
    public void resetLoader(Loader<DbResult> loader) {
        loader.reset();
    }

    @Override
    public void onLoaderCorrectResult(Loader<DbResult> loader, DbResult result) {
        // Only the tokens loader is handled; the raw HTML from mData is filled from the cursor and
        // shown.
        if(loader.getId() == DASHBOARDWEBFRAGMENT_TOKENS_LOADER) {
            String html = mData.getRawHtml();
            Cursor tokensCursor = (Cursor) result.getResult();
            html = replaceTokens(html, tokensCursor);
            initUI(html);
        }
    }

    private String replaceTokens(String html, Cursor tokensCursor) {
        // An empty result leaves the HTML unchanged, placeholders included.
        if (tokensCursor.getCount() == 0) {
            return html;
        }
        return mData.isJsonOutputEnabled()? replaceJSONTokens(html, tokensCursor) : replaceTokensFromResult(html, tokensCursor);
    }

    /**
     * Converts the whole cursor, every row, to a JSON array and substitutes it for the $JSON$
     * placeholder.
     */
    private String replaceJSONTokens(String html, Cursor tokensCursor) {
        JSONArray jsonArray;
        jsonArray = InteractingWithDatabaseManager.transformCursorToJSONArray(tokensCursor, new CoreDatabaseProperties(getActivity().getApplicationContext()), true);
        return StringUtils.replace(html, JSON_TOKEN, jsonArray.toString());
    }

    /**
     * Uses only the first row: each column name becomes a placeholder wrapped in dollar signs,
     * replaced by that column's value. The builder keeps the dollar signs and swaps only the
     * middle: "$ $" with replace(1, 2, "Total") gives "$Total$", then replace(1, 6, "Qty") gives
     * "$Qty$".
     */
    private String replaceTokensFromResult(String html, Cursor tokensCursor) {
        // A cursor starts before its first row, so it must be moved before getString can read
        // values.
        tokensCursor.moveToFirst();
        StringBuilder toReplaceItem;
        String replacingString;
        String subString;
        int columnCount;
        toReplaceItem = new StringBuilder("$ $");
        columnCount = tokensCursor.getColumnCount();
        for(int i = 0; i < columnCount; i++) {
            subString = tokensCursor.getColumnName(i);
            toReplaceItem.replace(1, toReplaceItem.length() - 1, subString);
            replacingString = tokensCursor.getString(i);
            html = StringUtils.replace(html, toReplaceItem.toString(), replacingString);
        }
        return html;
    }

    @Override
    public void onDataLoadedFromReports(HashMap<String, String> data) {
        super.onDataLoadedFromReports(data);
        // A missing layout column shows the empty state; otherwise the XML is parsed off the main
        // thread.
        String reportGridLayoutXML = data.get(REPORTCOLUMN);
        if(reportGridLayoutXML != null) {
            new ParseDashboardWebXML().execute(reportGridLayoutXML);
        }
        else {
            initiateProgressViews(PROGRESS_EMPTY, null);
        }
    }

    @Override
    public void onErrorLoadingDataFromReports(String errorMessage) {
        initiateProgressViews(PROGRESS_ERROR, UtilitiesCore.getErrorFormatedMessage(getActivity().getApplicationContext(), TAG, "Loading data from Reports", errorMessage));
    }

    private void initializeWebView(WebView webView) {
        
        // The three zoom-related settings follow the same flag, while the on-screen zoom buttons
        // stay hidden.
        webView.getSettings().setJavaScriptEnabled(mData.isJSEnabled());
        webView.getSettings().setSupportZoom(mData.isZoomEnabled());
        webView.getSettings().setBuiltInZoomControls(mData.isZoomEnabled());
        webView.getSettings().setUseWideViewPort(mData.isZoomEnabled());
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Generated HTML is loaded with a file asset base URL, so its scripts are kept from
        // reaching other file URLs or other origins.
        if(!isUrlLoaded) {
        	webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        	webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        
        webView.setWebChromeClient(new DashBoardWebChromeClient());
        webView.setWebViewClient(new DashboardWebViewClient());

        /** disable vertical slip scrolling of parent layout **/
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event){
                ViewParent parent;
                parent = v.getParent();
                if(parent != null) parent.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        
    }

    private void setContent(WebView webView, String content) {
        
        if(isUrlLoaded){
        	webView.loadUrl(content);
        }
        else{
        	// The asset base URL lets relative links in the HTML resolve against the app's web
        	// assets folder.
        	webView.loadDataWithBaseURL("file:///android_asset/web/", content, "text/html", "UTF-8", null);
        	setTransparentBackground(webView);
        }
    }

	private void setTransparentBackground(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
	
	}

	private void setContentAndInitializeWebView(WebView webView, String htmlFileForUrl) {
		// On a retained instance the WebView already holds its page and is not reloaded, except
		// for HTML built from a tokens query, which is rebuilt with fresh values.
		if (!mHasSavedState || (!isUrlLoaded && StringUtils.isNotBlank(mData.getTokensQuery()))) {
			initializeWebView(webView);
			setContent(webView, htmlFileForUrl);
		}
    }

    private void setEmptyView(View rootView) {
        rootView.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.webContentPlaceHolder).setVisibility(View.GONE);
    }

    private void hideEmptyView(View rootView) {
        rootView.findViewById(android.R.id.empty).setVisibility(View.GONE);
        rootView.findViewById(R.id.webContentPlaceHolder).setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once the view is gone, so late loader or task callbacks are harmless; the
     * indicators are only toggled when all three exist, and a blank message keeps the error view's
     * current text.
     */
    private void initiateProgressViews(int progressState, String message) {
        View rootView = getView();
        if(rootView != null) {
            setEmptyView(rootView);
            View busyView = rootView.findViewById(R.id.busy_BusyIndicator);
            View emptyView = rootView.findViewById(R.id.busy_EmptyIndicator);
            View errorView = rootView.findViewById(R.id.busy_ErrorIndicator);
            if(busyView != null && emptyView != null && errorView != null) {
                switch(progressState) {
                    case PROGRESS_ERROR:
                        busyView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                        if(StringUtils.isNotBlank(message)) {
                            ((TextView)errorView).setText(message);
                        }
                        break;
                    case PROGRESS_EMPTY:
                        busyView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                        break;
                    case PROGRESS_BUSY:
                    default:
                        busyView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The result goes back to shouldOverrideUrlLoading: false lets the WebView load the link, true
     * stops it. A host that equals the filter ignoring case, starts with the prefix or ends with
     * the suffix gets false and loads; any other host is stopped. Example: filter equals
     * "reports.local" and host "REPORTS.local" gives false.
     */
    private boolean checkFilters(String url) {
        if(!checkDataIntegrity()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        // urls without a host (e.g. tel:, mailto:) match no filter
        if(host == null) {
            return true;
        }
        if(host.equalsIgnoreCase(mData.getFilterEquals())) {
            return false;
        }
        if(mData.getFilterStartsWith() != null && uri.getHost().startsWith(mData.getFilterStartsWith())) {
            return false;
        }
        return !(mData.getFilterEndsWith() != null && uri.getHost().endsWith(mData.getFilterEndsWith()));
    }

    private void startSystemBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Both 0 and 100 hide the bar, because 0 % 100 and 100 % 100 are 0; a value such as 35 shows
     * it.
     */
    private void setUrlProgress(int newProgress) {
        if(mUrlLoadingProgressBar != null) {
            if(newProgress%100 != 0) {
                mUrlLoadingProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                mUrlLoadingProgressBar.setVisibility(View.GONE);
            }
            mUrlLoadingProgressBar.setProgress(newProgress);
        }
    }

    private void closeUrlProgressBar() {
        if(mUrlLoadingProgressBar != null) {
            mUrlLoadingProgressBar.setVisibility(View.GONE);
        }
    }

    private void openUrlProgressBar() {
        if(mUrlLoadingProgressBar != null) {
            mUrlLoadingProgressBar.setProgress(0);
            mUrlLoadingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * restartLoader drops any earlier tokens result, so each call runs the query again; a blank
     * query starts nothing.
     */
    private void initializeTokensLoader(String tokensSqlQuery) {
        Bundle bundle;
        bundle = new Bundle();
        if(StringUtils.isNotBlank(tokensSqlQuery)) {
            bundle.putString("select", tokensSqlQuery);
            getLoaderManager().restartLoader(DASHBOARDWEBFRAGMENT_TOKENS_LOADER, bundle, this);
        }
    }

    /**
     * Parses the layout XML off the main thread and shows the busy state while it runs; a blank
     * XML string yields null, shown as empty.
     */
    private class ParseDashboardWebXML extends AsyncTask<String, Void, DashboardWebXMLParsing>{
        // Taken when the task is made: the user may leave the screen before it runs.
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            initiateProgressViews(PROGRESS_BUSY, null);
        }
        @Override
        protected DashboardWebXMLParsing doInBackground(String... params) {
            if(StringUtils.isNotBlank(params[0])) {
                return new DashboardWebXMLParsing(mContext, params[0]);
            }
            return null;
        }
        @Override
        protected void onPostExecute(DashboardWebXMLParsing result) {
            // The user left the screen while the layout was read: there is nothing to show it in.
            if(getView() == null) {
                return;
            }
            // A null result means empty, a parse error shows its message, and only a clean result
            // is stored and displayed.
            if(result == null) {
                initiateProgressViews(PROGRESS_EMPTY, null);
            }
            else {
                if(result.hasErrorOccured()) {
                    initiateProgressViews(PROGRESS_ERROR, UtilitiesCore.getErrorFormatedMessage(getActivity().getApplicationContext(), TAG, "DashBoardWebXMLParsing", result.getErrorMessage()));
                }
                else {
                    mData = result;
                    DashboardWebFragment.this.initUILogic();
                }
            }
        }
    }

    /**
     * Forwards page load progress to the top progress bar.
     */
    private class DashBoardWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setUrlProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private class DashboardWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            openUrlProgressBar();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            closeUrlProgressBar();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Both overloads, request-based and string-based, go through handleUrl so the rules are
         * the same on each platform level.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl().toString());
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        /**
         * Returns true when the WebView must not load the link. Checks run in order: no data lets
         * it load; the configured URL itself loads in place; with the in-app browser disabled
         * every other link goes to an external app; otherwise the filters decide when enabled, and
         * everything loads when they are not.
         */
        public boolean handleUrl(String url) {
            if(!checkDataIntegrity()) {
                return false;
            }
            if(url.equalsIgnoreCase(mData.getUrl())) {
                return false;
            }
            if(!mData.isBrowserEnabled()) {
                startSystemBrowser(url);
                return true;
            }

            if(mData.isFiltersEnabled()) {
                return checkFilters(url);
            }
            else {
                return false;
            }

        }
    }

	@Override
	public String getReportType() {
		return REPORTTYPE;
	}

}
