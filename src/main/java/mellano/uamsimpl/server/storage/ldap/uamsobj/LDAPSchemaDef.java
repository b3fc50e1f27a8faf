/*
 * Holds in-memory LDAP schema definitions for the Java object classes and attributes and for the
 * UAMS user class, and compares them with the schema a directory server publishes. The constructor
 * runs init, which fills four Hashtables keyed by schema name with BasicAttributes holding
 * NUMERICOID, NAME, DESC and the other schema fields. The ns41bug and nsbug flags shape the MUST
 * and MAY lists in those definitions. checkLDAPUAMSSchema opens the server's schema, looks up its
 * AttributeDefinition and ClassDefinition subcontexts, and passes each table to checkSubcontext,
 * which prints the server OID beside the expected one. The two static printSchema methods are
 * standalone console helpers.
 */
package mellano.uamsimpl.server.storage.ldap.uamsobj;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * This class represents a LDAP object repository. 
 * It holds the definitions of the Java and UAMS LDAP attributes and objects
 * and is used to check them against the schema of an LDAP server.
 */
public class LDAPSchemaDef {

	/**
	 * init picks entries by index (2 and 4 through 9), so reordering or inserting elements changes
	 * the NAME and key each attribute definition gets.
	 */
	public static final String[] javaAttrNames = {
		"javaSerializedObject",
		"javaFactoryLocation",
		"javaReferenceAddress",
		"javaFactory",
		"javaClassName",
		"javaClassNames",
		"javaDoc",
		"javaSerializedData",
		"javaCodebase",
		"javaFactory"};

	/**
	 * init reads indices 0 to 5 by position, so the order here fixes which definition each object
	 * class name is paired with.
	 */
	public static final String[] javaObjectNames = {
		"javaObject",
		"javaNamingReference",
		"javaSerializedObject",
		"javaRemoteObject",
		"javaMarshalledObject",
		"javaContainer"};

	/**
	 * Empty, and init puts nothing into ldapUAMSAttrs, so the UAMS attribute check in
	 * checkLDAPUAMSSchema iterates over no entries.
	 */
	public static String[] uamsAttrNames = {};	

	/**
	 * Index 0 gives both the NAME and the table key of the uamsUser class built in init.
	 */
	public static String[] uamsObjectNames = {"uamsUser"};		

	/**
	 * Filled by init: each maps a schema name to a case-insensitive BasicAttributes describing
	 * that definition, and checkSubcontext reads its NAME, DESC and NUMERICOID values.
	 */
	public Hashtable ldapJavaObjects = new Hashtable();
	public Hashtable ldapJavaAttrs = new Hashtable();
	public Hashtable ldapUAMSAttrs = new Hashtable();
	public Hashtable ldapUAMSObjects = new Hashtable();	

	/**
	 * Both start as true, which the no-argument constructor keeps; ns41bug adds objectClass to
	 * MUST lists, and nsbug copies javaObject's MAY list and javaClassName into the subclass
	 * definitions.
	 */
	private boolean ns41bug = true;
	private boolean nsbug = true;	

/**
 * This method prints an LDAP schema.
 * @param context - a LDAP schema context.
 */
	public static void printSchema(DirContext context) {
		// Any failure while listing is caught and only printed, so callers never see an exception;
		// each NameClassPair at the context's top level is printed through its toString.
		try {
			NamingEnumeration answer = context.list("");			
			while (answer.hasMore()) {
				NameClassPair pair = (NameClassPair)answer.next();
				System.out.println(pair);				
			}							
		}  catch (Exception e) {
			e.printStackTrace();}
	}		

/**
 * This method looks up the given objects in an LDAP schema and reports
 * those that are not found.
 * @param context - a LDAP schema context.
 * @param names - objects names.
 */
	public static void printSchema(DirContext context, String[] names) {		

		for (int i = 0; i < names.length; i ++ ) {
			try {
				// The returned attributes are discarded; the call only probes whether the name
				// resolves, and a NamingException is taken to mean it is absent.
				context.getAttributes(names[i]);
			} catch (NamingException nE) {
					System.out.println(names[i] + " is not found in context.");
			}
		}
	}
	

	
/**
 * Constructor. Builds LDAP schema def for the specified BUGGY
 * versions of the NS servers.
 * With ns41bug the objectClass attribute is added to the objects'
 * MUST attribute.
 * @param ns41bug - ns41 server bug
 * @param nsbug - NS server bug
 */
	public LDAPSchemaDef(boolean ns41bug, boolean nsbug) {
		this.ns41bug = ns41bug;
		this.nsbug = nsbug;
		// init must run after the flags are assigned, because it reads them to decide the MUST and
		// MAY contents.
		this.init();
	}

	/**
	 * Leaves both flags at their field default of true, so this builds the same definitions as new
	 * LDAPSchemaDef(true, true).
	 */
	public LDAPSchemaDef() {
		this.init();
	}

/**
 * Instance initialization. Build LDAP schema def for the specified version
 * of the LDAP server
 */	
	private void init() {
		// Any exception while building is printed and swallowed, so the tables keep whatever
		// definitions were put before the failure and the constructor still returns normally.
		try  {


			//  Init and fill the attribute defs
			Attributes javaSerializedData = new BasicAttributes(true);
			// Every definition follows this pattern: a case-insensitive BasicAttributes with
			// schema fields as string values, stored under its NAME so checkSubcontext can look
			// the same name up on the server.
			javaSerializedData.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.1.8");
			javaSerializedData.put("NAME", javaAttrNames[7]);
			javaSerializedData.put("DESC", "Serialized form of a\tJava object");
			javaSerializedData.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.5");
			javaSerializedData.put("SINGLE-VALUE", "true");
			ldapJavaAttrs.put(javaAttrNames[7], javaSerializedData);

			Attributes javaCodebase = new BasicAttributes(true);
			javaCodebase.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.1.7");
			javaCodebase.put("NAME", javaAttrNames[8]);
			javaCodebase.put("DESC", "URL(s) specifying the location of class definition");
			javaCodebase.put("EQUALITY", "caseExactIA5Match");
			javaCodebase.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.26");
			ldapJavaAttrs.put(javaAttrNames[8], javaCodebase);

			Attributes javaClassName = new BasicAttributes(true);
			javaClassName.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.1.6");
			javaClassName.put("NAME", javaAttrNames[4]);
			javaClassName.put("DESC", "Fully qualified name\tof distinguished class or interface");
			javaClassName.put("EQUALITY", "caseExactMatch");
			javaClassName.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.15");
			javaClassName.put("SINGLE-VALUE", "true");
			ldapJavaAttrs.put(javaAttrNames[4], javaClassName);

			Attributes javaClassNames = new BasicAttributes(true);
			javaClassNames.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.1.13");
			javaClassNames.put("NAME", javaAttrNames[5]);
			javaClassNames.put("DESC", "Fully qualified Java\tclass or interface name");
			javaClassNames.put("EQUALITY", "caseExactMatch");
			javaClassNames.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.15");
			ldapJavaAttrs.put(javaAttrNames[5], javaClassNames);

			Attributes javaFactory = new BasicAttributes(true);
			javaFactory.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.1.10");
			javaFactory.put("NAME", javaAttrNames[9]);
			javaFactory.put("DESC", "Fully qualified Java\tclass name of a\tJNDI object\tfactory");
			javaFactory.put("EQUALITY", "caseExactMatch");
			javaFactory.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.15");
			javaFactory.put("SINGLE-VALUE", "true");
			ldapJavaAttrs.put(javaAttrNames[9], javaFactory);

			Attributes javaReferenceAddress = new BasicAttributes(true);
			javaReferenceAddress.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.1.11");
			javaReferenceAddress.put("NAME", javaAttrNames[2]);
			javaReferenceAddress.put("DESC", "Addresses associated\twith a JNDI\tReference");
			javaReferenceAddress.put("EQUALITY", "caseExactMatch");
			javaReferenceAddress.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.15");
			ldapJavaAttrs.put(javaAttrNames[2], javaReferenceAddress);

			Attributes javaDoc = new BasicAttributes(true);
			javaDoc.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.1.12");
			javaDoc.put("NAME", javaAttrNames[6]);
			javaDoc.put("DESC", "The Java\tdocumentation for the class");
			javaDoc.put("EQUALITY", "caseExactIA5Match");
			javaDoc.put("SYNTAX", "1.3.6.1.4.1.1466.115.121.1.26");
			ldapJavaAttrs.put(javaAttrNames[6], javaDoc);

			//  Init and fill the Object defs   
            
			Attributes javaContainer = new BasicAttributes(true);
			javaContainer.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.2.1");
			javaContainer.put("NAME", javaObjectNames[5]);
			javaContainer.put("DESC", "Container for a Java\tobject");
			javaContainer.put("SUP", "top");
			javaContainer.put("STRUCTURAL", "true");
			// With ns41bug true, MUST becomes {cn, objectClass}; with it false, MUST is just {cn}.
			Attribute mustContainer = new BasicAttribute("MUST", "cn");
			if (this.ns41bug)
				mustContainer.add("objectClass");
			javaContainer.put(mustContainer);
			ldapJavaObjects.put(javaObjectNames[5], javaContainer);

			Attributes javaObject = new BasicAttributes(true);
			javaObject.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.2.4");
			javaObject.put("NAME", javaObjectNames[0]);
			javaObject.put("DESC", "Java\tobject representation");
			javaObject.put("SUP", "top");
			javaObject.put("ABSTRACT", "true");
			Attribute mustJavaObject = new BasicAttribute("MUST", "javaClassName");
			if (this.ns41bug)
				mustJavaObject.add("objectClass");
			
			javaObject.put(mustJavaObject);
			// This one MAY Attribute instance is reused by the subclass definitions below, so
			// values added to it afterward appear in every definition holding it.
			Attribute mayJavaObject = new BasicAttribute("MAY", "javaCodebase");
			mayJavaObject.add("javaClassNames");
			mayJavaObject.add("javaDoc");
			mayJavaObject.add("description");
			javaObject.put(mayJavaObject);
			ldapJavaObjects.put(javaObjectNames[0], javaObject);
            
            
			Attributes javaSerializedObject = new BasicAttributes(true);
			javaSerializedObject.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.2.5");
			javaSerializedObject.put("NAME", javaObjectNames[2]);
			javaSerializedObject.put("DESC", "Java\tserialized object");
			javaSerializedObject.put("SUP", "javaObject");
			javaSerializedObject.put("AUXILIARY", "true");
			// Shared with javaMarshalledObject below, so both get the same MUST list; with both
			// flags true it is {javaSerializedData, objectClass, javaClassName}.
			Attribute mustSerializedData = new BasicAttribute("MUST", "javaSerializedData");
			if (this.ns41bug)
				mustSerializedData.add("objectClass");
			// With nsbug the subclass carries javaObject's MAY list and javaClassName directly in
			// its own definition, not only through SUP javaObject.
			if (this.nsbug) {
				javaSerializedObject.put(mayJavaObject);
				mustSerializedData.add("javaClassName");
			}
			javaSerializedObject.put(mustSerializedData);			
			ldapJavaObjects.put(javaObjectNames[2], javaSerializedObject);
            
			Attributes javaMarshalledObject = new BasicAttributes(true);
			javaMarshalledObject.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.2.8");
			javaMarshalledObject.put("NAME", javaObjectNames[4]);
			javaMarshalledObject.put("DESC", "Java\tmarshalled object");
			javaMarshalledObject.put("SUP", "javaObject");
			javaMarshalledObject.put("AUXILIARY", "true");
			if (this.nsbug) {
				javaMarshalledObject.put(mayJavaObject);
			}	
			// Reuses mustSerializedData, whose content already reflects both flags, so this
			// definition needs no separate MUST handling.
			javaMarshalledObject.put(mustSerializedData);
			ldapJavaObjects.put(javaObjectNames[4], javaMarshalledObject);
            
            
			Attributes javaNamingReference = new BasicAttributes(true);
			javaNamingReference.put("NUMERICOID", "1.3.6.1.4.1.42.2.27.4.2.7");
			javaNamingReference.put("NAME", javaObjectNames[1]);
			javaNamingReference.put("DESC", "JNDI\treference");
			javaNamingReference.put("SUP", "javaObject");
			javaNamingReference.put("AUXILIARY", "true");
			// with nsbug the MAY attribute of javaObject is extended
			Attribute mayJavaNamingReference = mayJavaObject;
			// With nsbug true, MUST is javaClassName and MAY is {javaCodebase, javaClassNames,
			// javaDoc, description, javaReferenceAddress, javaFactory}; with nsbug false, MAY is
			// only {javaReferenceAddress, javaFactory}.
			if (this.nsbug) {
				javaNamingReference.put("MUST", "javaClassName");
			} else {
				mayJavaNamingReference = new BasicAttribute("MAY");
			}
			// When nsbug is true these additions go into the shared instance, so javaObject,
			// javaSerializedObject and javaMarshalledObject also end up listing these two names.
			mayJavaNamingReference.add("javaReferenceAddress");
			mayJavaNamingReference.add("javaFactory");
			javaNamingReference.put(mayJavaNamingReference);							
			ldapJavaObjects.put(javaObjectNames[1], javaNamingReference);            

			//  Init and fill the UAMS object defs
            
			Attributes uamsUser = new BasicAttributes(true);
			uamsUser.put("NUMERICOID", "1.3.12.2.1001.1.0.3.110.6.1");
			uamsUser.put("NAME", uamsObjectNames[0]);
			uamsUser.put("DESC", "Uams\tobject");
			uamsUser.put("SUP", "top");
			uamsUser.put("AUXILIARY", "true");
			// uid is required, plus objectClass when ns41bug is true.
			Attribute mustUser = new BasicAttribute("MUST", "uid");
			if (this.ns41bug)
				mustUser.add("objectClass");
			uamsUser.put(mustUser);
			ldapUAMSObjects.put(uamsObjectNames[0], uamsUser);

		} 
		catch (Exception e) {
			System.out.println("LDAP objects' repository initialization\tfailed.");
			e.printStackTrace();
		}
	}
	
/**
 * This method checks if there is all necessary LDAP schema for UAMS attributes
 * and objects.
 * @param dirContext - a LDAP context.
 */
	public void checkLDAPUAMSSchema(DirContext dirContext) 
			throws NamingException {
	
		// Reads the schema tree for the context's own object; it is closed in the finally block
		// even if a lookup or check fails.
		Context schemaContext = dirContext.getSchema("");			        
		try {
			DirContext context = 
				(DirContext)schemaContext.lookup("AttributeDefinition");
			// Both attribute tables are checked against the same AttributeDefinition subcontext
			// before it is closed; ldapUAMSAttrs is empty, so the second call prints nothing.
			checkSubcontext(context, ldapJavaAttrs);
			checkSubcontext(context, ldapUAMSAttrs);		
			context.close();
			context = 
	            (DirContext)schemaContext.lookup("ClassDefinition");    
			checkSubcontext(context, ldapJavaObjects);		
			checkSubcontext(context, ldapUAMSObjects);		
			context.close();
		} finally {
			schemaContext.close();
		}
	}
	
	/**
	 * Compares each table entry by name with the server's definition and prints the result.
	 * Entries come in Hashtable key order, which is unspecified, so output order can vary. A name
	 * the server lacks prints a not-found line and a stack trace, and the loop goes on to the next
	 * entry.
	 */
	private void checkSubcontext(DirContext context, Hashtable table) {
		Attributes attrs = null;
		Enumeration names = table.keys();		
		String name = null;
		while (names.hasMoreElements()) {			
			name = (String)names.nextElement();
			try {
				attrs = context.getAttributes(name);
				// Only NAME, DESC and NUMERICOID are printed or compared; MUST, MAY, SYNTAX and
				// the other fields of the local definition are not checked against the server.
				BasicAttributes ldapAttrs = (BasicAttributes)table.get(name);
				String objName = (String)(ldapAttrs.get("NAME").get());
				String objDesc = (String)(ldapAttrs.get("DESC").get());				
				String requiredOID = 
					(String)(ldapAttrs.get("NUMERICOID").get());
				String definedOID = (String)(attrs.get("NUMERICOID").get());
				System.out.println(objName + " (" + objDesc +   "):");
				System.out.println("OID from LDAP server: " + definedOID);				
				System.out.println("Valid OID:            " + requiredOID);				
				// Exact string comparison: for javaSerializedData the expected value is
				// 1.3.6.1.4.1.42.2.27.4.1.8, and the server must report that same string for OK;
				// any other text, even with extra whitespace, is reported as different.
				if (requiredOID.equals(definedOID))
					System.out.println("OK");
				else
					System.out.println("OIDs are different- check schema!!!!!!");

			} catch (NamingException nE) {
				System.out.println(name + " is not found in context.");
				nE.printStackTrace();
			}				
		}
	}
}
