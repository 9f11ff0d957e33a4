package gr.mivilin.session;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import gr.mivilin.dashboard.DashboardXMLParsing;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditCacheObj;
import gr.mivilin.merchandize.newcustomer.NewCustomer;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.service.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class PreferencesSessionParams implements ISessionParams {

    private static PreferencesSessionParams sPreferencesSessionParams;

    private static final String GPS_PROMPT_IS_SHOWN = "gpsPromptIsShown";
    private static final String APPLICATION_VERSION = "applicationVersion";
    private static final String START_VISIT_DATE = "start_visit_date";
    private static final String VISIT_DATE = "visit_date";
    private static final String START_DAY_CHECK = "start_day_check";
    private static final String BYPASS_TIME_CHECK = "bypass_time_check";
    private static final String MESSAGES_UNREAD = "unreadMessages";
    private static final String CURRENT_SLM = "currentSlm";
    private static final String CURRENT_CUS = "currentCus";
    private static final String CURRENT_CUS_TYPE = "currentCusType";
    private static final String PENDING_SO_ID = "pendingSOID";
    private static final String PENDING_CUS_ID = "PendingCusID";
    private static final String PENDING_VISIT_TASK_LIST_ID = "PendingVisitTaskListID";
    private static final String CUSTOMER_DETAILS_ID = "CustomerDetailsId";
    private static final String CUS_DASHBOARD_ID = "CusDashboardId";
    private static final String WORKING_DATE = "workingdate";
    private static final String IS_PENDING_VISIT_TO_BE_DELETED = "IsPendingVisitToBeDeleted";
    private static final String SIMPLE_VISIT_SLM_TASKLIST_NAME = "simpleVisitSLMTaskListName";
    private static final String IS_SIMPLE_VISIT = "isSimpleVisit";
    private static final String VISIT_ID = "vistiID";
    private static final String PENDING_RELATED_ID = "pendingRelatedId";
    private static final String SOFA_MODEL_ID = "SOFAMODELID";
    private static final String SOFA_CATEGORY_ID = "SOFACATEGORYID";
    private static final String PENDING_REQUEST_ID = "PendingRequestID";
    private static final String IS_DEMO_MODE = "isDemo";

    private final SharedPreferences mSharedPreferences;
    private final SharedPreferences.Editor mEditor;

    private ArrayList<Message> messageList = new ArrayList<>();
    private CustomerListActivityCachedObj customerListXML;
    private CustomerCreateOrEditCacheObj customerCreateOrEditXML;
    private DashboardXMLParsing dashboardXMLParsing;
    private DashboardXMLParsing customerDashboardXMLParsing;

    private PreferencesSessionParams(Application application) {
        mSharedPreferences = application.getSharedPreferences("sessionParams", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static void init(Application application) {
        sPreferencesSessionParams = new PreferencesSessionParams(application);
    }

    public static PreferencesSessionParams newInstance() {
        if (sPreferencesSessionParams == null) {
            throw new RuntimeException("You should init session in your Application");
        }

        return sPreferencesSessionParams;
    }

    @Override
    public boolean getGpsPromptIsShown() {
        return mSharedPreferences.getBoolean(GPS_PROMPT_IS_SHOWN, false);
    }

    @Override
    public void setGpsPromptIsShown(boolean isShown) {
        mEditor.putBoolean(GPS_PROMPT_IS_SHOWN, isShown).apply();
    }

    @Override
    public void setApplicationVersion(String applicationVersion) {
        mEditor.putString(APPLICATION_VERSION, applicationVersion).apply();
    }

    @Override
    public String getApplicationVersion() {
        return mSharedPreferences.getString(APPLICATION_VERSION, "");
    }

    @Override
    public void setStartVisitDate(Date date) {
        long dateMs = date != null ? date.getTime() : 0L;

        mEditor.putLong(START_VISIT_DATE, dateMs).apply();
    }

    @Override
    public Date getStartVisitDate() {
        long dateMs = mSharedPreferences.getLong(START_VISIT_DATE, 0L);

        return dateMs == 0L ? null : new Date(dateMs);
    }

    @Override
    public Date getVisitDate() {
        long visitDateMs = mSharedPreferences.getLong(VISIT_DATE, 0L);

        return visitDateMs == 0L ? null : new Date(visitDateMs);
    }

    @Override
    public void setVisitDate(Date date) {
        long dateMs = date != null ? date.getTime() : 0L;

        mEditor.putLong(VISIT_DATE, dateMs).apply();
    }

    @Override
    public void setStartDayCheck(int startDayCheck) {
        mEditor.putInt(START_DAY_CHECK, startDayCheck).apply();
    }

    @Override
    public int getStartDayCheck() {
        return mSharedPreferences.getInt(START_DAY_CHECK, -1);
    }

    @Override
    public void setBypassTimeCheck(boolean bypass) {
        mEditor.putBoolean(BYPASS_TIME_CHECK, bypass).apply();
    }

    @Override
    public boolean getBypassTimeCheck() {
        return mSharedPreferences.getBoolean(BYPASS_TIME_CHECK, false);
    }

    @Override
    public void setMessageList(ArrayList<Message> messageList) {
        this.messageList = messageList;
    }

    @Override
    public ArrayList<Message> getMessageList() {
        return messageList;
    }

    @Override
    public void setUnreadMessages(int unreadMessagesCount) {
        mEditor.putInt(MESSAGES_UNREAD, unreadMessagesCount).apply();
    }

    @Override
    public int getUnreadMessages() {
        return mSharedPreferences.getInt(MESSAGES_UNREAD, 0);
    }

    @Override
    public void setSlm(Slm slm) {
        final String slmJson = new Gson().toJson(slm);

        mEditor.putString(CURRENT_SLM, slmJson).apply();
    }

    @Override
    public Slm getCurrentSlm() {
        final String currentSlmJson = mSharedPreferences.getString(CURRENT_SLM, "{}");

        return new Gson().fromJson(currentSlmJson, Slm.class);
    }

    @Override
    public void setCurrentCus(final Customer customer) {
        final String currentCustomerJson = new Gson().toJson(customer);

        mEditor.putString(CURRENT_CUS, currentCustomerJson).apply();

        if (customer instanceof NewCustomer) {
            mEditor.putInt(CURRENT_CUS_TYPE, 1).apply();
        } else { //customer is of class Customer
            mEditor.putInt(CURRENT_CUS_TYPE, 0).apply();
        }
    }

    @Override
    public Customer getCurrentCus() {
        final String currentCusJson = mSharedPreferences.getString(CURRENT_CUS, "{}");
        Gson gson = new Gson();

        if (mSharedPreferences.getInt(CURRENT_CUS_TYPE, 0) == 1) {
            return gson.fromJson(currentCusJson, NewCustomer.class);
        } else {
            return gson.fromJson(currentCusJson, Customer.class);
        }
    }

    @Override
    public String getPendingSOID() {
        return mSharedPreferences.getString(PENDING_SO_ID, null);
    }

    @Override
    public void setPendingSOID(String soid) {
        mEditor.putString(PENDING_SO_ID, soid).apply();
    }

    @Override
    public String getPendingCusID() {
        return mSharedPreferences.getString(PENDING_CUS_ID, "");
    }

    @Override
    public void setPendingCusID(String pendingCusId) {
        mEditor.putString(PENDING_CUS_ID, pendingCusId).apply();
    }

    @Override
    public String getPendingVisitTaskListID() {
        return mSharedPreferences.getString(PENDING_VISIT_TASK_LIST_ID, null);
    }

    @Override
    public void setPendingVisitTaskListID(String pendingVisitTaskListId) {
        mEditor.putString(PENDING_VISIT_TASK_LIST_ID, pendingVisitTaskListId).apply();
    }

    @Override
    public String getCustomerDetailsId() {
        return mSharedPreferences.getString(CUSTOMER_DETAILS_ID, "");
    }

    @Override
    public void setCustomerDetailsId(String customerDetailsId) {
        mEditor.putString(CUSTOMER_DETAILS_ID, customerDetailsId).apply();
    }

    @Override
    public int getCusDashboardId() {
        return mSharedPreferences.getInt(CUS_DASHBOARD_ID, -1);
    }

    @Override
    public void setCusDashboardId(int cusDashboardId) {
        mEditor.putInt(CUS_DASHBOARD_ID, cusDashboardId).apply();
    }

    @Override
    public Date getWorkingDate() {
        long dateMs = mSharedPreferences.getLong(WORKING_DATE, 0L);

        return dateMs == 0L ? null : new Date(dateMs);
    }

    @Override
    public void setWorkingDate(Date workingDate) {
        long dateMs = workingDate != null ? workingDate.getTime() : 0L;

        mEditor.putLong(WORKING_DATE, dateMs).apply();
    }

    @Override
    public boolean getPendingVisitToBeDeleted() {
        return mSharedPreferences.getBoolean(IS_PENDING_VISIT_TO_BE_DELETED, false);
    }

    @Override
    public void setPendingVisitToBeDeleted(boolean pendingVisitToBeDeleted) {
        mEditor.putBoolean(IS_PENDING_VISIT_TO_BE_DELETED, pendingVisitToBeDeleted).apply();
    }

    @Override
    public void InitializePendingData() {
        setPendingCusID("");
        setPendingVisitTaskListID("");
        setPendingVisitToBeDeleted(false);
    }

    @Override
    public String getSimpleVisitSLMTaskListName() {
        return mSharedPreferences.getString(SIMPLE_VISIT_SLM_TASKLIST_NAME, "");
    }

    @Override
    public void setSimpleVisitSLMTaskListName(String taskListName) {
        mEditor.putString(SIMPLE_VISIT_SLM_TASKLIST_NAME, taskListName).apply();
    }

    @Override
    public boolean isSimpleVisitSLMTaskListNameSet() {
        return !TextUtils.isEmpty(getSimpleVisitSLMTaskListName());
    }

    @Override
    public boolean isSimpleVisit() {
        return mSharedPreferences.getBoolean(IS_SIMPLE_VISIT, false);
    }

    @Override
    public void setSimpleVisit(boolean simpleVisit) {
        mEditor.putBoolean(IS_SIMPLE_VISIT, simpleVisit).apply();
    }

    @Override
    public String getVisitID() {
        return mSharedPreferences.getString(VISIT_ID, null);
    }

    @Override
    public void setVisitID(String visitID) {
        mEditor.putString(VISIT_ID, visitID).apply();
    }

    @Override
    public void setCustomerListXML(CustomerListActivityCachedObj customerListXML) {
        this.customerListXML = customerListXML;
    }

    @Override
    public CustomerListActivityCachedObj getCustomerListXML() {
        return customerListXML;
    }

    @Override
    public String getPendingRelatedId() {
        return mSharedPreferences.getString(PENDING_RELATED_ID, null);
    }

    @Override
    public void setPendingRelatedId(String pendingRelatedId) {
        mEditor.putString(PENDING_RELATED_ID, pendingRelatedId).apply();
    }

    @Override
    public String getSOFAMODELID() {
        return mSharedPreferences.getString(SOFA_MODEL_ID, null);
    }

    @Override
    public void setSOFAMODELID(String sofamodelid) {
        mEditor.putString(SOFA_MODEL_ID, sofamodelid).apply();
    }

    @Override
    public String getSOFACATEGORYID() {
        return mSharedPreferences.getString(SOFA_CATEGORY_ID, null);
    }

    @Override
    public void setSOFACATEGORYID(String sofacategoryid) {
        mEditor.putString(SOFA_CATEGORY_ID, sofacategoryid).apply();
    }

    @Override
    public String getPendingRequestID() {
        return mSharedPreferences.getString(PENDING_REQUEST_ID, "");
    }

    @Override
    public void setPendingRequestID(String pendingRequestID) {
        mEditor.putString(PENDING_REQUEST_ID, pendingRequestID).apply();
    }

    @Override
    public void setCustomerCreateOrEditXML(CustomerCreateOrEditCacheObj customerCreateOrEditXML) {
        this.customerCreateOrEditXML = customerCreateOrEditXML;
    }

    @Override
    public CustomerCreateOrEditCacheObj getCustomerCreateOrEditXML() {
        return customerCreateOrEditXML;
    }

    @Override
    public DashboardXMLParsing getDashboardXMLParsing() {
        return dashboardXMLParsing;
    }

    @Override
    public void setDashboardXMLParsing(DashboardXMLParsing dashboardXMLParsing) {
        this.dashboardXMLParsing = dashboardXMLParsing;
    }

    @Override
    public DashboardXMLParsing getCustomerDashboardXMLParsing() {
        return customerDashboardXMLParsing;
    }

    @Override
    public void setCustomerDashboardXMLParsing(DashboardXMLParsing customerDashboardXMLParsing) {
        this.customerDashboardXMLParsing = customerDashboardXMLParsing;
    }

    @Override
    public boolean isDemoMode() {
        return mSharedPreferences.getBoolean(IS_DEMO_MODE, false);
    }

    @Override
    public void cleanXMLsAfterSuccessfulSynchronization() {
        dashboardXMLParsing = null;
        customerCreateOrEditXML = null;
        customerDashboardXMLParsing = null;
    }

    @Override
    public void clear() {
        final Map<String, ?> all = mSharedPreferences.getAll();
        for (String prefKey : all.keySet()) {
            if (!prefKey.equals(APPLICATION_VERSION)) {
                mEditor.remove(prefKey).commit();
            }
        }
    }

    @Override
    public String getFirebaseDemoTenantId() {
        return "FIREBASE_DEMO_TENANT_ID";
    }
}
