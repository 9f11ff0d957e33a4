/*
 * Turns an XML description of a list screen into query strings, row display settings and filter
 * definitions, all during construction. The constructor hands the text to XMLParser, finds the
 * androidlayout element and scans its children for sql, rows and filters sections. Private
 * handlers fill the fields that the getters later return. Failures are never thrown to the caller:
 * any exception sets the error flag and message, so fields not yet reached stay unset. XMLParser
 * keeps a current node and a current node list that each step moves, so the order of
 * setCurrentNode and setCurrentNodeList calls matters.
 */
package gr.mivilin.listxml;

import android.app.Activity;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.core.XMLParser;
import gr.mivilin.merchandize.R;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListViewXMLParsing {

	/**
	 * Set when XMLParser reports a failure or any exception escapes parsing; callers should check
	 * it before using the getters, since rows or filters may then still be null.
	 */
	private boolean errorOccured=false;
	private String errorMessage="";
	private Activity context;
	/**
	 * Parsing never touches this flag; it changes only through beenUpdated, so it starts false.
	 */
	private boolean hasBeenUpdated;
	
	public void setErrorOccured(boolean errorOccured)
	{
		this.errorOccured=errorOccured;
	}
	
	public boolean isErrorOccured()
	{
		return errorOccured;
	}
	
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage=errorMessage;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public void beenUpdated(boolean hasBeenUpdated)
	{
		this.hasBeenUpdated=hasBeenUpdated;
	}
	
	public boolean hasUpdated()
	{
		return this.hasBeenUpdated;
	}
	
	/**
	 * Parsing runs right here, so the object is complete or flagged as failed once construction
	 * returns; context supplies the localized error texts.
	 */
	public ListViewXMLParsing(Activity context,String xml)
	{
		this.context=context;
		parseXml(xml);
	}
	
	private void parseXml(String xml)
	{
		XMLParser xmlParser=new XMLParser(xml);
		ConversionResult convRes=xmlParser.parseXML();
		// A failure inside XMLParser skips all section parsing and copies its message.
		if(convRes.getErrorOccured())
		{
			errorOccured=true;
			errorMessage=convRes.getErrorMessage();
		}
		else
		{
			try
			{
				//check root Tag
				xmlParser.setCurrentNode(0);
				// If node 0 of the parser's current list is androidlayout, its children become the
				// current list; otherwise node 0's children are loaded (failing if that is
				// refused) and searched one level down for androidlayout, whose children then
				// replace them.
				if(xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout"))
				{
					//this is ok
					xmlParser.setCurrentNodeList();
				}
				else if(!xmlParser.setCurrentNodeList())
				{
					throw new Exception("Wrong inner tags in xml");
				}
				else
				{
					for (int i=0;i<xmlParser.getCurrentNodeList().getLength();i++)
					{
						xmlParser.setCurrentNode(i);
						if(xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout"))
						{
							xmlParser.setCurrentNodeList();
							break;
						}
					}
				}
				
				boolean sqlExists=false;
				boolean rowsExists=false;
				boolean filtersExists=false;
				// The list is held in a local because the section handlers replace the parser's
				// current list; each item is re-selected by reference rather than by index.
				NodeList nodeList=xmlParser.getCurrentNodeList();
				for (int l=0;l<nodeList.getLength();l++)
				{
					xmlParser.setCurrentNode(nodeList.item(l));
					//check sql element 
					if(xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("sql"))
					{
						sqlExists=true;
						// The sql element's children are needed to find online and offline, so a
						// refused child list aborts parsing.
						if(!xmlParser.setCurrentNodeList())
						{
							throw new Exception(context.getString(R.string.XMLWrongInSQLTag));
						}
						
						boolean hasOnline=false;
						boolean hasOffline=false;
						

						// Both an online and an offline child are required; if either appears
						// twice, the later one overwrites the fields set by the earlier.
						for (int i=0;i<xmlParser.getCurrentNodeList().getLength();i++)
						{
							xmlParser.setCurrentNode(i);
							if(xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("online"))
							{
								parseOnlineSQL(xmlParser.getCurrentNode());
								hasOnline=true;
							}
							else if(xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("offline"))
							{
								parseOfflineSQL(xmlParser.getCurrentNode());
								hasOffline=true;
							}
						}
						if(!hasOnline)
						{
							throw new Exception(context.getString(R.string.XMLOnlineTagNotExists));
						}
						if(!hasOffline)
						{
							throw new Exception(context.getString(R.string.XMLOfflineTagNotExists));
						}
					}
					
					if(xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("rows"))
					{
						rowsExists=true;
						if(!xmlParser.setCurrentNodeList())
						{
							throw new Exception(context.getString(R.string.XMLWrongInRowsTag));
						}
						// parseRowsTag reads the parser's current list, so it must run right after
						// setCurrentNodeList has loaded the rows children.
						parseRowsTag(xmlParser);

					}
					if(xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("filters"))
					{
						if(!xmlParser.setCurrentNodeList())
						{
							throw new Exception(context.getString(R.string.XMLWrongInFiltersTag));
						}
						parseFiltersTag(xmlParser);
						filtersExists=true;
					}
				}
				// sql and rows are mandatory, while filters is optional.
				if(!sqlExists)
				{
					throw new Exception(context.getString(R.string.XMLWrongSQLTag));
				}
				if(!rowsExists)
				{
					throw new Exception(context.getString(R.string.XMLWrongColumnsTag));
				}
				// A document without filters still yields an empty list rather than null from
				// getFilters.
				if(!filtersExists)
				{
					filters=new ArrayList<ListFilter>();
				}
					
			}
			catch(Exception ex)
			{
				// This also catches runtime exceptions, such as a malformed includefieldname
				// number, and anything parsed before the failure stays set.
				errorOccured=true;
				errorMessage=ex.getMessage();
			}
		}
	}
	
	private String onlineSql;
	public String getOnlineSql()
	{
		return onlineSql;
	}
	
	private String onlineRoute;
	public String getOnlineRoute()
	{
		return onlineRoute;
	}
	
	private String onlineNear;
	public String getOnlineNear()
	{
		return onlineNear;
	}
	
	/**
	 * An online element with no attributes is rejected before any lookup.
	 */
	private void parseOnlineSQL(Node onlineNode) throws Exception
	{
		if(!onlineNode.hasAttributes())
		{
			throw new Exception(context.getString(R.string.XMLOnlineNoAttr));
		}
		NamedNodeMap attrs=onlineNode.getAttributes();
		getAttributesFromOnlineTag(attrs);
		
	}
	
	/**
	 * query is required, and a value spelled null in any letter case counts as missing; routequery
	 * and near default to a fixed range expression that contains $LAT$ placeholders.
	 */
	private void getAttributesFromOnlineTag(NamedNodeMap attrs) throws Exception
	{
		Node tempNode;
		tempNode= attrs.getNamedItem("query");
		if(tempNode==null)
		{
			throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
		}
		onlineSql=tempNode.getNodeValue();
		if(onlineSql==null || onlineSql.equalsIgnoreCase("null"))
		{
			throw new Exception(context.getString(R.string.XMLOnlineNoQueryAttr));
		}
		
		//routequery (online)
		tempNode=attrs.getNamedItem("routequery");
		if(tempNode!=null)
		{
			onlineRoute=tempNode.getNodeValue();
		}
		else
		{
			onlineRoute="(CentroidX between abs( $LAT$ - (10 * 0.009)) and abs( $LAT$ + (10 * 0.009)))";
		}
		
		//near (online)
		tempNode=attrs.getNamedItem("near");
		if(tempNode!=null)
		{
			onlineNear=tempNode.getNodeValue();
		}
		else
		{
			onlineNear="(CentroidX between abs( $LAT$ - (10 * 0.009)) and abs( $LAT$ + (10 * 0.009)))";
		}
	}
	
	
	private String offlineSql;
	public String getOfflineSql()
	{
		return offlineSql;
	}

	private String offlineRoute;
	public String getOfflineRoute()
	{
		return offlineRoute;
	}
	
	private String offlineNear;
	public String getOfflineNear()
	{
		return offlineNear;
	}
	
	private void parseOfflineSQL(Node offlineNode) throws Exception
	{
		if(!offlineNode.hasAttributes())
		{
			throw new Exception(context.getString(R.string.XMLOfflineNoAttr));
		}
		NamedNodeMap attrs=offlineNode.getAttributes();
		getAttributesFromOfflineTag(attrs);
	}
	
	/**
	 * Same rules as the online tag, except that missing routequery or near default to an empty
	 * string.
	 */
	private void getAttributesFromOfflineTag(NamedNodeMap attrs) throws Exception
	{
		Node tempNode;
		tempNode= attrs.getNamedItem("query");
		if(tempNode==null)
		{
			throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
		}
		offlineSql=tempNode.getNodeValue();
		if(offlineSql==null || offlineSql.equalsIgnoreCase("null"))
		{
			throw new Exception(context.getString(R.string.XMLOfflineNoQueryAttr));
		}
		
		//routequery (offline)
		tempNode=attrs.getNamedItem("routequery");
		if(tempNode!=null)
		{
			offlineRoute=tempNode.getNodeValue();
		}
		else
		{
			offlineRoute="";
		}
		
		//near (offline)
		tempNode=attrs.getNamedItem("near");
		if(tempNode!=null)
		{
			offlineNear=tempNode.getNodeValue();
		}
		else
		{
			offlineNear="";
		}
	}
	
	
	private ArrayList<ListRow> rows;
	public ArrayList<ListRow> getRows()
	{
		return rows;
	}
	/**
	 * Each rows section builds a new list, so a second rows section replaces the first; children
	 * not named row are skipped.
	 */
	private void parseRowsTag(XMLParser parser) throws Exception
	{
		rows=new ArrayList<ListRow>();
		for (int i=0;i<parser.getCurrentNodeList().getLength();i++)
		{
			parser.setCurrentNode(i);
			if(parser.getCurrentNode().getNodeName().equalsIgnoreCase("row"))
			{
				parseRowNode(parser.getCurrentNode());
			}
		}
	}
	
	private void parseRowNode(Node row) throws Exception
	{
		if(!row.hasAttributes())
		{
			throw new Exception(context.getString(R.string.XMLNoAttributesForRow));
		}
		NamedNodeMap attrs=row.getAttributes();
		getAttributesForRow(attrs);
	}
	
	/**
	 * datamember is required and builds the ListRow; color and textsize are passed on as raw
	 * strings only when present.
	 */
	private void getAttributesForRow(NamedNodeMap attrs) throws Exception
	{
		Node tempNode=attrs.getNamedItem("datamember");
		if(tempNode==null)
		{
			throw new Exception(context.getString(R.string.XMLNoDatamemberAttributeForRow));
		}
		String datamember=tempNode.getNodeValue();
		if(datamember==null ||datamember.equalsIgnoreCase("null"))
			throw new Exception(context.getString(R.string.XMLNoDatamemberAttributeForRow));
		
		ListRow row=new ListRow(datamember);
		
		
		
		tempNode=attrs.getNamedItem("color");
		if(tempNode!=null)
			row.setColor(tempNode.getNodeValue());
		
		tempNode=attrs.getNamedItem("textsize");
		if(tempNode!=null)
			row.setTextSize(tempNode.getNodeValue());
		
		rows.add(row);
	}
	
	private ArrayList<ListFilter> filters;
	public ArrayList<ListFilter> getFilters()
	{
		return filters;
	}
	/**
	 * Each filters section starts a new list; children not named filter are ignored.
	 */
	private void parseFiltersTag(XMLParser parser) throws Exception
	{
		filters=new ArrayList<ListFilter>();
		for (int i=0;i<parser.getCurrentNodeList().getLength();i++)
		{
			parser.setCurrentNode(i);
			if(parser.getCurrentNode().getNodeName().equalsIgnoreCase("filter"))
			{
				parseFilterNode(parser.getCurrentNode());
			}
		}
	}
	private void parseFilterNode(Node row) throws Exception
	{
		if(!row.hasAttributes())
		{
			throw new Exception(context.getString(R.string.XMLNoAttributesForRow));
		}
		NamedNodeMap attrs=row.getAttributes();
		getAttributesForFilter(attrs);
	}
	
	/**
	 * caption, replacetoken and fieldtype are required, each rejected when absent or the text
	 * null; the message is formatted with the attribute name and the caption, e.g. a missing
	 * replacetoken on caption Town gives arguments replacetoken and Town, while a missing caption
	 * passes caption twice.
	 */
	private void getAttributesForFilter(NamedNodeMap attrs) throws Exception
	{
		Node tempNode=attrs.getNamedItem("caption");
		if(tempNode==null)
		{
			throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"caption","caption"));
		}
		String value=tempNode.getNodeValue();
		if(value==null || value.equalsIgnoreCase("null"))
		{
			throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"caption","caption"));
		}
		String caption=value;
		
		//replace token
		tempNode=attrs.getNamedItem("replacetoken");
		if(tempNode==null)
		{
			throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"replacetoken",caption));
		}
		value=tempNode.getNodeValue();
		if(value==null || value.equalsIgnoreCase("null"))
		{
			throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"replacetoken",caption));
		}
		String replaceToken=value;
				
		//field type
		int fieldType;
		String sql=null;
		tempNode=attrs.getNamedItem("fieldtype");
		if(tempNode==null)
		{
			throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"fieldtype",caption));
		}
		value=tempNode.getNodeValue();
		if(value==null || value.equalsIgnoreCase("null"))
		{
			throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"fieldtype",caption));
		}
		//select appropriate field type
		if(value.equalsIgnoreCase("NVARCHAR"))
		{
			// fieldtype is matched case-insensitively against NVARCHAR, INT, FLOAT and SQL; any
			// other value aborts with the caption in the message.
			fieldType=ListFilter.NVARCHAR_FIELD_TYPE;
		}
		else if(value.equalsIgnoreCase("INT"))
		{
			fieldType=ListFilter.INT_FIELD_TYPE;
		}
		else if(value.equalsIgnoreCase("FLOAT"))
		{
			fieldType=ListFilter.FLOAT_FIELD_TYPE;
		}
		else if(value.equalsIgnoreCase("SQL"))
		{
			// Only this type reads an extra attribute, looked up under the exact name SQL, and
			// stores it as the filter's query; the other types leave sql null.
			fieldType=ListFilter.SQL_FIELD_TYPE;
			//if no sql then throw exception
			tempNode=attrs.getNamedItem("SQL");
			if(tempNode==null)
			{
				throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"SQL",caption));
			}
			value=tempNode.getNodeValue();
			if(value==null || value.equalsIgnoreCase("null"))
			{
				throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"SQL",caption));
			}
			sql=value;
		}
		else
		{
			throw new Exception(String.format(context.getString(R.string.XMLNoValidFieldType),caption));
		}
		
		//include fieldname or not
		int includeFieldName;
		String fieldName = null;
		tempNode=attrs.getNamedItem("includefieldname");
		// Without includefieldname the flag is 0 and fieldName stays null; with it, the value must
		// parse as an int or the whole parse fails, and fieldname is then required whatever the
		// number, so includefieldname="0" still needs a fieldname.
		if(tempNode==null)
		{
			includeFieldName=0;
		}
		else
		{
			value=tempNode.getNodeValue();
			includeFieldName=Integer.parseInt(value);
			tempNode=attrs.getNamedItem("fieldname");
			if(tempNode==null)
			{
				throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"fieldname",caption));
			}
			value=tempNode.getNodeValue();
			if(value==null || value.equalsIgnoreCase("null"))
			{
				throw new Exception(String.format(context.getString(R.string.XMLNoNecessaryFieldInParsingFilterTag),"fieldname",caption));
			}
			fieldName=value;
		}
		// Optional; an unparsable value leaves 0 because parseInt throws before the assignment,
		// e.g. alphabetreplace="yes" gives 0.
		int alphabetreplace=0;
		tempNode=attrs.getNamedItem("alphabetreplace");
		if(tempNode!=null)
		{
			try
			{
				value=tempNode.getNodeValue();
				alphabetreplace=Integer.parseInt(value);
			}
			catch(Exception ex)
			{
				
			}
		}
		
		// Same handling as alphabetreplace: absent or unparsable means 0.
		int keepValue=0;
		tempNode=attrs.getNamedItem("keepvalue");
		if(tempNode!=null)
		{
			try
			{
				value=tempNode.getNodeValue();
				keepValue=Integer.parseInt(value);
			}
			catch(Exception ex)
			{
				
			}
		}
		
		// The finished filter is appended to the list that parseFiltersTag created for this
		// section.
		ListFilter filter=new ListFilter();
		filter.setCaption(caption);
		filter.setFieldName(fieldName);
		filter.setFieldType(fieldType);
		filter.setIncludeFieldName(includeFieldName);
		filter.setReplaceToken(replaceToken);
		filter.setSQL(sql);
		filter.setAlphabetReplace(alphabetreplace);
		filter.setKeepValue(keepValue);
		
		this.filters.add(filter);
	}

}
