/*
 * Builds a list of GridColumnAttributes for a merchandise grid, either by parsing a layout XML
 * file in the constructor or from attributes supplied in code. The file path finds the
 * androidlayout element the same way GridXMLParsing does but reads only columns tags, taking
 * visibility, position, width, datamember, key, caption and required from each column. Failures
 * are caught and exposed through hasErrorOccured and getErrorMessage rather than thrown.
 */
package gr.mivilin.grid;

import android.app.Activity;

import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.merchandize.R;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

/**
 * This file is responsible for parsing the GridMerchandise XML file
 * that holds information about the columns to find
 * if they are visible, etc.
 *
 */
public class MerchandiseGridXMLParsing {

	
	private Activity context;
	//------------------------------------------------- error handling stuff 
	private boolean errorOccured;
	private String errorMessage;

	public boolean hasErrorOccured(){
		return errorOccured;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	//------------------------------------------------- end of error handling

	
	//------------------------------------------------- Constructor
	public MerchandiseGridXMLParsing(Activity context, String filename){
		errorOccured = false;
		errorMessage = "";
		this.context = context;
		parseXml(filename);
	}

	/**
	 * This constructor neither parses nor sets context, so errorOccured stays false and
	 * errorMessage stays null rather than ""; the list is kept as given, so later addColumnAttr
	 * calls add to the caller's own list.
	 */
	public MerchandiseGridXMLParsing(ArrayList<GridColumnAttributes> columnAttrs){
		this.columnAttributes = columnAttrs;
	}

	/**
	 * Creates the list on first use, so adding also works after the file constructor found no
	 * columns tag.
	 */
	public void addColumnAttr(GridColumnAttributes colAttr){
		if(columnAttributes==null){
			columnAttributes = new ArrayList<>();
		}
		columnAttributes.add(colAttr);
	}

	//datamembers are the database built in values for each column in grid
	//captions are the desired captions to be displayed in grid
	public static ArrayList<GridColumnAttributes> createDefaultValues(String[] datamembers, String[] captions){
		// The arrays must have equal length; a null entry in either becomes a single space, and
		// column i gets width 120 and i in the position slot of the four-argument constructor, as
		// parseColumnAttrs uses it. For example, {"id","name"} with {null,"Name"} gives captions "
		// " and "Name" at positions 0 and 1.
		if(datamembers.length != captions.length){
			throw new RuntimeException("Datamember values are not equal to caption values");
		}
		ArrayList<GridColumnAttributes> colAttrs = new ArrayList<>();
		int len = datamembers.length;
		for(int i=0; i<len; ++i){
			String caption = null;
			if(captions[i]!=null) caption = captions[i];
			else caption = " ";
			String dm = null;
			if(datamembers[i]!=null) dm = datamembers[i];
			else dm = " ";
			GridColumnAttributes colAttr = new GridColumnAttributes(caption, 120, i, dm);
			colAttrs.add(colAttr);
		}
		return colAttrs;
	}
	//------------------------------------------------ end of Constructor
	
	private void parseXml(String filename){
		
		XMLParser tmpXmlParser = new XMLParser(filename);
		
		//------------------------------- parse the xml document 
		ConversionResult cr = tmpXmlParser.parseXML();
		if(cr.getErrorOccured()==true){
			errorOccured = true;
			errorMessage = cr.getErrorMessage();
			return;
		}
		try{
			//--------------------------------- Go inside <androidlayout> tag
			tmpXmlParser.setCurrentNode(0);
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


			// Only columns children are used; sql, header, row and other tags are ignored, and a
			// file without a columns tag leaves the list null without setting an error.
			for(int i=0; i<nlOfXml.getLength(); i++){
				tmpXmlParser.setCurrentNode(nlOfXml.item(i));

				if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("columns")){
					if(!tmpXmlParser.setCurrentNodeList()){
						throw new Exception(context.getString(R.string.XMLWrongInColumnsTag));
					}
					parseColumnsTag(tmpXmlParser);
				}
			}

			
		}catch(Exception e){
			errorOccured = true;
			errorMessage = e.getMessage();
		}
	}
	
	//-------------------------------------------- columns tag stuff
	
	private ArrayList<GridColumnAttributes> columnAttributes;
	
	public ArrayList<GridColumnAttributes> getColumnAttributes(){
		return columnAttributes;
	}


	
	/**
	 * Each columns tag replaces the list, so only the last one in the file is kept.
	 */
	private void parseColumnsTag(XMLParser tmpXmlParser) throws Exception{
		
		columnAttributes = new ArrayList<>();
		
		for(int i=0; i<tmpXmlParser.getCurrentNodeList().getLength(); i++){
			tmpXmlParser.setCurrentNode(i);
			if(tmpXmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("column")){
				parseColumnAttrs(tmpXmlParser);
			}
		}
		
	}
	
	
	/**
	 * Unlike GridXMLParsing, caption is optional and may be null, and an invisible column keeps
	 * its caption and datamember; only position and width become -1.
	 */
	private void parseColumnAttrs(XMLParser tmpXmlParser) throws Exception{
		boolean visible, key, required;
		String caption;
		int width, position;
		
		String value;
		value = tmpXmlParser.getAttributeValueByTag("visible");
		if(value==null){
			value = "1"; //1 means 'yes'
		}

		
		visible = (value.equalsIgnoreCase("1")) ? true: false;
		required = false;
		if(visible==false){ //not visible, so we don't care for position and width
			width = position = -1;
		}else{
			
			value = tmpXmlParser.getAttributeValueByTag("position");
			if(value==null){
				throw new Exception(String.format(context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "position"));
			}
			position = Integer.parseInt(value); 

			value = tmpXmlParser.getAttributeValueByTag("width");
			if(value==null){
				value = "120";
			}
			width = Integer.parseInt(value);
		}

		String datamember;
		datamember = tmpXmlParser.getAttributeValueByTag("datamember");
		if(datamember==null){
			throw new Exception(String.format(context.getString(R.string.XMLMissingAttributeValueInColumnsTag), "datamember"));
		}

		String keyvalue = tmpXmlParser.getAttributeValueByTag("key");
		if(keyvalue==null){
			keyvalue = "0";
		}
		// key must be an integer and only 1 marks a key column; a non-numeric value throws
		// NumberFormatException, which parseXml reports.
		key = Integer.parseInt(keyvalue) == 1;

		caption = tmpXmlParser.getAttributeValueByTag("caption");

		value = tmpXmlParser.getAttributeValueByTag("required");
		// required is case-sensitive: only the exact text true sets it, unlike the other flags,
		// which use 1.
		if(value!=null && value.equals("true")){
			required = true;
		}

		GridColumnAttributes gca = new GridColumnAttributes(caption, width, position, datamember);
		gca.setVisible(visible);
		gca.setKey(key);
		gca.setRequired(required);
		columnAttributes.add(gca);
	}

}
