/*
 * Parses a gauge speedometer report body into seven optional integers: size, range limits, red and
 * green band widths, and label step. The constructor does all the work. The XMLParser is
 * positioned on an androidlayout element, then each gauge child's attributes are read. Any
 * exception in that walk is kept in errorOccured and errorMessage for the caller to check. Values
 * not found stay -1, which the fragment replaces with its own defaults.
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
 * Parses and holds the xml for the Gauge Speedometer report
 */
public class DashboardGaugeSpeedometerXMLParsing {
	
	/**
	 * All seven start at -1 and change only when their attribute is present and is not the text
	 * null.
	 */
	private int width;
	private int height;
	private int greenColorRange;
	private int redColorRange;
    private int maxRange;
    private int minRange;
    private int labelStep;

	/**
	 * Needed only for error strings during parsing and set to null in parseXml's finally block, so
	 * it is not available once a parse has gone through the tree walk.
	 */
	private Context context;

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
	public DashboardGaugeSpeedometerXMLParsing(Context context, String xmlReportBody) {

        width = -1 ;
		height= -1;
		maxRange= -1;
		minRange = -1;
		greenColorRange = -1;
		redColorRange = -1;
        labelStep = -1;

		this.context = context;
		parseXml(xmlReportBody);		
	}
	
	private void parseXml(String xml) {
		XMLParser parser = new XMLParser(xml);
		ConversionResult reportResult = parser.parseXML();
		
		// An XMLParser failure returns before the try block, so neither the tree walk nor the
		// clearing of context happens.
		if (reportResult.getErrorOccured()) {
			errorOccured = true;
			errorMessage = reportResult.getErrorMessage();
			return;
		}
		
		try {
			boolean gaugeFound = false;
			
			//androidlayout main node
			parser.setCurrentNode(0);
			// A root that is not androidlayout has its children searched; if none matches, gauge
			// tags are sought among those children.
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
			
			// Each gauge child is parsed in turn; a later gauge tag overwrites only the attributes
			// it carries.
			for (int i = 0; i < arrayNodeList.getLength(); i++) {
				parser.setCurrentNode(arrayNodeList.item(i));
				
				//gauge tag
				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("gauge")) {
					parseGaugeTag(parser.getCurrentNode());
					gaugeFound = true;
				}
			}
			
			// Having no gauge child at all is an error, even though every attribute is optional.
			if (!gaugeFound) {
				throw new Exception(context.getString(R.string.XMLTagNotExists, "gauge"));
			}
			
		} catch (Exception e) {
			// This also catches NumberFormatException from parseInt, so a value such as 12.5 fails
			// the whole parse instead of leaving that field at -1.
			errorOccured = true;
			errorMessage = e.getMessage();
			return;
		} finally {
			context = null;
		}
	}
	
	/**
	 * Called from parseXML
	 */
	private void parseGaugeTag(Node gaugeTagNode) throws Exception {
		if (!gaugeTagNode.hasAttributes()) {
			// A gauge tag needs at least one attribute, though none is required by name.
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
		
		// getNamedItem matches attribute names case-sensitively, so maxrange or MaxRange is not
		// found and leaves maxRange at -1, while the tag name gauge is compared ignoring case.
		Node maxRangeAttr = attributesOfGaugeTag.getNamedItem("maxRange");
		if (maxRangeAttr != null) {
			String maxRangeStr = maxRangeAttr.getNodeValue();
			// The text null in any letter case counts as absent, so a value of "NULL" leaves the
			// -1 default.
			if (maxRangeStr != null && !maxRangeStr.equalsIgnoreCase("null")) {
				maxRange = Integer.parseInt(maxRangeStr);
			}
		}

		Node minRangeAttr = attributesOfGaugeTag.getNamedItem("minRange");
		if (minRangeAttr != null) {
			String minRangeStr = minRangeAttr.getNodeValue();
			if (minRangeStr != null && !minRangeStr.equalsIgnoreCase("null")) {
				minRange= Integer.parseInt(minRangeStr);
			}
		}		

        Node greenColorRangeAttr = attributesOfGaugeTag.getNamedItem("greenColorRange");
        if (greenColorRangeAttr != null) {
            String greenColorRangeStr = greenColorRangeAttr.getNodeValue();
            if (greenColorRangeStr != null && !greenColorRangeStr.equalsIgnoreCase("null")) {
                greenColorRange= Integer.parseInt(greenColorRangeStr);
            }
        }

        Node redColorRangeAttr = attributesOfGaugeTag.getNamedItem("redColorRange");
        if (redColorRangeAttr != null) {
            String redColorRangeStr = redColorRangeAttr.getNodeValue();
            if (redColorRangeStr != null && !redColorRangeStr.equalsIgnoreCase("null")) {
                redColorRange= Integer.parseInt(redColorRangeStr);
            }
        }

        Node labelStepAttr = attributesOfGaugeTag.getNamedItem("labelStep");
        if (labelStepAttr != null) {
            String labelStepStr = labelStepAttr.getNodeValue();
            if (labelStepStr != null && !labelStepStr.equalsIgnoreCase("null")) {
                labelStep= Integer.parseInt(labelStepStr);
            }
        }
	}


	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	} 

	public int getGreenColorRange() {
		return greenColorRange;
	}

	public int getRedColorRange() {
		return redColorRange;
	}

    public int getMaxRange(){
        return maxRange;
    }

    public int getLabelStep(){
        return labelStep;
    }

    public int getMinRange(){
        return minRange;
    }

}
