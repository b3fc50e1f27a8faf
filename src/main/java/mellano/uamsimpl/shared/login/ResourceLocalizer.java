package mellano.uamsimpl.shared.login;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 *	Utility to create source class or resource template, describing resources
 *	to be translated
 */
public class ResourceLocalizer
{
	
	public static final String USAGE =
" <>.ResourceLocalizer <options> <class_name>\n"
+"\tOptions:\n"
+"\t\t-template : flag to create localized resources text file\t or\n"
+"\t\t-make : flag to create resource class\n"
+"\t\t\t-lang : locale's language\n"
+"\t\t\t[ -country ]: locale's country \n"
+"\t\t[ -d <source path> ] - sources path root\n"
+"\t\t-file template file name";
	
	public static final String RESOURCE_FILE_EXT = ".properties";

	static Class javaLangClass;
	static Class rejectReasonClass;

 	public static void main(String[] args)
 		throws Exception
 	{
 		int mode = -1;
 		String srcpath = null;
 		String zfile = null;
 		String lang = null;
 		String country = "";
 		int cnt = ( args == null ) ?  0 : args.length;
 	
 		for  ( int i = 0; i < cnt-1; i++ )
 		{
 			if ( mode == -1 && args[i].equals("-template") )
 				mode = 1;
 			else if ( mode == -1 && args[i].equals("-make") )
 				mode = 2;
				else if ( args[i].equals("-d")&& i < cnt-1-1 )
					srcpath = args[++i];
				else if ( args[i].equals("-file")&& i < cnt-1-1 )
					zfile = args[++i];
				else if ( args[i].equals("-lang")&& i < cnt-1-1 )
					lang = args[++i];
				else if ( args[i].equals("-country")&& i < cnt-1-1 )
					country = args[++i];
			}
			
 		if ( cnt == 0 || mode == -1 )
 		{
 			System.out.println("usage: "+USAGE);
			System.exit(0);
		}
		
		if ( mode == 2 && lang == null )
		{
 			System.out.println("Resource language is not set. "
 				+"Usage: "+USAGE);
			System.exit(0);
		}

 		String className = args[cnt-1];
 		Class cls = null;
 		try 
 		{
	 		cls = Class.forName(className);
	 	}
	 	catch ( Exception ce ) 
	 	{
	 		System.out.println("Class "+className
	 				+" is invalid : "+ce.getMessage());
			System.exit(0);
	 	}

	 	if ( (className = getResourceFilename(zfile, srcpath, cls)) == null )
	 	{
 			System.out.println("failed.");
 			System.exit(0);
	 	}

		boolean stat;
 		if ( mode == 1 ) 
			stat = new TemplateGenerator()
								.generateTemplate(cls, className);
			else
			stat = new ResourceGenerator()
								.generateResource(cls, lang, country,  className, srcpath );
		if ( stat )
			System.out.println( "Operation succeeded" );
		else
			System.out.println( "Operation failed" );
		System.exit(0);
 	}

	/**
	 *	return default resource property file name (if file is not specified)
	 */
 	protected static String getResourceFilename(String zfile, 
 						String srcpath, Class cls)
 	{
 		if ( zfile != null )
 			return zfile;
	 	String dname = getResourceClassname(cls);
	 	if ( dname == null )
	 		return null;
	 	String sep = System.getProperty("file.separator");	 		
		if ( srcpath == null )	 		
	 		return dname.substring( dname.lastIndexOf('.')+1)
	 								+ RESOURCE_FILE_EXT;
	 	else
	 		return srcpath + sep + dname.replace('.', '/')
	 						+ RESOURCE_FILE_EXT;
	}

 	protected static String getResourceClassname(Class cls)
 	{
 		try 
 		{
			Class m1 = ( rejectReasonClass != null ) ? rejectReasonClass
				: (rejectReasonClass = loadClass("mellano.uamsimpl.shared.login.RejectReason"));
			Method m = m1.getDeclaredMethod("getResourceClassname", 
					new Class[] { ( javaLangClass != null ) ? javaLangClass 
						: (javaLangClass = loadClass("java.lang.Class")) });
			m.setAccessible(true);
			return (String ) m.invoke(null, new Object[] { cls });
		}
		catch ( Exception re )
		{
			System.out.println( "failed: "+re );
			return null;
		}
	}
	
	protected static LocalizedResourceEntry[] 
					getLocalizedResources(Class cls)
	{
		Method m;
		try
		{
			m = cls.getDeclaredMethod("getLocalizedResources",
												null);
		}
		catch ( NoSuchMethodException nsme )
		{
			System.out.println("The class "+cls.getName()
				+" must contain method getLocalizedResources() "
				+" describing \nresources to be localized\n");
			return null;
		}	
							
		try
		{
			m.setAccessible(true);
			return (LocalizedResourceEntry[])m.invoke( null, (Object[])null);
		}
		catch ( Exception re )
		{
			System.out.println("failed to retrieve localized resources list: "+re); 
			return null;
		}
	}


	/**
	 *	Loads class by its name, converts
	 *	ClassNotFoundException to NoClassDefFoundError
	 *
	 * @param className 
	 * @return Class instance
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (java.lang.ClassNotFoundException cnfe)
		{
			//convert to NoClassDefFoundError
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
				
	///////////////////////// Generator classes /////////////////////////

	/**
	 * Utility class to create localized resource class source
	 */
	protected static class ResourceGenerator
	{
		public ResourceGenerator() {}
		
		/**
		 *	Create localized resource class source from the filled template file
		 */
		boolean generateResource(Class cls,  String lang,  String country,  
						String filename, String srcpath )
		{
			LocalizedResourceEntry[] entries = getLocalizedResources(cls);
			if ( entries == null )
				return false;

			try
			{
				String sep = System.getProperty("file.separator");

				BufferedInputStream bis =
					new BufferedInputStream(
						new FileInputStream(filename));
				Properties p = new Properties();
				try
				{
					p.load(bis);	
				}
				finally
				{
					bis.close();
				}
				
				for ( int i = 0; i < entries.length; i++ )
				{
					if ( ! p.containsKey(entries[i].getName()) )
					{
						System.out.println("Template file missing "
							+ "definition for "+entries[i].getName() );
						return false;
					}
				}
								
				// check the locale to be supported
				Locale locale = new Locale(lang, country);
				Locale[] locales = Locale.getAvailableLocales();
				int l = 0;
				while ( l < locales.length 
								&& !locale.equals(locales[l]) ) l++;

				if ( l == locales.length )
				{
					System.out.println( "Locale <lang="+lang
						+" country="+country+" not found>");
					return false;	
				}
				
				String baseName =  ( country == null || "".equals(country) )
					? ResourceLocalizer.getResourceClassname(cls)
						+'_'+locale.getLanguage()
					: ResourceLocalizer.getResourceClassname(cls)
						+'_'+locale.getLanguage()+'_'+locale.getCountry();

				String sname = ( srcpath == null )
	 				? baseName.substring( baseName.lastIndexOf('.')+1)
	 								+".java"
		 			: srcpath + sep + baseName.replace('.', '/')
	 								+".java";

				File srcFile = new File(sname);

				File pdir = srcFile.getParentFile();
				if ( pdir != null && ! pdir.exists() ) 
					pdir.mkdirs();
				
				// The template is written in the platform's encoding: read it again as text so that
				// characters outside ISO-8859-1 keep their values.
				InputStreamReader tr = new InputStreamReader(new FileInputStream(filename));
				p.load(tr);
				tr.close();
				
				int lastDotInd = baseName.lastIndexOf('.');
				String pname = ( lastDotInd == -1 ) 
					? null : baseName.substring(0, lastDotInd);
				String bname = baseName.substring( lastDotInd+1 );
			
				System.out.println("Creating source file "+srcFile.getAbsolutePath());
				PrintWriter out = new PrintWriter(new FileWriter(srcFile));

				out.println("/**");
				out.println(" * Copyright (c) 1999-2003 Example Vendor. All Rights Reserved.");
				out.println(" */");
				out.println("");
				out.println(" ////  Generated code ///// ");
				out.println("");				
				out.println(" //\t Localized resource for class");
				out.println(" //\t\t"+cls.getName());
				out.println(" //\t Local :");
				out.println(" //\t\t language : "+locale.getISO3Language());
				out.println(" //\t\t country: "+locale.getDisplayCountry());
				out.println("");				

				if ( pname != null )
				{
					out.print("package ");
					out.print(pname);
					out.println(";");				
					out.println("");
				}
				out.print("public class ");
				out.print(bname);
				out.println(" extends java.util.ListResourceBundle");
				out.println("{");
				out.println("\t\tprivate static Object[][] contents = { ");
				
				Iterator iter = p.entrySet().iterator();
				boolean first = true;
				while( iter.hasNext() )
				{
					if ( first )
						first = false;
					else
						out.println(",");	
					final int buflen = 42;
					Map.Entry entry = (Map.Entry)iter.next();
					String key = (String)entry.getKey();
					String text = (String)entry.getValue();

					if ( text != null )
					{
						// every character as a \\uXXXX escape, except quote, backslash
						// and line breaks, which are written as octal escapes
						String prefix = "\\u000";
						char[] chars = text.toCharArray();
						StringBuffer sb = new StringBuffer();
						for ( int i = 0; i < chars.length; i++ )
						{
							String chunk = Integer.toHexString((int)chars[i]);
							if ( chars[i] == '"' || chars[i] == '\\' || chars[i] == '\n' || chars[i] == '\r' )
								sb.append('\\').append(Integer.toOctalString(chars[i] | 0x200).substring(1));
							else
							sb.append(prefix.substring(0, 6-chunk.length()))
								.append(chunk);
						}
						text = sb.toString();
					}
					else  
						text = "";
					
					out.print("\t\t\t{\"");
					out.print(key);
					out.print("\",");
					
					int len = text.length();
					if ( len > buflen )
					{
						out.println("");
									
						int start=0, stop = start + buflen;
						while ( start < len )
						{
							if ( start != 0 )
								out.println(" + ");
							while ( stop < len && text.charAt(stop) != '\\' )
								stop++;

							out.print("\t\t\t\t\""+
								text.substring(start, (stop<len)?stop:len)+'\"');
							start = stop;
							stop += buflen;
						}
					}	
					else
						out.print('\"'+text+'\"');
					out.print("}");	
				}		

				out.println("");
				out.println("\t\t};");	
				out.println("");
				
				out.println("");				
				out.println("\tprotected Object[][] getContents()");
				out.println("\t{ return contents; }");

				out.println("} // class ");
				out.flush();
				out.close();
				return true;	
			}
			catch ( Exception re )
			{
				System.out.println("failed: "+re);
				re.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Utility class to create resource template
	 */
	protected static class TemplateGenerator
	{
		public TemplateGenerator() {}
		
		/**
		 *	Create localization template using cls' RejectReason 
		 */
		protected boolean generateTemplate(Class cls,  String templname)
		{
			LocalizedResourceEntry[] entries = getLocalizedResources(cls);
			if ( entries == null )
				return false;

			try
			{
				File f = new File(templname);
				
				File pdir = f.getParentFile();
				if ( pdir != null && ! pdir.exists() ) 
					pdir.mkdirs();

				System.out.println("Creating template file "+f.getAbsolutePath());
				PrintWriter out = new PrintWriter( 
						new BufferedWriter( new FileWriter(f) ) );
				
				out.println("## Resources local template for class ");	
				out.println("##   "+cls.getName());	
				out.println("");	
				
				for ( int i = 0; i < entries.length; i++ )
				{
					out.println("");	
					out.println( "# "+entries[i].getDescription());
					out.println( entries[i].getName()+"=");	
				}	
				out.flush();
				out.close();
				
				return true;
			}
			catch ( Exception re )
			{
				System.out.println("failed: "+re);
			}
			return false;
		}
	}
		
}
