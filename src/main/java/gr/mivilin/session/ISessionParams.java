package gr.mivilin.session;

import gr.mivilin.dashboard.DashboardXMLParsing;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditCacheObj;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.service.Message;

import java.util.ArrayList;
import java.util.Date;

public interface ISessionParams {

    boolean getGpsPromptIsShown();

    void setGpsPromptIsShown(boolean isShown);
    
	void setApplicationVersion(String applicationVersion);

	String getApplicationVersion();
	
	void setStartVisitDate(Date date);
	
	Date getStartVisitDate();

	Date getVisitDate();

	void setVisitDate(Date date);	

	void setStartDayCheck(int startDayCheck);

	int getStartDayCheck();
	
	void setBypassTimeCheck(boolean bypass);

	boolean getBypassTimeCheck();
	
	void setMessageList(ArrayList<Message> messageList);

	ArrayList<Message>  getMessageList();
	
	void setUnreadMessages(int value);

	int getUnreadMessages();
	
	void setSlm(Slm slm);
	
	Slm getCurrentSlm();
	
	void setCurrentCus(Customer customer);
	
	Customer getCurrentCus();

	String getPendingSOID();

	void setPendingSOID(String soid);

	String getPendingCusID();

	void setPendingCusID(String pendingCusId);

	String getPendingVisitTaskListID();

	void setPendingVisitTaskListID(String pendingVisitTaskListId);

	String getCustomerDetailsId();

	void setCustomerDetailsId(String customerDetailsId);

	int getCusDashboardId();

	void setCusDashboardId(int cusDashboardId);

	Date getWorkingDate();

	void setWorkingDate(Date workingDate);
	
	boolean getPendingVisitToBeDeleted();

	void setPendingVisitToBeDeleted(boolean pendingVisitToBeDeleted);

	void InitializePendingData();

	String getSimpleVisitSLMTaskListName();
	
	void setSimpleVisitSLMTaskListName(String taskListName);
	
	boolean isSimpleVisit();
	
	void setSimpleVisit(boolean simpleVisit);

	boolean isSimpleVisitSLMTaskListNameSet();
	
	String getVisitID();
	
	void setVisitID(String visitID);
	
	void setCustomerListXML(CustomerListActivityCachedObj customerListXML);
	
	CustomerListActivityCachedObj getCustomerListXML();
	
	String getPendingRelatedId();

	void setPendingRelatedId(String pendingRelatedId);

	String getSOFAMODELID();

	void setSOFAMODELID(String sofamodelid);

	String getSOFACATEGORYID();

	void setSOFACATEGORYID(String sofacategoryid);

	String getPendingRequestID();

	void setPendingRequestID(String pendingRequestID);
	
	void setCustomerCreateOrEditXML(CustomerCreateOrEditCacheObj customerCreateOrEditXML);
	
	CustomerCreateOrEditCacheObj getCustomerCreateOrEditXML();

	void setDashboardXMLParsing(DashboardXMLParsing dashboardXMLParsing);
	
	DashboardXMLParsing getDashboardXMLParsing();

	DashboardXMLParsing getCustomerDashboardXMLParsing();

	void setCustomerDashboardXMLParsing(DashboardXMLParsing customerDashboardXMLParsing);

    boolean isDemoMode();

	void cleanXMLsAfterSuccessfulSynchronization();

    void clear();

    String getFirebaseDemoTenantId();
}
