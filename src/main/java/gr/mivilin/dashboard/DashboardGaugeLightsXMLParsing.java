/*
 * Parses a gauge lights report body into a dimension and a form, both optional, which the getters
 * return after the constructor has run. The XMLParser is placed on an androidlayout element, then
 * each gauge child's attributes are read. Failures are stored as errorOccured and errorMessage
 * instead of being thrown.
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
 * Parses and holds the xml for the Gauge Lights report
 */
public class DashboardGaugeLightsXMLParsing {
	
	/**
	 * Both stay -1 when their attribute is missing or holds the text null; the fragment maps a
	 * form of -1 to 0 and a dimension of -1 to a view that fills its container.
	 */
	private int dimension;
	private int form;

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
	public DashboardGaugeLightsXMLParsing(Context context, String xmlReportBody) {

        dimension = -1;
		form = -1;

		this.context = context;
		parseXml(xmlReportBody);		
	}
	
	private void parseXml(String xml) {
		XMLParser parser = new XMLParser(xml);
		ConversionResult reportResult = parser.parseXML();
		
		if (reportResult.getErrorOccured()) {
			errorOccured = true;
			errorMessage = reportResult.getErrorMessage();
			return;
		}
		
		try {
			boolean gaugeFound = false;
			
			//androidlayout main node
			parser.setCurrentNode(0);
			// When the root is not androidlayout its children are searched; without a match the
			// list stays those children and gauge tags are looked for there.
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
			
			for (int i = 0; i < arrayNodeList.getLength(); i++) {
				parser.setCurrentNode(arrayNodeList.item(i));
				
				//gauge tag
				if (parser.getCurrentNode().getNodeName().equalsIgnoreCase("gauge")) {
					parseGaugeTag(parser.getCurrentNode());
					gaugeFound = true;
				}
			}

			
			// Because neither attribute is required, only a missing gauge tag or one with no
			// attributes at all produces an error.
			if (!gaugeFound) {
				throw new Exception(context.getString(R.string.XMLTagNotExists, "gauge"));
			}
			
		} catch (Exception e) {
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
		// A gauge tag must carry at least one attribute, even though none of its attributes is
		// required by name.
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
		Node dimensionAttr = attributesOfGaugeTag.getNamedItem("dimension");
		if (dimensionAttr != null) {
			String dimensionStr = dimensionAttr.getNodeValue();
			if (dimensionStr != null && !dimensionStr.equalsIgnoreCase("null")) {
				// A value that is not an integer, such as 1.5, throws NumberFormatException, which
				// parseXml records as the error message.
				dimension = Integer.parseInt(dimensionStr);
			}
		}

		Node formAttr = attributesOfGaugeTag.getNamedItem("form");
		if (formAttr != null) {
			String formStr = formAttr.getNodeValue();
			if (formStr != null && !formStr.equalsIgnoreCase("null")) {
				// Any integer is stored; the fragment treats 0 as full form and every other value
				// as compact.
				form = Integer.parseInt(formStr);
			}
		}       
		
	}


	public int getDimension() {
		return dimension;
	}

	public int getForm() {
		return form;
	}

}
