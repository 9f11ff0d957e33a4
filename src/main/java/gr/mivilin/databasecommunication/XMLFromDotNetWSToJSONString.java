package gr.mivilin.databasecommunication;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLFromDotNetWSToJSONString {

	public ConversionResult convertToJSON(final Object xmlresponse, final DatabaseCommunicationProperties dbProperties) {
		ConversionResult result = new ConversionResult();
		/* Get the DocumentBuilderFactory */
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        /*
         * Specifies that the parser produced by this code will not be
         * validating
         */
        dbf.setValidating(false);

        /* Do not process DTDs or expand entities from the response */
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser
        }
        dbf.setExpandEntityReferences(false);

        /* Document Variable */
        Document doc = null;
        try {
            /* Get the DocumentBuilder */
            DocumentBuilder db = dbf.newDocumentBuilder();

            /*
             * A document is being built from parsing the specified stream
             * via the parse method
             */
            InputSource is = new InputSource();

            /* Set the CharacterStream for the input */
            is.setCharacterStream(new StringReader(xmlresponse.toString()));
            /* Parse the content and return the newly created Document */
            doc = db.parse(is);
        } 
        catch (ParserConfigurationException e) {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return result;
        } 
        catch (IOException e) {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return result;
        } 
        catch (SAXException ex) {
        	result.setErrorOccured(true);
            result.setErrorMessage(ex.getMessage());
            ex.printStackTrace();
            return result;
        } 
        catch (Exception e) {
        	result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            e.printStackTrace();
            return result;
        }

        try {
            /* Normalize the root element of the document */
            doc.getDocumentElement().normalize();
        }
        catch (Exception e) {
        	result.setErrorOccured(true);
        	result.setErrorMessage("Could not normalize document: " + e.getMessage());
            e.printStackTrace();
            return result;
        }

        /*
         * This variable holds the XML Node list
         * representing a list of all the matching nodes.
         */
        NodeList list = doc.getElementsByTagName("string");
        
        /* Holding an element of the list */
        //By definition, one element will be inside the result list with the value tag
        if (list.getLength() == 0) {
        	result.setErrorOccured(true);
        	result.setErrorMessage(dbProperties.getErrorMessageFromWebService());
        } else if (list.item(0).getNodeType() == Node.ELEMENT_NODE) {
        	if (list.item(0).getFirstChild() != null) {
        		result.setResult(list.item(0).getFirstChild().getNodeValue());
        	} else {
        		result.setErrorOccured(true);
            	result.setErrorMessage(dbProperties.getErrorMessageFromWebService());
        	}       
        }
        
        return result;        
	}
}
