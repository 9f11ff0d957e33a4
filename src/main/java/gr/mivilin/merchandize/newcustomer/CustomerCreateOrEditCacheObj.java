/*
 * Parses the new-customer and edit-customer XML from Configuration at most once per session and
 * keeps the two parsers on the session params object. setXMLforCreatingNewCustomer creates the
 * session cache object when it is absent. setEditXMLforExistingCustomer does not, so it needs that
 * object already in place. Each parser is stored whether or not it reported an error, and it is
 * not rebuilt while it stays set.
 */
package gr.mivilin.merchandize.newcustomer;

import android.content.Context;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class CustomerCreateOrEditCacheObj {
	private CustomerCreateOrEditXmlParser NewCustomerXMLparsed;
	private CustomerCreateOrEditXmlParser ExistingCustomerXMLparsed;

	public CustomerCreateOrEditXmlParser getNewCustomerXMLparsed() {
		return NewCustomerXMLparsed;
	}

	public void setNewCustomerXMLparsed(CustomerCreateOrEditXmlParser newCustomerXMLparsed) {
		NewCustomerXMLparsed = newCustomerXMLparsed;
	}

	public CustomerCreateOrEditXmlParser getExistingCustomerXMLparsed() {
		return ExistingCustomerXMLparsed;
	}

	public void setExistingCustomerXMLparsed(CustomerCreateOrEditXmlParser existingCustomerXMLparsed) {
		ExistingCustomerXMLparsed = existingCustomerXMLparsed;
	}

	public static void setXMLforCreatingNewCustomer(Context context) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		Configuration conf = Configuration.newInstance();
		setCustomerCreateOrEditCacheObj();// initializes session CustomerCreateOrEditCacheObj if needed
		// Parses only when no parser is cached yet, so later calls reuse the session copy.
		if (sessionParams.getCustomerCreateOrEditXML().getNewCustomerXMLparsed() == null) {
			String xmlString = conf.getNewCustomerXML();
			CustomerCreateOrEditXmlParser NewCustomerParsedXML = new CustomerCreateOrEditXmlParser(context, xmlString);
			sessionParams.getCustomerCreateOrEditXML().setNewCustomerXMLparsed(NewCustomerParsedXML);
		}
	}

	/**
	 * Installs an empty cache object only when the session has none, leaving an existing one and
	 * its parsers intact.
	 */
	private static void setCustomerCreateOrEditCacheObj() {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		if (sessionParams.getCustomerCreateOrEditXML() == null) {
			sessionParams.setCustomerCreateOrEditXML(new CustomerCreateOrEditCacheObj());
		}
	}

	public static void setEditXMLforExistingCustomer(Context context) {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		Configuration conf = Configuration.newInstance();
		// Reads the session cache object without creating it, so it relies on
		// setXMLforCreatingNewCustomer having installed it earlier.
		if (sessionParams.getCustomerCreateOrEditXML().getExistingCustomerXMLparsed() == null) {
			String xmlString = conf.getEditCustomerXML();
			CustomerCreateOrEditXmlParser ExistingCustomerParsedXML = new CustomerCreateOrEditXmlParser(context,
					xmlString);
			sessionParams.getCustomerCreateOrEditXML().setExistingCustomerXMLparsed(ExistingCustomerParsedXML);
		}
	}
}
