/*
 * Generates four Java sources for a remote service interface: a request class, a response class, a
 * client-side proxy module and a server-side handler. main turns command-line options into static
 * flags and one UamsCommCompiler instance, then calls genCommClasses for each interface name.
 * genCommClasses loads the interface, or compiles its source, and builds MethodPrototype
 * descriptions in getPrototypes from reflection plus a token scan of the source for @idemp tags.
 * It then runs the four create steps, each writing its file through createSourceWriter. Request
 * and response text is also copied into memory while written, so addSerialVerID can compile the
 * source and rewrite it with a serialVersionUID line. If any step fails, genCommClasses deletes
 * all four target files.
 */
package mellano.uamsimpl.shared.comm.generic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class UamsCommCompiler 
{		
	/**
	 * Javadoc tag that checkIdemp looks for in the interface source; the word right after it is
	 * read as true or false, ignoring case.
	 */
	static public String IDEMP_TAG = "@idemp";		
	/**
	 * Built once when the class loads, so every source written in one run carries the same
	 * timestamp; it is emitted verbatim as a private static field of each generated class.
	 */
	static public String timeLable = "private final static String timeLable = \"" + new Date(System.currentTimeMillis()).toString() + "\";";;
	
	static protected boolean defaultIdemp = true;
	/**
	 * verbose prints each created file and each method that falls back to defaultIdemp; debug also
	 * prints the per-method decisions and the results of the source scan.
	 */
	static protected boolean verbose = false;	
	static protected boolean debug = false;
	/**
	 * Starts false; createRequest and createResponse report success despite a failed
	 * serialVersionUID step unless this is true.
	 */
	static protected boolean svIDrequired = false;
	
	/**
	 * File separator, used to build the temporary compile directory path and the tools.jar path.
	 */
	static protected String pathSeparator = System.getProperty("file.separator");
	/**
	 * Separator between class path entries, used by compileClass to split java.class.path into
	 * loader URLs.
	 */
	static protected String classPathSeparator = System.getProperty("path.separator");				
	
	/**
	 * Jar and class name used by getJavacClass; the class name can be overridden by the system
	 * property "javac".
	 */
	static public String JAVAC_JAR = "tools.jar";
	static public String JAVAC_CLASS = "sun.tools.javac.Main";
	
	/**
	 * Generated code is indented in steps of three spaces: the D, T, F and P variants are two to
	 * five steps, i.e. 6, 9, 12 and 15 spaces.
	 */
	static public String IDENTATION = "   ";	
	static public String DIDENTATION = IDENTATION + IDENTATION;
	static public String TIDENTATION = DIDENTATION + IDENTATION;
	static public String FIDENTATION = TIDENTATION + IDENTATION;
	static public String PIDENTATION = FIDENTATION + IDENTATION;		
	
	/**
	 * Appended to the -p base package: with base "a.b" the request class becomes
	 * "a.b.shared.comm.impl.FooRequest" for interface Foo.
	 */
	static public final String SHARED_PACKAGE = "shared.comm.impl";
	static public final String SERVER_PACKAGE = "server.comm.impl";
	static public final String CLIENT_PACKAGE = "client.comm.impl";

	/**
	 * Placeholders in the -msgfmt pattern; genCommClasses swaps each for a MessageFormat index
	 * from {0} to {7}.
	 */
	static public final String REQUEST_CLASS_FMT_TAG	= "{rq.cl}";	
	static public final String REQUEST_SRC_FMT_TAG		= "{rq.s}" ;	
	static public final String RESPONSE_CLASS_FMT_TAG	= "{rs.cl}";	
	static public final String RESPONSE_SRC_FMT_TAG		= "{rc.s}";
	static public final String PROXY_CLASS_FMT_TAG		= "{px.cl}";
	static public final String PROXY_SRC_FMT_TAG		= "{px.s}";
	static public final String HANDLER_CLASS_FMT_TAG	= "{hdl.cl}";
	static public final String HANDLER_SRC_FMT_TAG		= "{hdl.s}";
		
	public static final String HELP_MSG =
		"DESCRIPTION:\n" +
		"\t The tool generates UAMS transport layer classes for\n " +
		"\tarbitrary uams service interface. There are 4 classes:\n" +
		"\t - *ServiceRequest : represents given uams-service request\n"+
		"\t.This class must be registered in\n" +
		"\t\tmellano.uamsimpl."+SERVER_PACKAGE+".HandlersLoadModule\n" +
		"\tservice configuration in the uams-server side\n" +
		"\t: NOTE: for this class manual changes may be required:\n" +
		"\t after the source generation the isIdempotentMap array values\n" +
		"\t\tprivate static boolean[] isIdempotentMap= {true,..,true};\n"+
		"\tmay be changed to reflect the given method idempotemtity, whereas\n"+
		"\tthe default value is true. The method index in the array may be known\n" +
		"\tby value constants of type *_METHOD, defined in the source.\n" +
		"\t - *ServiceResponse : represents given uams-service response." +
		"\t - *RequestHandler : this class must be found in the server-side\n" +
		"\tclasspath. This class must be registered in\n" +
		"\t\tmellano.uamsimpl."+SERVER_PACKAGE+".HandlersLoadModule\n" +
		"\tservice configuration in the uams-server side\n" +
		"\t - *ProxyModule : this class must be found in the client" +
		"\tclass path and configured as the service proxy in the\n" +
		"\tclient-side uams-configuration\n\n\n"+
		"OPTIONS:\n"+
		" -o\n\t overwrite existing read-only access sources.\n"+
		" -p <base_package>\n\t If this option defined created classes separated to\n" +
		"\tnumber of packages according it's functionality and location\n" +
		"\tas belows:\n" +
		"\t\t<base_package>."+CLIENT_PACKAGE+".*ProxyModule\n" +
		"\t\t<base_package>."+SHARED_PACKAGE+".*ServiceRequest\n" +
		"\t\t<base_package>."+SHARED_PACKAGE+".*ServiceResponse\n" +
		"\t\t<base_package>."+SERVER_PACKAGE+".*RequestHandler\n" +		
		"\tIf the option is not set generated sources does not \n" +			
		"\tcontain a \"package ..\" declaration.\n" +
		" -d <directory>\n\t The same as javac's option '-d' : specifies the \n" +			
		"\tclass hierarchy root directory. If not defined current \n" +
		"\tdirectory used.\n"+
		" -idemp <true|false>\n\t Set default idempotent value (used if the method does not\n" +
		"\thave an "+IDEMP_TAG+" tag.\n" +
		" -i\n" +
		"\tContinue on failure if more than one interface supplied.\n" +
		" -svid <true|false>\n" +
		"\t After request/response sources are generated they are compiled\n" +
		"\tinto java classes for calculation of serialVersionUID which is\n" +
		"\tset to the generated object source. If the compilation fails the\n"+
		"\tdefault behaviour is to fail the generation process (generated\n" +
		"\tsources are discarded and failure error is returned).\n" +
		"\t If for some reason no compilation is possible (some relevant\n"+ 
		"\tclasses are missing etc) but the user wishes to ignore the failures\n"+
		"\tand not to fail the generation process, the default  behaviour may\n"+	
		"\tbe changed by setting \"-svid false\" (the default is true). In such\n"+	
		"\tcase no serialVersionUID is set for the sources that failed \n"+	
		"\tto pass the compilation.\n" +
		" -ng\n" +
		"\t No generation is really performed, source file names to be\n" +
		"\tgenerated are printed.\n" +	
		" -msgfmt <format>\n"+
		"\t Allows to create user-defined format message for each CommCompiled\n"+
		"\tinterface. The format is close to format used by java.text.MessageFormat\n"+
		"\twith number of predefined formatters:\n"+
		"\t\t"+REQUEST_CLASS_FMT_TAG+"\t: replaced by request class name\n"+
		"\t\t"+REQUEST_SRC_FMT_TAG+"\t: replaced by request source file name\n"+
		"\t\t"+RESPONSE_CLASS_FMT_TAG+"\t: replaced by response class name\n"+
		"\t\t"+RESPONSE_SRC_FMT_TAG+"\t: replaced by response source file name\n"+
		"\t\t"+PROXY_CLASS_FMT_TAG+"\t: replaced by proxy class name\n"+
		"\t\t"+PROXY_SRC_FMT_TAG+"\t: replaced by proxy source file name\n"+
		"\t\t"+HANDLER_CLASS_FMT_TAG+"\t: replaced by handler class name\n"+
		"\t\t"+HANDLER_SRC_FMT_TAG+"\t: replaced by handler source file name\n"+
		"\tExample:\n"+
		"\t\t -msgfmt \""+REQUEST_CLASS_FMT_TAG+":"+HANDLER_CLASS_FMT_TAG+"\"\n"+
		"\t creates message\n"+
		"\t\trequest_class_name:handler_class_name\n"+
		"\tfor each processed interface.\n" +
		" -msgdel <delimiter_string>\n"+
		"\t This option is used with -msgfmt option. Defines a messages delimiter.\n"+
		"\tIf not a new_line <\\n> is used.\n"+
		"\tExample:\n"+
		"\t\t-msgdel \",\\\\\\n\"\n"+
		"\t creates output of type:\n"+
		"\t\tmessage_1,\\\n"+
		"\t\tmessage_2,\\\n"+
		"\t\tmessage_n\n"+
		" -msgfile <file_name>\n"+
		"\t Used with a -msgfmt option. If the option set messages are\n"+
		"\twritten to the file, if left unset messages are written\n"+
		"\tto stdout (console).\n" +		
		" -v\n"+
		"\t verbose mode.\n"+
		" -debug\n"+
		"\t extra verbose debug output." +
		"";
	
	public static final String USAGE_MSG = "Usage: UamsCommCompiler [-o] [-v] [-ng] [-debug] [-svid <true|false>] [-idemp <true|false>] [-p basepackage ] [-d path]\n [-msgfmt <msg_format> [-msgdel <msgs_delimiter] [-msgfile <file_name>]]\n" +
		" <interface [interface ..]>\n"+
		"  for help use -h";

	/**
	 * Maps a primitive type name to the simple name of its wrapper; getDataEntry uses it so
	 * generated code can box values, e.g. "new Integer(arg_1)".
	 */
	static Map primTOwrapper = new HashMap();
	static{		
		primTOwrapper.put("byte","Byte");
		primTOwrapper.put("short","Short");
		primTOwrapper.put("char","Character");
		primTOwrapper.put("int","Integer");
		primTOwrapper.put("long","Long");
		primTOwrapper.put("float","Float");
		primTOwrapper.put("double","Double");
		primTOwrapper.put("boolean","Boolean");
		primTOwrapper.put("void","Void");		
	}
	
	/**
	 * Reverse of primTOwrapper, keyed by wrapper simple name.
	 */
	static Map wrapperTOprim = new HashMap();
	static{		
		wrapperTOprim.put("Byte","byte");
		wrapperTOprim.put("Short","short");
		wrapperTOprim.put("Character","char");
		wrapperTOprim.put("Integer","int");
		wrapperTOprim.put("Long","long");
		wrapperTOprim.put("Float","float");
		wrapperTOprim.put("Double","double");
		wrapperTOprim.put("Boolean","boolean");
		wrapperTOprim.put("Void","void");
	}
	
	/**
	 * Keyed by wrapper simple name; gives the method that unboxes it. Void has no entry, which
	 * leaves no gap because the generators test isvoid before using a getter.
	 */
	static Map unwrapMethod = new HashMap();
	static{
		unwrapMethod.put("Byte","byteValue");
		unwrapMethod.put("Short","shortValue");
		unwrapMethod.put("Character","charValue");
		unwrapMethod.put("Integer","intValue");
		unwrapMethod.put("Long","longValue");
		unwrapMethod.put("Float","floatValue");
		unwrapMethod.put("Double","doubleValue");
		unwrapMethod.put("Boolean","booleanValue");
	}	
	
	/**
	 * Parses options left to right, then generates for each interface name in order and finally
	 * prints or writes the collected -msgfmt messages.
	 */
	public static void main(String[] args) throws Exception
	{		
		// No arguments at all prints usage and exits with status 0.
		if ( args == null || args.length == 0 )
		{
			System.out.println(USAGE_MSG);
			System.exit(0);
		}		
		
		// Help is only recognised as the first argument; later on "-h" would be taken as an
		// interface name.
		if (args[0].equals("-h") || args[0].equals("-help")  || args[0].equals("-?") )
			showHlpMsgAndQuit();
		
		// msgdel defaults to a raw newline; a value given with -msgdel goes through replaceEscapes
		// instead.
		String basepakage = null, idemp = null, path = null, msgfmt = null, msgfile = null,
			msgdel = "\n" ;
		boolean overwrite = false, justShowNames = false;
		// cont stays 0 unless -i is given, and 0 makes the first failing interface end the run.
		int i=0, cont = 0;
		
		List interfaces = new ArrayList();
		
		// Each option that takes a value first checks that another argument follows, else it
		// prints help and exits with status 1; any argument not matching an option, including
		// unknown dash options, is collected as an interface name, so options and names may be
		// mixed.
		for (i=0;i < args.length;i++)
		{
			if ( args[i].equals("-p"))
			{
				if ( i ==  args.length - 1)
					showHlpMsgAndQuit();				
				
				i++;
				basepakage = args[i];
			}
			else if ( args[i].equals("-d"))
			{
				if ( i ==  args.length - 1)
					showHlpMsgAndQuit();			
				
				i++;
				path = args[i];				
			}			
			else if ( args[i].equals("-msgfmt"))
			{
				if ( i ==  args.length - 1)
					showHlpMsgAndQuit();							
				
				i++;				
				// Turns typed escapes such as backslash-n into real characters before the pattern
				// reaches MessageFormat.
				msgfmt = replaceEscapes(args[i]);
			}
			else if ( args[i].equals("-msgdel"))
			{
				if ( i ==  args.length - 1)
					showHlpMsgAndQuit();							
				
				i++;
				msgdel = replaceEscapes(args[i]);
			}
			else if ( args[i].equals("-msgfile"))
			{
				if ( i ==  args.length - 1)
					showHlpMsgAndQuit();							
				
				i++;
				msgfile = args[i];
			}			
			else if ( args[i].equals("-idemp"))
			{
				if ( i ==  args.length - 1)
					showHlpMsgAndQuit();			
				
				i++;
				idemp = args[i];				
				// The comparison is case-sensitive, so "TRUE" takes the error branch and exits.
				if ( "true".equals(idemp) )
					defaultIdemp = true;
				else if ( "false".equals(idemp) )
					defaultIdemp = false;
				else
				{
					System.out.println("Unknown value for -id flag: " +idemp);
					showHlpMsgAndQuit();
				}					
			}
			else if ( args[i].equals("-svid"))
			{
				if ( i ==  args.length - 1)
					showHlpMsgAndQuit();			
				
				i++;
				String strmd = args[i];				
				// "-svid true" sets svIDrequired, which makes a failed serialVersionUID step fail
				// the generation; "-svid false" clears it.
				if ( "true".equals(strmd) )
					svIDrequired = true;
				else if ( "false".equals(strmd) )
					svIDrequired = false;
				else
				{
					System.out.println("Unknown value for -svid flag: " +strmd);
					showHlpMsgAndQuit();
				}					
			}			
			else if ( args[i].equals("-o") )
			{
				overwrite = true;
			}
			else if ( args[i].equals("-i") )
			{
				cont = 1;
			}else if ( args[i].equals("-ng") )
			{
				justShowNames = true;
			}			
			else if ( args[i].equals("-v") )
			{
				verbose = true;
			}
			else if ( args[i].equals("-debug") )
			{
				debug = true;
			}
			else{
				interfaces.add(args[i]);
			}
		}
					
		// Messages go into an in-memory buffer and are only emitted after all interfaces are
		// processed.
		StringWriter sw = new StringWriter();		
		PrintWriter pw = new PrintWriter( sw );
	
		// One instance serves every interface, so the messageFormat it rewrites on the first
		// successful call is reused by the later ones.
		UamsCommCompiler obj = new UamsCommCompiler(basepakage,path, overwrite, justShowNames, msgfmt, pw);
		
		String[] interfaceNames = new String[interfaces.size()];		
		interfaces.toArray(interfaceNames);		
		boolean success;
		
		for ( int j = 0, max = interfaceNames.length; j<max; j++)
		{			
			String interfaceName =interfaceNames[j];
			success = obj.genCommClasses(interfaceName);				
			
			if ( success )
			{
				System.out.println("Succeeded for " +interfaceName);				
				
				// The delimiter follows each successful interface except the one at the last
				// index; with three successes the output is msg1, delimiter, msg2, delimiter,
				// msg3.
				if ( msgfmt != null && j < max - 1 )
					pw.write(msgdel);
			}else{
				System.out.println("Failed for " +interfaceName);
			}
			// Without -i the run stops here with status 1, and the messages gathered so far are
			// never printed.
			if ( ! success && cont == 0 )
			{
				System.exit(1);
			}			
		}
	
		if ( msgfmt != null )
		{	
			pw.flush();
			String out = sw.toString();
			
			if( msgfile != null)
			{
				// FileWriter truncates an existing message file.
				PrintWriter pwFile = new PrintWriter( new BufferedWriter( new FileWriter (msgfile) ) );
				pwFile.write(out);
				pwFile.flush();
				pwFile.close();
			}else{				
				System.out.println(" ==== Messages ===== ");
				System.out.println(out);
				System.out.println(" ==== eof Messages ===== ");				
			}
		}		
		
		// Status 0 is returned even when some interfaces failed under -i.
		System.exit(0);
	}
	
	/**
	 * Always exits with status 1, also when help was asked for explicitly.
	 */
	protected static void showHlpMsgAndQuit()
	{	
		System.out.println(HELP_MSG);
		System.out.println("");
		System.out.println(USAGE_MSG);
		System.exit(1);
	}
	
	/**
	 * When null, generated classes have no package line and their names carry no package prefix.
	 */
	protected String basepakage = null;
	/**
	 * Root directory for generated sources, for finding the interface source and for temporary
	 * compile output; null means paths relative to the working directory.
	 */
	protected String path = null;
	protected String messageFormat = null;
	/**
	 * When true, createSourceWriter deletes an existing target file before opening a new one.
	 */
	protected boolean overwrite;
	protected boolean justShowNames = false;
	
	/**
	 * Receives formatted messages; when null they go to standard output.
	 */
	protected PrintWriter msgPW = null;
	
	public UamsCommCompiler(String basepakage, String path, boolean overwrite, boolean justShowNames, String messageFormat, PrintWriter msgPW)
	{
		this.basepakage = basepakage;
		this.path = path;
		this.overwrite = overwrite;
		this.justShowNames = justShowNames;
		this.messageFormat = messageFormat;
		this.msgPW = msgPW;
	}
	
	/**
	 * Returns true when all four sources were written, or, with -ng, when the interface could be
	 * loaded. Exceptions from the create steps propagate out of this method and skip the cleanup
	 * below.
	 */
	public boolean genCommClasses(String interfaceName) throws Exception
	{
		Class ifc = null;
		
		try{
			// Tried first through this class's own loader; only if that fails is the source at
			// path compiled and loaded.
			ifc = Class.forName(interfaceName);
		}catch(ClassNotFoundException cnfe)
		{
			System.out.println("Warning: class " +interfaceName + " not found, trying to compile the source");			
			
			try{
				ifc = compileClass(interfaceName, this.path);
			}catch( Exception e){
				System.out.println("compillation failed: " + e);
				return false;
			}
			
			// compileClass returns null for a missing source or a failed compile or load, having
			// already printed the reason.
			if ( ifc == null )
			{
				return false;			
			}			
		}
		
		// Classes are rejected because the generators build their code from an interface's methods
		// only.
		if ( ! ifc.isInterface() )
		{
			System.out.println("The class must be interface.");
			return false;
		}
		
		MethodPrototype[] prototypes = getPrototypes(ifc);				
		// With -ng nothing is written and the result is true. Otherwise the steps run in order and
		// && stops at the first false, so a failed request step leaves the other three unwritten.
		boolean created = justShowNames ? justShowNames : 
					createRequest(ifc, prototypes) &&
					createResponse(ifc, prototypes) &&
					createHandler(ifc, prototypes) &&
					createProxy(ifc, prototypes);		
		
		// Paths are resolved without an existence check, so all four are non-null whether or not
		// the files were written.
		String requestClassName = getRequestClassName(ifc);
		File requestFile = getSourceFile(requestClassName, this.path, false);
		
		String responseClassName = getResponseClassName(ifc);
		File responseFile = getSourceFile(responseClassName, this.path, false);
		
		String proxyClassName = getProxyClassName(ifc);
		File proxyFile = getSourceFile(proxyClassName, this.path, false);
		
		String handlerClassName = getHandlerClassName(ifc);
		File handlerFile = getSourceFile(handlerClassName, this.path, false);	
		
		// On failure each of the four targets that exists is deleted, whether it was written by
		// this call or was already there.
		if ( !created)
		{
			if ( requestFile.exists()  )
			{
				requestFile.delete();
			}
			if ( responseFile.exists()  )
			{
				responseFile.delete();
			}
			if ( proxyFile.exists()  )
			{
				proxyFile.delete();
			}
			if ( handlerFile.exists()  )
			{
				handlerFile.delete();
			}
		}else if ( created)
		{
			if ( verbose || justShowNames )
			{
				String frmt = 
					justShowNames ? "source to be created : {0}" : "verbose: source created: {0}" ;
				
				System.out.println(MessageFormat.format(frmt
					,new Object[]{requestFile}));			
				System.out.println(MessageFormat.format(frmt
					,new Object[]{responseFile}));			
				System.out.println(MessageFormat.format(frmt
					,new Object[]{proxyFile}));			
				System.out.println(MessageFormat.format(frmt
					,new Object[]{handlerFile}));
			}
			
			// Tags become MessageFormat indexes; after the first call none are left, so later
			// calls reuse the converted pattern. Example: "{rq.cl}:{hdl.cl}" becomes "{0}:{6}" and
			// formats as "FooRequest:ServerFooHandler". Because the result goes through
			// MessageFormat, apostrophes and other braces in the user text follow its quoting
			// rules.
			if ( this.messageFormat != null )
			{
				this.messageFormat = replace(this.messageFormat, REQUEST_CLASS_FMT_TAG,"{0}");
				this.messageFormat = replace(this.messageFormat, REQUEST_SRC_FMT_TAG,"{1}");
				this.messageFormat = replace(this.messageFormat, RESPONSE_CLASS_FMT_TAG,"{2}");
				this.messageFormat = replace(this.messageFormat, RESPONSE_SRC_FMT_TAG,"{3}");
				this.messageFormat = replace(this.messageFormat, PROXY_CLASS_FMT_TAG,"{4}");
				this.messageFormat = replace(this.messageFormat, PROXY_SRC_FMT_TAG,"{5}");
				this.messageFormat = replace(this.messageFormat, HANDLER_CLASS_FMT_TAG,"{6}");
				this.messageFormat = replace(this.messageFormat, HANDLER_SRC_FMT_TAG,"{7}");
				
				// Argument order must match the index mapping above; File arguments print as their
				// paths.
				String msg = MessageFormat.format(this.messageFormat,
					new Object[]{requestClassName,requestFile,responseClassName,
					responseFile,proxyClassName,proxyFile,handlerClassName,handlerFile} );

				if ( this.msgPW == null )
					System.out.print(msg);
				else				
					this.msgPW.print(msg);
			}
		}
		
		return created;
	}
	
	/**
	 * Writes the request class in two captured parts: the head (imports and class line) and the
	 * body (method constants, idempotency table, handler hook, timestamp, constructors and
	 * methods). The file first gets the full text without a serialVersionUID; addSerialVerID then
	 * compiles it and rewrites it as head, UID line, body.
	 */
	protected boolean createRequest(Class ifc, MethodPrototype[] prototypes)
		throws Exception
	{		
		String modifiers = "public final static int ";		
		String methodContainer = "private static boolean[] isIdempotentMap";
		methodContainer = methodContainer + "= {";
		
		String handlerContainer = "static UamsRequestHandler m_serverHandler = null;";		
		String constructor0 = "() {}";		
		String constructor1 = "(Object[] params) { m_params = params; }";		
		String handlerSetter = IDENTATION + "public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler handler)\n"+
			IDENTATION + "{\n" +
			DIDENTATION + "UamsRequestHandler old = m_serverHandler;\n" +
			DIDENTATION + "m_serverHandler = handler;\n" +
			DIDENTATION + "return old;\n" +
			IDENTATION + "}";
		
		String isIdempotent = IDENTATION+"public boolean isIdempotent(int methodId)\n" +
			IDENTATION + "{ return isIdempotentMap[methodId]; }";
			
		String handler = IDENTATION + "public UamsGenericResponse invokeServerRequestHandler()\n"+
			IDENTATION + "{ return m_serverHandler.handle(this); }";		
		
		CharArrayWriter caw = new CharArrayWriter();
		String requestClassName = getRequestClassName(ifc);		
		
		// createSourceWriter tees all output into caw and has already written the package line and
		// header into it.
		PrintWriter o = createSourceWriter(requestClassName, caw);
		// Clearing caw drops the package line and header from the head copy, because
		// createSourceWriter writes them again when addSerialVerID reopens the file.
		caw.reset();
		
		o.println("import mellano.uamsimpl.shared.comm.generic.*;");
		o.println("import mellano.uamsimpl.shared.comm.impl.*;");
		o.println("");
		
		String className = getShortClassName(getRequestClassName(ifc));
    
		o.println("public class " + className + " extends UamsAbstractRequest\n{");
		
		o.flush();
		// Snapshot of the head; the copy in caw is filled as soon as each print call runs.
		char[] srcHead = caw.toCharArray();
		// Reset so the body snapshot starts right after the class line.
		caw.reset();
			
		for ( int j=0, n = prototypes.length; j < n; j++ )
		{
			// A method's index j is both its constant value and its slot in isIdempotentMap. The
			// order comes from the prototypes array, which getPrototypes takes from a HashMap, so
			// it follows map iteration rather than declaration order; proxy and handler refer to
			// the constant names, not the numbers.
			o.println(IDENTATION+modifiers + " " + getMethodConstantID(prototypes[j]) + " = " + j + ";");
		}						
		
		if ( debug )
			System.out.println("debug: request class " + className + " is created. Method description: ");
		
			
		// create isIdempotent table
		o.print(IDENTATION + methodContainer);
	
		for ( int j=0, n = prototypes.length; j < n; j++ )
		{
			Boolean bi = prototypes[j].isIdempotent;
			
			if ( bi == null && verbose )
			{
				System.out.println("verbose: no IDEMP type found for method " +
					getMethodSignature(prototypes[j]) + ". Default value <" + defaultIdemp + "> applied.");
			}			
			
			// A null isIdempotent means no readable tag was found, so the command-line default
			// applies.
			boolean b = ( bi != null ) ? bi.booleanValue() : defaultIdemp;			
			o.print( b );			
			
			if ( debug )
				System.out.println("debug: request: " +
					getMethodSignature(prototypes[j]) + "  IDEMP = " + b );
			
			// Commas go between entries only; an interface with no methods produces an empty "{}"
			// table.
			if ( j < n - 1 )	
                o.print(",");
		}
		
		o.println("};\n");
		o.println(IDENTATION + handlerContainer);
		o.println("");
		o.println("// Source generation time for run-time checks.Do not delete");
		o.println(IDENTATION + timeLable);
		o.println("");
        o.println(IDENTATION+"public " + className + constructor0);
		o.println("");
        o.println(IDENTATION+"public " + className + constructor1);
		o.println("");
		o.println(handlerSetter);
		o.println("");
		o.println(isIdempotent);
		o.println("");
		o.println(handler);
		o.println("}");
		
		o.flush();
		char[] srcBody = caw.toCharArray();
		
		// Closing through the tee closes both the file and caw; the two char arrays were copied
		// out before this.
		o.close();
		
		// The result is false only when the serialVersionUID step fails and svIDrequired is true,
		// which "-svid true" sets. With the default or "-svid false", a failed step still counts
		// as success and the source keeps no UID.
		return addSerialVerID( requestClassName, srcHead, srcBody ) || ! svIDrequired;
	}
	
	
	/**
	 * Uses the same two-part capture as createRequest; the head is the imports and class line, and
	 * the body holds the timestamp and two constructors, one of which wraps a single result
	 * object.
	 */
	protected boolean createResponse(Class ifc, MethodPrototype[] prototypes)
		throws Exception
	{
		String constructor0 = "(){}";		
		String constructor1 = "(Object obj){ m_obj = obj; }";			
				
		String responseClassName = getResponseClassName(ifc);		
		
		CharArrayWriter caw = new CharArrayWriter();
		PrintWriter o = createSourceWriter(responseClassName, caw);
		// Drops the package line and header from the captured head for the same reason as in
		// createRequest.
		caw.reset();
				
		o.println("import mellano.uamsimpl.shared.comm.generic.*;");
		o.println("import mellano.uamsimpl.shared.comm.impl.*;");
		o.println("");
		
		String className = getShortClassName(getResponseClassName(ifc));
		o.println("public class " + className + " extends UamsAbstractAppResponse\n{");
		
		o.flush();
		char[] srcHead = caw.toCharArray();
		caw.reset();		
	
		o.println("");
		o.println("// Source generation time for run-time checks.Do not delete");		
		o.println(IDENTATION + timeLable);	
		o.println("");
        o.println(IDENTATION+"public " + className + constructor0);
		o.println("");
        o.println(IDENTATION+"public " + className + constructor1);
		o.println("}");
		
		o.flush();
		char[] srcBody = caw.toCharArray();
		
		o.close();
	
		// Same rule as for the request: a failed serialVersionUID step fails the response only
		// when svIDrequired is true.
		return addSerialVerID( responseClassName, srcHead, srcBody ) || ! svIDrequired;
	}
	
	
	/**
	 * Writes the client module: its generated init reads the invoker and service name from
	 * configuration, activate resolves the remote target, and a nested class implements the
	 * interface by packing arguments into a request, sending it through handleRequest and
	 * converting the reply. Unlike request and response, this file is neither captured nor
	 * compiled, and the method always returns true.
	 */
	protected boolean createProxy(Class ifc, MethodPrototype[] prototypes)
		throws Exception
	{				
		String className = getShortClassName(getProxyClassName(ifc));				
		
		String reqClassName = getShortClassName(getRequestClassName(ifc));
		String respClassName = getShortClassName(getResponseClassName(ifc));
			
		String imports =
			"import mellano.uams.*;\n" +
			"import mellano.uams.module.*;\n" +						
			"import mellano.uamsimpl.client.comm.generic.*;\n" +
			"import mellano.uamsimpl.shared.comm.generic.*;\n" +
			"import mellano.uamsimpl.shared.utils.debug.DebugLog;\n";		
		
		String fields =
			IDENTATION+"public static final String PN_INVOKER=\"invoker.class\";\n" +
			IDENTATION+"public static final String PN_SERVICE_NAME=\"servicename\";\n" +
			IDENTATION+"protected UamsRemoteTarget m_target = null;\n" +	
			IDENTATION+"protected UamsRemoteServiceInvoker remoteInvoker = null;\n" + 
			IDENTATION+"protected String serviceName = null;\n"+
			IDENTATION+"protected UamsService service = null;\n";			
		
		// The nested implementation is named after the proxy, e.g. FooProxyModule_serviceImpl.
		String serviceClassSuffix = "_serviceImpl";
		
		String createService =
			IDENTATION + "protected UamsService createService()\n"+ 
			IDENTATION + "{ return new " + className + serviceClassSuffix + "(); }";			
		
		// In the generated code init must run before activate, because activate uses remoteInvoker
		// and serviceName that init sets; both properties are required and a missing one throws a
		// configuration exception.
		String init =
			IDENTATION + "public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) "+
			"throws UamsOperationException \n" +
			IDENTATION + "{\n" +
			DIDENTATION + "service = this.createService();\n" +			
			DIDENTATION + "String invokerName = props.getString(PN_INVOKER,null);\n" +
			DIDENTATION + "if (invokerName==null)\n" +
			TIDENTATION + "throw new UamsConfigurationException(\"not configured: \" + PN_INVOKER);\n" +			
			DIDENTATION + "remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invokerName);\n" +
			DIDENTATION + "if ( remoteInvoker == null )\n" +
			TIDENTATION + "throw new UamsOperationException(\"invoker not found: \" + invokerName);\n" +			
			DIDENTATION + "serviceName = props.getString(PN_SERVICE_NAME,null);\n" + 
			DIDENTATION + "if ( serviceName == null ) \n" +
			TIDENTATION + "throw new UamsConfigurationException(\"not configured: \" + PN_SERVICE_NAME);\n" +			
			IDENTATION + "}";
		
		String activate =
			IDENTATION + "public void activate() throws UamsOperationException \n" +
			IDENTATION + "{\n" +
			DIDENTATION + "super.activate();\n" +
			DIDENTATION + "try{\n" +
			TIDENTATION + "m_target = remoteInvoker.getRemoteTarget(serviceName);\n" +
			DIDENTATION + "}catch (UamsConfigurationException e){\n" +
			TIDENTATION + "throw e;}\n" +
			IDENTATION + "}";
		
		String introduce =
			IDENTATION + "public UamsModuleDescriptor introduce() {return null;}";
		
		String terminate = 
			IDENTATION + "public void terminate()\n"+ 
			IDENTATION + "{ service = null; remoteInvoker = null; }";
		
		String getService =
			IDENTATION + "public UamsService getService() { return service; }";
		
		// Generated handleRequest has two failure paths: an error response becomes a
		// COMMUNICATION_ERROR exception, and a response flagged UAMS_FAILURE rethrows the carried
		// UamsException or wraps the payload's text in a COMMUNICATION_ERROR exception.
		String handleRequest = 
			DIDENTATION+"/**\n" + 
			DIDENTATION+" *  General invocation method\n" +
			DIDENTATION+" **/\n" +
			DIDENTATION+"protected Object handleRequest("+reqClassName+" request) throws UamsException\n" +
			DIDENTATION+"{\n" +
			TIDENTATION+"UamsGenericResponse res = remoteInvoker.invoke(request,m_target);\n"+
			TIDENTATION+"if (res instanceof UamsErrorResponse) {\n" +
			FIDENTATION+"if(UamsVersion.DEBUG_MODE)\n" +
			PIDENTATION+"DebugLog.log(\"N/A\", this, \"handleRequest()\",\n" +
			PIDENTATION+TIDENTATION+" \" UAMS FAILURE: \" + ((UamsErrorResponse)res).getMessage());\n" +			
			FIDENTATION+"throw new UamsOperationException(\n" +
			PIDENTATION+"UamsOperationException.COMMUNICATION_ERROR,\n" +
			PIDENTATION+"((UamsErrorResponse)res).getMessage());\n" +
			TIDENTATION+"}\n" +
			TIDENTATION+respClassName+" response = ("+respClassName+")res;\n" +
			TIDENTATION+"if (response.UAMS_FAILURE) {\n" +
			FIDENTATION+"Object exc = response.getResponse();\n" +			
			FIDENTATION+"if ( exc instanceof UamsException )\n" +
			PIDENTATION+"throw (UamsException)exc;\n" +			
			FIDENTATION+"throw new UamsOperationException(\n" +
			PIDENTATION+"UamsOperationException.COMMUNICATION_ERROR,\n" +
			PIDENTATION+"exc.toString());\n" +			
			TIDENTATION+"}\n" +
			TIDENTATION+"return response.getResponse();\n" +
			DIDENTATION+"}";
			
		PrintWriter o = createSourceWriter(getProxyClassName(ifc));
			
		o.println(imports);
		
		o.println("import " + getRequestClassName(ifc)+';');
		o.println("import " + getResponseClassName(ifc)+';');
						
		o.println("");
		o.println("public class " + className+ " extends UamsAbstractModule\n{");
		o.println("");
		o.println("// Source generation time for run-time checks.Do not delete");
		o.println("");
		o.println(IDENTATION + timeLable);
		o.println("");
		o.println(fields);
		o.println(createService);
		o.println("");
		o.println(init);
		o.println("");
		o.println(activate);
		o.println("");
		o.println(introduce);
		o.println("");
		o.println(terminate);
		o.println("");
		o.println(getService);
		o.println("");
						
		// The nested class implements both the service interface, by its full name, and
		// UamsService.
		o.println(IDENTATION +
			"protected class " + className + serviceClassSuffix +"\n" +
			TIDENTATION + "implements " + (ifc.getName()) + ", UamsService\n"+
			IDENTATION+"{");		
		
		o.println(handleRequest);
		o.println("");
		
		for ( int i = 0, n = prototypes.length; i<n; i++)
		{
			MethodPrototype toImpl = prototypes[i];
			// getPrototype cleared ABSTRACT, so an interface method prints as "public" here and
			// the nested class can implement it.
			o.print(DIDENTATION + Modifier.toString(toImpl.modifiers) );
			o.print(" ");
			// java.lang types are written by simple name and others fully qualified; array names
			// come from getDataEntry, so "java.lang.String[]" is written as "String[]".
			if ( "java.lang".equals(getPackageName(toImpl.retValue.classname)) )
				o.print(getShortClassName(toImpl.retValue.classname) );
			else
				o.print(toImpl.retValue.classname );
			o.print(" ");
			o.print(toImpl.methodname);
			o.print("(");			
			
			int mm = ( toImpl.methodArgs == null ) ? 0 : toImpl.methodArgs.length;			
			
			for ( int j = 0; j< mm; j++)
			{
				if ( "java.lang".equals(getPackageName(toImpl.methodArgs[j].classname)) )
					o.print(getShortClassName(toImpl.methodArgs[j].classname) );
				else
					o.print(toImpl.methodArgs[j].classname );
				o.print(" ");
				o.print("arg_"+(j+1));
				
				if ( j < mm - 1 )
					o.print(", ");
			}
			o.print(")");
			
			// The generated signature repeats the interface method's declared exceptions by class
			// name.
			if ( toImpl.exceptions != null && toImpl.exceptions.length != 0)
			{
				o.println(" throws");
				for ( int j = 0, max = toImpl.exceptions.length; j < max; j++)
				{
					o.print(TIDENTATION+toImpl.exceptions[j]);
					if ( j < max - 1)
						o.print(",");					
					o.println("");					
				}
			}			
			
			o.println(DIDENTATION+ "{");
		
			o.println(TIDENTATION + "Object[] params = new Object["+mm+"];");
			
			for ( int j = 0; j< mm; j++)
			{
				boolean is = toImpl.methodArgs[j].isprimitive;
				String arg;
				
				// Primitive arguments are boxed with their wrapper constructor, e.g. "params[0] =
				// new Integer(arg_1);".
				if ( is )
					arg = "new " + toImpl.methodArgs[j].wrapperclass+"(arg_"+(j+1)+");";
				else
					arg = "arg_"+(j+1)+";";				
						
				o.println(TIDENTATION + "params["+j+"] = " + arg);
			}
		
			o.println(TIDENTATION+reqClassName + " req = new "+reqClassName+"(params);");
			o.println(TIDENTATION+ "req.setMethodId("+reqClassName+"."+getMethodConstantID(toImpl)+");");		
			
			
			// Result expression by return kind: void gives an empty string; a primitive, e.g. int,
			// gives "((Integer)handleRequest(req)).intValue()"; Object needs no cast; any other
			// type is cast to its declared name.
			boolean isObj = ! ( toImpl.retValue.isvoid || toImpl.retValue.isprimitive );			
			String invr = toImpl.retValue.isvoid ? "" : 
				( toImpl.retValue.isprimitive ? 
						"((" + toImpl.retValue.wrapperclass + ")" + "handleRequest(req))." +
						toImpl.retValue.wrapperGetterMethod + "()" : 
					(isObj && "java.lang.Object".equals(toImpl.retValue.classname)) ?
						"handleRequest(req)" :
						"("+toImpl.retValue.classname+")handleRequest(req)"); 
		
			
			o.println(TIDENTATION+ "try{");
			// For void methods the call is emitted on its own line and is followed by "return ;".
			if ( toImpl.retValue.isvoid )
				o.println(FIDENTATION + "handleRequest(req);");
			o.println(FIDENTATION + "return " + invr + ";");
			o.println(TIDENTATION+ "}");
			
			o.println(TIDENTATION+ "catch (Exception genEx){");
			// Each declared exception is rethrown as itself. Going through Object lets the
			// instanceof test and the cast compile even when a declared type, such as an Error
			// subclass, is not a subtype of Exception.
			if ( toImpl.exceptions != null && toImpl.exceptions.length != 0)
			{				
				for ( int j = 0, max = toImpl.exceptions.length; j < max; j++)
				{
					o.println(FIDENTATION + "if (((Object)genEx) instanceof " + toImpl.exceptions[j] + ")");
					o.println(PIDENTATION + "throw (" + toImpl.exceptions[j] + ")(Object)genEx;");
				}
			}
			
			// Any other exception leaves as a RuntimeException that keeps only the original's
			// text.
			o.println(FIDENTATION + "throw new RuntimeException(genEx.toString());");
			o.println(TIDENTATION +"}");
			o.println(DIDENTATION+ "}");
			o.println("");
			o.println("");
		}
		
		o.println(IDENTATION+ "}");
		o.println("}");
		
		o.flush();
		o.close();
	
		return true;
	}
	
	/**
	 * Writes the server handler: handle casts the request, finds the service object by index or by
	 * name, and switches on the request's method id to unpack the parameters, call the service
	 * method and wrap the result in a response. Any Throwable from the call becomes a
	 * UamsException inside a response flagged as failed, and an unknown method id returns null.
	 * Always returns true.
	 */
	protected boolean createHandler(Class ifc, MethodPrototype[] prototypes)
		throws Exception
	{				
		String imports =
			"import mellano.uams.*;\n" +						
			"import mellano.uamsimpl.shared.comm.generic.*;\n" +
			"import mellano.uamsimpl.shared.utils.debug.DebugLog;\n";		
		
		PrintWriter o = createSourceWriter(getHandlerClassName(ifc));
		
		o.println(imports);
		
		o.println("import " + getRequestClassName(ifc)+';');
		o.println("import " + getResponseClassName(ifc)+';');
		o.println("");
			
		String className = getShortClassName(getHandlerClassName(ifc));
		String reqClassName = getShortClassName(getRequestClassName(ifc));
		String respClassName = getShortClassName(getResponseClassName(ifc));
		
		
		o.println("public class " + className + " implements UamsRequestHandler\n{");
		o.println("");
		o.println("// Source generation time for run-time checks. Do not delete");
		o.println(IDENTATION + timeLable);			
		o.println("");
	
		o.println(IDENTATION+"public UamsGenericResponse handle(UamsGenericRequest req)\n"+IDENTATION+"{");
		o.println(DIDENTATION+reqClassName+" request = ("+reqClassName+")req;");				
			
		o.println(DIDENTATION+"int serviceIndex = request.getServiceIndex();");
		o.println(DIDENTATION+ifc.getName()+" "+ " service = null;");		
		
		o.println(DIDENTATION+"try {");
		// A non-negative service index selects lookup by index; a negative one falls back to
		// lookup by the request's service name.
		o.println(TIDENTATION+"if (serviceIndex>=0){");
		o.println(TIDENTATION+ " service = (" +  ifc.getName() + ")")	;
		o.println(FIDENTATION+DIDENTATION+"UamsSystem.getService(null, serviceIndex);");
		o.println(TIDENTATION+"}");
		o.println(TIDENTATION+"else {");
		o.println(TIDENTATION+ " service = (" +  ifc.getName() + ")");
		o.println(FIDENTATION+DIDENTATION+"UamsSystem.getService(null, request.getServiceName());");
		o.println(TIDENTATION+"}");
		o.println(DIDENTATION+"}");
		o.println(DIDENTATION+"catch (Exception e) {");
		o.println(TIDENTATION+"if(UamsVersion.DEBUG_MODE)");
		o.println(FIDENTATION+"DebugLog.log(\"N/A\", this, \"handleRequest()\",");
		o.println(PIDENTATION+" \" UAMS FAILURE: service ID not found: \" + serviceIndex );");
		o.println(TIDENTATION+"return new UamsErrorResponse(e.toString());");		
		o.println(DIDENTATION+"}");
		
		o.println(DIDENTATION+"int methodId = request.getMethodId();");
		o.println(DIDENTATION+"Object[] params = request.getParams();");
		// Case labels use the request's method constants, so they match whatever numbering the
		// request class was given.
		o.println(DIDENTATION+"switch (methodId){");		
				
		for ( int i = 0, n = prototypes.length; i<n; i++)
		{
			MethodPrototype toImpl = prototypes[i];					
			int mm = ( toImpl.methodArgs == null ) ? 0 : toImpl.methodArgs.length;				
			
			o.println(TIDENTATION+"case "+reqClassName+"."+getMethodConstantID(toImpl)	+ ": { ");
			o.println(FIDENTATION+ "try{");			
			
			o.print(PIDENTATION);
			// Non-void results are stored in a variable of the declared type name, fully qualified
			// even for java.lang types.
			if ( ! toImpl.retValue.isvoid )
				o.print(toImpl.retValue.classname+" retval = ");
			
			o.print("service."+toImpl.methodname+"(");
			for ( int j = 0; j< mm; j++ )
			{
				String toAdd;
				
				// Primitive parameters are unboxed, e.g. "((Integer)params[0]).intValue()"; Object
				// parameters pass through uncast and others are cast to their declared type.
				if ( toImpl.methodArgs[j].isprimitive )
				{
					toAdd = "((" + toImpl.methodArgs[j].wrapperclass + ")" +
						"params["+j+"])." + toImpl.methodArgs[j].wrapperGetterMethod + "()";
				}else if ( "java.lang.Object".equals(toImpl.methodArgs[j].classname) ){
					toAdd = "params[" + j + "]";
				}else{
					toAdd = "("+toImpl.methodArgs[j].classname + ")params["+j+"]";
				}	
				o.print(toAdd);
				
				if ( j < mm - 1)			
			 		o.print( ",");			
			}	
			o.println(");");
			
			o.print (PIDENTATION +  respClassName+" response = new "+respClassName+"(");
			// Primitive results are boxed into the response constructor, e.g. "new
			// Integer(retval)"; void methods get a response built with no argument.
			String toAdd = toImpl.retValue.isvoid ? "" : 
				(toImpl.retValue.isprimitive ? "new " +
					toImpl.retValue.wrapperclass+"(retval)" : 
						"retval");
			o.println(toAdd+");");			
			o.println(PIDENTATION + "return response;");			
			o.println(FIDENTATION+ "}");	
			// Catching Throwable means Errors from the service call also come back as failure
			// responses instead of escaping the handler.
			o.println(FIDENTATION+ "catch (Throwable tx ){");
			o.println(PIDENTATION+"UamsException uex = "+
			        "( tx instanceof UamsException ) ?"); 
			o.println(PIDENTATION+PIDENTATION+"(UamsException)tx :");
			o.println(PIDENTATION+PIDENTATION+"new UamsOperationException(");
			o.println(PIDENTATION+PIDENTATION+PIDENTATION+"UamsOperationException.UNKNOWN_ERROR,");
			o.println(PIDENTATION+PIDENTATION+PIDENTATION+"UamsException.getNestedMessage(tx));");
			o.println(PIDENTATION+respClassName + " failResp = " + "new " + respClassName + "(uex);");
			o.println(PIDENTATION+"failResp.setUamsFailure();");
			o.println(PIDENTATION+"return failResp;");
			o.println(FIDENTATION+"}");
			o.println(TIDENTATION+"}");				
		}
		
		// An unknown method id logs only in debug mode and returns null instead of a response.
		o.println(TIDENTATION+"default:");
		o.println(FIDENTATION+"if(UamsVersion.DEBUG_MODE)");
		o.println(PIDENTATION+"DebugLog.log(\"N/A\", this, \"handleRequest()\",");
		o.println(PIDENTATION+TIDENTATION+"\"unknown method request: \" + methodId);");		
		o.println(FIDENTATION+"return null;");	
		o.println(DIDENTATION+ "}");
		o.println(IDENTATION+ "}");		
		o.println("}");
		
		o.flush();
		o.close();
		
		return true;
	}	
	
	/**
	 * Writes the comment block placed at the top of every generated file, after the package line;
	 * it is written by createSourceWriter and so is not part of the captured head.
	 */
	protected void addSourceHeader( PrintWriter o ) throws IOException
	{
		int year = Calendar.getInstance().get(Calendar.YEAR);
		o.println("/**");
		o.println("*");
		o.println("*  Copyright (c) 1999, " + year + " Example Corp. All Rights Reserved.");
		o.println("*");
		o.println("*");
		o.println("*  NOTE: this is a generated source, so it shoudn't");
		o.println("*        be edited manually without special reasons.");
		o.println("*  Source generator: " +this.getClass().getName());		
		// Each file gets its own write time here, unlike timeLable, which is fixed once per run.
		o.println("*  Generated at: " + new Date(System.currentTimeMillis()));
		o.println("*");
		o.println("**/");
		o.println("");
		o.println("");
		o.println("");
	}

	protected void checkIdemp(Class ifc, MethodPrototype[] prototypes)
		throws Exception
	{		
		// The two-argument lookup yields null when the file does not exist.
		File source = getSourceFile(ifc.getName(),path);		
		
		if ( source == null || ! source.exists() )			
		{			
			return; 
		}
		
		BufferedReader br = new BufferedReader( new FileReader(source) );
		StreamTokenizer stk = new StreamTokenizer(br);
		stk.eolIsSignificant(false);
		stk.slashSlashComments(true);		
		stk.wordChars('@','@');
		stk.wordChars('*','*');
		stk.wordChars('/','/');
		stk.ordinaryChar('(');
		stk.ordinaryChar(')');		
		stk.whitespaceChars(',',',');		
		
		// Maps a signature such as "put(String,int):void" to the Boolean read from its tag.
		Map methodsToIdemp = new HashMap(prototypes.length);		
		
		try{
		// Each pass handles one javadoc comment; the loop ends at end of input.
		lp:
		while ( stk.ttype != StreamTokenizer.TT_EOF )
		{
			// assuming the javadoc does not have comments
			stk.slashStarComments(false);			

			stk.nextToken();
			while ( stk.ttype != StreamTokenizer.TT_EOF && 
				( stk.sval == null || ! stk.sval.startsWith("/**") ) )
					stk.nextToken();
			if ( stk.ttype == StreamTokenizer.TT_EOF )
				break;
			
			// found javadoc
			stk.nextToken();
			while ( stk.ttype != StreamTokenizer.TT_EOF && 
				( stk.sval == null || ! stk.sval.equals(IDEMP_TAG) && ! stk.sval.endsWith("*/") ) )
					stk.nextToken();
			if ( stk.ttype == StreamTokenizer.TT_EOF )
				continue lp;
			
			// found "@idemp" or comment end			
			// "@idemp" or comment was cut, cont. javadoc search
			if ( stk.sval != null && stk.sval.endsWith("*/") )
				continue lp;					
			
			stk.nextToken();			
			if ( stk.ttype == StreamTokenizer.TT_EOF )
				continue lp;			
			
			// found "@idemp Value"
			String idempValue = stk.sval;			
			Boolean bo = null;
			// Only "true" or "false", in any case, is accepted; any other value leaves bo null and
			// is reported once the method signature is known.
			if ( Boolean.TRUE.toString().equalsIgnoreCase( idempValue )  )
				bo = Boolean.TRUE;
			else if ( Boolean.FALSE.toString().equalsIgnoreCase( idempValue ) )
				bo = Boolean.FALSE;		
			
			// skipt other tags and a cut javadoc
			stk.nextToken();
			// Skips the rest of the javadoc up to its closing word.
			while ( stk.ttype != StreamTokenizer.TT_EOF && 
				( stk.sval == null || ! stk.sval.endsWith("*/") ) )
					stk.nextToken();
			if ( stk.ttype == StreamTokenizer.TT_EOF )
				break lp;			
			
			// found "*/", lets search method, expect method can be written
			// in one line
			stk.slashStarComments(true);
			stk.nextToken();
			if ( stk.ttype == StreamTokenizer.TT_EOF )
				break lp;			
			
			// found probably method start xxxx. Lets see
			if ( "public".equals( stk.sval ) )
			{
				stk.nextToken();
				if ( stk.ttype == StreamTokenizer.TT_EOF )
					break lp;
			}
			
			// found type
			String methodRetType = stk.sval;						
			stk.nextToken();
			if ( stk.ttype == StreamTokenizer.TT_EOF )
				break lp;			
			
			// found method name
			String methodName = stk.sval;			
			stk.nextToken();			
			if ( stk.ttype == StreamTokenizer.TT_EOF )
				break lp;
			
			// skipt parameters
			List parNames = new ArrayList();
			// Each pass takes one parameter type, reduced to its simple name, and then consumes
			// the parameter name after it; the loop stops at ')'. For "put(java.lang.String key,
			// int v)" it collects "String" and "int".
			while ( stk.nextToken() != StreamTokenizer.TT_EOF && ')' != stk.ttype )
			{				
				parNames.add( getShortClassName( stk.sval ) );
				stk.nextToken();
			}
			
			// The signature uses simple names throughout, matching how
			// getMethodSignature(MethodPrototype) builds the keys compared below.
			String methodSignature = getMethodSignature(methodName, methodRetType, parNames);
			// found method return type, sig and values			
			
			if ( bo == null )
			{
				// A method with an unreadable tag gets no entry, so it keeps null and falls back
				// to the default.
				System.out.println("Warning: unexpected Idemp value="+ idempValue +" " + 
					" found for method " + methodSignature + " The default value assigned." );
				
				continue lp;				
			}			
			
			// If the same signature is tagged twice, the later tag wins.
			methodsToIdemp.put(methodSignature, bo);
		}
		
		}finally{
			// The reader is closed even when tokenizing throws.
			br.close();
		}
		
		if ( debug )
			System.out.println("debug: class " + getShortClassName(ifc.getName()) + " source analyze " );
		
		// Every prototype is assigned, so any method not found in the source is set to null here.
		for ( int i =0, n = prototypes.length; i < n; i++)
		{
			String methodSignature = getMethodSignature(prototypes[i]);			
			Boolean bo = (Boolean) methodsToIdemp.get(methodSignature);			
			
			prototypes[i].isIdempotent = bo;
					
			if ( debug )
			System.out.println("debug: Method " + getShortClassName(ifc.getName()) + "." + methodSignature + " found to be IDEMP type def: " + bo);					
		}
		
		if ( debug )
			System.out.println("debug: source end reached : class " + 
				getShortClassName(ifc.getName()) + "" );
	}
	
	/**
	 * Builds "name(ArgType,...):ReturnType" from simple type names, e.g.
	 * "find(String,int):Object". It reads methodArgs without a null check, relying on getPrototype
	 * always setting an array.
	 */
	protected String getMethodSignature(MethodPrototype prt)
	{
		StringBuffer sb = new StringBuffer( prt.methodname );
		sb.append('(');
		
		for ( int i= 0; i< prt.methodArgs.length; i++ )
		{
			sb.append(getShortClassName(prt.methodArgs[i].classname));
			
			if ( i < prt.methodArgs.length - 1 )
				sb.append(',');
		}		
		
		sb.append("):").append(getShortClassName(prt.retValue.classname));
		
		return sb.toString();
	}
	
	/**
	 * Builds the same format directly from a reflected method, simple names from Class.getName for
	 * arguments and return type.
	 */
	protected String getMethodSignature(Method m)
	{
		Class[] types = m.getParameterTypes();		
		
		StringBuffer sb = new StringBuffer( m.getName() );
		sb.append('(');
		
		int n = types == null ? 0 : types.length;
		for ( int i= 0; i< n; i++ )
		{			
			sb.append(getShortClassName(types[i].getName()));
			
			if ( i < n -1 )
				sb.append(',');
		}		
		
		sb.append("):").append(getShortClassName(m.getReturnType().getName()));
		
		return sb.toString();
	}
	
	/**
	 * Format used for methods found by the source scan; params already hold simple names and only
	 * the return type is shortened here.
	 */
	protected String getMethodSignature(String mName, String mRetType, List params)
	{		
		StringBuffer sb = new StringBuffer( mName ).append('(');
		
		int len = params.size();		
		
		for ( int i = 0; i< len; i++ )
		{	
			sb.append( params.get(i) );
			
			if ( i != len - 1 )
				sb.append(',');
		}
		
		sb.append("):").append(getShortClassName(mRetType));
		
		return sb.toString();
	}	
	
	/**
	 * Collects prototypes of all super-interfaces recursively, then this interface's own methods,
	 * keyed by signature. An entry is stored when its signature is new or when it carries an
	 * idempotency value, so a tagged declaration replaces an earlier one and an untagged one never
	 * does. Example: a super-interface tags "get(String):Object" false and this interface inherits
	 * it untagged, so the super-interface's false is kept. The result order follows the map.
	 */
	protected MethodPrototype[] getPrototypes(Class ifcl)
	{		
		Map methodsToPrototypes = new HashMap();		
		Class supers[] = ifcl.getInterfaces();
		int n = supers == null ? 0 : supers.length;
		
		for ( int i= 0; i < n; i++)
		{	
			MethodPrototype[] p = getPrototypes(supers[i]);
			int len = p == null ? 0 : p.length;
			
			for ( int j = 0 ; j < len; j++)
			{					
				String custSig = getMethodSignature(p[j]);

				if (  
					! methodsToPrototypes.containsKey(custSig) ||
					p[j].isIdempotent != null )
				{
					methodsToPrototypes.put( custSig, p[j] );
				}
			}
		}		
		
		// getMethods returns only public methods, including ones inherited from super-interfaces,
		// so the public test below passes for each and k ends at the array length.
		Method[] methods = ifcl.getMethods();
		MethodPrototype[] prototypes = new MethodPrototype[methods == null ? 0 : methods.length];
		int k = 0;
		n = methods == null ? 0 : methods.length;

		for ( int i = 0; i < n; i++)
		{
			if ( Modifier.isPublic(methods[i].getModifiers() ) )
				prototypes[k++] = getPrototype(methods[i]);
		}

		// A failed scan only warns; the prototypes keep a null value and take the default unless a
		// super-interface supplied one.
		try{					
			checkIdemp(ifcl, prototypes);
		}catch(Exception e)
		{
			System.out.println("Warning: failed on idemp check for class " + ifcl.getName() + " : ");
			System.out.println(" " + e);
			e.printStackTrace();
		}
		
		for ( int i=0; i< k; i++)
		{	
			String custSig = getMethodSignature(prototypes[i]);

			if (  
				! methodsToPrototypes.containsKey(custSig) ||
				prototypes[i].isIdempotent != null )
			{										
				methodsToPrototypes.put( custSig, prototypes[i] );			
			}
		}
		
		// Duplicates across the interface hierarchy have collapsed into one entry per signature.
		prototypes = new MethodPrototype[methodsToPrototypes.size()];
		methodsToPrototypes.values().toArray(prototypes);
		
		return prototypes;
	}
	
	/**
	 * Converts a reflected method into a prototype: modifiers, declared exception class names, the
	 * return type and one DataEntry per parameter.
	 */
	protected MethodPrototype getPrototype(Method m)
	{
		MethodPrototype mp = new MethodPrototype();
		mp.methodname = m.getName();		
		mp.modifiers = m.getModifiers();
		// Clearing ABSTRACT lets the generated implementations print "public" instead of "public
		// abstract".
		mp.modifiers &= ~Modifier.ABSTRACT ;
		
		// exceptions stays null when the method declares none; the generators check for both null
		// and empty.
		Class se[] = m.getExceptionTypes();
		
		if ( se != null && se.length > 0 )
		{
            String[] toStore = new String[se.length];
            
            for ( int i = 0; i < se.length; i++)
                toStore[i] = se[i].getName();
            
            mp.exceptions = toStore;
		}		
		
		mp.retValue = getDataEntry(m.getReturnType() );
		Class[] inarg = m.getParameterTypes();
		List methodArgs = new ArrayList();

		for ( int i = 0, n = inarg == null ? 0 : inarg.length; i < n; i++)
		{			
			methodArgs.add(getDataEntry(inarg[i] ));
		}
		
		// A method without parameters gets a zero-length array, never null, which
		// getMethodSignature(MethodPrototype) relies on.
		Object[] oo = methodArgs.toArray();		
		DataEntry[] toSet = new DataEntry[oo.length];
		System.arraycopy(oo,0,toSet,0,oo.length);
		
		mp.methodArgs = toSet;
		
		return mp;
	}
	
	/**
	 * Returns the text after the last dot, or the whole string when there is none: "a.b.C" gives
	 * "C".
	 */
	protected String getShortClassName(String clName)
	{
		int p = clName.lastIndexOf('.');
		
		return clName.substring( p+1);
	}
	
	/**
	 * Returns everything before the last dot, or "" when there is none, so callers test for empty
	 * rather than null.
	 */
	protected String getPackageName(String clName)
	{
		int p = clName.lastIndexOf('.');		
		
		return ( p != -1 ) ? clName.substring(0,p) : "";
	}
	
	/**
	 * Describes a type for code generation. Primitives get their wrapper and unboxing method;
	 * reflection names arrays like "[[I", so they are rebuilt in source form: for int[][] the loop
	 * walks two component levels to int, giving "int[][]". Arrays of primitives count as
	 * non-primitive.
	 */
	protected DataEntry getDataEntry( Class cl )
	{
		DataEntry de = new DataEntry();
		de.classname = cl.getName();		
		
		if ( cl.isPrimitive() )
		{
			de.isprimitive = true;
			de.wrapperclass = (String)primTOwrapper.get(de.classname);
			
			// void is marked both primitive and void; the generators test isvoid first so it is
			// never boxed.
			if ( de.classname.equals("void") )
				de.isvoid = true;
			else
				de.isvoid = false;			
			
			de.wrapperGetterMethod = (String)unwrapMethod.get(de.wrapperclass);
		}else{
			de.isprimitive = false;
			boolean isArray = cl.isArray();
			
			if (isArray)
			{
				Class part = cl;
				int dim = 0;
				
				do{
					part = part.getComponentType();
					dim++;
				}while ( part.isArray() );				
				
				de.classname = part.getName();				
				
				for ( int i = 0; i < dim; i++)
				{
					de.classname += "[]";
				}
			}else{
				de.classname = cl.getName();
			}
		}
		
		return de;
	}
	
	/**
	 * Inner, non-static class, so each instance is tied to a compiler instance. isIdempotent null
	 * means no tag was found; modifiers is -1 until getPrototype sets it.
	 */
	class MethodPrototype
	{
		int modifiers = -1;
		Boolean isIdempotent = null;
		DataEntry retValue = null;		
		String methodname = null;
		DataEntry[] methodArgs = null;
		String[] exceptions = null;		
	}
		
	/**
	 * Type description for one parameter or return value; the wrapper fields are only filled for
	 * primitives.
	 */
	class DataEntry
	{
		boolean isprimitive = false;
		boolean isvoid = false;		
		String classname = null;
		String wrapperclass = null;
		String wrapperGetterMethod = null;
	}
	
	/**
	 * Builds the request constant name from the upper-cased method name and each argument's simple
	 * type name, with '[' as 'a' and ']' as 'r' so array types give a valid identifier. For
	 * find(java.lang.String[], int) the result is "FIND_STRINGar_INT_METHOD".
	 */
	protected String getMethodConstantID(MethodPrototype proto)
	{
		StringBuffer sb = new StringBuffer(proto.methodname.toUpperCase());
		sb.append('_');
		
		for ( int i = 0, n= ( proto.methodArgs == null ) ? 0 : proto.methodArgs.length; i<n; i++)
		{
			String argType = proto.methodArgs[i].classname;
			sb.append(
				argType.substring(argType.lastIndexOf('.')+1).toUpperCase().replace('[','a').replace(']','r')
				).append('_');
		}
				
		sb.append("METHOD");
		
		return sb.toString();
	}
	
	/**
	 * For interface x.y.Foo and base "a.b" this gives "a.b.shared.comm.impl.FooRequest"; with no
	 * base package just "FooRequest".
	 */
	protected String getRequestClassName(Class ifc)
	{
		String fullClassName = ifc.getName();
		String className = fullClassName.substring(1+ fullClassName.lastIndexOf(".") );
		
		String packageName = basepakage == null ? "" : 
			basepakage+'.'+ SHARED_PACKAGE + '.';
		
		return packageName + className + "Request";
	}
	
	protected String getResponseClassName(Class ifc)
	{
		String fullClassName = ifc.getName();
		String className = fullClassName.substring(1+ fullClassName.lastIndexOf(".") );
		
		String packageName = basepakage == null ? "" : 
			basepakage +'.'+ SHARED_PACKAGE  + '.';
		
		return packageName + className + "Response";
	}
	
	protected String getProxyClassName(Class ifc)
	{
		String fullClassName = ifc.getName();
		String className = fullClassName.substring(1+ fullClassName.lastIndexOf(".") );
		
		String packageName = basepakage == null ? "" : 
			basepakage+'.'+ CLIENT_PACKAGE + '.';		
		
		return packageName + className + "ProxyModule";
	}
	
	protected String getHandlerClassName(Class ifc)
	{
		String fullClassName = ifc.getName();
		String className = fullClassName.substring(1+ fullClassName.lastIndexOf(".") );				
		
		String packageName = basepakage == null ? "" : 
			basepakage+'.'+ SERVER_PACKAGE + '.' ;		
		
		// The handler name wraps the interface's simple name: Foo gives "ServerFooHandler".
		return packageName + "Server" + className + "Handler";
	}
	
	protected PrintWriter createSourceWriter(String className) throws IOException
	{
		return createSourceWriter( className, null);
	}
	
	/**
	 * Opens a generated source for writing: optional delete, parent directories, a truncating file
	 * writer, an optional tee into dupOut, then the package line and header. The caller must close
	 * the returned writer to flush and release the file.
	 */
	protected PrintWriter createSourceWriter(String className, Writer dupOut) throws IOException
	{
		File f = getSourceFile(className, path, false);
		
		if ( this.overwrite && f.exists() )
		{
			f.delete();
		}
		
		// Directories for the package path are created on demand, e.g. "out/a/b" for class a.b.Foo
		// under path "out".
		File parent = f.getParentFile();
		
		// create hierarchy not exist
		if ( parent != null && ! parent.exists() ) 
		{
			parent.mkdirs();
		}	
		
		Writer w = new BufferedWriter(new FileWriter(f));
		
		// With a second target every character written also goes to dupOut, which createRequest
		// and createResponse use to capture their text.
		if ( dupOut != null) 
			w = new BCCedWriter(w, dupOut);			
		
		PrintWriter out = new PrintWriter( w );
		String packageName = getPackageName(className);
		
		// getPackageName returns "" for a class with no package, which suppresses the package
		// line.
		if ( packageName != null && ! "".equals( packageName ) )
		{
			out.println("package " + packageName+ ';');
			out.println("");
		}	
		this.addSourceHeader(out);
		
		return out;
	}
	
    /**
     * Forwards each write, flush and close to both the file writer and the copy, so the copy holds
     * exactly what the file receives.
     */
    class BCCedWriter extends FilterWriter
	{
		Writer copy;
		
		BCCedWriter(Writer o, Writer p)
		{
			super(o);
			copy = p;
		}
		
		public void write(int c) throws IOException 
		{
			super.write(c);
			copy.write(c);			
		}
		
		public void write(char[] cbuf, int off, int len) throws IOException
		{
			super.write(cbuf,off,len);
			copy.write(cbuf,off,len);			
		} 
		
		public void write(String s, int off, int len) throws IOException
		{
			super.write(s,off,len);
			copy.write(s,off,len);
		}
		
		public void flush() throws IOException
		{
			super.flush();
			copy.flush();
		}
		
		public void close() throws IOException
		{
			super.close();
			copy.close();
		}		
	}
	
	/**
	 * For default basePath = "."
	 */
	protected File getSourceFile(String className, String basePath)
	{
		// Returns null when the file is absent, so callers check for null.
		return getSourceFile(className, basePath, true);
	}
	
	/**
	 * Maps a class name to its source path: "a.b.Foo" with basePath "src" gives
	 * "src/a/b/Foo.java". With exists true the result is null for a missing file; otherwise the
	 * File is returned regardless.
	 */
	protected File getSourceFile(String className, String basePath, boolean exists)
	{
		String sfName = className.replace('.','/')+".java";
		if ( basePath != null)
		{
			sfName = basePath+'/'+sfName;
		}			
		
		File f = new File(sfName);
		
		if ( ! exists ) 
		{
			return f;
		}else{
			return f.exists() ? f : null;
		}
		
	}
	
	/**
	 * Compiles one source file into a fresh temporary directory and loads the class from there.
	 * Returns null if the source is missing, compilation fails or loading fails; the temporary
	 * directory is removed in the two later cases.
	 */
	protected Class compileClass(String className, String basePath) 
		throws Exception
	{
		File f = getSourceFile(className, basePath, false);
		
		if ( ! f.exists() )
		{				
			System.out.println( "Failed: Neither interface class nor source were found: " + f );			
			return null;
		}		
		
		// The current class path serves both for compiling and for the loader, so classes the
		// source depends on can be found.
		String cp = System.getProperty("java.class.path");		
		
		// The JDK's own compiler (javax.tools) does the compiling; tools.jar and its
		// sun.tools.javac.Main are gone since JDK 9.
		javax.tools.JavaCompiler javac = javax.tools.ToolProvider.getSystemJavaCompiler();			
		
		// Named after the current time in milliseconds and placed under basePath when one is
		// given.
		String artifacts= "ucm_" + System.currentTimeMillis();			
		
		if ( basePath != null ) 
			artifacts= basePath+pathSeparator+artifacts;						
		
		File artFile = new File( artifacts );
		
		artFile.mkdir();
					
		String[] params = 
			new String[]{"-d", artifacts,"-classpath", cp, f.getAbsolutePath()};						
		
		// run returns 0 on success; compiler messages and errors both go to standard output.
		boolean compiled = javac.run(null, System.out, System.out, params) == 0;			
		
		if ( ! compiled )
		{
			rm(artFile);
			return null;		
		}	
		
		// url classpath:		
		URL urls[] = new URL[1+new StringTokenizer(cp, classPathSeparator).countTokens()];			
		urls[0] = new File(artifacts).getCanonicalFile().toURL();			
		
		StringTokenizer pstk = new StringTokenizer(cp, classPathSeparator);
		for ( int i = 1; i < urls.length; i++ )
				urls[i] = new File(pstk.nextToken()).getCanonicalFile().toURL();						
		
		// A null parent keeps the application loader out of the search, and the temporary
		// directory comes first, so the freshly compiled class is the one found.
		ClassLoader cloader = new URLClassLoader(urls,null);			
		
		Class toCompile = null;
		
		try{
			toCompile = cloader.loadClass(className);							
			
		}catch( Exception e )
		{
			System.out.println("failed to load class " + className + " : " + e);
			e.printStackTrace();
		}			
		
		// The directory is removed whether or not loading succeeded.
		rm(artFile);						
		
		return toCompile;			
	}
	
	
	/**
	 * Deletes a file, or a directory after recursively deleting its contents depth-first; a
	 * missing path has no entries and its delete does nothing.
	 */
	protected void rm(File f)			
	{
		if ( ! f.isFile() )
		{			
			File[] f1 = f.listFiles();				
			for ( int j = 0, max=( f1 == null ) ? 0 : f1.length; j<max; j++)
			{			
				rm(f1[j]);
			}			
			f.delete();		
		}else{
			f.delete();
		}			
	}
		
	/**
	 * Compiles the source just written, computes its serialVersionUID, then rewrites the file as
	 * header, head, the UID field and body. The original is kept as a backup until the new file is
	 * complete and restored if anything throws. Returns false on any failure, which callers treat
	 * as fatal only when svIDrequired is true.
	 */
	protected boolean addSerialVerID(
		String className, 
		char[] headDefs, 
		char[] bodyDefs)
	{		
		String m = "static final long serialVersionUID = ";
		File f = null;
		File backup = null;		
		
		try{
			// Compiles the file as written, which has no serialVersionUID yet, so the value
			// computed below is the default one for that class.
			Class compCl = compileClass(className, this.path);
			
			if ( compCl == null)
			{
				System.err.println("Warning: failed to compile class " + className);				
				return false;				
			}
			
			// lookup yields null for a class that is not Serializable, which ends in the catch
			// branch below.
			ObjectStreamClass osc = 
				ObjectStreamClass.lookup(compCl);
			
			long serVerUID = osc.getSerialVersionUID();
			((URLClassLoader)compCl.getClassLoader()).close();
			
			// The existence check yields null if the source vanished since it was written.
			f = getSourceFile(className, this.path);
			
			if ( f == null )
			{
				return false;	
			}			
			
			File parent = f.getParentFile();
			String bname = f.getName() + "_bak";			
			
			backup = new File(parent, bname);
			
			// The old source becomes "Name.java_bak" beside it so it can be put back if rewriting
			// fails.
			f.renameTo(backup);
			
			// A new writer writes the package line and header first, which is why the captured
			// head omits them.
			PrintWriter  o = createSourceWriter(className);				
			
			o.write( headDefs );
			o.println("");
			o.println( IDENTATION + m + serVerUID + "L;");
			o.println("");
			o.write( bodyDefs );				
		
			o.flush();
			o.close();				
			// The backup is deleted only after the new file has been completely written and
			// closed.
			backup.delete();
			
			return true;
		}catch( Exception e)
		{					
			System.err.println("Warning: failed to compute SerialVerID for " +className);
			System.err.println("Failure description: "  + e	);
			e.printStackTrace();			
			System.err.println("Continuing..");
			
			// If the backup was made, it is renamed back to the source name.
			if ( f != null && backup != null )
			{
				backup.renameTo(f);	
			}		
			
			return false;
		}
	}
	
	static protected Class javacClass = null;
			
	/**
	 * Loads a compiler class from tools.jar under java.home and caches it in a static field; the
	 * second null check inside the lock keeps two callers from loading it twice.
	 */
	protected Class getJavacClass()				
		throws Exception		
	{
		if ( javacClass != null )
			return javacClass;
		
		synchronized(this)
		{
			if ( javacClass != null )
				return javacClass;			
			
			String jh = System.getProperty("java.home");
			
			if ( jh.endsWith(pathSeparator) )
			{
				jh = jh.substring(0, jh.length()-pathSeparator.length() );
			}
			
			// A java.home ending in "jre" is cut back to its parent, so the jar is looked for in
			// the JDK's own lib directory.
			if ( jh.endsWith("jre") )
				jh = jh.substring( 0 , jh.length() - 3);
			
			String tool = jh + pathSeparator + "lib" + pathSeparator + JAVAC_JAR;			
			
			File toolF = new File(tool);
			
			ClassLoader cloader = new URLClassLoader(new URL[]{toolF.toURL()});
			
			String javacClassName = System.getProperty("javac", JAVAC_CLASS);					
			
			javacClass = cloader.loadClass( javacClassName );
		}
		
		return javacClass;		
	}		
	
	/**
	 * Replaces every occurrence of rep literally, scanning left to right without regular
	 * expressions; "a{rq.cl}b" with rep "{rq.cl}" and with "{0}" gives "a{0}b".
	 */
	protected static String replace(String s, String rep, String with)
	{		
		int ind = 0, last = 0;
		StringBuffer sb = new StringBuffer();
		
		while ( (ind = s.indexOf(rep,ind)) > -1 )
		{
			sb.append( s.substring( last, ind ) );
			sb.append( with );
			ind += rep.length();
			last = ind;
		}
		
		sb.append( s.substring(last) );
		
		return sb.toString();
	}
	
	/**
	 * Backslash-n becomes the platform line separator, backslash-t a tab, and a double backslash a
	 * single one. Because newlines are replaced first, an argument of a comma, two backslashes and
	 * n becomes a comma, one backslash and a line break.
	 */
	static protected String replaceEscapes(String s)
	{
		s = replace(s, "\\n", System.getProperty("line.separator"));
		s = replace(s, "\\t", "\t");
		s = replace(s, "\\\\", "\\");
		
		return s;		
	}
	
	/**
	 * Turns a missing class into an Error, so a lookup needs no checked exception.
	 */
	static Class classForName(String name) 
    {        
		try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            // Only the message of the original exception is kept.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

	static Class
       	outputStreamClass,
		stringClass,
		stringArrayClass;
}
