/*
 * Handles taps on dashboard item titles. The tapped view's Integer tag is a position into the grid
 * items of the session's parsed dashboard, either the normal one or the customer one according to
 * the type given at construction, and the item's target string picks one of three routes. A
 * "reportid:" target shows that report in the hosting DashboardActivity or
 * CustomerDetailsActivity. An "action:" target starts a NavigationUtils option named by its enum
 * constant, and an "intent:" target hands the comma-split target to NavigationUtils.openIntent. An
 * unknown prefix, a bad report id or an unknown action each end in a short toast.
 */
package gr.mivilin.dashboard;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.DashboardActivity;
import gr.mivilin.merchandizeClasses.DashboardItem;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Arrays;
import java.util.Locale;

public class DashboardItemTitleOnClickListener implements View.OnClickListener {

    private Context mContext;
    /**
     * The session parameters are taken once at construction, but the parsed dashboards are read
     * from them on every click and are not cached in this listener.
     */
    private ISessionParams mSessionParams = SessionParamsProvider.provide();
    private DashboardType type;

    public DashboardItemTitleOnClickListener(Context context,DashboardType type){
        mContext = context;
        this.type = type;
    }
    /**
     * Chooses which of the session's two parsed dashboards getGridItemsArray reads: NORMAL reads
     * the main one, and any other value reads the customer one.
     */
    public enum DashboardType{
        DASHBOARD_TYPE_NORMAL,
        DASHBOARD_TYPE_CUSTOMER
    };

    public void onClick(View v) {
        // The view's tag must be an Integer holding the item's grid position; a missing tag fails
        // on unboxing with a NullPointerException.
        int position = (Integer)v.getTag();
        clickItemTitleLogic(position);
    }

    private void clickItemTitleLogic(int position){
        SparseArray<DashboardItem> fragmentGridItems = getGridItemsArray();
        if (fragmentGridItems == null){
            return;
        }
        DashboardItem dashboardItem = fragmentGridItems.get(position);
        if (dashboardItem == null){
            return;
        }
        String itemTarget = dashboardItem.getTarget();
        if (StringUtils.isBlank(itemTarget)){
            return;
        }
        // Only the whole target is trimmed, and the prefixes are matched case-sensitively, so a
        // target such as "Action:sync" falls through to the toast.
        itemTarget = itemTarget.trim();
        if (itemTarget.startsWith("reportid:")){
            startReportLogic(itemTarget, dashboardItem.getTitle(), position);
        }else if (itemTarget.startsWith("action:")){
            startActionLogic(itemTarget, dashboardItem.getTitle(), position);
        }else if (itemTarget.startsWith("intent:")){
            startIntentLogic(itemTarget, dashboardItem.getTitle(), position);
        }else{
            Toast.makeText(mContext, "Incorrect target defined for title: " + dashboardItem.getTitle(), Toast.LENGTH_SHORT).show();
        }
    }

    private SparseArray<DashboardItem> getGridItemsArray(){
        DashboardXMLParsing dashboardXMLParsing = null;
        if (type == DashboardType.DASHBOARD_TYPE_NORMAL){
            dashboardXMLParsing = mSessionParams.getDashboardXMLParsing();
        }else{
            dashboardXMLParsing = mSessionParams.getCustomerDashboardXMLParsing();
        }

        if (dashboardXMLParsing == null || dashboardXMLParsing.getDashboardItems() == null){
            return null;
        }
        return dashboardXMLParsing.getDashboardItems();
    }

    private void startIntentLogic(String itemTarget, String gridTitle, int position){
        // All comma pieces go to openIntent unchanged, including the first one, which still
        // carries the "intent:" prefix.
        String[] params = itemTarget.split(",");
        NavigationUtils.openIntent(mContext, params);
        return;
    }

    private void startActionLogic(String itemTarget, String gridTitle, int position){
        String[] params = itemTarget.split(",");
        // Example: "action:customers,5" splits into ["action:customers","5"], the first piece
        // loses its prefix and becomes "CUSTOMERS", and params1 is ["5"]. Pieces are not trimmed,
        // so "action: customers" yields " CUSTOMERS", which valueOf rejects.
        String action = params[0].replace("action:", "").toUpperCase(Locale.ENGLISH);
        String[] params1 = Arrays.copyOfRange(params, 1, params.length);

        NavigationUtils.OptionsCode optionsCode = null;
        try{
            // valueOf throws IllegalArgumentException for any name that is not an OptionsCode
            // constant; that exception is logged, and the toast below replaces the navigation.
            optionsCode = NavigationUtils.OptionsCode.valueOf(action);
        }catch(IllegalArgumentException exc){
            Log.i(getClass().getSimpleName(), "Incorrect action parameter for title");
        }

        if (optionsCode != null) {
            // The context must be an Activity here, or the cast throws ClassCastException.
            NavigationUtils.startActivity(optionsCode, (Activity) mContext, params1);
        }else{
            Toast.makeText(mContext, "Incorrect action parameter for title: " + gridTitle, Toast.LENGTH_SHORT).show();
        }
    }

    private void startReportLogic(String itemTarget, String gridTitle, int position){
        int reportId = DashboardXMLParsing.getReportId(itemTarget);
        // A result of -1 marks a target whose report id could not be read from the text after the
        // prefix.
        if (reportId != -1){
            if (mContext instanceof DashboardActivity){
                DashboardActivity dashboard = ((DashboardActivity)mContext);
                dashboard.showSelectedReport(reportId, position);
            }else if (mContext instanceof CustomerDetailsActivity){
                CustomerDetailsActivity customerDetailsActivity = (CustomerDetailsActivity)mContext;
                customerDetailsActivity.showSelectedReport(reportId, position);
            }else{
                Log.e("DashboardClickListener", "Activity is not an instance of DashboardActivity or CustomerDetailsActivity");
            }
        }else{
            Toast.makeText(mContext, "Incorrect report id defined for title: " + gridTitle, Toast.LENGTH_SHORT).show();
        }
    }
}
