/*
 * Reads a web dashboard XML definition once, during construction, into flags and strings that the
 * getters then expose. parseXml locates the dashboardwebfragment element and walks its child list.
 * It hands each options, filter and data element to a parse method that fills the matching fields.
 * Failures reported by XMLParser, or thrown by the element checks, are stored in errorOccured and
 * errorMessage and are not propagated, so callers read hasErrorOccured before trusting the
 * getters. The Context is used for error message strings while parsing.
 */
package gr.mivilin.dashboard;

import android.content.Context;

import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DashboardWebXMLParsing {

	/**
	 * Defaults used when the options element or one of its attributes is absent or given as the
	 * text null: scripts and zoom are on, browser and filters are off.
	 */
	private boolean enableJS = true;
	private boolean enableBrowser = false;
	private boolean useFilters = false;
	private boolean enableZoomControls = true;

	/**
	 * Each filter value stays null unless a filter element supplies a value that
	 * StringUtils.isNotBlank accepts. hasFilters is true when at least one of them is set.
	 */
	private String equalsAttr;
	private String startsAttr;
	private String endsAttr;

	/**
	 * Content from the data element. Once a data element's attributes are read, at least one of
	 * url and rawHtml must be non-null or parsing fails.
	 */
	private String url;
	private String rawHtml;
	private String tokensQuery;

	/**
	 * Needed only while parseXml builds error messages and reads resources; the finally block in
	 * parseXml sets it to null.
	 */
	private Context context;
	private boolean errorOccured = false;
	private String errorMessage = "";
	private boolean enableJsonOutput = false;

	public boolean hasErrorOccured() {
		return errorOccured;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Parsing runs inside the constructor. A caught failure still leaves a constructed object,
	 * with errorOccured set and the fields as far as parsing got.
	 */
	public DashboardWebXMLParsing(Context context, String xmlFile) {
		this.context = context;
		parseXml(xmlFile);
	}

	private void parseXml(String xmlFile) {
		XMLParser xmlParser = new XMLParser(xmlFile);
		ConversionResult cr = xmlParser.parseXML();

		// An XMLParser failure returns here with that parser's message, before the try block, so
		// its finally does not run on this path.
		if (cr.getErrorOccured()) {
			errorOccured = true;
			errorMessage = cr.getErrorMessage();
			return;
		}

		boolean dataFound = false;

		try {
			// If the first node is not dashboardwebfragment, its node list is searched for that
			// element by name. When nothing matches, the loop ends without switching, and the scan
			// below runs over the list already set.
			xmlParser.setCurrentNode(0);
			if (! xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("dashboardwebfragment")) {
				if (! xmlParser.setCurrentNodeList()) {
					throw new Exception("Wrong inner tags in xml");
				}
				for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
					xmlParser.setCurrentNode(i);
					if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("dashboardwebfragment")) {
						xmlParser.setCurrentNodeList();
						break;						
					}
				}
			}
			else {
				xmlParser.setCurrentNodeList();
			}
			
			// Kept in a local so the loop walks this fixed list while setCurrentNode(node) moves
			// the parser's current node.
			NodeList nlist = xmlParser.getCurrentNodeList();

			for (int i = 0; i < nlist.getLength(); i++) {
				Node node = nlist.item(i);

				xmlParser.setCurrentNode(node);

				if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("options")) { // the options tag						

					parseOptionsTagAttributes(xmlParser.getCurrentNode());
				}
				else if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("filter")) { // the filter tag						

					parseFilterTagAttributes(xmlParser.getCurrentNode());
				}
				else if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("data")) { // the data tag

					parseDataTagAttributes(xmlParser.getCurrentNode());
					// Also set for a data element with no attributes, in which case the url/raw
					// check in getAttributesFromDataTag never runs.
					dataFound = true;
				}
			}

			if (!dataFound) {
				throw (new Exception(context.getString(R.string.XMLTagNotExists, "Data")));
			}

		} catch (Exception e) {
			errorOccured = true;
			errorMessage = e.getMessage();
			return;
		} 
		finally {
			// Releases the Context on both the success path and the caught-error path.
			context = null;			
		}
	}

	public boolean isJSEnabled() {
		return enableJS;
	}

	public boolean isBrowserEnabled() {
		return enableBrowser;
	}

	public boolean isFiltersEnabled() {
		return useFilters;
	}
	
	public boolean isZoomEnabled() {
		return enableZoomControls;
	}

	/**
	 *  Get attributes from options tag
	 * @param node
	 * @throws Exception
	 */
	private void parseOptionsTagAttributes(Node node) throws Exception {
		if (node.hasAttributes()) {
			getAttributesFromOptionsTag(node.getAttributes());
		}
	}

	/**
	 * More specific for options tag
	 * @param attrs
	 * @throws Exception
	 */
	private void getAttributesFromOptionsTag(NamedNodeMap attrs) throws Exception {
		// Every attribute here follows one rule. Missing, or the text null in any case, keeps the
		// field's default. A value matching true or false sets the field. Any other value throws a
		// message naming the value and the attribute.
		String attrValue;

		Node node = attrs.getNamedItem("enableJS");
		attrValue = (node == null)? null : node.getNodeValue();
		if ((attrValue != null) && (!attrValue.equalsIgnoreCase("null"))) {

			if (StringUtils.equalsIgnoreCase(attrValue, "true")) {
				enableJS = true;
			}
			else if (StringUtils.equalsIgnoreCase(attrValue, "false")) {
				enableJS = false;
			}
			else {
				throw new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "enableJS"));
			}
		}

		node = attrs.getNamedItem("enableBrowser");
		attrValue = (node == null)? null : node.getNodeValue();
		if ((attrValue != null) && (!attrValue.equalsIgnoreCase("null"))) {

			if (StringUtils.equalsIgnoreCase(attrValue, "true")) {
				enableBrowser = true;
			}
			else if (StringUtils.equalsIgnoreCase(attrValue, "false")) {
				enableBrowser = false;
			}
			else {
				throw new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "enableBrowser"));
			}
		}
		
		node = attrs.getNamedItem("useFilters");
		attrValue = (node == null)? null : node.getNodeValue();
		if ((attrValue != null) && (!attrValue.equalsIgnoreCase("null"))) {

			if (StringUtils.equalsIgnoreCase(attrValue, "true")) {
				useFilters = true;
			}
			else if (StringUtils.equalsIgnoreCase(attrValue, "false")) {
				useFilters = false;
			}
			else {
				throw new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "useFilters"));
			}
		}
		
		// The XML attribute is called enableZoom, while the field it sets is enableZoomControls.
		node = attrs.getNamedItem("enableZoom");
		attrValue = (node == null)? null : node.getNodeValue();
		if ((attrValue != null) && (!attrValue.equalsIgnoreCase("null"))) {

			if (StringUtils.equalsIgnoreCase(attrValue, "true")) {
				enableZoomControls = true;
			}
			else if (StringUtils.equalsIgnoreCase(attrValue, "false")) {
				enableZoomControls = false;
			}
			else {
				throw new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "enableZoom"));
			}
		}
	}

	public String getFilterEquals() {
		return equalsAttr;
	}

	public String getFilterStartsWith() {
		return startsAttr;
	}

	public String getFilterEndsWith() {
		return endsAttr;
	}

	public boolean hasFilters() {
		return ((equalsAttr != null) || (startsAttr != null) || (endsAttr != null));
	}

	/**
	 * Get attributes from filter tag
	 * @param node
	 * @throws Exception
	 */
	private void parseFilterTagAttributes(Node node) throws Exception {
		if (node.hasAttributes()) {
			getAttributesFromFilterTag(node.getAttributes());
		}
	}

	/**
	 * More specific for filter tag
	 * @param attrs
	 * @throws Exception
	 */
	private void getAttributesFromFilterTag(NamedNodeMap attrs) throws Exception {
		// Each accepted value overwrites the previous one. With several filter elements, the last
		// non-blank value per attribute wins, and blank or absent attributes keep whatever was set
		// before.
		Node node;
		String attrValue;

		// equals
		node = attrs.getNamedItem("equals");
		attrValue = (node == null)? null : node.getNodeValue();
		if (StringUtils.isNotBlank(attrValue)) {
			equalsAttr = attrValue;
		}
		
		// starts
		node = attrs.getNamedItem("starts");
		attrValue = (node == null)? null : node.getNodeValue();
		if (StringUtils.isNotBlank(attrValue)) {
			startsAttr = attrValue;
		}
		
		// ends
		node = attrs.getNamedItem("ends");
		attrValue = (node == null)? null : node.getNodeValue();
		if (StringUtils.isNotBlank(attrValue)) {
			endsAttr = attrValue;
		}
	}

	public String getUrl() {
		return url;
	}

	public String getRawHtml() {
		return rawHtml;
	}
	
	public String getTokensQuery() {
		return tokensQuery;
	}
	
	public boolean isJsonOutputEnabled() {
		return enableJsonOutput;
	}

	/**
	 * Get attributes from data tag
	 * @param node
	 * @throws Exception
	 */
	private void parseDataTagAttributes(Node node) throws Exception {
		if (node.hasAttributes()) {
			getAttributesFromDataTag(node.getAttributes());
		}
	}

	/**
	 * More specific for data tag
	 * @param attrs
	 * @throws Exception
	 */
	private void getAttributesFromDataTag(NamedNodeMap attrs) throws Exception {
		Node node;
		String attrValue;

		// url
		node = attrs.getNamedItem("url");
		attrValue = (node == null)? null : node.getNodeValue();
		if (StringUtils.isNotBlank(attrValue)) {
			url = attrValue;
		}
		
		// raw
		node = attrs.getNamedItem("raw");
		attrValue = (node == null)? null : node.getNodeValue();
		if (StringUtils.isNotBlank(attrValue)) {
			rawHtml = attrValue;
		}
		
		// Checked after both reads. Because the fields persist across data elements, a second data
		// element carrying neither attribute passes once an earlier one set url or raw. For
		// example, data url=x followed by data tokensQuery=q both succeed.
		if ((url == null) && (rawHtml == null)) {
			throw (new Exception(context.getString(R.string.XMLNoAttr, "Data")));
		}
		
		// tokensQuery
		node = attrs.getNamedItem("tokensQuery");
		attrValue = (node == null)? null : node.getNodeValue();
		if (StringUtils.isNotBlank(attrValue)) {
			tokensQuery = attrValue;
		}
		
		// enableJsonOutput
		node = attrs.getNamedItem("enableJsonOutput");
		attrValue = (node == null)? null : node.getNodeValue();
		// Same true/false rule as the options flags. Leaving the attribute out keeps JSON output
		// off.
		if ((attrValue != null) && (!attrValue.equalsIgnoreCase("null"))) {

			if (StringUtils.equalsIgnoreCase(attrValue, "true")) {
				enableJsonOutput = true;
			}
			else if (StringUtils.equalsIgnoreCase(attrValue, "false")) {
				enableJsonOutput = false;
			}
			else {
				throw new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "enableJsonOutput"));
			}
		}
	}
}
