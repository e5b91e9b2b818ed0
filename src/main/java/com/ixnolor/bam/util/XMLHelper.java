package com.ixnolor.bam.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads, navigates and writes DOM documents.
 */
public class XMLHelper {

	private static DocumentBuilder newDocumentBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("No XML parser available: " + e.getMessage(), e);
		}
	}

	public static Document buildDOMFromXML(InputStream anInput) throws SAXException, IOException {
		try {
			return newDocumentBuilder().parse(anInput);
		} finally {
			anInput.close();
		}
	}

	public static Document buildDOMFromScratch() {
		return newDocumentBuilder().newDocument();
	}

	/**
	 * The element children of a node, in document order; none for a null node.
	 */
	public static List getSignificantChildNodes(Node aNode) {
		List result = new ArrayList();
		if (aNode == null) {
			return result;
		}
		NodeList children = aNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				result.add(children.item(i));
			}
		}
		return result;
	}

	/**
	 * The first element child with the given tag, or null.
	 */
	public static Node getChildNodeByTag(Node aNode, String aTag) {
		List children = getSignificantChildNodes(aNode);
		for (int i = 0; i < children.size(); i++) {
			Node child = (Node) children.get(i);
			if (aTag.equals(child.getNodeName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The value of an attribute, or null when the node does not have it.
	 */
	public static String getAttributeValue(Node aNode, String anAttributeName) {
		return getAttributes(aNode).getProperty(anAttributeName);
	}

	public static Properties getAttributes(Node aNode) {
		Properties result = new Properties();
		NamedNodeMap attributes = aNode.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			result.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return result;
	}

	/**
	 * The text inside an element, trimmed; the empty string when it has none.
	 */
	public static String getTextBetweenTags(Node aNode) {
		String text = aNode.getTextContent();
		return text == null ? "" : text.trim();
	}

	/**
	 * Writes the node and everything below it to the file as an indented UTF-8 XML document.
	 */
	public static void printDocumentToFile(Node aNode, File aFile) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(aNode), new StreamResult(aFile));
		} catch (TransformerException e) {
			throw new IOException("Cannot write " + aFile + ": " + e.getMessage(), e);
		}
	}
}
