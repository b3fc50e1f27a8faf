package mellano.uamsimpl.shared.utils.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** A Parser for validated/none validated XML strings
 * Loads the Xml structure into a Document and returns it.
 */
public class XmlToDomParser{

	public static Document parse(File file, String dtdStrings, boolean isValidating)
		throws org.xml.sax.SAXException
	{
		Document doc = null;
		
		if(file == null ||
			file.exists() == false)
			return (null);
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		
		// when validating, a copy of the file with the DTD inserted after the first line is parsed
		File parseFile = null;
		if(isValidating)
			parseFile = createParseFile(file,dtdStrings);
		else
			parseFile = file;
		
		if(parseFile == null)
			return doc;
		
		dbf.setValidating(isValidating);
		dbf.setIgnoringElementContentWhitespace(true);

		try{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new ReportErrorHandler(System.out));
			doc = db.parse(parseFile);
		}catch(ParserConfigurationException pce){
				return(doc);
		}catch(IOException ioe){
				return(doc);
		}finally{
			if(isValidating)
				parseFile.delete();
		}

		return(doc);
	}
	
	private static File createParseFile(File file, String dtdStrings){

		InputStreamReader in   = null;
		BufferedReader br      = null;
	
		OutputStreamWriter out = null;
		BufferedWriter bw      = null;
	
		try{
			try{
				
				String fileName = file.getPath()                  ;
				fileName = fileName + System.currentTimeMillis()  ;
				File parseFile = new File(fileName)      ;
				
				FileInputStream fis    = new FileInputStream(file)    ;
				in                     = new InputStreamReader(fis,"utf-8") ;
				br                     = new BufferedReader(in)         ;
				FileOutputStream fos   = new FileOutputStream(parseFile)        ;
				out                    = new OutputStreamWriter(fos,"utf-8")        ;
				bw                     = new BufferedWriter(out)        ;
				
				//first line
				String inStr           = br.readLine()                  ;
				bw.write(inStr+"\n")                                    ;
				//second
				bw.write(dtdStrings+"\n")                               ;
			
				inStr                  = br.readLine()                  ;
				while(inStr != null)
				{
					bw.write(inStr + "\n")                               ;
					inStr              = br.readLine()                  ;
				}
				
				return(parseFile);
			}finally{
				if(br != null)
					br.close();
				if(bw != null)
					bw.close();
			}
		}catch(IOException e){
			return(null);
		}
	}

    private static class ReportErrorHandler implements ErrorHandler
    {
	  private PrintStream out;
	  
	  ReportErrorHandler(PrintStream out)
	  { this.out = out; }

	  // The following methods are standard SAX ErrorHandler methods.
	  // See SAX documentation for more info.
	  // Warnings are reported and parsing goes on
	  public void warning(SAXParseException exp) throws SAXException
	  {
			if(out != null)
			   out.println("Warning: "+getParseExceptionInfo(exp));
	  }
    
	  // Error could not be solved by the handler
	  // and it is not fatal
	  public void error(SAXParseException exp) throws SAXException
	  {
		String message = "Error: " + getParseExceptionInfo(exp);

		if(out != null)
		{
			out.print(message);
			out.flush();
		}

		throw new SAXException(message);
	  }
    
      //Error could not be solved.
      //This is the where the parsing tool SHOULD STOP.
    public void fatalError(SAXParseException exp) throws SAXException
	  {
		  String message = "Fatal Error: " + getParseExceptionInfo(exp);

		  if(out != null)
		  {
			  out.print(message);
			  out.flush();
		  }

		throw new SAXException(message);
	}
    
      //Returns string describing parse exception details
      private String getParseExceptionInfo(SAXParseException exp)
	  {
		  String systemId = exp.getSystemId();

		  if (systemId == null)
			 systemId = "null";

		  StringBuffer strBuf = new StringBuffer();
		  strBuf.append("URI=").append(systemId).append(" Line=").append(exp.getLineNumber()).append(" : ").append(exp.getMessage());

		  return new String(strBuf);
	  }
    }
    
    	public static Document buildDom()
    	{
		// We need a Document
		Document doc = null;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
			{
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			}
		catch(ParserConfigurationException pce)
			{
			// Parser with specified options can't be built
			}
		  return doc;
		}

	// Write an XML file from the document created
	public static void writeDom(Document node, File fileName)    
		throws IllegalArgumentException, javax.xml.transform.TransformerException, java.io.IOException
		{
		if((node == null) || (fileName == null))
		    throw new IllegalArgumentException();

		TransformerFactory tf= TransformerFactory.newInstance();

		Transformer tfo = tf.newTransformer();
		// One element a line: the XML declaration must be alone on the first line, after which a
		// validating parse inserts the DTD.
		tfo.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");

		DOMSource ds = new DOMSource(node);
		
		FileOutputStream fos= new FileOutputStream(fileName);
		OutputStreamWriter out= new OutputStreamWriter(fos,"utf-8");
		
		try{
			tfo.transform(ds, new StreamResult(out)); 
		}finally{
			out.close();
		}
		}
		
	public static void main(String[] args) throws Exception
         {
		Document doc = null;
		String tempString=""				;
		if(args.length < 1)
			{
			System.err.println("Usage: filename [dtd_file]");
			System.exit(1);
			}
		File file=new File(args[0]);
		if(args.length>1)
			{
			File fileDTD=new File(args[1]);
			if(fileDTD.exists()==true)
				{
				FileInputStream fis = new FileInputStream(fileDTD);
				int o=0;
				StringBuffer sb = new StringBuffer();
				while((o=fis.read()) != -1)
					sb=sb.append((char)o);
				tempString=new String(sb);
				} 
			}
		try{
			doc= parse(file,tempString,true);
			System.out.println("Document parsed.");
		}catch(org.xml.sax.SAXException SAXE){
			System.out.println(SAXE.getMessage());
		}
		if(doc == null)
			{
			System.out.println("++++Parse failed");
			System.exit(0);
			}

	// Use a Transformer for output
    try
    {
			TransformerFactory tFactory =  TransformerFactory.newInstance();

      Transformer transformer = tFactory.newTransformer();

      DOMSource source = new DOMSource(doc);

      StreamResult result = new StreamResult(System.out);

      transformer.transform(source, result);
    }
    catch(TransformerConfigurationException tce)
    {
      // Error generated by the transformer factory
      System.out.println ("\n** Transformer Factory error");
      System.out.println("   " + tce.getMessage() );

          // Use the contained exception, if any
      Throwable x = tce;
      if(tce.getException() != null)
        x = tce.getException();
      x.printStackTrace();
    }
    catch(TransformerException te)
    {
      // Error generated by the transformer
      System.out.println ("\n** Transformation error");
      System.out.println("   " + te.getMessage() );

          // Use the contained exception, if any
      Throwable x = te;
      if(te.getException() != null)
        x = te.getException();
      x.printStackTrace();
    }
    System.out.println("\nOK");
  }
}
