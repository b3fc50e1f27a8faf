/*
 * Reads an input XML file and an environment template XML file into DOM documents and hands both
 * to EnvsXmlGenerator, which builds the generated environments document. That document is then
 * echoed to the shared log writer of ACMConfigEnvStartupModule and saved to a third file. The
 * constructor only records the three paths as File objects, and no file is touched until init
 * runs. A broken input throws UamsException to the caller, while a broken template ends the JVM.
 */
package mellano.uamsx.acm.tools.envgenerator;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class EnvXmlParser
{
	/**
	 * The same dtd value is passed to both parse calls.
	 */
	private String dtd = "";
	private String m_inputFilePath  = null;
	private String m_envTemplateFilePath = null;
	private String m_genEnvsFilePath = null;

	private Document m_inputDoc  = null;
	private Document m_envTemplateDoc  = null;

	private File m_inputFile = null;
	private File m_envTemplateFile = null;
	private File m_genEnvXmlFile = null;

	//--------------------------------------------------

	EnvXmlParser(String inputFilePath, String envTemplateFilePath, String genEnvsFilePath)
	{
		m_inputFilePath = inputFilePath;
		m_inputFile = new File(m_inputFilePath);

		m_envTemplateFilePath = envTemplateFilePath;
		m_envTemplateFile = new File(m_envTemplateFilePath);

		m_genEnvsFilePath = genEnvsFilePath;
		m_genEnvXmlFile = new File(m_genEnvsFilePath);
	}

	//--------------------------------------------------
	private void createInputDOM () throws UamsException
	{
		try
		{
			// A SAXException is only printed, so m_inputDoc keeps its earlier value, which is null
			// on a first call; the null check below turns that into a UamsException.
			m_inputDoc = XmlToDomParser.parse (m_inputFile, dtd, false);
			ACMConfigEnvStartupModule.writeLogMessage("Document parsed.\n");
		}
		catch (SAXException e) {System.out.println (e.getMessage());}

		if (m_inputDoc == null)
		{
			System.out.println("++++Parse failed");
			throw new UamsException("Input XML is invalid and cannot be parsed correctly. Creating abroted");
		}
	}

	//--------------------------------------------------
	private void createEnvTemplateDOM ()
	{
		try
		{
			// As with the input, a SAXException is printed and swallowed, leaving m_envTemplateDoc
			// null for the check below.
			m_envTemplateDoc = XmlToDomParser.parse (m_envTemplateFile, dtd, false);
			ACMConfigEnvStartupModule.writeLogMessage("Document parsed.\n");
		}
		catch (SAXException e) {System.out.println (e.getMessage());}

		if (m_envTemplateDoc == null)
		{
			System.out.println("++++Parse failed");
			// Template parse failure ends the JVM with a non-zero exit status.
			System.exit (1);
		}
 	}

	//-----------------------------------------------------------
	public static void printXML (Document doc)
	{
		try
		{
			// A transformer with default settings copies the DOM unchanged to the log writer. Its
			// errors are printed here and not rethrown, so init goes on to write the output file
			// even when logging fails.
			Transformer transformer = TransformerFactory.newInstance ().newTransformer();

			transformer.transform (new DOMSource(doc),
								   new StreamResult(ACMConfigEnvStartupModule.m_logWriter)
								   );
		}
		catch (TransformerConfigurationException tce)
		{
			System.out.println ("\n** Transformer Factory error");
			System.out.println ("   " + tce.getMessage() );

			// Use the contained exception, if any
			Throwable x = tce;

			// getException returns the wrapped cause, so the stack trace shows the underlying
			// failure rather than the wrapper.
			if (tce.getException() != null)
				x = tce.getException();
			x.printStackTrace();
		}
		catch (TransformerException te)
		{
			System.out.println ("\n** Transformation error");
			System.out.println ("   " + te.getMessage() );

			// Use the contained exception, if any
			Throwable x = te;

			if (te.getException() != null)
				x = te.getException();
			x.printStackTrace();
		}
	}

	//-----------------------------------------------------------
    public Document init() throws UamsException, InterruptedException, IOException, TransformerException
    {
        Document generatedEnvDoc = null;

        // The input is parsed before the template, so an invalid input is reported by exception
        // before the template can exit the JVM.
        createInputDOM ();
        createEnvTemplateDOM ();

		EnvsXmlGenerator xmlEnvGenerator = new EnvsXmlGenerator();
		generatedEnvDoc = xmlEnvGenerator.generate (m_inputDoc, m_envTemplateDoc);

		// The document is logged before it is written, so the log holds the result even if
		// writeDom fails.
		printXML (generatedEnvDoc);
		XmlToDomParser.writeDom (generatedEnvDoc, m_genEnvXmlFile);

		return generatedEnvDoc;
    }

    //----------------------------------------------
    public static void main(String[] args) throws IOException, UamsException, InterruptedException, TransformerException
	{
		// Constructing the startup module is the only thing main does, so any call back into init
		// comes from that class.
		new ACMConfigEnvStartupModule();
	}
}
