/*
 * Reads a dashboard shortcuts XML string into three parallel lists and two grid settings, all
 * during construction. The constructor passes the string to parseXml, which finds the
 * androidlayout level. For each ShortcutsGrid child, it reads the grid attributes and passes every
 * Item child to the item reader, which appends one entry to each list. Any failure only sets the
 * error flag and message, so callers check hasErrorOccured before using the getters. The context
 * is used for error texts while parsing and is dropped afterwards.
 */
package gr.mivilin.dashboard;

import android.content.Context;

import gr.mivilin.core.XMLParser;
import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DashboardShortcutsXMLParsing {
	private Context context;
	/**
	 * Filled in step with shortcutExtras and shortcutIcons, so index i of all three lists
	 * describes the same Item; stays null until the first Item is read.
	 */
	private ArrayList<OptionsCode> shortcuts;
	/**
	 * Holds null for an Item with no extras attribute; shortcutIcons does the same for a missing
	 * icon.
	 */
	private ArrayList<String> shortcutExtras;
	private ArrayList<String> shortcutIcons;
	// 0 = horizontal, 1 = vertical
	private int scrollAxis = 0;
	/**
	 * Kept when the grid has no inverted attribute or its value is the text null.
	 */
	private boolean inverted = true;
	
	/**
	 * Set by parseXml on any failure; the lists may still hold entries read before the failure.
	 */
	private boolean errorOccured = false;
	private String errorMessage = "";
	
	public boolean hasErrorOccured() {
		return this.errorOccured;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	/**
	 * All parsing happens here, so the object is either fully built or flagged as failed once the
	 * constructor returns.
	 */
	public DashboardShortcutsXMLParsing(Context context, String dashboardShortcutsXML) {
		this.context = context;
		this.parseXml(dashboardShortcutsXML);
	}
	
	private void parseXml(String dashboardShortcutsXML) {
		XMLParser xmlParser = new XMLParser(dashboardShortcutsXML);
		ConversionResult conversionResult = xmlParser.parseXML();
		
		// A malformed document stops before any node walk, and the message comes straight from the
		// parser result.
		if (conversionResult.getErrorOccured()) {
			this.errorOccured = true;
			this.errorMessage = conversionResult.getErrorMessage();
			return;
		}
		
		try {
			xmlParser.setCurrentNode(0);
			// The layout element may be the root itself or one of the root's children; the
			// comparison ignores case, so AndroidLayout also matches.
			if (!xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
				boolean result = xmlParser.setCurrentNodeList();
				if (!result) {
					throw new Exception("Wrong inner tags in xml");
				}
				//na anazhthsoyme android.layout
				boolean found = false;
				for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
					xmlParser.setCurrentNode(i);
					if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
						found = true;
						break;
					}
				}
				// When no child matches, the parser does not descend, and the walk below uses the
				// node list it already holds.
				if (found) {
					xmlParser.setCurrentNodeList();
				}
			} else {
				xmlParser.setCurrentNodeList();
			}
			//edo eimaste sto simeio poy theloyme (epipeda androidlayout)
			NodeList childNodes = xmlParser.getCurrentNodeList(); //deyterey epipedo childs
			boolean foundShortcutsGrid = false;
			for (int j = 0; j < childNodes.getLength(); j++) {
				//checkarw ona ena ta tags sto xml
				xmlParser.setCurrentNode(childNodes.item(j));
	
				//exoyme xeirismo ekei poy oi attrs apo to shortcutsgrid einai null
				if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("shortcutsgrid")) {
					foundShortcutsGrid = true;
					this.parseShortcutsGridAttributes(xmlParser.getCurrentNode());
					// A false result from descending into the grid's children is reported as a
					// wrong inner tag.
					boolean result = xmlParser.setCurrentNodeList();
					if (!result) {
						throw new Exception(this.context.getString(R.string.XMLWrongInsideTag, Node_ShortcutsGrid));
					}
					// Children with other names, such as whitespace text nodes, are skipped by the
					// name check; several ShortcutsGrid elements all append to the same lists, and
					// later grid attributes overwrite earlier ones.
					for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
						xmlParser.setCurrentNode(i);
						if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("item")) {
							this.parseShortcutsGridItem(xmlParser.getCurrentNode());
						}
					}
				} 
			}
			// This check runs before the grid check, so a document with no ShortcutsGrid is
			// reported with the missing-Item message.
			if (this.shortcuts == null || this.shortcuts.size() == 0) {
				throw new Exception(this.context.getString(R.string.XMLNecessaryTagNotExists, Node_Item, Node_ShortcutsGrid));
			}
			if (!foundShortcutsGrid) {
				throw new Exception(this.context.getString(R.string.XMLTagNotExists, Node_ShortcutsGrid));
			}
			
		} catch (Exception ex) {
			// Every exception, including those built from resource strings above, ends here, and
			// its message becomes the error text.
			this.errorOccured = true;
			this.errorMessage = ex.getMessage();
		} finally {
			// Runs on success and failure alike, so the context is not held after construction.
			this.context = null;
		}
	}

	public int getScrollAxis() {
		return this.scrollAxis;
	}

	public boolean isInverted() {
		return this.inverted;
	}

	public ArrayList<OptionsCode> getShortcuts() {
		return this.shortcuts;
	}
	
	public ArrayList<String> getShortcutExtras() {
		return this.shortcutExtras;
	}
	
	public ArrayList<String> getShortcutIcons() {
		return this.shortcutIcons;
	}

	private void parseShortcutsGridAttributes(Node currentNode) throws Exception {
		boolean hasAttributes = currentNode.hasAttributes();
		if (hasAttributes) {
			NamedNodeMap attrs = currentNode.getAttributes();
			getAttributesFromShortcutsGrid(attrs);
		}
	}
	
	private void getAttributesFromShortcutsGrid(NamedNodeMap namedNodeMap) throws Exception {
		Node item;
		String val;
		
		//scrollAxis
		item = namedNodeMap.getNamedItem(Attrs_ShortcutsGrid_scrollAxis);
		val = item == null ? null : item.getNodeValue();
		// A literal null value, in any case, counts as absent and leaves the default;
		// scrollAxis="Vertical" sets 1, while scrollAxis="diagonal" throws.
		if ((val != null) && (!val.equalsIgnoreCase("null"))) {
			if (StringUtils.equalsIgnoreCase(val, "horizontal")) {
				this.scrollAxis = 0;
			} else if (StringUtils.equalsIgnoreCase(val, "vertical")) {
				this.scrollAxis = 1;
			} else {
				throw new Exception(this.context.getString(R.string.XMLValueNotValidForAttribute, val, Attrs_ShortcutsGrid_scrollAxis));
			}
		}
		
		//inverted
		item = namedNodeMap.getNamedItem(Attrs_ShortcutsGrid_inverted);
		val = item == null ? null : item.getNodeValue();
		// Same rule as scrollAxis: inverted="FALSE" sets false, and anything other than true or
		// false throws.
		if ((val != null) && (!val.equalsIgnoreCase("null"))) {
			if (StringUtils.equalsIgnoreCase(val, "true")) {
				this.inverted = true;
			} else if (StringUtils.equalsIgnoreCase(val, "false")) {
				this.inverted = false;
			} else {
				throw new Exception(this.context.getString(R.string.XMLValueNotValidForAttribute, val, Attrs_ShortcutsGrid_inverted));
			}
		}
	}

	private void parseShortcutsGridItem(Node currentNode) throws Exception {
		boolean hasAttributes = currentNode.hasAttributes();
		// Unlike ShortcutsGrid, an Item must carry attributes because type is required.
		if (!hasAttributes) {
			throw new Exception(this.context.getString(R.string.XMLNoAttr, Node_Item));
		}
		NamedNodeMap attrs = currentNode.getAttributes();
		this.getAttributesFromShortcutsGridItem(attrs);
	}
	
	private void getAttributesFromShortcutsGridItem(NamedNodeMap namedNodeMap) throws Exception {
		Node item;
		String val;
		String extras;
		
		OptionsCode optCode;
		
		item = namedNodeMap.getNamedItem(Attrs_ShortcutsGridItem_type);
		if (item == null) {
			throw new Exception(this.context.getString(R.string.XMLNecessaryAttrNotExists, Attrs_ShortcutsGridItem_type, Node_Item));
		}
		val = item.getNodeValue();
		if ((val == null) || (val.equalsIgnoreCase("null"))) {
			throw new Exception(this.context.getString(R.string.XMLNecessaryAttrNotExists, Attrs_ShortcutsGridItem_type, Node_Item));
		}
		
		// A type that names no known option is still accepted and stored as a null entry.
		optCode = getOptionsCodeFromString(val);
		
		item = namedNodeMap.getNamedItem(Attrs_ShortcutsGridItem_extras);
		extras = item == null ? null : item.getNodeValue();
		
		item = namedNodeMap.getNamedItem(Attrs_ShortcutsGridItem_icon);
		val = item == null ? null : item.getNodeValue();
		
		//add to list
		if (this.shortcuts == null) {
			// Lists are created lazily, so they stay null when no Item is read; parseXml relies on
			// that null in its empty check.
			this.shortcuts = new ArrayList<OptionsCode>();
		}
		
		if (this.shortcutExtras == null) {
			this.shortcutExtras = new ArrayList<String>();
		}
		
		if (this.shortcutIcons == null) {
			this.shortcutIcons = new ArrayList<String>();
		}
		
		// Each call adds exactly one entry to every list, which keeps the three indices aligned.
		this.shortcuts.add(optCode);
		this.shortcutExtras.add(extras);
		this.shortcutIcons.add(val);
	}

	/**
	 * Trims, then matches case-insensitively; for example " Sync " gives SYNC and "logout" gives
	 * LOG_OUT. Unknown text gives null, and a null argument fails at trim.
	 */
	public static NavigationUtils.OptionsCode getOptionsCodeFromString(String str) {
		str = str.trim();

		if ("customers".equalsIgnoreCase(str)) {
			return OptionsCode.CUSTOMERS;
		} else if ("reports".equalsIgnoreCase(str)) {
			return OptionsCode.REPORTS;

		} else if ("xvan".equalsIgnoreCase(str)) {
			return OptionsCode.XVAN;

		} else if ("messages".equalsIgnoreCase(str)) {
			return OptionsCode.MESSAGES;

		} else if ("sync".equalsIgnoreCase(str)) {
			return OptionsCode.SYNC;

		} else if ("agenda".equalsIgnoreCase(str)) {
			return OptionsCode.AGENDA;

		} else if ("customerdetails".equalsIgnoreCase(str)) {
			return OptionsCode.CUSTOMERDETAILS;

		} else if ("dashboard".equalsIgnoreCase(str)) {
			return OptionsCode.DASHBOARD;

		} else if ("intent".equalsIgnoreCase(str)) {
			return OptionsCode.INTENT;

		} else if ("logout".equalsIgnoreCase(str)) {
			return OptionsCode.LOG_OUT;

		} else if ("documents_list_sales".equalsIgnoreCase(str)) {
			return OptionsCode.DOCUMENTS_LIST_SALES;

		} else if ("collections".equalsIgnoreCase(str)) {
			return OptionsCode.COLLECTIONS;
		} else if ("intercom".equalsIgnoreCase(str)) {
			return OptionsCode.INTERCOM;
		} else {
			return null;
		}
	}
	
	//#region Node & Attrs Name
		//ShortcutsGrid
		private static final String Node_ShortcutsGrid = "ShortcutsGrid";	
		//Attrs
			private static final String Attrs_ShortcutsGrid_scrollAxis = "scrollAxis";
			/**
			 * Attribute names are looked up with getNamedItem, which matches them exactly, while
			 * element names are compared ignoring case.
			 */
			private static final String Attrs_ShortcutsGrid_inverted = "inverted";
		//Item
		private static final String Node_Item = "Item";
		//Attrs
		private static final String Attrs_ShortcutsGridItem_type = "type";
		private static final String Attrs_ShortcutsGridItem_extras = "extras";
		private static final String Attrs_ShortcutsGridItem_icon = "icon";	
	//#endregion
}
