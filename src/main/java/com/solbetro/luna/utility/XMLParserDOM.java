package com.solbetro.luna.utility;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XMLParserDOM class used to parse and read XML data.
 */
public class XMLParserDOM {
	
	/**
     * Method to get XML DOM from String
     *
     * @param xml the xml
     * @return the Document
     */
	public static Document XMLfromString(String xml) {

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setValidating(false);
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			// never resolve external entities
			db.setEntityResolver(new EntityResolver() {
				// Every external entity or DTD reference resolves to empty input, so parsing never
				// reads files or the network.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
			// Merges adjacent text nodes, so getElementValue sees one text node where the source
			// had split text.
			doc.normalize();
		} catch (ParserConfigurationException e) {
			Log.e("luna", "XML parse error: " + e.getMessage());
			// Every parse failure returns null, so callers must check the result.
			return null;
		} catch (SAXException e) {
			Log.e("luna", "Wrong XML file structure: " + e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("luna", "I/O exeption: " + e.getMessage());
			return null;
		}
		return doc;
	}

	/**
	 * The method takes a Node as a parameter and returns any value that
	 *	may exist as a child of that node
	 *
	 * @param elem (Node)
	 * @return the String child node value or empty string if no child found
	 */
	public final static String getElementValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				// Returns only the first text or CDATA child. Example: "<a>x<b/>y</a>" gives "x",
				// and "<a> <![CDATA[v]]></a>" gives " ".
				for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue();
					} 
					else if (child.getNodeType() == Node.CDATA_SECTION_NODE){
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * The method takes a parent Node, name of a child node and
	 * returns the value of the child node
	 * @param element (Element)
	 * @param name (String)
	 * @return the String child node value or empty string if no child found
	 */
	public static String getValue(Element element, String name) {
		NodeList nodes = element.getElementsByTagName(name);
		// Searches all descendants and takes the first match in document order; with no match,
		// item(0) is null and "" is returned.
		return getElementValue(nodes.item(0));
	}
	
}
