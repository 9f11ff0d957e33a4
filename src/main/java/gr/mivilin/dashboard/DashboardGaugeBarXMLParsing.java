/*
 * Parses a gauge bar report body into five integer settings, which the getters then return along
 * with an error flag and message. The constructor runs the whole parse. The XMLParser is
 * positioned on an androidlayout element, then each gauge child has its attributes read.
 * Exceptions thrown while walking the tree become errorOccured and errorMessage instead of
 * escaping. Callers should check hasErrorOccured before trusting the getters, since fields that
 * were never parsed keep the value -1.
 */
package gr.mivilin.dashboard;

import android.content.Context;

import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.merchandize.R;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses and holds the xml for the Gauge Bar report
 */
public class DashboardGaugeBarXMLParsing {
	
	/**
	 * -1 in any of these fields means the attribute was absent or held the text null.
	 */
	private int width;
	private int height;
	private int sumblocks;
	private int greenblocks;
	private int redblocks;
	private Context context;

	/**
	 * Set either from the XMLParser's own result or from an exception caught while walking the
	 * tree; once true, the numeric fields may be only partly filled.
	 */
	private boolean errorOccured = false;
	private String errorMessage = "";
	
	public boolean hasErrorOccured() {
		return errorOccured;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	
	/**
	 * Must be called from another thread
	 */
	public DashboardGaugeBarXMLParsing(Context context, String xmlReportBody) {

		// Sentinel values set before parsing, so an optional attribute that is left out reads back
		// as -1.
		width = -1;
		height = -1;
		sumblocks = -1;
		greenblocks = -1;
		redblocks= -1;

		// Used only to format error strings during the parse; parseXml sets it to null afterwards,
		// so no message can be formatted later.
		this.context = context;
		parseXml(xmlReportBody);		
	}
	
	private void parseXml(String xml) {
		XMLParser parser = new XMLParser(xml);
		ConversionResult reportResult = parser.parseXML();
		
		// A failed XMLParser parse returns here, before the try block, so context is not cleared
		// on this path.
		if (reportResult.getErrorOccured()) {
			errorOccured = true;
			errorMessage = reportResult.getErrorMessage();
			return;
		}
		
		try {
			boolean gaugeFound = false;
			
			//androidlayout main node
			parser.setCurrentNode(0);
			// If the first node is not androidlayout, its children are searched for one; if none
			// matches, the loop ends without a break and the current list stays the first node's
			// children, so gauge tags are sought among them.
			if (!parser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
				if (!parser.setCurrentNodeList()) {
					throw new Exception("Wrong inner tags in xml");
				}
				for (int j = 0; j < parser.getCurrentNodeList().getLength(); j++) {
					parser.setCurrentNode(j);
					if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
						parser.setCurrentNodeList();
						break;
					}
				}
				
			} else {
				parser.setCurrentNodeList();
			}
			
			//from now on array nodelist is holds inner tags of androidlayout
			
			NodeList arrayNodeList = parser.getCurrentNodeList();
			
			// Every gauge child is parsed in order, so with two gauge tags the later one
			// overwrites the attributes it carries and keeps the earlier values of those it omits.
			for (int i = 0; i < arrayNodeList.getLength(); i++) {
				parser.setCurrentNode(arrayNodeList.item(i));
				
				//gauge tag
				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("gauge")) {
					parseGaugeTag(parser.getCurrentNode());
					gaugeFound = true;
				}
			}
			
			// An androidlayout with no gauge child is reported as an error rather than leaving
			// every field at -1.
			if (!gaugeFound) {
				throw new Exception(context.getString(R.string.XMLTagNotExists, "gauge"));
			}
			
		} catch (Exception e) {
			// NumberFormatException from a non-numeric attribute also lands here, so its message,
			// such as For input string: "abc", becomes errorMessage.
			errorOccured = true;
			errorMessage = e.getMessage();
			return;
		} finally {
			// Runs after both the success and the error path of the try, releasing the Context
			// reference.
			context = null;
		}
	}
	
	/**
	 * Called from parseXML
	 */
	private void parseGaugeTag(Node gaugeTagNode) throws Exception {
		// A gauge tag with no attributes at all fails here; otherwise the required ones are
		// checked next.
		if (!gaugeTagNode.hasAttributes()) {
			throw new Exception(context.getString(R.string.XMLNoAttr,"Item"));
		}
		//get gauge attributes
		getAttributesFromGaugeTag(gaugeTagNode.getAttributes());
	}
	
	/**
	 * Called from parseGaugeTag
	 */
	private void getAttributesFromGaugeTag(NamedNodeMap attributesOfGaugeTag) throws Exception {
		//non necessary attributes
		Node widthAttr = attributesOfGaugeTag.getNamedItem("width");
		if (widthAttr != null) {
			String columnwidthStr = widthAttr.getNodeValue();
			// The literal text null in any letter case is treated like a missing attribute, so
			// width="NULL" keeps width at -1.
			if (columnwidthStr != null && !columnwidthStr.equalsIgnoreCase("null")) {
				width = Integer.parseInt(columnwidthStr);
			}
		}
		
		Node heightAttr = attributesOfGaugeTag.getNamedItem("height");
		if (heightAttr != null) {
			String heightStr = heightAttr.getNodeValue();
			if (heightStr != null && !heightStr.equalsIgnoreCase("null")) {
				height = Integer.parseInt(heightStr);
			}
		}
		
		Node sumblocksAttr = attributesOfGaugeTag.getNamedItem("sumblocks");
		if (sumblocksAttr != null) {
			String sumblocksStr = sumblocksAttr.getNodeValue();
			if (sumblocksStr != null && !sumblocksStr.equalsIgnoreCase("null")) {
				sumblocks = Integer.parseInt(sumblocksStr);
			}
		}
      
		// Unlike width, height and sumblocks, greenblocks and redblocks are required: a missing
		// attribute or the text null throws, and parseXml turns that into errorMessage.
		Node greenblocksAttr = attributesOfGaugeTag.getNamedItem("greenblocks");
		if (greenblocksAttr != null) {
			String greenblocksStr = greenblocksAttr.getNodeValue();
			if (greenblocksStr != null && !greenblocksStr.equalsIgnoreCase("null")) {
				greenblocks = Integer.parseInt(greenblocksStr);
			}else{
                throw new Exception(context.getString(R.string.XMLNecessaryAttrNotExists,"greenblocks","gauge"));			
            }
		 }else{
            throw new Exception(context.getString(R.string.XMLNecessaryAttrNotExists,"greenblocks","gauge"));			
        }
		
		Node redblocksAttr = attributesOfGaugeTag.getNamedItem("redblocks");
		if (redblocksAttr != null) {
			String redblocksStr = redblocksAttr.getNodeValue();
			if (redblocksStr != null && !redblocksStr.equalsIgnoreCase("null")) {
				redblocks = Integer.parseInt(redblocksStr);
			}else{
                throw new Exception(context.getString(R.string.XMLNecessaryAttrNotExists,"redblocks","gauge"));			
            }
		 }else{
            throw new Exception(context.getString(R.string.XMLNecessaryAttrNotExists,"redblocks","gauge"));			
        }	
	}


	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	} 

	public int getGreenblocks() {
		return greenblocks;
	}

	public int getRedblocks() {
		return redblocks;
	}

    public int getSumblocks(){
        return sumblocks;
        }

}
