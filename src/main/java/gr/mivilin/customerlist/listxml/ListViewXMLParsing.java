/*
 * Parses a list-layout XML document into online and offline SQL queries (each with route and near
 * variants), display columns holding row items, filters, search fields and map marker settings.
 * The constructor does all the work: it finds the androidlayout element, walks its children and
 * hands each known tag to a private parse method. Those methods share one XMLParser cursor and the
 * currentColumn and columns fields, so rows always attach to the most recently created column.
 * Failures inside that walk are recorded in errorOccured and errorMessage instead of being thrown,
 * so callers must check isErrorOccured. The static helpers load the XML from Configuration, parse
 * it and store the result in the session's cached object.
 */
package gr.mivilin.customerlist.listxml;

import android.graphics.Color;
import android.util.SparseArray;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListViewXMLParsing {
	private String onlineSql;
	private String onlineNear;
	private String onlineRoute;
	private String offlineSql;
	private String offlineNear;
	private String offlineRoute;
	/**
	 * Column that getAttributesForRow appends to; set by initializeItemsForOlderXmls or
	 * getAttributesForColumn before any row of that column is read.
	 */
	private ListColumn currentColumn;
	/**
	 * Columns keyed by their position attribute; SparseArray keeps keys sorted, so valueAt walks
	 * columns in ascending position order. Stays null until a columns or rows tag is parsed.
	 */
	private SparseArray<ListColumn> columns;
	/**
	 * Written only through beenUpdated and read only through hasUpdated; the parser itself never
	 * changes it.
	 */
	private boolean hasBeenUpdated;
	private boolean errorOccured = false;
	private String errorMessage = "";
	/**
	 * Null until a filters tag is parsed or a successful parse ends without one, which sets an
	 * empty list.
	 */
	private ArrayList<ListFilter> filters;
	/**
	 * Datamembers of every row flagged useInSearch, gathered across all columns in parse order;
	 * duplicates are kept.
	 */
	private ArrayList<String> useInSearchFields = new ArrayList<String>();
	private String mapBadgeField;
	private String mapMarkerSubtitle;

	public void setErrorOccured(boolean errorOccured) {
		this.errorOccured = errorOccured;
	}

	public boolean isErrorOccured() {
		return errorOccured;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void beenUpdated(boolean newVal) {
		hasBeenUpdated = newVal;
	}

	public boolean hasUpdated() {
		return hasBeenUpdated;
	}

	/**
	 * The XMLParser construction and parseXML run outside the try block, so exceptions they throw
	 * leave the constructor; everything after them is caught and recorded.
	 */
	public ListViewXMLParsing(String xml) throws Exception {
		// A parse failure reported by the result returns early with every other field unset,
		// including columns and filters.
		XMLParser xmlParser = new XMLParser(xml);
		ConversionResult parseResult = xmlParser.parseXML();
		if (parseResult.getErrorOccured()) {
			errorOccured = true;
			errorMessage = parseResult.getErrorMessage();
			return;
		}

		try {
			// If the first node is not androidlayout, the code descends into its children and
			// searches them for an androidlayout tag before reading its content.
			xmlParser.setCurrentNode(0);
			if (!xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
				if (!xmlParser.setCurrentNodeList()) {
					throw new Exception("Wrong inner tags in xml");
				}
				// We have many root Tags, should identify androidlayout root
				// tag
				for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
					xmlParser.setCurrentNode(i);
					if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
						xmlParser.setCurrentNodeList(); // Go inside
														// androidlayout
						break;
					}
				}
			} else {
				xmlParser.setCurrentNodeList();
			}

			// Now the critical part of reading things
			NodeList innerTags = xmlParser.getCurrentNodeList();
			boolean isSQLFound = false;
			boolean isColumnsFound = false;
			boolean areRowsFound = false;
			boolean areFiltersFound = false;

			for (int i = 0; i < innerTags.getLength(); i++) {
				xmlParser.setCurrentNode(innerTags.item(i));
				if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("sql")) {
					if (!xmlParser.setCurrentNodeList())
						throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongInSQLTag));

					// Both online and offline children are required; if either is repeated, the
					// later one overwrites the earlier values.
					boolean iSOnlineFound = false;
					boolean isOfflineFound = false;
					for (int j = 0; j < xmlParser.getCurrentNodeList().getLength(); j++) {
						// Index-based addressing is valid here because setCurrentNodeList above
						// made the sql children the current list.
						xmlParser.setCurrentNode(j);
						if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("online")) {
							parseOnlineSQL(xmlParser.getCurrentNode());
							iSOnlineFound = true;
						} else if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("offline")) {
							parseOfflineSQL(xmlParser.getCurrentNode());
							isOfflineFound = true;
						}
					}
					if (!iSOnlineFound)
						throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLOnlineTagNotExists));
					if (!isOfflineFound)
						throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLOfflineTagNotExists));
					isSQLFound = true;
				}

				if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("columns")) {
					if (!xmlParser.setCurrentNodeList())
						throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongInColumnsTag));

					parseColumnsTag(xmlParser);
					isColumnsFound = true;
				} else if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("rows")) {
					if (!xmlParser.setCurrentNodeList())
						throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongInRowsTag));
					// Rows without a columns wrapper get one column at position 1; if a columns
					// tag was parsed earlier, this replaces its whole map.
					initializeItemsForOlderXmls();
					parseRowsTag(xmlParser);
					areRowsFound = true;
				}

				if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("filters")) {
					if (!xmlParser.setCurrentNodeList())
						throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongInFiltersTag));

					parseFiltersTag(xmlParser);
					areFiltersFound = true;
				}

				// Image markers in map
				if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("map")) {
					parseMapTag(xmlParser);
				}
			}

			if (!isSQLFound)
				throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongSQLTag));

			// At least one of columns or rows must appear; sql is mandatory and filters and map
			// are optional.
			if (!(areRowsFound || isColumnsFound))
				throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongColumnsOrRowsTag));

			// Guarantees getFilters is non-null after a successful parse.
			if (!areFiltersFound)
				filters = new ArrayList<ListFilter>();
		} catch (Exception ex) {
			// Exception messages come from the localized resources used at each throw point, or
			// from the JDK for parse errors such as NumberFormatException.
			errorOccured = true;
			errorMessage = ex.getMessage();
			this.setErrorMessage(ex.getMessage());
		}

	}

	/**
	 * Return the sql statement for online use
	 */
	public String getOnlineSql() {
		return onlineSql;
	}

	public String getOnlineRoute() {
		return onlineRoute;
	}

	public String getOnlineNear() {
		return onlineNear;
	}

	private void parseOnlineSQL(Node item) throws Exception {
		if (item.hasAttributes()) {
			getAttributesFromOnlineTag(item.getAttributes());
		} else {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLOnlineNoAttr));
		}
	}

	/**
	 * Only query is required; the literal text null in any letter case is rejected like a missing
	 * value.
	 */
	private void getAttributesFromOnlineTag(NamedNodeMap attrs) throws Exception {
		Node node = attrs.getNamedItem("query");
		if (node == null) {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLOnlineNoQueryAttr));
		}

		onlineSql = node.getNodeValue();
		if (onlineSql == null || onlineSql.equalsIgnoreCase("null"))
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLOnlineNoQueryAttr));

		node = attrs.getNamedItem("routequery");
		if (node != null) {
			onlineRoute = node.getNodeValue();
		} else {
			// Default band is the $LAT$ placeholder plus or minus 10 * 0.009 = 0.09; $LAT$ is left
			// in the string unreplaced.
			onlineRoute = "(CentroidX between abs( $LAT$ - (10 * 0.009)) and abs( $LAT$ + (10 * 0.009)))";
		}

		node = attrs.getNamedItem("near");
		if (node != null) {
			onlineNear = node.getNodeValue();
		} else {
			onlineNear = "(CentroidX between abs( $LAT$ - (10 * 0.009)) and abs( $LAT$ + (10 * 0.009)))";
		}

	}

	/**
	 * Return the sql statement for offline use
	 */
	public String getOfflineSql() {
		return offlineSql;
	}

	public String getOfflineRoute() {
		return offlineRoute;
	}

	public String getOfflineNear() {
		return offlineNear;
	}

	private void parseOfflineSQL(Node item) throws Exception {
		if (item.hasAttributes()) {
			getAttributesFromOfflineTag(item.getAttributes());
		} else {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLOfflineNoAttr));
		}
	}

	/**
	 * Same rules as the online tag, except that a missing routequery or near defaults to an empty
	 * string instead of the CentroidX expression.
	 */
	private void getAttributesFromOfflineTag(NamedNodeMap attrs) throws Exception {
		Node node = attrs.getNamedItem("query");
		if (node == null) {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLOfflineNoQueryAttr));
		}

		offlineSql = node.getNodeValue();
		if (offlineSql == null || offlineSql.equalsIgnoreCase("null"))
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLOfflineNoQueryAttr));

		node = attrs.getNamedItem("routequery");
		if (node != null) {
			offlineRoute = node.getNodeValue();
		} else {
			offlineRoute = "";
		}
		
		node = attrs.getNamedItem("near");
		if (node != null) {
			offlineNear = node.getNodeValue();
		} else {
			offlineNear = "";
		}
	}

	/**
	 * Return the datamembers of the rows marked with useInSearch
	 */
	public ArrayList<String> getUseInSearchFields() {
		return this.useInSearchFields;
	}

	/**
	 * Requires a successful parse, since columns is null otherwise; widths come out in ascending
	 * position order.
	 */
	public int[] getColumnWidths() {
		int columnsSize = columns.size();
		int[] toReturn = new int[columnsSize];
		for (int i = 0; i < columnsSize; i++) {
			toReturn[i] = columns.valueAt(i).getWidth();
		}
		return toReturn;
	}

	/**
	 * Total of rows across all columns, used to size the array in getRowsDatamembersInArray.
	 */
	public int getNumberOfRowItems() {
		int toReturn = 0;
		for (int i = 0; i < columns.size(); i++) {
			toReturn += columns.valueAt(i).numberOfRows();
		}

		return toReturn;
	}

	/**
	 * Flattens columns then rows: columns at positions 1 with rows a and b and 2 with row c give
	 * [a, b, c].
	 */
	public String[] getRowsDatamembersInArray() {
		String[] toReturn = new String[getNumberOfRowItems()];
		int counter = 0;
		for (int i = 0; i < columns.size(); i++) {
			ArrayList<RowItem> currentRows = columns.valueAt(i).getRows();
			for (int j = 0; j < currentRows.size(); j++) {
				toReturn[counter] = currentRows.get(j).getDatamember();
				counter++;
			}
		}

		return toReturn;
	}

	public SparseArray<ListColumn> getColumns() {
		return this.columns;
	}

	/**
	 * When we have older xmls without columns tag and we need a single column
	 * list
	 */
	private void initializeItemsForOlderXmls() throws Exception {
		this.columns = new SparseArray<ListColumn>();
		currentColumn = new ListColumn(1, 1);
		this.columns.put(1, currentColumn);
	}

	/**
	 * Resets the map, so a second columns tag discards the first one's columns.
	 */
	private void parseColumnsTag(XMLParser xmlParser) throws Exception {
		NodeList columnNodes = xmlParser.getCurrentNodeList();
		this.columns = new SparseArray<ListColumn>();
		for (int i = 0; i < columnNodes.getLength(); i++) {
			// The node is set by reference because the rows walk below changes the current node
			// list.
			xmlParser.setCurrentNode(columnNodes.item(i));
			if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("column")) {
				parseColumnNode(xmlParser.getCurrentNode());
				// Descends into the column's children so parseRowsTag reads its rows; a column
				// with no children fails with its position in the message.
				if (xmlParser.setCurrentNodeList()) {
					parseRowsTag(xmlParser);
				} else {
					throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongInColumnTag, currentColumn.getPosition()));
				}
			}
		}

	}

	private void parseColumnNode(Node item) throws Exception {
		getAttributesForColumn(item.getAttributes());
	}

	/**
	 * minWidth and position are optional and parsed with Integer.parseInt, so a non-numeric value
	 * throws NumberFormatException, which the constructor records.
	 */
	private void getAttributesForColumn(NamedNodeMap attrs) throws Exception {
		ListColumn toAdd = new ListColumn();
		if (attrs != null) {
			Node node = attrs.getNamedItem("minWidth");
			if (node != null) {
				toAdd.setWidth(Integer.parseInt(node.getNodeValue()));
			}

			node = attrs.getNamedItem("position");
			if (node != null) {
				toAdd.setPosition(Integer.parseInt(node.getNodeValue()));
			}
		}

		// Set before the duplicate check so the error message can report the clashing position.
		currentColumn = toAdd;
		// Two columns with the same position (or both lacking one, and so both using the
		// ListColumn default) abort the parse.
		if (columns.get(toAdd.getPosition()) != null) {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLDuplicatePositionColumnTag, currentColumn.getPosition()));
		}

		columns.put(toAdd.getPosition(), toAdd);
	}

	/**
	 * Children other than row, such as text or comment nodes, are skipped without error.
	 */
	private void parseRowsTag(XMLParser xmlParser) throws Exception {
		NodeList rowNodes = xmlParser.getCurrentNodeList();
		for (int i = 0; i < rowNodes.getLength(); i++) {
			// Index-based addressing is safe because parseRowNode does not move the parser's
			// current node list.
			xmlParser.setCurrentNode(i);
			if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("row")) {
				parseRowNode(xmlParser.getCurrentNode());
			}
		}

	}

	private void parseRowNode(Node item) throws Exception {
		if (item.hasAttributes()) {
			getAttributesForRow(item.getAttributes());
		} else {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLNoAttributesForRow));
		}
	}

	/**
	 * datamember is required; color, textsize, useInSearch and badge are optional, and empty
	 * color, textsize or badge values are ignored.
	 */
	private void getAttributesForRow(NamedNodeMap attrs) throws Exception {
		Node node = attrs.getNamedItem("datamember");
		if (node == null) {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLNoDatamemberAttributeForRow));
		}

		String datamember = node.getNodeValue();
		if (datamember == null || datamember.equalsIgnoreCase("null")) {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLNoDatamemberAttributeForRow));
		}
		RowItem toAdd = new RowItem(datamember);

		node = attrs.getNamedItem("color");
		if (node != null && Utils.isNotNullorEmpty(node.getNodeValue())) {
			try {
				// Color.parseColor throws IllegalArgumentException on unknown text; it is rethrown
				// with the column position and the bad value.
				toAdd.setColor(Color.parseColor(node.getNodeValue()));
			} catch (Exception ex) {
				throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongColorRowTag, currentColumn.getPosition(), node.getNodeValue()));
			}
		}

		node = attrs.getNamedItem("textsize");
		if (node != null && Utils.isNotNullorEmpty(node.getNodeValue())) {
			try {
				toAdd.setTextSize(Integer.parseInt(node.getNodeValue()));
			} catch (Exception ex) {
				throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLWrongTextSizeRowTag, currentColumn.getPosition(), node.getNodeValue()));
			}
		}

		node = attrs.getNamedItem("useInSearch");
		// Only the text true, in any letter case, marks the row as searchable.
		if (node != null && StringUtils.equalsIgnoreCase(node.getNodeValue(), "true")) {
			useInSearchFields.add(toAdd.getDatamember());
		}
		
		node = attrs.getNamedItem("badge");
		if (node != null && Utils.isNotNullorEmpty(node.getNodeValue())) {
			toAdd.setBadge(node.getNodeValue());
		}

		// Rows are kept in document order within their column.
		currentColumn.addRow(toAdd);
	}

	public ArrayList<ListFilter> getFilters() {
		return this.filters;
	}

	/**
	 * Replaces any list built by an earlier filters tag.
	 */
	private void parseFiltersTag(XMLParser xmlParser) throws Exception {
		filters = new ArrayList<ListFilter>();
		NodeList rowNodes = xmlParser.getCurrentNodeList();
		for (int i = 0; i < rowNodes.getLength(); i++) {
			xmlParser.setCurrentNode(i);
			if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("filter")) {
				parseFilterNode(xmlParser.getCurrentNode());
			}
		}
	}

	private void parseFilterNode(Node item) throws Exception {
		if (item.hasAttributes()) {
			getAttributesForFilter(item.getAttributes());
		} else {
			throw new Exception(MerchandiseApp.getAppContext().getString(R.string.XMLNoAttributesForRow));
		}
	}

	/**
	 * caption, replacetoken and fieldtype are required, and attributes are looked up by their
	 * exact name. Missing ones raise a formatted message naming the attribute and the filter's
	 * caption.
	 */
	private void getAttributesForFilter(NamedNodeMap attrs) throws Exception {
		Node node = attrs.getNamedItem("caption");
		String caption;
		String replaceToken;
		int fieldType;
		String sql = null;
		int includeFieldName;
		String fieldName = null;
		int alphabetReplace = 0;
		int keepValue = 0; // 0 is false

		if (node == null) {
			throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "caption", "caption"));
		}
		caption = node.getNodeValue();
		if (caption == null || caption.equalsIgnoreCase("null")) {
			throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "caption", "caption"));
		}

		node = attrs.getNamedItem("replacetoken");
		if (node == null) {
			throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "replacetoken", caption));
		}
		replaceToken = node.getNodeValue();
		if (replaceToken == null || replaceToken.equalsIgnoreCase("null")) {
			throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "replacetoken", caption));
		}

		node = attrs.getNamedItem("fieldtype");
		if (node == null) {
			throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "fieldtype", caption));
		}
		String fieldTypeString = node.getNodeValue();
		if (fieldTypeString == null || fieldTypeString.equalsIgnoreCase("null")) {
			throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "fieldtype", caption));
		}

		// Type names match in any letter case, so int maps to INT_FIELD_TYPE; an unknown name
		// aborts with the caption.
		if (fieldTypeString.equalsIgnoreCase("NVARCHAR")) {
			fieldType = ListFilter.NVARCHAR_FIELD_TYPE;
		} else if (fieldTypeString.equalsIgnoreCase("INT")) {
			fieldType = ListFilter.INT_FIELD_TYPE;
		} else if (fieldTypeString.equalsIgnoreCase("FLOAT")) {
			fieldType = ListFilter.FLOAT_FIELD_TYPE;
		} else if (fieldTypeString.equalsIgnoreCase("SQL")) {
			// The SQL, SEARCHABLE_LIST_TYPE, MULTI_SELECT_LIST_TYPE and BOOLEAN types all require
			// an SQL attribute; NVARCHAR, INT and FLOAT leave sql null.
			fieldType = ListFilter.SQL_FIELD_TYPE;
			node = attrs.getNamedItem("SQL");
			if (node == null) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
			}
			sql = node.getNodeValue();
			if (sql == null || sql.equalsIgnoreCase("null")) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
			}
		} else if (fieldTypeString.equalsIgnoreCase("SEARCHABLE_LIST_TYPE")) {
			fieldType = ListFilter.SEARCHABLE_LIST_TYPE;
			node = attrs.getNamedItem("SQL");
			if (node == null) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
			}
			sql = node.getNodeValue();
			if (sql == null || sql.equalsIgnoreCase("null")) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
			}
		} else if (fieldTypeString.equalsIgnoreCase("MULTI_SELECT_LIST_TYPE")) {
			fieldType = ListFilter.MULTI_SELECT_LIST_TYPE;
			node = attrs.getNamedItem("SQL");
			if (node == null) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
			}
			sql = node.getNodeValue();
			if (sql == null || sql.equalsIgnoreCase("null")) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
			}
		}else if (fieldTypeString.equalsIgnoreCase("BOOLEAN")) {
			fieldType = ListFilter.BOOLEAN;
			node = attrs.getNamedItem("SQL");
			if (node == null) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
			}
			sql = node.getNodeValue();
			if (sql == null || sql.equalsIgnoreCase("null")) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
			}
		} else {
			throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoValidFieldType), caption));
		}

		// When includefieldname is present, fieldname becomes required whatever the integer's
		// value, even 0; a non-numeric value throws NumberFormatException.
		node = attrs.getNamedItem("includefieldname");
		if (node == null) {
			includeFieldName = 0;
		} else {
			includeFieldName = Integer.parseInt(node.getNodeValue());
			node = attrs.getNamedItem("fieldname");

			if (node == null) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "fieldname", caption));
			}
			fieldName = node.getNodeValue();
			if (fieldName == null || fieldName.equalsIgnoreCase("null")) {
				throw new Exception(String.format(MerchandiseApp.getAppContext().getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "fieldname", caption));
			}
		}

		// Unlike includefieldname, these two are lenient: a non-numeric value falls back to 0
		// instead of failing the parse.
		node = attrs.getNamedItem("alphabetreplace");
		if (node != null) {
			try {
				String val = node.getNodeValue();
				alphabetReplace = Integer.parseInt(val);
			} catch (Exception ex) {
				alphabetReplace = 0;
			}
		}

		node = attrs.getNamedItem("keepvalue");
		if (node != null) {
			try {
				String val = node.getNodeValue();
				keepValue = Integer.parseInt(val);
			} catch (Exception ex) {
				keepValue = 0;
			}
		}

		ListFilter toAdd = new ListFilter();
		toAdd.setCaption(caption);
		toAdd.setFieldName(fieldName);
		toAdd.setFieldType(fieldType);
		toAdd.setIncludeFieldName(includeFieldName);
		toAdd.setReplaceToken(replaceToken);
		toAdd.setSQL(sql);
		toAdd.setAlphabetReplace(alphabetReplace);
		toAdd.setKeepValue(keepValue);
		filters.add(toAdd);
	}

	/**
	 * @return the mapBadgeField
	 */
	public String getMapBadgeField() {
		return mapBadgeField;
	}

	/**
	 * @return the mapMarkerSubtitle
	 */
	public String getMapMarkerSubtitle() {
		return mapMarkerSubtitle;
	}

	/**
	 * Missing or empty badge or subtitle values leave the field null, and a repeated map tag only
	 * overwrites the values it provides.
	 */
	private void parseMapTag(XMLParser xmlParser) throws Exception {
		NamedNodeMap attrs = xmlParser.getCurrentNode().getAttributes();
		Node node;

		node = attrs.getNamedItem("badge");
		if (node != null) {
			if (Utils.isNotNullorEmpty(node.getNodeValue())) {
				mapBadgeField = node.getNodeValue();
			}
		}

		node = attrs.getNamedItem("subtitle");
		if (node != null) {
			if (Utils.isNotNullorEmpty(node.getNodeValue())) {
				mapMarkerSubtitle = node.getNodeValue();
			}
		}
	}

	/**
	 * Fills the session cache with the new-customer list parsing only when it is missing.
	 * Exceptions are printed and swallowed, so the caller cannot tell whether the parsing is
	 * present afterwards.
	 */
	public static void initCustomersXML() {
		// Get the current cached object
		ISessionParams sessionParams = SessionParamsProvider.provide();

		if (sessionParams.getCustomerListXML() == null) {
			try {
				// No cached object exists yet, so a new one is created and stored in the session.
				createCacheCustomerListObj();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			if (sessionParams.getCustomerListXML().getNewCustomerXmlParsing() == null) {
				try {
					sessionParams.getCustomerListXML().setNewCustomerListXmlParsing(parseXML());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates and caches the customer list xml object
	 * 
	 * @throws Exception
	 */
	private static void createCacheCustomerListObj() throws Exception {
		ISessionParams sessionParams = SessionParamsProvider.provide();
		ListViewXMLParsing newCustomerListXmlParsing = parseXML();
		CustomerListActivityCachedObj customerXml = new CustomerListActivityCachedObj();
		customerXml.setNewCustomerListXmlParsing(newCustomerListXmlParsing);
		sessionParams.setCustomerListXML(customerXml);
	}

	/**
	 * Create a new ListViewXMLParsing object
	 * 
	 * @throws Exception
	 */
	private static ListViewXMLParsing parseXML() throws Exception {
		// Turns the recorded parse error into a thrown exception, so callers never receive a
		// parsing in an error state.
		String newCustomerList = Configuration.newInstance().getNewCustomersListXML();
		ListViewXMLParsing newCustomerListXmlParsing = new ListViewXMLParsing(newCustomerList);
		if (newCustomerListXmlParsing.isErrorOccured()) {
			throw new Exception(newCustomerListXmlParsing.getErrorMessage());
		}
		return newCustomerListXmlParsing;
	}

	/**
	 * Create a cached object to use in this activity only
	 * 
	 * @throws Exception
	 */
	public static void parseXMLForListView() throws Exception {
		// Parses the customer list XML; on error it throws before touching the session, so the
		// existing cache is left unchanged.
		ISessionParams sessionParams = SessionParamsProvider.provide();
		
		String customersXML = Configuration.newInstance().getCustomerListXML();
		ListViewXMLParsing parsing = new ListViewXMLParsing(customersXML);

		if (parsing.isErrorOccured()) {
			throw new Exception(parsing.getErrorMessage());
		}
		
		// The parsing goes into the cached object of the session, so that the new-customer parsing,
		// the filter state and the map flag that it holds stay.
		CustomerListActivityCachedObj toCache = sessionParams.getCustomerListXML();
		if (toCache == null) {
			toCache = new CustomerListActivityCachedObj();
			sessionParams.setCustomerListXML(toCache);
		}
		toCache.setListXmlParsing(parsing);
	}

}
