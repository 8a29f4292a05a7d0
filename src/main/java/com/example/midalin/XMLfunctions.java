package com.example.midalin;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML replies of the server.
 */
public class XMLfunctions {

	/**
	 * Returns null when the text is not an XML document.
	 */
	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Text of the first child element with this name, or "" when there is none.
	 */
	public static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		if (n.getLength() < 1)
			return "";
		return n.item(0).getTextContent();
	}
}
