/*
 * Reads a grid layout XML file when the object is built and keeps its settings in fields that the
 * getters expose. parseXml finds the androidlayout element and hands its sql, columns, header and
 * row children to the matching parse methods. Those methods fill the online and offline query
 * settings, the header and row sizes, and a list of GridColumnAttributes, each of which may carry
 * GridSearchAttributes. After parsing, getSqlSelectionValues runs one database query for each
 * search column whose fieldtype is sql and stores the returned display/store pairs on that column.
 * Nothing is thrown to the caller: a failure sets errorOccured and errorMessage, so
 * hasErrorOccured must be checked before the getters are relied on.
 */
package gr.mivilin.grid;

import android.app.Activity;

import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for parsing the Grid XML file
 * that holds information about the columns to find
 * if they are visible, etc.
 */
public class GridXMLParsing {

	
	/**
	 * Used to resolve string resources for error messages and '.'-prefixed captions, and passed to
	 * the database query in getSqlSelectionValues.
	 */
	private Activity context;
	//flag used in order to check whether or not the user wants
	//an SQL QUERY in order to fetch data from the database
	//and then fill the grid with those data
	private boolean hasSQL;
	
	
	//------------------------------------------------- error handling stuff 
	private boolean errorOccured = false;
	/**
	 * Holds the message of the first failure only, because parsing stops at the first exception
	 * and later problems are never reached.
	 */
	private String errorMessage = "";
	
	public boolean hasErrorOccured(){
		return errorOccured;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	//------------------------------------------------- end of error handling

	
	//Sets whether an SQL QUERY is expected in order to fill the grid with data
	public void setHasSQL(boolean hasSQL){
		// parseXml reads this flag only while the constructor runs, so changing it afterwards does
		// not re-check the sql tag.
		this.hasSQL = hasSQL;
	}
	
	//------------------------------------------------- Constructor
	public GridXMLParsing(Activity context, String filename, boolean hasSQL){
		this.context = context;
		this.hasSQL = hasSQL;
		// Parsing runs inside the constructor, so the getters reflect the file as soon as the
		// object exists, and errors show only through hasErrorOccured.
		parseXml(filename);
	}
	//------------------------------------------------ end of Constructor
	
	private void parseXml(String filename){
		
		XMLParser tmpXmlParser = new XMLParser(filename);
		
		//------------------------------- parse the xml document 
		ConversionResult cr = tmpXmlParser.parseXML();
		// A failure from the XMLParser itself is copied into this object's error fields and
		// parsing stops, leaving every other field at its default.
		if(cr.getErrorOccured()==true){
			errorOccured = true;
			errorMessage = cr.getErrorMessage();
			return;
		}
		try{
			//--------------------------------- Go inside <androidlayout> tag
			tmpXmlParser.setCurrentNode(0);
			// The androidlayout element may be the first node itself or one of its children; in
			// the second case the children are scanned and the first one named androidlayout, in
			// any letter case, supplies the list to walk.
			if(!tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")){
				if(!tmpXmlParser.setCurrentNodeList()){
					throw new Exception("Wrong inner tags in xml");
				}
				for(int i=0; i<tmpXmlParser.getCurrentNodeList().getLength(); i++){
					//we also enter for example in <context> tag
					//that's why we keep using only the androidlayout tag
					tmpXmlParser.setCurrentNode(i);
					if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")){
						tmpXmlParser.setCurrentNodeList();
						break;
					}
				}
			}else{
				tmpXmlParser.setCurrentNodeList();
			}
			
			//-------------------------------------------parse inner tags 
			//of <androidlayout> tag
			NodeList nlOfXml = tmpXmlParser.getCurrentNodeList();
			
			// Each flag records whether its tag appeared; after the loop they decide which missing
			// tags are errors and which get defaults.
			boolean sqlTagsFound = false;
			boolean columnTagsFound = false;
			boolean headerTagsFound = false;
			boolean rowTagsFound = false;
			
			// Items come from the saved nlOfXml and not from the parser's current list, because
			// the sql and columns branches replace that list while this loop is running.
			for(int i=0; i<nlOfXml.getLength(); i++){
				tmpXmlParser.setCurrentNode(nlOfXml.item(i));
				
				if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("sql")){
					
					// A false result from setCurrentNodeList is reported as a malformed sql tag.
					if(!tmpXmlParser.setCurrentNodeList()){
						throw new Exception(context.getString(R.string.XMLWrongInSQLTag));
					}
					// Both online and offline children are required inside an sql tag; if one
					// appears twice, the later one's attributes overwrite those set by the earlier
					// one.
					boolean onlineTagFound = false;
					boolean offlineTagFound = false;
					for(int j=0; j<tmpXmlParser.getCurrentNodeList().getLength(); j++){
						tmpXmlParser.setCurrentNode(j);
						if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("online")){
							parseOnlineSQL(tmpXmlParser.getCurrentNode());
							
							
							onlineTagFound = true;
						}else if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("offline")){
							parseOfflineSQL(tmpXmlParser.getCurrentNode());
							
							
							offlineTagFound = true;
						}
					}
					if(onlineTagFound==false){
						throw new Exception(context.getString(R.string.XMLOnlineTagNotExists));
					}
					if(offlineTagFound==false){
						throw new Exception(context.getString(R.string.XMLOfflineTagNotExists));
					}
					
					sqlTagsFound = true;
				}
				// A columns tag that yields no child list is an error; otherwise its column
				// children are parsed into columnAttributes.
				if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("columns")){
					if(!tmpXmlParser.setCurrentNodeList()){
						throw new Exception(context.getString(R.string.XMLWrongInColumnsTag));
					}
					parseColumnsTag(tmpXmlParser);
					columnTagsFound = true;
				}
				if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("header")){
					parseHeaderTag(tmpXmlParser);
					headerTagsFound = true;
				}
				if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("row")){
					parseRowTag(tmpXmlParser);
					rowTagsFound = true;
				}
				
				
			}
			// The sql tag is mandatory only when hasSQL was true at construction; the columns tag
			// is mandatory in every case.
			if(hasSQL && sqlTagsFound==false){
				throw new Exception(context.getString(R.string.XMLWrongSQLTag));
			}
			if(columnTagsFound==false){
				throw new Exception(context.getString(R.string.XMLWrongColumnsTag));
			}
			// Without a header tag the height defaults to 40 and the text size to -1, whereas a
			// header tag that lacks textsize yields 12, so the -1 tells the two cases apart.
			if(headerTagsFound==false){
				headerHeight = 40;
				headerTextSize = -1;
			}
			// Same rule as the header: no row tag gives height 40 and text size -1, while a row
			// tag without textsize gives 12.
			if(rowTagsFound==false){
				rowHeight = 40;
				rowTextSize = -1;
			}
			
			//------------------------------------ fetch values for selection
			//in case a column attribute has fieldtype of "sql"
			
			getSqlSelectionValues();
			
		}catch(Exception e){
			// Any exception ends parsing here, including a NumberFormatException from a
			// non-numeric attribute or a failed selection query; its message becomes errorMessage,
			// and fields filled before the failure keep their values.
			errorOccured = true;
			errorMessage = e.getMessage();
		}
	}
	
	//---------------------------------------------------------- SQL
	private String onlineSql;
	private String onlineRange;
	private String onlineCategory;
	private String onlineCustom;
	/**
	 * Stays 0 when the online tag has no maxrecords attribute or its value is not an integer,
	 * unlike the offline limit, which defaults to 300.
	 */
	private int maxRecordsOnline;
	
	public String getOnlineSql(){
		return onlineSql;
	}
	public String getOnlineRange(){
		return onlineRange;
	}
	public String getOnlineCategory(){
		return onlineCategory;
	}
	public String getOnlineCustom(){
		return onlineCustom;
	}
	public int getMaxRecordsOnline(){
		return maxRecordsOnline;
	}
	
	/**
	 * Called for each online child of the sql tag; an online element with no attributes at all is
	 * rejected before any single attribute is read.
	 */
	private void parseOnlineSQL(Node node) throws Exception{
		if(!node.hasAttributes()){
			throw new Exception(context.getString(R.string.XMLOnlineNoAttr));
		}
		
		getAttributesFromOnlineTag(node.getAttributes());
	}
	private void getAttributesFromOnlineTag(NamedNodeMap attrs) throws Exception{
		
		// query is the only required attribute, and a value spelled null in any letter case counts
		// as missing; range, category and custom are optional and keep their previous value (null
		// at first) when absent.
		Node attr = attrs.getNamedItem("query");
		if(attr!=null){
			onlineSql = attr.getNodeValue();
			if(onlineSql==null || onlineSql.equalsIgnoreCase("null")){
				throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
			}
		}else{
			throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
		}
		
		attr = attrs.getNamedItem("range");
		if(attr!=null){
			onlineRange = attr.getNodeValue();
		}
		
		attr = attrs.getNamedItem("category");
		if(attr!=null){
			onlineCategory = attr.getNodeValue();
		}
		
		attr = attrs.getNamedItem("custom");
		if(attr!=null){
			onlineCustom = attr.getNodeValue();
		}
		
		attr = attrs.getNamedItem("maxrecords");
		if(attr!=null){
			// A non-numeric maxrecords is ignored, leaving the previous limit in place.
			try{
				maxRecordsOnline = Integer.parseInt(attr.getNodeValue());
			}catch(Exception e){}
		}

	}
	
	//----------- offline
	private String offlineSql;
	private String offlineRange;
	private String offlineCategory;
	private String offlineCustom;
	/**
	 * Kept when the offline tag omits maxrecords or gives a value that is not an integer.
	 */
	private int maxRecordsOffline = 300;
	
	public String getOfflineSql(){
		return offlineSql;
	}
	public String getOfflineRange(){
		return offlineRange;
	}
	public String getOfflineCategory(){
		return offlineCategory;
	}
	public String getOfflineCustom(){
		return offlineCustom;
	}
	public int getMaxRecordsOffline(){
		return maxRecordsOffline;
	}
	
		private void parseOfflineSQL(Node node) throws Exception{
			if(!node.hasAttributes()){
				throw new Exception(context.getString(R.string.XMLOfflineNoAttr));
			}
			
			getAttributesFromOfflineTag(node.getAttributes());
		}
		/**
		 * Works like the online reader but with the offline fields and messages: query is required
		 * and must not be the text null, and the other attributes are optional.
		 */
		private void getAttributesFromOfflineTag(NamedNodeMap attrs) throws Exception{
			
			Node attr = attrs.getNamedItem("query");
			if(attr!=null){
				offlineSql = attr.getNodeValue();
				if(offlineSql==null || offlineSql.equalsIgnoreCase("null")){
					throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
				}
			}else{
				throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
			}
			
			attr = attrs.getNamedItem("range");
			if(attr!=null){
				offlineRange = attr.getNodeValue();
			}
			
			attr = attrs.getNamedItem("category");
			if(attr!=null){
				offlineCategory = attr.getNodeValue();
			}
			
			attr = attrs.getNamedItem("custom");
			if(attr!=null){
				offlineCustom = attr.getNodeValue();
			}
			
			attr = attrs.getNamedItem("maxrecords");
			if(attr!=null){
				try{
					maxRecordsOffline = Integer.parseInt(attr.getNodeValue());
				}catch(Exception e){}
			}

		}
	//---------------------------------------------------------- end of SQL
	
	//----------------------------------------------------------- "header" and "row" tags stuff
	private int headerHeight;
	private int headerTextSize;
	private int rowHeight;
	private int rowTextSize;
	
	public int getHeaderHeight(){
		return headerHeight;
	}
	public int getHeaderTextSize(){
		return headerTextSize;
	}
	public int getRowHeight(){
		return rowHeight;
	}
	public int getRowTextSize(){
		return rowTextSize;
	}
	
	/**
	 * Reads attributes through the parser while its current node is the header element; a missing
	 * height gives 40 and a missing textsize 12, and a non-integer value throws
	 * NumberFormatException, which parseXml turns into the error message.
	 */
	private void parseHeaderTag(XMLParser tmpXmlParser) throws Exception{
		String value;
		
		value = tmpXmlParser.getAttributeValueByTag("height"); 
		if(value==null){
			value = "40";
		}
		headerHeight = Integer.parseInt(value);
		value = tmpXmlParser.getAttributeValueByTag("textsize");
		if(value==null){
			value = "12";
		}
		headerTextSize = Integer.parseInt(value);
	}
	
	/**
	 * Uses the same defaults as the header; it declares no throws clause, but
	 * NumberFormatException is unchecked and still reaches parseXml's catch.
	 */
	private void parseRowTag(XMLParser tmpXmlParser){
		String value;
		
		value = tmpXmlParser.getAttributeValueByTag("height"); 
		if(value==null){
			value = "40";
		}
		rowHeight = Integer.parseInt(value);
		value = tmpXmlParser.getAttributeValueByTag("textsize");
		if(value==null){
			value = "12";
		}
		rowTextSize = Integer.parseInt(value);
	}
	
	//---------------------------------------------------------- end of "header" and "row" tags stuff
	
	
	//-------------------------------------------- columns tag stuff
	
	private ArrayList<GridColumnAttributes> columnAttributes;
	
	public ArrayList<GridColumnAttributes> getColumnAttributes(){
		return columnAttributes;
	}
	
	/**
	 * Replaces any earlier list, so a second columns tag discards the columns of the first;
	 * children not named column are skipped, and list order follows the document, not the position
	 * attribute.
	 */
	private void parseColumnsTag(XMLParser tmpXmlParser) throws Exception{
		
		columnAttributes = new ArrayList<GridColumnAttributes>();
		
		for(int i=0; i<tmpXmlParser.getCurrentNodeList().getLength(); i++){
			tmpXmlParser.setCurrentNode(i);
			if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("column")){
				parseColumnAttrs(tmpXmlParser);
			}
		}
		
	}
	
	
	/**
	 * Builds one GridColumnAttributes from the current column element. A column is visible unless
	 * visible is given with a value other than 1; an invisible column skips position, width,
	 * alignment, caption and editable, taking "" and -1 for them, but still needs datamember and
	 * may still carry search attributes.
	 */
	private void parseColumnAttrs(XMLParser tmpXmlParser) throws Exception{
		boolean visible;
		String caption;
		int alignment, width, position;
		boolean editable;
		
		String value;
		value = tmpXmlParser.getAttributeValueByTag("visible");
		if(value==null){
			value = "1"; //1 means 'yes'
		}
		visible = (value.equalsIgnoreCase("1")) ? true: false;
		if(visible==false){ //not visible, so we don't care for other tags
			caption = ""; width = alignment = position = -1;
			editable = false;
		}else{
			
			value = tmpXmlParser.getAttributeValueByTag("position");
			if(value==null){
				// position is required only for visible columns and must parse as an integer.
				throw new Exception(String.format(context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "position"));
			}
			position = Integer.parseInt(value); 

			value = tmpXmlParser.getAttributeValueByTag("width");
			if(value==null){
				// Width defaults to 120 when omitted.
				value = "120";
			}
			width = Integer.parseInt(value);

			// Alignment letters map in any letter case: l (the default) to 1, r to 2, c to 3; any
			// other value is reported in quotes.
			value = tmpXmlParser.getAttributeValueByTag("alignment");
			if(value==null){
				value = "l";
			}
			//1 - l(left), 2 - r(right), 3 - c(center)
			if(value.equalsIgnoreCase("l")){
				alignment = 1; 
			}else if(value.equalsIgnoreCase("r")){
				alignment = 2;
			}else if(value.equalsIgnoreCase("c")){
				alignment = 3;
			}else{
				throw new Exception(String.format(context.getString(R.string.XMLValueNotValid), "'"+value+"'"));
			}

			caption = tmpXmlParser.getAttributeValueByTag("caption");
			if(caption==null){
				throw new Exception(String.format(context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "caption"));
			}
			//if caption starts with '.', then we use a variable from strings.xml
			if(caption.length()>0 && caption.charAt(0)=='.'){
				// A caption such as ".gridTitle" is looked up as the string resource named
				// gridTitle in the app's package and replaced by its text; if no such resource
				// exists, getIdentifier yields 0, getString throws and parseXml reports it.
				int strID = context.getResources().getIdentifier(caption.substring(1), "string", context.getPackageName());
				caption = context.getString( strID );
			}

			value = tmpXmlParser.getAttributeValueByTag("editable");
			if(value==null){
				value = "0";   // 0 means 'no'
			}
			// Only the text 1 makes a column editable; a missing or any other value means not
			// editable.
			editable = (value.equalsIgnoreCase("1"))? true: false;
		}
		
		String datamember;
		datamember = tmpXmlParser.getAttributeValueByTag("datamember");
		if(datamember==null){
			throw new Exception(String.format(context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "datamember"));
		}
		
		// Search attributes are null for columns not used in search; format and formattype are
		// passed through unchecked and may be null.
		GridSearchAttributes searchAttrs = getAttributesForSearching(tmpXmlParser, caption);
		String format = tmpXmlParser.getAttributeValueByTag("format");
		String formatType = tmpXmlParser.getAttributeValueByTag("formattype");
		GridColumnAttributes gca = new GridColumnAttributes(caption, width, alignment, position, datamember, visible, editable, searchAttrs,format,formatType);
		
		columnAttributes.add(gca);
	}
	
	//-------------------------------------------------- search attributes
	private GridSearchAttributes getAttributesForSearching(XMLParser tmpXmlParser, String caption) throws Exception{
		String useInSearch = tmpXmlParser.getAttributeValueByTag("useinsearch");
		if(useInSearch==null){
			return null;
		}
		if(useInSearch.equalsIgnoreCase("0")){ //useinsearch="0" => no need to go further
			return null;
		}
		
		//------------------------------------------------------ get attributes
		String value;
		
		// searchorder and replacetoken are both required for search columns, and searchorder must
		// be an integer.
		value = tmpXmlParser.getAttributeValueByTag("searchorder");
		if(value==null){
			throw new Exception(context.getString(R.string.XMLNoValueForSearchOrder)); 
		}
		int searchOrder = Integer.parseInt(value);
		
		
		String replaceToken;
		replaceToken = tmpXmlParser.getAttributeValueByTag("replacetoken");
		if( replaceToken==null ){
			throw new Exception(context.getString(R.string.XMLNoValueForReplaceToken));
		}
		
		
		boolean includeFieldName;
		value = tmpXmlParser.getAttributeValueByTag("includefieldname");
		if(value==null){
			value = "0";
		}
		includeFieldName = value.equalsIgnoreCase("1") ? true:false;
		
		
		
		String fieldName = null;
		String sql = null;
		int fieldType = -1;
		// fieldname and fieldtype are read only when includefieldname is 1; otherwise fieldName
		// and sql stay null and fieldType stays -1.
		if(includeFieldName==true){
			//---------------------------------------- GET FIELD NAME AND FIELD TYPE
			
			fieldName = tmpXmlParser.getAttributeValueByTag("fieldname");
			if(fieldName==null){
				throw new Exception(context.getString(R.string.XMLNoValueForFieldName));
			}
			// Field type names map in any letter case: nvarchar to 1, int to 2, float to 3,
			// category to 4 and sql to 5; type 5 also needs a sql attribute, which
			// getSqlSelectionValues later runs to fill the choice list.
			value = tmpXmlParser.getAttributeValueByTag("fieldtype");
			if(value==null){
				throw new Exception(context.getString(R.string.XMLNoValueForFieldType));
			}
			//1 - nvarchar, 2 - int, 3 - float, 4 - category, 5 - sql
			if(value.equalsIgnoreCase("nvarchar")){
				fieldType = 1;
			}else if(value.equalsIgnoreCase("int")){
				fieldType = 2;
			}else if(value.equalsIgnoreCase("float")){
				fieldType = 3;
			}else if(value.equalsIgnoreCase("category")){
				fieldType = 4;
			}
			else if(value.equalsIgnoreCase("sql")){
				fieldType = 5;
				//in this case if there is no sql attribute, then we should alert the user
				sql = tmpXmlParser.getAttributeValueByTag("sql");
				if(sql==null || sql.equalsIgnoreCase("null")){
					throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag), "SQL", caption));
				}
			}
			else{
				throw new Exception(String.format(context.getString(R.string.XMLValueNotValid), "fieldtype"));
			}
		}
		
		// alphabetreplace defaults to 0, and a non-numeric value is ignored and also leaves 0.
		int alphabetReplace = 0;
		value = tmpXmlParser.getAttributeValueByTag("alphabetreplace");
		if(value==null)	value = "0";
		try{
			alphabetReplace = Integer.parseInt(value);
		}catch(Exception e){}
		
		GridSearchAttributes returnValue = new GridSearchAttributes(searchOrder, replaceToken, includeFieldName, fieldName, fieldType, alphabetReplace);
		// sql is set apart from the constructor and is null for every field type except 5.
		returnValue.setSql(sql);
		
		return returnValue;
	}//end of getAttributesForSearching()
	
	
	
	
	//------------------------------------------------------- end of search attributes
	//-------------------------------------------------- end of columns tag stuff
	
	
	
	
	
	//----------------------------------------------------------------------- selection
	
	private void getSqlSelectionValues() throws Exception {
		
		if(columnAttributes==null){
			return;
		}
		
		int i;
		// Runs after every column is parsed and issues one query for each column whose search
		// field type is 5, in column order; the first failure stops the rest and is reported
		// through parseXml's catch.
		for(i=0; i<columnAttributes.size(); i++){
			GridSearchAttributes searchAttrs = columnAttributes.get(i).getSearchAttrs();
			if(columnAttributes.get(i).getSearchAttrs()!=null){
				if(columnAttributes.get(i).getSearchAttrs().getFieldType()==5){  //5 - sql
				
					searchAttrs = columnAttributes.get(i).getSearchAttrs();
					
					//run the selection query
					JSONArray returnedValues = InteractingWithDatabaseManager.executeQueryWithoutProgressDialog(context, searchAttrs.getSql());
					// The reply is read as an array whose first object holds success, description
					// and data; a null reply, success false, or a missing or empty data array each
					// stop parsing with a message, and the last of these names the column.
					if(returnedValues==null){
						throw new Exception(context.getString(R.string.ErrorRetrievingDataFromDatabase));
					}
					JSONObject tmpJsonObj = returnedValues.getJSONObject(0);
					if(tmpJsonObj.getBoolean("success")==false){ //could not execute successfully
						throw new Exception(tmpJsonObj.getString("description"));
					}
					
					//the selection options are in the "data" array
					JSONArray data = tmpJsonObj.getJSONArray("data");
					if(data==null || data.length()==0){
						throw new Exception(String.format(context.getString(R.string.XMLFetchingFilterOptionsProblem), columnAttributes.get(i).getName()));
					}
					
					//first row is the empty selection "-"
					String[][] tmpValues = new String[data.length()+1][2];
					// Row 0 is the empty choice "-" with a null store value, and data row d lands
					// at d+1; for example, three returned rows give a 4 by 2 array whose rows 1 to
					// 3 hold displayvalue and storevalue.
					tmpValues[0][0] = "-";
					tmpValues[0][1] = null;
					int d;
					for(d=0; d<data.length(); d++){
						JSONObject tmp = data.getJSONObject(d);  
						String displayValue = tmp.getString("displayvalue");
						String storeValue = tmp.getString("storevalue");  
						tmpValues[d+1][0] = displayValue;
						tmpValues[d+1][1] = storeValue;
					}
					// Stored on the same GridSearchAttributes object that the column holds, so
					// getColumnAttributes sees the choices with no further copying.
					searchAttrs.setSelectionValues(tmpValues);
				}
			}
		}
	}
	
	//----------------------------------------------------------------------- end of selection
	
	
	
}
