/*
 * Parses a customer-form XML document into the online and offline SQL queries, the cusid value,
 * optional GPS field mappings and optional taxis credentials. The constructor runs the whole
 * parse. Every failure, whether from the XMLParser or from a missing tag or attribute, is caught
 * and kept as an error flag and message rather than thrown. Callers should check hasErrorOccured
 * before using the getters: values read before the failing step stay set and the rest stay null.
 * The sql and cusid elements are required; gps and taxis are checked only when present.
 */
package gr.mivilin.merchandize.newcustomer;

import android.content.Context;

import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.TaxisData;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomerCreateOrEditXmlParser {

	private String sqlOnline;
	private String sqlOffline;
	private String cusids;
	private Context context;
	/**
	 * Created in the constructor before parsing, so it is never null, and repeated taxis elements
	 * write into the same object.
	 */
	private TaxisData taxisobj;
	private String foursquare;
	/**
	 * Stays null when the document has no gps element.
	 */
	private HashMap<String, String> GPS = null;
	private boolean errorOccured = false;
	private String errorMessage = "";
	/**
	 * Canonical GPS map keys; attribute names are matched against these ignoring case.
	 */
	public static String streetNameField = "streetNameField";
	public static String streetNumberField = "streetNumberField";
	public static String countryCodeField = "countryCodeField";
	public static String countryNameField = "countryNameField";
	public static String cityField = "cityField";
	public static String stateField = "stateField";
	public static String postalCodeField = "postalCodeField";
	public static String phoneField = "phoneField";

	public boolean hasErrorOccured() {
		return errorOccured;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getOnlineSql() {
		return sqlOnline;
	}

	public String getOfflinelineSql() {
		return sqlOffline;
	}

	public String getCusids() {
		return cusids;
	}

	public CustomerCreateOrEditXmlParser(Context context, String xmlresponse) {
		this.context = context;
		taxisobj = new TaxisData();
		parseXml(xmlresponse);
	}

	public HashMap<String, String> getGPS() {
		return GPS;
	}

	public String getFoursquare() {
		return foursquare;
	}

	public TaxisData getTaxisObj() {
		return taxisobj;
	}

	private void parseXml(String xmlresponse) {
		XMLParser parser = new XMLParser(xmlresponse);
		ConversionResult convRes = parser.parseXML();
		if (convRes.getErrorOccured()) {
			errorOccured = true;
			errorMessage = convRes.getErrorMessage();
			return;
		}
		try {
			// The root element may be the first node or a child of it. If the first node is named
			// NewCustomerXML or EditCustomerXML, ignoring case, its node list is used. Otherwise
			// its list is scanned, and the first node with either name supplies the list. When
			// setCurrentNodeList reports no list, parsing stops with a fixed message.
			parser.setCurrentNode(0);
			if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("NewCustomerXML")
					|| parser.getCurrentNode().getNodeName().equalsIgnoreCase("EditCustomerXML")) {
				parser.setCurrentNodeList();
			} else if (parser.setCurrentNodeList()) {
				NodeList current = parser.getCurrentNodeList();
				for (int i = 0; i < current.getLength(); i++) {
					parser.setCurrentNode(i);
					if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("NewCustomerXML")
							|| parser.getCurrentNode().getNodeName().equalsIgnoreCase("EditCustomerXML")) {
						parser.setCurrentNodeList();
						break;
					}
				}
			} else {
				throw new Exception("Wrong inner tags in xml");
			}

			NodeList temp = parser.getCurrentNodeList();
			boolean isSql = false;
			boolean isCusid = false;
			// Each child of the root is matched by name, ignoring case; unrecognised names are
			// skipped.
			for (int i = 0; i < temp.getLength(); i++) {
				parser.setCurrentNode(temp.item(i));

				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("sql")) {
					isSql = true;

					// The sql element must hold both an online and an offline child, each with a
					// query attribute. A missing child or attribute aborts the parse with its own
					// localized message.
					if (parser.setCurrentNodeList()) {
						NodeList currentNodeList = parser.getCurrentNodeList();
						Node ourNode = null;
						boolean onlineFound = false;
						boolean offlineFound = false;
						for (int i2 = 0; i2 < currentNodeList.getLength(); i2++) {
							parser.setCurrentNode(i2);
							ourNode = parser.getCurrentNode();
							if (ourNode.getNodeName().equalsIgnoreCase("online")) {
								parseOnlineSQL(ourNode);
								onlineFound = true;
							} else if (ourNode.getNodeName().equalsIgnoreCase("offline")) {
								parseOfflineSQL(ourNode);
								offlineFound = true;
							}
						}
						if (!onlineFound) {
							throw new Exception(context.getString(R.string.XMLOnlineTagNotExists));
						}
						if (!offlineFound) {
							throw new Exception(context.getString(R.string.XMLOfflineTagNotExists));
						}
					} else {
						throw new Exception(context.getString(R.string.XMLWrongInSQLTag));
					}
				}
				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("cusid")) {
					isCusid = true;
					parseCusid(parser.getCurrentNode());
				}
				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("gps")) {
					parseGPS(parser.getCurrentNode());
				}
				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("foursquare")) {

				}
				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("taxis")) {
					parseTaxis(parser.getCurrentNode());
				}
			}
			// Checked after the loop, so the order of elements in the document does not matter.
			if (!isSql) {
				throw new Exception(context.getString(R.string.XMLWrongSQLTag));
			}

			if (!isCusid) {
				throw new Exception("The cusid tag does not exist in the XML");
			}

		} catch (Exception e) {
			// Turns any failure into the error state, so the constructor returns normally even for
			// malformed input.
			errorOccured = true;
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Requires a query attribute on the element; its value becomes the online SQL, replacing any
	 * earlier one.
	 */
	private void parseOnlineSQL(Node N) throws Exception {
		if (N.hasAttributes()) {
			Node ourAtt = N.getAttributes().getNamedItem("query");
			if (ourAtt != null) {
				sqlOnline = ourAtt.getNodeValue(); // gets the node value
			} else {
				throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
			}
		} else {
			throw new Exception(context.getString(R.string.XMLOnlineNoAttr));
		}
	}

	/**
	 * Same rule as parseOnlineSQL, filling the offline SQL instead.
	 */
	private void parseOfflineSQL(Node N) throws Exception {
		if (N.hasAttributes()) {
			Node ourAtt = N.getAttributes().getNamedItem("query");
			if (ourAtt != null) {
				sqlOffline = ourAtt.getNodeValue(); // gets the node value
			} else {
				throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
			}
		} else {
			throw new Exception(context.getString(R.string.XMLOfflineNoAttr));
		}
	}

	/**
	 * The cusid attribute's value is stored as one string, unsplit.
	 */
	private void parseCusid(Node N) throws Exception {
		if (N.hasAttributes()) {
			Node ourAtt = N.getAttributes().getNamedItem("cusid");
			if (ourAtt != null) {
				cusids = ourAtt.getNodeValue(); // gets the node value
			} else {
				throw new Exception("The attribute 'cusid' is necessary in the online tag");
			}
		} else {
			throw new Exception("The cusid statement has no attributes");
		}
	}

	/**
	 * Attributes are matched ignoring case; unknown ones are ignored and callforafm is optional.
	 * Afterwards username, password and url must all be non-empty, counting values carried over
	 * from an earlier taxis element.
	 */
	private void parseTaxis(Node N) throws Exception {
		if (N.hasAttributes()) {
			NamedNodeMap nodeMap = N.getAttributes();
			Node value = null;
			int i;
			for (i = 0; i < nodeMap.getLength(); i++) {
				value = nodeMap.item(i);
				String att = value.getNodeName();

				if (att.equalsIgnoreCase("username")) {
					taxisobj.setUsername(value.getNodeValue());
				} else if (att.equalsIgnoreCase("password")) {
					taxisobj.setPassword(value.getNodeValue());
				} else if (att.equalsIgnoreCase("callforafm")) {
					taxisobj.setCallforafm(value.getNodeValue());
				} else if (att.equalsIgnoreCase("url")) {
					taxisobj.setUrl(value.getNodeValue());
				}
			}
		} else {
			throw new Exception(context.getString(R.string.NoTaxisCredentials));
		}

		if (taxisobj.getUsername() == null || taxisobj.getUsername().equalsIgnoreCase("")) {
			throw new Exception(context.getString(R.string.NoTaxisUsername));
		}
		if (taxisobj.getPassword() == null || taxisobj.getPassword().equalsIgnoreCase("")) {
			throw new Exception(context.getString(R.string.NoTaxisPassword));
		}
		if (taxisobj.getUrl() == null || taxisobj.getUrl().equalsIgnoreCase("")) {
			throw new Exception(context.getString(R.string.NoTaxisUrl));
		}

	}

	/**
	 * Every attribute must be one of the eight field names, matched case-insensitively, or parsing
	 * aborts. Keys are stored as the matching field constants, whatever their case in the XML.
	 * A second gps element replaces the whole map.
	 */
	private void parseGPS(Node N) throws Exception {
		if (N.hasAttributes()) {
			NamedNodeMap nodeMap = N.getAttributes();
			GPS = new HashMap<String, String>();
			Node value = null;
			for (int i = 0; i < nodeMap.getLength(); i++) {
				value = nodeMap.item(i);
				String att = value.getNodeName();
				String key = canonicalGpsField(att);
				if (key != null) {
					GPS.put(key, value.getNodeValue());
				} else {
					throw new Exception("The attribute '" + att + "' is not valid");
				}
			}
		} else {
			throw new Exception("The gps statement has no attributes");
		}
		return;
	}

	/**
	 * Returns the constant's spelling for a name that matches ignoring case, so "CITYFIELD" yields
	 * "cityField". Any other name yields null, which parseGPS reports as an invalid attribute.
	 */
	private static String canonicalGpsField(String att) {
		String[] fields = { streetNameField, streetNumberField, countryCodeField, countryNameField,
				cityField, stateField, postalCodeField, phoneField };
		for (String field : fields) {
			if (field.equalsIgnoreCase(att)) {
				return field;
			}
		}
		return null;
	}

}
