/*
 * Turns a parsed environments DOM document into stored ACM objects. For each environment element
 * it creates the environment items, a physical environment listing those items, a logical
 * environment, the roles and the users; it then handles the newObjects section, which attaches
 * more items to physical environments that are already stored. generateObjects is the entry point:
 * it keeps the document and the first overrides element in fields, and constructEnvironments moves
 * m_currentEnvNode, which every construct method reads. All objects go through createObject, which
 * uses m_dataManager, m_caller and m_deleteFirst; these come from the superclass and must be set
 * before generateObjects runs.
 */
package mellano.uamsx.acm.tools.envgenerator;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uamsimpl.shared.obj.generator.UamsObjectGeneratorImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentImpl;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMUamsDefEnvironmentConstructor;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ACMObjectGenerator extends UamsObjectGeneratorImpl
{
	/** input xml document*/
	protected Document 	m_envsData		= null;

	/** current processed environment node in the DOM tree*/
	protected Node 		m_currentEnvNode	= null;
	
	/** environment items overrides*/
	protected Node		m_overrdiesNode		= null;
	

    public void generateObjects(Document problemsData) throws UamsException {
        m_envsData		= problemsData;
        /* Get the overrides section*/
        NodeList nodeList	= m_envsData.getDocumentElement().getElementsByTagName(AcmXmlTagNames.tagOVERRIDES);
        // Only the first overrides element in the whole document is used; with none the field
        // stays null and toOverrideNodeValue is never called.
        m_overrdiesNode		= (nodeList.getLength() != 0) ? (nodeList.item(0)) : (null);
        constructEnvironments();
    }


    /**
     * Maps the names of child elements under a type element to the property keys stored on
     * environment items. Several source names share one key: ref_db_logid, app_db_logid and
     * opr_db_logid all become app_db_logid, so when one type element holds more than one of them,
     * the later one in document order overwrites the earlier. A child name that is not in the map
     * is put under a null key.
     */
    protected static Hashtable m_nameMap = null;
	
	
	/**
	 * Filled once when the class loads and shared by every instance.
	 */
	static
	{
	  	/* Environment Items */
		m_nameMap = new Hashtable();
		m_nameMap.put("host"				, "host");
		m_nameMap.put("port"				, "port");
		m_nameMap.put("key"					, "key");
		m_nameMap.put("userID"				, "User ID");
		m_nameMap.put("dataSource"			, "Data Source");
		m_nameMap.put("TTC_SERVER"			, "TTC_SERVER");
		m_nameMap.put("TTC_SERVER_DSN"		, "TTC_SERVER_DSN");
		m_nameMap.put("UID"					, "UID");
		m_nameMap.put("PWD"					, "PWD");
		m_nameMap.put("daysBefore"			, "Days Before");
		m_nameMap.put("daysAfter"			, "Days After");
		m_nameMap.put("raterMagicNumber"	, "Rater Magic Number");
		m_nameMap.put("maxResultsNum"		, "Max Results Num");
		m_nameMap.put("ref_db_logid",			"app_db_logid");
		m_nameMap.put("ref_db_logpass",			"app_db_logpass");
		m_nameMap.put("ref_db_servername",		"app_db_servername");
		m_nameMap.put("app_db_logid",			"app_db_logid");
		m_nameMap.put("app_db_logpass",			"app_db_logpass");
		m_nameMap.put("app_db_servername",		"app_db_servername");	
		m_nameMap.put("opr_db_logid",			"app_db_logid");
		m_nameMap.put("opr_db_logpass",			"app_db_logpass");
		m_nameMap.put("opr_db_servername",		"app_db_servername");
		m_nameMap.put("user"					, "user");
		m_nameMap.put("password"                , "Password");
		m_nameMap.put("instance", "instance");
		m_nameMap.put("tablename"				, "tablename");
		m_nameMap.put("instance"				, "instance");
		m_nameMap.put("provider"				, "Provider");
		m_nameMap.put("language"                , "Language");
		m_nameMap.put("ratedEvents"                , "Rated Events");
		m_nameMap.put("rejectedEvents"                , "Rejected Events");
		m_nameMap.put("preformanceIndicators"  , "Preformance Indicators");
		// NEW Item Types 
		m_nameMap.put("driver"					, "Driver");
		m_nameMap.put("use64Bit"				, "Use 64 Bit");
		m_nameMap.put("eipName"					, "Name");
		m_nameMap.put("market"					, "market");
		m_nameMap.put("applicationId"			, "app_id");
		m_nameMap.put("bohUser", "user");
		m_nameMap.put("bohPassword", "password");
		m_nameMap.put("bohHost", "host");
		m_nameMap.put("bohPort", "port");
		m_nameMap.put("bohInstance", "instance");
		
		m_nameMap.put("market_code", "market");
		m_nameMap.put("env_type",		"env_type");
		m_nameMap.put("wsnaddr",        "wsnaddr");
		m_nameMap.put("env_desc",       "env_desc");
		m_nameMap.put("partition",		"partition");
		m_nameMap.put("SubscriberList1",		"Subscriber List 1");
		 		
	}

    
    /**
     * Constructs all environments currently available.
     * @throws UamsException
     */
    protected void constructEnvironments() throws UamsException
    {
    	// getElementsByTagName searches all descendants, so environment elements at any depth
    	// under the root are handled in document order. Each pass moves m_currentEnvNode, the
    	// shared state that the construct methods read.
    	NodeList envList = m_envsData.getDocumentElement().getElementsByTagName(AcmXmlTagNames.tagENVIRONMENT);
    	for (int j = 0; j < envList.getLength(); j++)
    	{
    		m_currentEnvNode = envList.item(j);
			constructOneEnvironment();
    	}
   		// Runs after every environment is built, because each new item is attached to a physical
   		// environment that must already be stored.
   		constructNewObjects();
    }
    
    /**
     * Construct all objects that are not part of the environment structure.
     * @throws UamsException
     */
    private void constructNewObjects() throws UamsException
    {
				/* construct Item type*/
				boolean toDeleteFirst = m_deleteFirst;
				// Existing items in this section are always replaced; the caller's setting is
				// saved here and put back at the end.
				m_deleteFirst = true;
				
				NodeList listOfItems = m_envsData.getDocumentElement().getElementsByTagName(AcmXmlTagNames.tagNEWOBJECTS);
				// Only the first newObjects element is read; when there is none, item(0) is null
				// and the section is skipped.
				Node rootNode = listOfItems.item(0);

				if (rootNode != null){
					Element itemsEl = (Element)rootNode;
					NodeList listOfItems1 = itemsEl.getElementsByTagName(AcmXmlTagNames.tagENVITEM);
					
					for (int j=0; j<listOfItems1.getLength(); j++)
					{
						// A UamsException for one item, including a missing physical environment,
						// is printed, and the loop goes on to the next item.
						try {
							Node envItem = listOfItems1.item(j);
							/* construct environment items */
							
							String name = getChildTagValue(envItem, AcmXmlTagNames.tagNAME);
							String classNameEnvItem = getChildTagValue(envItem, AcmXmlTagNames.tagCLASSNAME);
							
							UamsProperties newObjectProperties = new UamsProperties();
							newObjectProperties.put("Description", getChildTagValue(envItem, AcmXmlTagNames.tagDESCRIPTION));
							newObjectProperties.put("Application", getChildTagValue(envItem, AcmXmlTagNames.tagAPLLICATION));
							
							/* Get environment items properties */
							Element type = (Element) ((Element)envItem).getElementsByTagName(AcmXmlTagNames.tagTYPE).item(0);
							/* Get the type of the environment item */
							newObjectProperties.put("Type",type.getAttributes().item(0).getNodeValue());
							// Text and comment children are skipped. Each other child element
							// becomes one property, its name translated through m_nameMap and its
							// value the text of its first child; for example, <userID>u1</userID>
							// is stored as "User ID" = u1.
							NodeList node1 = type.getChildNodes();
							
							/* Run over all items properties */
							for (int i=0; i < node1.getLength(); i++)
							{
								Node w = node1.item(i);
								// Skips the whitespace text nodes and comments between child elements.
								if (!w.getNodeName().equals("#text") && w.getNodeType() != Node.COMMENT_NODE){
									String s = w.getNodeName();
									String v = w.getChildNodes().item(0).getNodeValue();
									newObjectProperties.put((String)m_nameMap.get(s),v);
								}
							}
							
							// With m_deleteFirst forced true, createObject returns null only when
							// newObject does, and that case is reported as a failure for this
							// item.
							ACMEnvironmentItem eitm =  (ACMEnvironmentItem) createObject(classNameEnvItem, name, newObjectProperties);
							if (eitm == null)
							{
								throw new UamsOperationException("Failed to create and store environment item " + name);
							}

							// relate environment item to physical environment
							Object ret = null;
							int typeRef = -1;
								
							String envPhysicalName = getChildTagValue(envItem, AcmXmlTagNames.tagPHYSICAL_ENV_NAME);
							String envPhysicalClassName = getChildTagValue(envItem, AcmXmlTagNames.tagPHYSICAL_ENV_CLASSNAME);
								
							// The physical environment is found through the item's PEclassName and
							// PEname tags, so it must already be stored, either by an environment
							// element in this run or from before it.
							typeRef = m_dataManager.getTypeId(envPhysicalClassName);
							ACMEnvironmentImpl phi = null;
							try {
								phi = (ACMEnvironmentImpl) m_dataManager.getObject(m_caller, envPhysicalName, typeRef);
							} catch (UamsNotFoundException e){
								throw new UamsIllegalArgumentException("Cannot relate environment item " + name +" to the non-existing "+
								 															" physical environemt " + envPhysicalName + ". Please check the <newObjects> tag in input.xml file");
							}
								
							// The item name is added to the environment, and setObject writes the
							// changed environment back to the store.
							phi.addEnvItem(name);
							m_dataManager.setObject(m_caller, phi,typeRef);

							
						} catch (UamsException e) {
							System.out.println(e.getMessage());
						}
					} 
				}
				m_deleteFirst = toDeleteFirst;
    }

    /**
     * Construct the current environment.
     * @throws UamsException
     */
    protected void constructOneEnvironment() throws UamsException
    {
    	// Items come first because their names are passed to the physical environment, and the
    	// logical environment's name is returned so that it can prefix every user's role.
    	Vector envItems = constructEnvironmentItems();
    	constructOnePhysicalEnvironmet(envItems);
    	String logicalEnvName = constructOneLogicalEnvironmet();
    	constructRoles();
    	constructUsers(logicalEnvName);
    }
    
    /**
     * Constructs the physical environment of the current processed environment.
     * @param envItems - environment items names
     * @throws UamsException
     */
    protected void constructOnePhysicalEnvironmet(Vector envItems) throws UamsException
    {
    	// Both lookups search all descendants of acmEnv and take the first match.
    	Node acmEnvNode = getChildNode(m_currentEnvNode, AcmXmlTagNames.tagACMPENV);
		String className 	= getChildTagValue(acmEnvNode, AcmXmlTagNames.tagCLASSNAME);
		String name		 	= getChildTagValue(acmEnvNode, AcmXmlTagNames.tagNAME);

		UamsProperties properties = new UamsProperties();
		properties.put(ACMUamsDefEnvironmentConstructor.DESCRIPTION_KEY, 	 getChildTagValue(acmEnvNode, AcmXmlTagNames.tagDESCRIPTION));
		properties.put(ACMUamsDefEnvironmentConstructor.MULTI_SESSION_KEY,   getChildTagValue(acmEnvNode, AcmXmlTagNames.tagMULTISESSION));
		properties.put(ACMUamsDefEnvironmentConstructor.TIME_RESTRICTION_KEY, getChildTagValue(acmEnvNode, AcmXmlTagNames.tagTIMERESTRICTION));
		
		// Items are numbered from 1. With items [db, ws], the property named by the prefix plus
		// "1" holds db and the one with "2" holds ws.
		for (int i=1; i <= envItems.size(); i++)
        	properties.put(ACMUamsDefEnvironmentConstructor.ENVIRONMET_ITEM_PREFIX+i, envItems.elementAt(i-1));
       		
       	Object obj = createObject(className, name, properties);
       	ACMConfigEnvStartupModule.writeLogMessage("Create one physical environment: " + name);

		    	 
    }
    
    /**
     * Constructs the logical environment of the current processed environment.
     * @throws UamsException
     * @return the name of the logical environment
     */

    protected String constructOneLogicalEnvironmet() throws UamsException
    {
    	Node acmLNode = getChildNode(m_currentEnvNode, AcmXmlTagNames.tagACMLENV);
		String className 	= getChildTagValue(acmLNode, AcmXmlTagNames.tagCLASSNAME);
		String name		 	= getChildTagValue(acmLNode, AcmXmlTagNames.tagNAME);

		UamsProperties properties = new UamsProperties();
		// The logical environment stores the BE text and, under "Env", the text of its physicalEnv
		// tag.
		properties.put("BE", 	getChildTagValue(acmLNode, AcmXmlTagNames.tagBE));
    	properties.put("Env", 	getChildTagValue(acmLNode, AcmXmlTagNames.tagPHYSICALENV));
       	Object obj = createObject(className, name, properties);	    		
		ACMConfigEnvStartupModule.writeLogMessage("Create one logical environment: " + name);
        return name;
    }
    
    /**
     * Constructs all environment items of the current environment.
	 * Constructs the types of each environment item.
	 * Returns a list of all environment items names that were constructed.
     * @return Vector the environment items names
     * @throws UamsException
     */
    protected Vector constructEnvironmentItems() throws UamsException, UamsIllegalArgumentException
    {
    	/* Environment items*/
		Node rootNode = getChildNode (m_currentEnvNode, AcmXmlTagNames.tagENVITEMS);
		// One className, read from the envItems element, applies to every item in it. Because the
		// search covers all descendants, it is the first className found below envItems.
		String className = getChildTagValue(rootNode, AcmXmlTagNames.tagCLASSNAME);
		
		NodeList listOfItems1 = ((Element) rootNode).getElementsByTagName(AcmXmlTagNames.tagENVITEM);
		Vector envItems = new Vector();

		for (int j=0; j<listOfItems1.getLength(); j++)
		{
			Node envItem = listOfItems1.item(j);
			// Items whose valueSet text is exactly "No" are skipped and left out of the physical
			// environment; any other value, "no" included, keeps the item. A missing valueSet tag
			// throws a NullPointerException inside getChildTagValue.
			if (getChildTagValue(envItem, AcmXmlTagNames.tagVALUESET).equals("No")) continue;
			
			UamsProperties newObjectProperties = new UamsProperties();
			String name = getChildTagValue(envItem, "name");
			/* check if overriding was required*/
			Node overridesNode = (m_overrdiesNode != null)?(toOverrideNodeValue(name)):(null);
			envItem = (overridesNode != null)?(overridesNode):(envItem);
			/* Get environment items properties */
			newObjectProperties.put("Description", getChildTagValue(envItem, AcmXmlTagNames.tagDESCRIPTION));
			newObjectProperties.put("Application", getChildTagValue(envItem, AcmXmlTagNames.tagAPLLICATION));
			/* Get environment items properties */
			Element type = (Element) ((Element)envItem).getElementsByTagName(AcmXmlTagNames.tagTYPE).item(0);
			/* Get the type of the environment item */
			newObjectProperties.put("Type",type.getAttributes().item(0).getNodeValue());
			// The same property loop as in constructNewObjects: comment and text children are
			// skipped and the names are mapped through m_nameMap.
			NodeList node = type.getChildNodes();
			/* Run over all items properties */
			for (int i=0; i < node.getLength(); i++)
			{
				Node n = node.item(i);
				if (!n.getNodeName().equals("#text") && n.getNodeType() != Node.COMMENT_NODE)
				{
					String key = n.getNodeName();
					String value = n.getChildNodes().item(0).getNodeValue();
					newObjectProperties.put((String)m_nameMap.get(key),value);
				}
			}
			Object obj = createObject(className, name, newObjectProperties);
			// The name is listed even when createObject returned null because an existing item was
			// kept, so the physical environment still refers to it.
			envItems.addElement(name);
		}
		ACMConfigEnvStartupModule.writeLogMessage("Create " + envItems.size() +"environment items");
       	return envItems;
    }

	/**
	* Returns override if it exists.
	*/
	private Node toOverrideNodeValue(String p_name)
	{
		Node overriddenNode = null;
		// Linear search in document order; the first envItem whose name matches exactly wins, and
		// the result is null when none matches.
		NodeList listOfItems = ((Element) m_overrdiesNode).getElementsByTagName(AcmXmlTagNames.tagENVITEM);
		for (int i=0; i < listOfItems.getLength(); i++)
		{
			Node envItem = listOfItems.item(i);
			if (getChildTagValue(envItem, AcmXmlTagNames.tagNAME).equals(p_name))
			{
				/* information exists in the overrides xml section*/
				overriddenNode = envItem;
				break;
			}
		}
		return overriddenNode;
	}
    /**
     *  Constructs all roles of the current environment.
     */
    private void constructRoles() throws UamsException
    {
  		int count = 0;

    	Node rootNode = getChildNode (m_currentEnvNode, AcmXmlTagNames.tagROLES);
		String className = getChildTagValue(rootNode, AcmXmlTagNames.tagCLASSNAME);
		/* Retrieve role list*/
		NodeList listOfItems  = ((Element) rootNode).getElementsByTagName(AcmXmlTagNames.tagROLE);
		for (int j=0; j<listOfItems.getLength(); j++)
		{
			Node role = listOfItems.item(j);
			UamsProperties newObjectProperties = new UamsProperties();
			String name = getChildTagValue(role, AcmXmlTagNames.tagROLENAME);
            
			/* inner roles */
			Element tmp = (Element)role;
			// Only the first innerRoles element of the role is read. Its innerRole texts become a
			// String array under "roles"; for example, two innerRole tags give a two-element
			// array.
			Node node = tmp.getElementsByTagName(AcmXmlTagNames.tagINNERROLES).item(0);
			if (node != null)
			{
				NodeList innerRoles =  ((Element)node).getElementsByTagName(AcmXmlTagNames.tagINNERROLE);
				if (innerRoles != null)
				{
					String[] rs = new String[innerRoles.getLength()];
					for (int i=0; i< innerRoles.getLength(); i++)
					{
						node = innerRoles.item(i);
						rs[i]= node.getFirstChild().getNodeValue();
					}
					newObjectProperties.put("roles",rs);
				}
			}
			/* security items*/
			node  = tmp.getElementsByTagName(AcmXmlTagNames.tagSECITEMS).item(0);
			if (node != null)
			{
				// Each secItemKey and secItemValue pair becomes one entry of the map stored under
				// SECURITY_ITEMS; a repeated key keeps the last value.
				NodeList securityItemList = ((Element)node).getElementsByTagName(AcmXmlTagNames.tagSECITEM);
				if (securityItemList != null)
				{
					Hashtable h = new UamsProperties();
					for (int i=0; i< securityItemList.getLength(); i++)
					{
						Node securityItem = securityItemList.item(i);
						h.put(getChildTagValue(securityItem, AcmXmlTagNames.tagSECITEMKEY), 
							  getChildTagValue(securityItem, AcmXmlTagNames.tagSECITEMVALUE));
					}
					newObjectProperties.put("SECURITY_ITEMS",h);
				}
			}
       		Object obj = createObject(className, name, newObjectProperties);
			// Counts each role that was handled, including one left unchanged because it already
			// existed and m_deleteFirst was false.
			count++;
		}
    	ACMConfigEnvStartupModule.writeLogMessage("Created " + count +" roles");
    }

    /**
     * Constructs all users of the current environment. Note: the role field contains the logical environment name as prefix.
     */
    protected void constructUsers(String logicalEnvName) throws UamsException
    {
    	int count = 0;
    	Node rootNode = getChildNode (m_currentEnvNode, AcmXmlTagNames.tagUSERS);
		String className = getChildTagValue(rootNode, AcmXmlTagNames.tagCLASSNAME);
		/* Retrieve user list*/
		NodeList listOfItems  = ((Element) rootNode).getElementsByTagName(AcmXmlTagNames.tagUSER);
		for (int j=0; j<listOfItems.getLength(); j++)
		{
			Node user = listOfItems.item(j);
			UamsProperties newObjectProperties = new UamsProperties();
			String name = getChildTagValue(user, AcmXmlTagNames.tagUSERID);
			newObjectProperties.put("password", getChildTagValue(user, AcmXmlTagNames.tagPASSWORD));
			// The role is qualified by the logical environment name; for example, LE1 and admin
			// give "LE1@admin".
			newObjectProperties.put("role", logicalEnvName+"@"+
																	 getChildTagValue(user, AcmXmlTagNames.tagROLE));
			newObjectProperties.put("expirationDate",	 getChildTagValue(user, AcmXmlTagNames.tagEXPIRATIONDATE));
			newObjectProperties.put("effectiveDate", 	 getChildTagValue(user, AcmXmlTagNames.tagEFFECTIVEDATE));
			
			Hashtable props = new UamsProperties();
			// userFullName is optional: when the tag is absent, FullName falls back to the user
			// ID, so a user u1 without it gets FullName u1.
			String fullName = (getChildNode(user, AcmXmlTagNames.tagUSERFULLNAME) != null)
					? getChildTagValue(user, AcmXmlTagNames.tagUSERFULLNAME) : null;
			if (fullName != null)
			{
				props.put("FullName", fullName);
			}
			else
			{
				props.put("FullName", name);
			}
				
			newObjectProperties.put("properties", props);
			Object obj = createObject(className, name, newObjectProperties);
			count++;
		}
    	ACMConfigEnvStartupModule.writeLogMessage("Created " + count +" users");
    }
 
	/**
	 *  Returns a value of tag's text
	 */
	protected String getChildTagValue(Node parent, String tag)
	{
		// Takes the first element with this tag anywhere below parent and returns the value of its
		// first child node, normally its text. A missing tag or an empty element throws a
		// NullPointerException instead of returning null.
		String value = ((Element)parent).getElementsByTagName(tag).item(0).getFirstChild().getNodeValue();
		return value;
	}
	

	/**
	 *  Creates an object and sets it in the data manager.
	 */
	protected Object createObject(String className, String name, UamsProperties properties) throws UamsException
	{		
		Object ret=null;
		int typeRef=-1;
		typeRef = m_dataManager.getTypeId(className);

		UamsObject obj = null;
		try {
			// If an object with this name and type exists, it is kept and null is returned when
			// m_deleteFirst is false; otherwise it is removed and created again.
			// UamsNotFoundException means none is stored, so creation goes ahead.
			obj = m_dataManager.getObject(m_caller, name, typeRef);
			if (!m_deleteFirst) return null;
			m_dataManager.removeObject(m_caller, name, typeRef);
			obj = null;
		} catch (UamsNotFoundException e){
		}		
		
		ret = null;	
		UamsObjectHashtableSpec spec = new UamsObjectHashtableSpec(properties);

		UamsObject uamsObject = m_dataManager.newObject(m_caller, name, spec, typeRef);
		if (obj==null)
		{
			try {
				// A failure to add is printed and rethrown to the caller. A failure only in
				// reading the stored object back for the log is printed and swallowed, and the new
				// object is still returned.
				m_dataManager.addObject(m_caller, uamsObject, typeRef);
			} catch (UamsException e)
			{
				System.out.println("Failed to add object:: " + className +"\t\t\t"+ "Name: " + name);
				e.printStackTrace();

				throw e;
			}
			try {
				UamsObject o = m_dataManager.getObject(m_caller, name, typeRef);
            	ACMConfigEnvStartupModule.writeLogMessage("Created Object is: " + o.toString());
		
    		} catch (UamsException e)
			{
				System.out.println("Could not obtain object: " + name);
				e.printStackTrace();
			}
		}
		return uamsObject;
	}
	
	/**
	 * Returns the first descendant with the tag, or null when there is none; constructUsers uses
	 * this null to detect an optional userFullName.
	 */
	protected Node getChildNode (Node parent, String tag)
	{
		Node node = ((Element)parent).getElementsByTagName(tag).item(0);
		return node;
	}
}
