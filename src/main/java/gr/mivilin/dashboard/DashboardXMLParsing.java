/*
 * Turns a dashboard layout XML into header and grid items keyed by position, plus grid-wide layout
 * options, all during construction. parseXml finds the androidlayout element and scans its
 * children. Each header or grid element has its item children turned into DashboardItem objects,
 * which are stored in headerItems or dashboardItems with SparseArray.put, so a repeated position
 * replaces the earlier item. A grid element is mandatory and must yield at least one item. Caught
 * errors are exposed through hasErrorOccured and getErrorMessage.
 */
package gr.mivilin.dashboard;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.DashboardItem;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dashboard XML Parsing
 */
public class DashboardXMLParsing {

	/**
	 * Keyed by the item's position attribute. Each array stays null until its first item is added,
	 * so its getter can return null.
	 */
	private SparseArray<DashboardItem> dashboardItems;
	private SparseArray<DashboardItem> headerItems;

	// 0 = autoarrange, 1 = fillscreen
	private int layoutMethodType = 0;
	/**
	 * Only showdrawer=false on a grid element turns this off.
	 */
	private boolean showDrawer = true;

	private Context context;
	private boolean errorOccured = false;
	private String errorMessage = "";

	public boolean hasErrorOccured() {
		return errorOccured;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public DashboardXMLParsing(Context context, String xmlFile) {
		this.context = context;
		parseXml(xmlFile);
	}

	private void parseXml(String xmlFile) {
		XMLParser xmlParser = new XMLParser(xmlFile);
		ConversionResult cr = xmlParser.parseXML();

		if (cr.getErrorOccured()) {
			errorOccured = true;
			errorMessage = cr.getErrorMessage();
			return;
		}

		boolean foundGridTag = false;

		try {
			xmlParser.setCurrentNode(0);
			if (! xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
				if (! xmlParser.setCurrentNodeList()) {
					throw new Exception("Wrong inner tags in xml");
				}
				for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
					xmlParser.setCurrentNode(i);
					if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
						xmlParser.setCurrentNodeList();
						break;						
					}
				}
			}
			else {
				xmlParser.setCurrentNodeList();
			}
			
			NodeList nlist = xmlParser.getCurrentNodeList();

			// Walks the saved nlist and passes each Node itself, so the inner loops that reset the
			// parser's current list and node do not disturb this iteration.
			for (int i = 0; i < nlist.getLength(); i++) {
				Node node = nlist.item(i);

				xmlParser.setCurrentNode(node);

				if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("header")) { // header tag

					// If setCurrentNodeList reports false for a header, the whole parse fails.
					if (! xmlParser.setCurrentNodeList()) {
						throw new Exception(context.getString(R.string.XMLWrongInsideTag, "Header"));
					}

					for (int j = 0; j < xmlParser.getCurrentNodeList().getLength(); j++) { 

						xmlParser.setCurrentNode(j);

						if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("item")) { // item tag

							parseHeaderItem(xmlParser.getCurrentNode());
						}
					}
				}
				else if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("grid")) { // grid tag

					// Grid attributes are read before its items, so an invalid layoutmethod or
					// showdrawer fails before any item is parsed.
					parseGridOptionalAttributes(xmlParser.getCurrentNode());

					if (! xmlParser.setCurrentNodeList()) {
						throw new Exception(context.getString(R.string.XMLWrongInsideTag, "Grid"));
					}

					for (int j = 0; j < xmlParser.getCurrentNodeList().getLength(); j++) { 

						xmlParser.setCurrentNode(j);

						if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("item")) { // item tag

							parseGridItem(xmlParser.getCurrentNode());
						}
					}

					// dashboardItems is shared by every grid element, so this check counts items
					// from earlier grids too. A later grid with no items of its own still passes.
					if ((dashboardItems == null) || dashboardItems.size() == 0) {					
						throw (new Exception(context.getString(R.string.XMLNecessaryTagNotExists, "Item", "Grid")));
					}

					foundGridTag = true;
				}
			}

			if (!foundGridTag) {
				throw (new Exception(context.getString(R.string.XMLTagNotExists, "Grid")));
			}

		} catch (Exception e) {
			errorOccured = true;
			errorMessage = e.getMessage();
			return;
		} 
		finally {
			context = null;			
		}
	}

	public SparseArray<DashboardItem> getHeaderItems() {
		return headerItems;
	}

	/**
	 * Get attributes from item tag of header
	 * @param node
	 * @throws Exception
	 */
	private void parseHeaderItem(Node node) throws Exception {
		// Unlike the grid element itself, an item with no attributes is an error, because type,
		// src and position are all required.
		if (node.hasAttributes()) {
			getAttributesFromHeaderItem(node.getAttributes());
		} 
		else {			
			throw (new Exception(context.getString(R.string.XMLNoAttr, "Item")));
		}
	}

	/**
	 * More specific for item tag of header
	 * @param attrs
	 * @throws Exception
	 */
	private void getAttributesFromHeaderItem(NamedNodeMap attrs) throws Exception {

		// The item is stored only after every required attribute validates, so a failing item adds
		// nothing to headerItems.
		DashboardItem item = new DashboardItem();

		// type
		Node node = attrs.getNamedItem("type");			
		if (node == null) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "type", "Item")));
		}
		String attrValue = node.getNodeValue();
		if ((attrValue == null) || (attrValue.equalsIgnoreCase("null"))) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "type", "Item")));
		}
		item.setType(attrValue);

		// src			
		node = attrs.getNamedItem("src");				
		if (node == null) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "src", "Item")));
		}
		attrValue = node.getNodeValue();
		if ((attrValue == null) || (attrValue.equalsIgnoreCase("null"))) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "src", "Item")));
		}
		item.setSource(attrValue);

		// position
		int pos;
		node = attrs.getNamedItem("position");			
		if (node == null) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "position", "Item")));
		}
		attrValue = node.getNodeValue();
		if ((attrValue == null) || (attrValue.equalsIgnoreCase("null"))) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "position", "Item")));
		}				
		// Parsed with Integer.parseInt, so surrounding spaces or a value such as 1.5 fail, and the
		// message reports the raw value.
		try {
			pos = Integer.parseInt(attrValue);				
		} catch (NumberFormatException e) {
			throw (new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "position")));
		}	

		if (headerItems == null) {
			headerItems = new SparseArray<DashboardItem>();
		}

		// A position already present replaces its earlier item.
		headerItems.put(pos, item);

	}

	public int getLayoutMethodType() {
		return layoutMethodType;
	}

	public boolean isShowDrawerEnabled() {
		return showDrawer;
	}

	public SparseArray<DashboardItem> getDashboardItems() {
		return dashboardItems;
	}

	/**
	 * Get attributes for grid tag
	 * @param node
	 * @throws Exception
	 */
	private void parseGridOptionalAttributes(Node node) throws Exception {
		if (node.hasAttributes()) {
			getAttributesFromGrid(node.getAttributes());
		}
	}

	/**
	 * More specific for grid tag
	 * @param attrs
	 * @throws Exception
	 */
	private void getAttributesFromGrid(NamedNodeMap attrs) throws Exception {
		Node node;
		String attrValue;

		// 'layoutmethod' attribute
		node = attrs.getNamedItem("layoutmethod");
		// autoarrange maps to 0 and fillscreen to 1. When the attribute is absent or the text
		// null, the value stays 0.
		attrValue = (node == null)? null : node.getNodeValue();
		if ((attrValue != null) && (!attrValue.equalsIgnoreCase("null"))) {				
			
			if (StringUtils.equalsIgnoreCase(attrValue, "autoarrange")) {
				layoutMethodType = 0;
			}
			else if (StringUtils.equalsIgnoreCase(attrValue, "fillscreen")) {
				layoutMethodType = 1;
			}
			else {
				throw new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "layoutmethod"));
			}
		}
		
		// 'showdrawer' attribute
		node = attrs.getNamedItem("showdrawer");
		attrValue = (node == null)? null : node.getNodeValue();
		if ((attrValue != null) && (!attrValue.equalsIgnoreCase("null"))) {
			
			if (StringUtils.equalsIgnoreCase(attrValue, "false")) {
				showDrawer = false;
			}
			else if (StringUtils.equalsIgnoreCase(attrValue, "true")) {
				showDrawer = true;
			}
			else {
				throw new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "showdrawer"));
			}
		}
	}

	/**
	 * Get attributes from item tag of grid
	 * @param node
	 * @throws Exception
	 */
	private void parseGridItem(Node node) throws Exception {
		if (node.hasAttributes()) {
			getAttributesFromGridItem(node.getAttributes());
		} 
		else {			
			throw (new Exception(context.getString(R.string.XMLNoAttr, "Item")));
		}
	}

	/**
	 * More specific for item tag in grid
	 * @param attrs
	 * @throws Exception
	 */
	private void getAttributesFromGridItem(NamedNodeMap attrs) throws Exception {

		DashboardItem item = new DashboardItem();

		// type
		Node node = attrs.getNamedItem("type");			
		if (node == null) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "type", "Item")));
		}
		String attrValue = node.getNodeValue();
		if ((attrValue == null) || (attrValue.equalsIgnoreCase("null"))) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "type", "Item")));
		}
		item.setType(attrValue);

		// For yammer items, network and group are read without a null check, so both must be
		// present. A missing one raises an exception, which parseXml records. These writes happen
		// before widthSpan and the later attributes are validated, so they remain even if the item
		// then fails.
		if (attrValue.equalsIgnoreCase("yammer")) {

			PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("PREFS_YAMMER_NETWORK", 
					attrs.getNamedItem("network").getNodeValue()).commit();
			PreferenceManager.getDefaultSharedPreferences(context)
			.edit()
			.putString("PREFS_YAMMER_GROUP", 
					attrs.getNamedItem("group").getNodeValue()).commit();

			// Appends to the current app-wide value, so each yammer item parsed extends the URL
			// again.
			MerchandiseApp.setYammerUrlWithToken(MerchandiseApp.getYammerUrlWithToken() 
					+ attrs.getNamedItem("network").getNodeValue() + "/#/home?access_token=");
		}

		// widthSpan
		node = attrs.getNamedItem("widthSpan");			
		if (node == null) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "widthSpan", "Item")));
		}
		attrValue = node.getNodeValue();
		if ((attrValue == null) || (attrValue.equalsIgnoreCase("null"))) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "widthSpan", "Item")));
		}
		try {
			item.setWidthSpan(Integer.parseInt(attrValue));				
		} catch (NumberFormatException e) {
			throw (new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "widthSpan")));
		}

		// heightSpan
		node = attrs.getNamedItem("heightSpan");			
		if (node == null) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "heightSpan", "Item")));
		}
		attrValue = node.getNodeValue();
		if ((attrValue == null) || (attrValue.equalsIgnoreCase("null"))) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "heightSpan", "Item")));
		}
		try {
			item.setHeightSpan(Integer.parseInt(attrValue));				
		} catch (NumberFormatException e) {
			throw (new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "heightSpan")));
		}

		// src			
		node = attrs.getNamedItem("src");				
		if (node == null) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "src", "Item")));
		}
		attrValue = node.getNodeValue();
		if ((attrValue == null) || (attrValue.equalsIgnoreCase("null"))) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "src", "Item")));
		}
		item.setSource(attrValue);

		// optional target
		node = attrs.getNamedItem("target");			
		// target and title are optional. When either is absent or the text null, its DashboardItem
		// setter is not called.
		if (node != null) {
			attrValue = node.getNodeValue();
			if (!(attrValue == null || attrValue.equalsIgnoreCase("null"))) {				
				item.setTarget(attrValue);
			}
		}

		// optional title
		node = attrs.getNamedItem("title");			
		if (node != null) {
			attrValue = node.getNodeValue();
			if (!(attrValue == null || attrValue.equalsIgnoreCase("null"))) {				
				item.setTitle(attrValue);
			}
		}

		// position
		int pos;
		node = attrs.getNamedItem("position");			
		if (node == null) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "position", "Item")));
		}
		attrValue = node.getNodeValue();
		if ((attrValue == null) || (attrValue.equalsIgnoreCase("null"))) {
			throw (new Exception(context.getString(R.string.XMLNecessaryAttrNotExists, "position", "Item")));
		}				
		try {
			pos = Integer.parseInt(attrValue);				
		} catch (NumberFormatException e) {
			throw (new Exception(context.getString(R.string.XMLValueNotValidForAttribute, attrValue, "position")));
		}	

		if (dashboardItems == null) {
			dashboardItems = new SparseArray<DashboardItem>();
		}

		// A position already present replaces its earlier item, as with header items.
		dashboardItems.put(pos, item);
	}

	/**
	 * Returns the integer left after lowercasing and trimming the text and removing every
	 * reportid: from it, or -1 when the text is blank or unparsable. Example: ReportId:42 becomes
	 * 42, while ReportID: 42 leaves " 42", which parseInt rejects, so the result is -1. A parsed
	 * -1 looks the same as a failure.
	 */
	public static int getReportId(String data) {
		if (StringUtils.isBlank(data)) {
			return -1;
		}

		String tmpStr = new String(data.toLowerCase().trim());
		tmpStr = tmpStr.replace("reportid:", "");
		int rid;
		try {
			rid = Integer.parseInt(tmpStr);
		}
		catch (NumberFormatException nfe) {
			rid = -1;
		}
		return rid;

	}
}
