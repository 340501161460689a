/*
 * Parses a concert file into a DOM document with the JDK parser and reads attributes and child
 * text from its elements. Each parser, configuration or I/O failure becomes a ReadException that
 * carries the message.
 */
package orchestra2.kernel;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for the concert file.
 */
public class XML {

	public static Document createDomDocumentFromReader(Reader reader) throws ReadException {
		try {
			// A new factory and builder is made on each call.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new ReadException("XML error: " + e.getMessage());
		}
	}

	public static String getAttributeValue(Element element, String name) {
		// DOM getAttribute returns an empty string, not null, when the attribute is absent.
		return element.getAttribute(name);
	}

	/**
	 * The trimmed text of the first child element with this name, "" when there is none.
	 */
	public static String getChildText(Element element, String name) {
		// Only direct children are scanned, so a matching element lower down is not found.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && child.getNodeName().equals(name))
				return child.getTextContent().trim();
		return "";
	}
}
