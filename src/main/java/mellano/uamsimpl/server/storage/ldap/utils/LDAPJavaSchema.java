/*
 * Command-line tool that connects to an LDAP directory through JNDI and then lists, checks or
 * rewrites the schema entries for Java and UAMS objects. The constructor first parses the options
 * into static fields. It then builds an LDAPSchemaDef from the two Netscape flags, signs on, and
 * dispatches on the chosen run mode. Options must be parsed before signOn, because the server URL,
 * credentials, authentication mechanism and trace flag are all read from those statics. An update
 * first deletes existing class and attribute definitions, then re-adds attributes ahead of
 * classes, using the names and attribute sets held by LDAPSchemaDef.
 */
package mellano.uamsimpl.server.storage.ldap.utils;

import mellano.uamsimpl.server.storage.ldap.uamsobj.LDAPSchemaDef;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LDAPJavaSchema {

  protected static final int LIST = 0;
  protected static final int UPDATE = 1;
  protected static final int CHECK = 2;
  /**
   * NO_VAL is returned when no mode option was given; the constructor's switch sends it, like
   * LIST, to showSchema.
   */
  protected static final int NO_VAL = 9999;

  protected static String dn;
  protected static String passwd;
  protected static String auth;
  protected static boolean netscapebug;
  /**
   * No command-line option changes this flag; it is passed to LDAPSchemaDef together with
   * netscapebug.
   */
  protected static boolean netscape41bug = true;
  protected static boolean listJava = false;
  protected static boolean traceLdap = false;

  protected static String server = "ldap://localhost:389";

  /**
   * LDAPSchemaDef contains LDAP schema objects of the Java objects
   */
  LDAPSchemaDef lsd = null;

  /**
   * Main program that initializes this class
   */
  public static void main(String[] args) {
    new LDAPJavaSchema(args);
  }

  /**
   *
   * @param args option flags.  See printUsage for list of accepted options.
   */
  public LDAPJavaSchema(String[] args) {
    // Must come first, since the statics it fills are read by the LDAPSchemaDef constructor and by
    // signOn.
    int runMode = processCommandLine(args);

    // netscapebug is true only when the mode option was exactly "-sn".
    lsd = new LDAPSchemaDef(netscape41bug, netscapebug);
    try {
      DirContext ctx = signOn();
      switch (runMode) {
      case UPDATE:
        updateSchema(ctx);
        break;
      case CHECK:
        lsd.checkLDAPUAMSSchema(ctx);
        break;
      case LIST:
      default:
        showSchema(ctx);
        break;
      }
    }
    catch (NamingException e) {
      // A NamingException from signing on or from any mode is printed, and the constructor then
      // returns normally.
      e.printStackTrace();
    }
  }

  /**
   * Sign onto directory server specified by static variables server, dn and passwd
   * @return authenticated DirContext
   * @exception NamingException
   */
  private static DirContext signOn () throws NamingException {

    // Defaults to simple binding when a dn is given without -a; with neither, no authentication
    // key is put into the environment.
    if (dn != null && auth == null)
      auth = "simple";

    // Create the initial directory context
    Hashtable env = new Hashtable();
    env.put (Context.PROVIDER_URL, server);
    env.put (Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    // Referrals returned by the server are chased automatically rather than raised as exceptions.
    env.put (Context.REFERRAL, "follow");
    // When auth is set, a null dn or passwd is left out, because Hashtable.put throws
    // NullPointerException on a null value.
    if (auth != null) {
      env.put (Context.SECURITY_AUTHENTICATION, auth);
      if (dn != null)
        env.put (Context.SECURITY_PRINCIPAL, dn);
      if (passwd != null)
        env.put (Context.SECURITY_CREDENTIALS, passwd);
    } 
    // Enable the JNDI workaround for Netscape schema bugs
    if (netscapebug)
      env.put("com.sun.naming.netscape.schemaBugs", "true");
       
    // BER-level protocol trace of every LDAP exchange goes to System.err.
    if (traceLdap)
      env.put("com.sun.jndi.ldap.trace.ber", System.err);

    return new InitialDirContext (env);
  }

  /**
   * Show the schema with subsets for Java and UAMS related objects
   */
  private void showSchema (DirContext ctx) throws NamingException {
    // Fetch the schema
    DirContext schemaRoot = ctx.getSchema("");

    // With -lj, listJava is true, so only the Java and UAMS subsets below are printed and the full
    // listings are skipped.
    if (!listJava) {
      printHeader("Schema");
      LDAPSchemaDef.printSchema(schemaRoot);
    }

    // Obtain and print out schema's attribute definitions
    DirContext attrSchema =
      (DirContext)schemaRoot.lookup("AttributeDefinition");
    if (!listJava) {
      printHeader("Attributes");
      LDAPSchemaDef.printSchema(attrSchema);
    }

    printHeader("Java attributes");
    // This overload prints only the entries whose names appear in the given array.
    LDAPSchemaDef.printSchema(attrSchema, LDAPSchemaDef.javaAttrNames);       
    printHeader("UAMS Attributes");
    LDAPSchemaDef.printSchema(attrSchema, LDAPSchemaDef.uamsAttrNames);

    // Obtain and print out schema's object class definitions
    DirContext objSchema = (DirContext)schemaRoot.lookup("ClassDefinition");
    if (!listJava) {
      printHeader("Object classes");
      LDAPSchemaDef.printSchema(objSchema);
    }

    printHeader("Java object classes");
    LDAPSchemaDef.printSchema(objSchema, LDAPSchemaDef.javaObjectNames);       
    printHeader("UAMS object classes");
    LDAPSchemaDef.printSchema(objSchema, LDAPSchemaDef.uamsObjectNames);
       
    // Matching rules are looked up only for a full listing, so -lj never touches that schema
    // branch.
    if (!listJava) {
      // Obtain and print out schema's matching rules
      DirContext mrSchema = (DirContext)schemaRoot.lookup("MatchingRule");
      printHeader("Matching rules");
      LDAPSchemaDef.printSchema (mrSchema);
    }
  }

  private void printHeader(String s) {
    String displayString = "**************************************";
    System.out.println ("");
    System.out.println (displayString);
    System.out.println ("         " + s);
    System.out.println (displayString);
  }



  /**
   * Update the UAMS schema
   */
  private void updateSchema(DirContext ctx) throws NamingException {
    String bar = "**********";

    // Delete and re-create object classes and attributes defined for Java and UAMS objects
    // Re-generating in reverse order helps to assure that dependencies are met.
    DirContext objSchema = (DirContext) ctx.getSchema("").lookup("ClassDefinition");
    System.out.println(bar + " Deleting LDAP schema elements " + bar);
    System.out.println("** UAMS classes:");
    // Classes are deleted before attributes because class definitions refer to attributes, and the
    // server may refuse to drop an attribute still in use.
    deleteLDAPEntries(objSchema, LDAPSchemaDef.uamsObjectNames);
    System.out.println("** Java classes:");
    deleteLDAPEntries(objSchema, LDAPSchemaDef.javaObjectNames);

    // Throws NamingException out of updateSchema if the schema root or lookup fails; per-element
    // failures below are caught instead.
    DirContext attrSchema = (DirContext) ctx.getSchema("").lookup("AttributeDefinition");
    System.out.println("** UAMS attributes:");
    deleteLDAPEntries(attrSchema, LDAPSchemaDef.uamsAttrNames);
    System.out.println("** Java attributes:");
    deleteLDAPEntries(attrSchema, LDAPSchemaDef.javaAttrNames);

    System.out.println(bar + " Adding LDAP schema elements " + bar);
    System.out.println("** Java attributes:");
    // Adding runs in the reverse order of deletion, attributes before classes and Java before
    // UAMS, so each class finds its attributes already defined.
    addLDAPEntries(attrSchema, lsd.ldapJavaAttrs);
    System.out.println("** UAMS attributes:");
    addLDAPEntries(attrSchema, lsd.ldapUAMSAttrs);
    System.out.println("** Java classes:");
    addLDAPEntries(objSchema, lsd.ldapJavaObjects);
    System.out.println("** UAMS classes:");
    addLDAPEntries(objSchema, lsd.ldapUAMSObjects);

    // Reached only if no NamingException escaped, because the add and delete helpers catch their
    // own exceptions.
    objSchema.close();
    attrSchema.close();
    System.out.println(
      "Please use your directory server's administration tool to verify");
    System.out.println(
      "the correctness of the schema.");
  }

  /**
   * Delete one or more schema elements
   */
  private void deleteLDAPEntries (DirContext schemaRoot,
                                  String[] objnames)
  {
    for (int i=0; i < objnames.length; i++) {
      String name = objnames[i];
      System.out.print(name);
      try {
        // A failed delete, such as an element not yet present on a first run, is reported and the
        // loop goes on with the next name.
        schemaRoot.destroySubcontext(name);
        System.out.println (" deleted");
      }
      catch (Exception e) {
        System.out.println (" not deleted.");
        e.printStackTrace();
      }
    }
  }

  /**
   * Add one or more schema elements
   */
  private void addLDAPEntries (DirContext schemaRoot, Hashtable ldapEntries) {
    // Hashtable enumeration order is unspecified, so entries within one table are created in no
    // fixed order relative to each other.
    for (Enumeration e=ldapEntries.keys(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      System.out.print (key);
      // Each value must be a BasicAttributes; the cast runs before the try, so the per-entry catch
      // does not cover it.
      BasicAttributes attrs = (BasicAttributes)ldapEntries.get(key);
      try {
        schemaRoot.createSubcontext(key, attrs);
        System.out.println (" is created.");
      } catch (Exception e1) {
        System.out.println (" was not created.");
        e1.printStackTrace();
      }
    }
  }

  /**
   * Processes arguments passed on the command line
   * @returns one of the run modes: LIST, UPDATE, CHECK, or NO_VAL if none was given
   */
  private static int processCommandLine(String[] args) {
    // Options are prefix-matched, with each value attached directly to its flag, e.g.
    // "-nuid=admin" sets dn to "uid=admin".
    int runMode = NO_VAL;
    boolean usageflag = false;

    for (int i = 0; i < args.length; i++) {
      String opt = args[i];
      // printUsage ends the JVM, so -h stops processing immediately.
      if (opt.startsWith("-h"))
        printUsage(null);
      // Tested before "-s", otherwise "-serv..." would be taken as the update mode.
      if (opt.startsWith("-serv")) {
        server = opt.substring(5);
        System.out.println (server);
      }
      else if (opt.startsWith("-a"))
        auth = opt.substring(2);
      else if (opt.startsWith("-n"))
        dn = opt.substring(2);
      else if (opt.startsWith("-p"))
        passwd = opt.substring(2);
      else if (opt.startsWith("-trace")) {
        traceLdap = true;
      }
      else if (opt.startsWith("-c")) {
        // Only the first mode option is accepted; a later one is reported, and usage is printed
        // after the loop.
        if (runMode == NO_VAL)
          runMode = CHECK;
        else {
          System.out.println(opt + " option is ambiguous.");
          usageflag = true;
        }
      }
      else if (opt.startsWith("-s")) {
        if (runMode == NO_VAL) {
          runMode = UPDATE;
          // Only the exact "-sn" turns on the workaround; any other "-s..." selects update without
          // it.
          netscapebug = opt.equals("-sn") ? true : false;
        }
        else {
          System.out.println(opt + " option is ambiguous.");
          usageflag = true;
        }
      }
      else if (opt.startsWith("-l")) {
        if (runMode == NO_VAL) {
          runMode = LIST;
          // Only the exact "-lj" restricts the listing to Java and UAMS entries.
          listJava = opt.equals("-lj") ? true : false;
        }
        else {
          System.out.println(opt + " option is ambiguous.");
          usageflag = true;
        }
      }
      else {
        // printUsage exits the JVM, so the first unrecognised option ends the program.
        printUsage(opt + " - invalid option");
        usageflag = true;
      }
    }

    // Deferred until after the loop so that every ambiguous mode option is reported before
    // exiting.
    if (usageflag)
      printUsage("");

    return runMode;
  }

  /**
   * Prints an optional message and the usage text, then always exits with status -1; every caller
   * therefore ends the program here.
   */
  private static void printUsage(String usageMsg) {
    // usageMsg shouldn't end with a '\n' because println() appends one
    if (usageMsg != null)
      System.out.println(usageMsg);
    System.out.print("Usage: ");
    System.out.println("java [-Djava.naming.provider.url=<provider_url>] \\");
    System.out.println("  Create Java+UAMS Schema [-h|-l[j]|-s[n]|-c] [-n<dn>] [-p<passwd>] [-a<auth>] [-serv<URL>]");
    System.out.println();
    System.out.println("  -h\t\tPrint the usage message");
    System.out.println("  -l[j]\t\tList schema in the directory (default)");
    System.out.println("\t\t(-lj means listing only of UAMS and Java related objects.");
    System.out.println("  -s[n]\t\tUpdate schema");
    System.out.println("\t\t(-sn means use workaround for Netscape schema bugs)");
    System.out.println("  -c\t\tCheck LDAP for Java and UAMS objects schema");
    System.out.println("  -n<dn>\tUse <dn> as the distinguished name for authentication");
    System.out.println("  -p<passwd>\tUse <passwd> as the password for authentication");
    System.out.println("  -a<auth>\tUse <auth> as the authentication mechanism");
    System.out.println("\t\t Default is 'simple' if dn specified; otherwise 'none'");
    System.out.println("  -serv<URL>\t Default is ldap://localhost:389");
    System.exit(-1);
  }
}
