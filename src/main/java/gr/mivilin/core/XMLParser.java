/*
 * Parses an XML string into a DOM and keeps a movable position in it, made of a current node list
 * and a current node. parseXML parses the text and stores the document's top-level children as the
 * node list. setCurrentNode chooses a node, setCurrentNodeList steps down into its children, and
 * the getters read the current node's value or attributes. Calls must come in that order: parseXML
 * must succeed before setCurrentNode(int), and a node must be current before setCurrentNodeList or
 * getAttributeValueByTag. Otherwise those calls throw NullPointerException.
 */
package gr.mivilin.core;

import gr.mivilin.databasecommunication.ConversionResult;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser
{
    /**
     * The position shared by every navigation method; nothing resets it except the setters and
     * parseXML.
     */
    private Node currentNode;
    private NodeList nodeList;
    private String inputAsString;
    
    public XMLParser( String inputToParse )
    {
        inputAsString = inputToParse;
    }
    
    public ConversionResult parseXML( )
    {
       ConversionResult result = originateParser();
       // A failed parse is returned as it is, and the position is left unchanged.
       if ( result.getErrorOccured() ) return result;
       
       nodeList = (NodeList) result.getResult();
       // The node list is kept internally and removed from the result, so callers see only success
       // or failure.
       result.setErrorOccured(false);
       result.setResult(null);
       
        return result;
    }

    
    private ConversionResult originateParser( )
    {
        Document xmlFile = null;
        
        ConversionResult result = new ConversionResult();
        InputSource inputSourceToProcess = new InputSource();
        // The text is read as characters through a StringReader, so no bytes are decoded.
        inputSourceToProcess.setCharacterStream(new StringReader(inputAsString));
        
        // Construct each document builder as needed
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch(ParserConfigurationException e)
        {
            // the platform parser does not support these features
        }
        DocumentBuilder db = null;
        
        try
        {
            db = dbf.newDocumentBuilder();
        }
        catch(ParserConfigurationException e)
        {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            return result;
        }
        
        try
        {
            xmlFile = db.parse(inputSourceToProcess);
        }
        catch(SAXException e)
        {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            return result;
        }
        catch(IOException e)
        {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            return result;
        }
        catch(Exception e)
        {
            result.setErrorOccured(true);
            result.setErrorMessage(e.getMessage());
            return result;
        }

        // normalize merges adjacent text nodes under the root, so an element's text is read as one
        // child node.
        xmlFile.getDocumentElement().normalize();
        
        // These are the Document's own children, not the root's children; item 0 is the root
        // element only when nothing such as a comment or DOCTYPE comes before it.
        NodeList rootNodes = xmlFile.getChildNodes();
       
        result.setErrorOccured(false);
        result.setResult(rootNodes);
        
        return result;
    }
    
    public String getContent()
    {
    	if (currentNode == null) return null;
        // Under DOM rules an element's node value is null, so text is read by first making its
        // text child the current node.
        return currentNode.getNodeValue();
    }
    
    public void setCurrentNode( int position )
    {
        // An index out of range gives null from item, which leaves no current node and makes
        // getContent return null.
        currentNode = nodeList.item(position);
        return;
    }
    
    public void setCurrentNode( Node node )
    {
        currentNode = node;
        return;
    }
    
    public boolean setCurrentNodeList()
    {
    	// Returns false and keeps the current list when the node has no children, so the caller
    	// stays on the same level.
    	if(currentNode.getChildNodes().getLength() == 0) return false;
    	
        nodeList = currentNode.getChildNodes();
        return true;
    }
    
    public String getAttributeValueByTag( String tag )
    {
    	if (!currentNode.hasAttributes()) return null;
        NamedNodeMap nodeMap = currentNode.getAttributes();
        Node node = nodeMap.getNamedItem(tag);
        if (node == null) return null;
        String value = node.getNodeValue();
        if (value == null) return null;
        // The literal text "null", in any letter case, counts as a missing attribute; for example,
        // attr="NULL" gives null.
        if (value.equalsIgnoreCase("null")) return null;
        
        return value;
    }
    
    public NodeList getCurrentNodeList()
    {
        return nodeList;
    }
    
    public Node getCurrentNode()
    {
        return currentNode;
    }
}
