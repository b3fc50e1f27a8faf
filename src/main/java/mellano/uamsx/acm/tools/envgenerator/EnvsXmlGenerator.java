/*
 * Builds a new document with an "environments" root and copies under it the input's first
 * "overrides" and "newObjects" elements. Then, for every "environment" element in the input, it
 * clones the template's first "environment" element and fills it in. Filling prefixes names and
 * descriptions with the envId, glues input values into template fields, marks matching template
 * "type" entries with valueSet "Yes" and their parameters, and copies the input's users.
 * Per-environment state travels through fields: parseInput sets m_currentInputEnvNode and m_envId
 * before createOneEnvNode reads them, and createOneEnvNode sets m_currentEnvNode, which the type
 * and user steps then write into. generate must run first, because it creates m_generatedEnvDoc,
 * and every helper builds its nodes there.
 */
package mellano.uamsx.acm.tools.envgenerator;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;

import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//======================================================================
// This class generates environments according to input XML.
//======================================================================

public class EnvsXmlGenerator
{
	Document m_envTemplate = null;

	Document m_generatedEnvDoc = null;
	Node m_currentEnvNode = null; //generated env
	Node m_currentInputEnvNode = null;
	Node m_generatedEnvsRoot = null;

	String m_envId;

	//--------------------------------------------------

	public Document generate (Document inputDoc, Document envTemplate) throws UamsException
	{
		m_envTemplate = envTemplate;
		m_generatedEnvDoc = XmlToDomParser.buildDom();
		m_generatedEnvsRoot = m_generatedEnvDoc.createElement ("environments");
		m_generatedEnvDoc.appendChild (m_generatedEnvsRoot);

		// getElementsByTagName searches all descendants, so this takes the first "overrides"
		// element in document order at any depth; item(0) is null when there is none.
		Node overridesNode = inputDoc.getDocumentElement ().getElementsByTagName("overrides").item(0);

		// A node from another document can't be appended directly, so it is deep-copied into the
		// generated document first.
		Node importednode = (overridesNode != null) ? m_generatedEnvDoc.importNode (overridesNode, true) : null;

		if(importednode != null){
			m_generatedEnvDoc.getDocumentElement().appendChild(importednode);
		}

		Node newObjectsNode = inputDoc.getDocumentElement ().getElementsByTagName("newObjects").item(0);

		Node importednewObjectsNode = null;
		if(newObjectsNode != null){
			importednewObjectsNode = m_generatedEnvDoc.importNode (newObjectsNode, true);
			m_generatedEnvDoc.getDocumentElement().appendChild(importednewObjectsNode);
		}

		ACMConfigEnvStartupModule.writeLogMessage(m_generatedEnvDoc.getDocumentElement().toString());


		parseInput (inputDoc);

		return m_generatedEnvDoc;
	}

	//-----------------------------------------------
	void parseInput (Document inputDoc) throws UamsException
	{
		NodeList envs = inputDoc.getDocumentElement().getElementsByTagName("environment");
		int numberOfInputEnvs = envs.getLength();

		ACMConfigEnvStartupModule.writeLogMessage("Input envs:" + numberOfInputEnvs);

		for (int i=0; i < numberOfInputEnvs; i++) {
			m_currentInputEnvNode = envs.item(i);

			if (m_currentInputEnvNode.getNodeName().equals("#text")) {
				continue;
			} else {
					try
					{
						// A missing envId makes getlocalNodeValue throw UamsException, which
						// leaves parseInput and ends the whole generation.
						m_envId = getlocalNodeValue(m_currentInputEnvNode, "envId");
					}
					catch (NullPointerException e)
					{
						m_envId = "";
					}

					//--- create and init a new env node according to template
					createOneEnvNode ();
					Node tmp = (Element)m_currentInputEnvNode;
					tmp = ((Element)tmp).getElementsByTagName("types").item(0);

					// Every "type" element at any depth under this input environment is processed,
					// whether or not it sits inside "types".
					NodeList typesList = ((Element)m_currentInputEnvNode).getElementsByTagName("type");

					for (int j = 0; j < typesList.getLength(); j++)
					{
						// The type name is read from whatever attribute sits at index 0, so it is
						// the intended value only when the element has a single attribute.
						Node typeNode = typesList.item (j);
						// create and init a specific type
						String itemType = typeNode.getAttributes().item(0).getNodeValue();

						NodeList paramsList = typeNode.getChildNodes();
						// Parameters are keyed by child element name, so if two children share a
						// name only the later value is kept.
						Hashtable paramsTable = new Hashtable();

						for (int k = 0; k < paramsList.getLength(); k++)
						{
							Node paramNode = paramsList.item (k);

							// Text and comment nodes are skipped; other node kinds are stored
							// as parameters.
							if (paramNode.getNodeName().equals("#text") || paramNode.getNodeType() == Node.COMMENT_NODE)
								continue;

							try
							{
								// The value is the element's first child; an empty element has
								// none, so the NullPointerException is logged with the type and
								// envId and then rethrown, aborting generation.
								paramsTable.put(paramNode.getNodeName(), paramNode.getChildNodes().item(0).getNodeValue());
							}
							catch (NullPointerException e)
							{
								System.out.println ("Missing parameters for environment type " + itemType + " in environment " + m_envId);
								throw e;
							}
						}
						createEnvironmentItemNodes (itemType, paramsTable);
					}

					//----- handle users of this env.-----------
					Node usersNode = ((Element)m_currentInputEnvNode).getElementsByTagName("users").item(0);

					if (usersNode != null)
					{
						NodeList usersList = ((Element)usersNode).getElementsByTagName("user");

						// The generated copy of the template must contain a "users" element
						// whenever the input lists users, otherwise appendChild is called on null.
						Node generatedUsersNode = ((Element)m_currentEnvNode).getElementsByTagName("users").item(0);

						for (int j=0; j<usersList.getLength(); j++)
						{
							Node userTmpNode = usersList.item (j);
							Node userNode = m_generatedEnvDoc.importNode (userTmpNode, true);
							generatedUsersNode.appendChild (userNode);
						}
					}
				}
		}
	}


	//-----------------------------------------------
	void createOneEnvNode () throws UamsException
	{
		// Each call deep-copies the template's first environment, so generated environments never
		// share nodes with each other or with the template.
		Node envNode = m_envTemplate.getElementsByTagName("environment").item(0);
		m_currentEnvNode = m_generatedEnvDoc.importNode (envNode, true);
		m_generatedEnvsRoot.appendChild (m_currentEnvNode);

		Node acmEnvNode = ((Element)m_currentEnvNode).getElementsByTagName("acmEnv").item(0);
		// The template name gets the envId as a prefix, e.g. envId "E1" and template name "Env"
		// give "E1Env"; that composed name is kept for physicalEnv below.
		String envName = concatChildNodeValue (acmEnvNode, "name", m_envId);
		concatChildNodeValue (acmEnvNode, "description", m_envId);

		// Both values are mandatory in the input environment; a missing one throws UamsException
		// from getlocalNodeValue.
		setTemplateNodeValue (m_currentInputEnvNode, "multiSession", acmEnvNode, "multiSession");
		setTemplateNodeValue (m_currentInputEnvNode, "timeRestriction", acmEnvNode, "timeRestriction");

		Node lenvNode = ((Element)m_currentEnvNode).getElementsByTagName("acmLE").item(0);

		concatChildNodeValue (lenvNode, "name", m_envId);

		Node physicalEnv = ((Element)lenvNode).getElementsByTagName("physicalEnv").item(0);
		// The acmLE element's physicalEnv text is overwritten with the composed acmEnv name, so
		// both carry the same name.
		setLocalNodeValue (physicalEnv, envName);
	}

	//-----------------------------------------------
	void createEnvironmentItemNodes (String types, Hashtable params) throws UamsException
	{
		// Every "type" element in the current generated environment is tested against the
		// requested type with an exact string match.
		NodeList candidates = ((Element)m_currentEnvNode).getElementsByTagName("type");

		for (int k=0; k<candidates.getLength(); k++)
		{
			Node envItem = candidates.item(k);

			if ((envItem != null) && (isTypeNodeOfType (envItem, types)))
			{
				// The renaming happens after the exact match, so input type "PB_SC_1" matches
				// template type "PB_SC_1" and that template attribute becomes "PB_SC".
				if (types.startsWith("PB_SC"))
					renameType (envItem, "PB_SC");
				else if (types.startsWith("PB_AR"))
					renameType (envItem, "PB_AR");

				// The type element's parent is the item whose name and description get the envId
				// prefix and whose first valueSet is set to "Yes".
				concatChildNodeValue (envItem.getParentNode(), "name", m_envId);
				concatChildNodeValue (envItem.getParentNode(), "description", m_envId);

				setLocalNodeValue (((Element)envItem.getParentNode()).getElementsByTagName("valueSet").item(0), "Yes");

				Iterator keys = params.keySet().iterator();
				Iterator vals = params.values().iterator();

				while ( (keys.hasNext()) && vals.hasNext())
				{
					// setChildNodeValue appends a new text node rather than replacing one, so any
					// text already in the template element stays in front of the parameter value.
					setChildNodeValue (envItem, (String)(keys.next()), (String)(vals.next()));
				}
			}
		}
	}

	//-----------------------------------------------
	void renameType (Node node, String newName)
	{
		// Like isTypeNodeOfType, this acts on the attribute at index 0.
		node.getAttributes().item(0).setNodeValue(newName);
	}

	//-----------------------------------------------
	boolean isTypeNodeOfType (Node typeNode, String requestedType)
	{
		return (typeNode.getAttributes().item(0).getNodeValue()).equals(requestedType) ;
	}

	//-----------------------------------------------
	String setTemplateNodeValue (Node docNode, String docNodeTag, Node templateNode, String templateNodeTag ) throws UamsException
	{
		// When docNode is null, an empty string is used as the input value.
		String docNodeValue = "";

		if (docNode != null)
			docNodeValue = getlocalNodeValue (docNode, docNodeTag);

		Node templateNodeTemp = ((Element)templateNode).getElementsByTagName(templateNodeTag).item(0);

		// ------- glue what is in template
		String resultedString = null;

		// An empty template element receives the input value as a new text node and the method
		// returns null. Otherwise the input value is prepended to the template text, e.g. input
		// "2" and template "h" give "2h".
		Node templateChild = templateNodeTemp.getFirstChild();

		if (templateChild == null)
			templateNodeTemp.appendChild (m_generatedEnvDoc.createTextNode (docNodeValue));
		else
		{
			 resultedString = docNodeValue + templateChild.getNodeValue();
			 setLocalNodeValue (templateNodeTemp, resultedString);
		}

		return resultedString;
	}

	//-----------------------------------------------
	String getlocalNodeValue (Node node, String tagname) throws UamsException
	{
		try
		{
			// A missing element, or an element with no child, raises NullPointerException at some
			// step of this chain, which is reported as a UamsException naming the tag.
			return ((Element)node).getElementsByTagName(tagname).item(0).getFirstChild().getNodeValue();
		}
		catch (NullPointerException e)
		{
			throw new UamsException ("Mandatiory parameter " + tagname + " is missing");
		}
	}

	//-----------------------------------------------
	void setLocalNodeValue (Node node, String newValue)
	{
		// Only the first child is overwritten, and an element with no child throws
		// NullPointerException.
		node.getFirstChild().setNodeValue (newValue);
	}

	//----------------------------------------------
	void setChildNodeValue (Node node, String childtag, String newValue)
	{
		Node tmpNode = ((Element)node).getElementsByTagName(childtag).item(0);
		tmpNode.appendChild (m_generatedEnvDoc.createTextNode (newValue));
	}

	//-----------------------------------------------
	String concatChildNodeValue (Node node, String childtag, String prefix) throws UamsException
	{
		// The value read and the node rewritten are the same first matching child, so the result
		// is prefix + old text, e.g. "E1" + "Desc" gives "E1Desc".
		String newValue = prefix + getlocalNodeValue(node, childtag);
		Node tmpNode = ((Element)node).getElementsByTagName(childtag).item(0);
		tmpNode.getFirstChild().setNodeValue (newValue);
		return newValue;
	}
}
