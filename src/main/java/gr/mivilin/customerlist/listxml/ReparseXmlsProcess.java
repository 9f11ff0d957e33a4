package gr.mivilin.customerlist.listxml;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class ReparseXmlsProcess implements IReparseXmlsProcess {
    private final ISessionParams mSessionParams;
    private final Configuration mConfiguration;

    public ReparseXmlsProcess() {
        mSessionParams = SessionParamsProvider.provide();
        mConfiguration = Configuration.newInstance();
    }

    @Override
    public void start() throws Exception {
        CustomerListActivityCachedObj obj = mSessionParams.getCustomerListXML();
        // When nothing is cached, a fresh object is created and stored in the session.
        if(obj == null) {
            obj = new CustomerListActivityCachedObj();
            mSessionParams.setCustomerListXML(obj);
        }

        // A failed parsing is not cached: the list screens parse again and show its error.
        String listViewXML = mConfiguration.getCustomerListXML();
        ListViewXMLParsing mListViewXMLParsing = new ListViewXMLParsing(listViewXML);
        if (!mListViewXMLParsing.isErrorOccured()) obj.setListXmlParsing(mListViewXMLParsing);

        // Reuses the local variables for the new-customers list. The first parser is already held
        // by obj.
        listViewXML = mConfiguration.getNewCustomersListXML();
        mListViewXMLParsing = new ListViewXMLParsing(listViewXML);
        if (!mListViewXMLParsing.isErrorOccured()) obj.setNewCustomerListXmlParsing(mListViewXMLParsing);
    }

}
