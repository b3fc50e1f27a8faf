package mellano.uamsimpl.tools.log.compiler;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.TransformerException;

import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads and writes event bundle XML files through XmlToDomParser. A validating parse checks the
 * file against EventBundle.dtd (next to this class on the class path) and drops the whitespace
 * between elements, which the compiler and the editor rely on.
 */
public class EventBundleParser
{
	/** The DOCTYPE line put after the first line of the file for a validating parse. */
	static final String DOCTYPE = "<!DOCTYPE eventbundle SYSTEM \""
		+ EventBundleParser.class.getResource("EventBundle.dtd") + "\">";

	/**
	 * @return the document, or null on a parser configuration or I/O error
	 * @throws SAXException when the file is not well formed or, validating, does not fit the DTD
	 */
	public static Document parse(File file, boolean validate) throws SAXException
	{
		return XmlToDomParser.parse(file, DOCTYPE, validate);
	}

	/**
	 * @return a new bundle: the root with empty attributes and events
	 */
	public static Document buildDom()
	{
		Document doc = XmlToDomParser.buildDom();
		Element root = (Element) doc.appendChild(doc.createElement("eventbundle"));
		root.appendChild(doc.createElement("attributes"));
		root.appendChild(doc.createElement("events"));
		return doc;
	}

	/**
	 * Writes the document to the file as UTF-8.
	 */
	public static void writeDom(Document doc, File file)
		throws TransformerException, IOException, IllegalArgumentException
	{
		XmlToDomParser.writeDom(doc, file);
	}
}
