/*
 * Loads the ACM security parameter definitions from an XML file into a DOM during init. It also
 * provides an ACMConfigAdmin service that turns that DOM into group and parameter objects and
 * saves edited values through a local properties manager. init looks up the environment loader and
 * the properties manager, then parses either the file under the system home or a copy of the
 * bundled class path resource, and only then creates the service. The inner service reads the
 * outer doc and localPropsManager fields on every call, so it works only between init and
 * terminate. Stored values are matched to parameters by each parameter's key attribute.
 */
package mellano.uamsx.acm.client.admin.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;
import mellano.uamsimpl.shared.utils.xml.XmlToDomParser;
import mellano.uamsx.acm.client.admin.ACMConfigAdmin;
import mellano.uamsx.acm.client.admin.ACMConfigContext;
import mellano.uamsx.acm.client.admin.ACMConfigParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ACMConfigAdminModule extends UamsAbstractModule
{
	/**
	 * File name looked up both under the system home folder and inside the configured class path
	 * resource folder.
	 */
	public static final String ACM_SEC_CONFIG_PARAMS_FILENAME =
			"sec_config_params.xml";

	/**
	 * Internal DTD passed with each parse. getConfigContext relies on its shape: a group holds
	 * only a description, and a parameter lists defvalue and description first, then the optional
	 * validvalues, minvalue and maxvalue. Because group name is an ID and group_name an IDREF, a
	 * validated document has unique group names, and every parameter names a declared group.
	 */
	public static final String XML_DTD =
			"<!DOCTYPE acm_params_config [ \n"
					+ "<!ELEMENT acm_params_config (groups, parameters)> \n"
					+ "<!ELEMENT groups (group+)> \n"
					+ "<!ELEMENT parameters (parameter+)> \n"
					+ "<!ELEMENT group (description)> \n"
					+ "<!ATTLIST group name ID #REQUIRED> \n"
					+ "<!ELEMENT parameter (defvalue, description, validvalues?, minvalue?, maxvalue?)> \n"
					+ "<!ATTLIST parameter \n"
					+ "name CDATA #REQUIRED \n"
					+ "type (int | string | boolean | int_arr | string_arr) #REQUIRED \n"
					+ "key CDATA #REQUIRED \n" + "group_name IDREF #REQUIRED > \n"
					+ "<!ELEMENT defvalue (#PCDATA)> \n"
					+ "<!ELEMENT description (#PCDATA)> \n"
					+ "<!ELEMENT maxvalue (#PCDATA)> \n"
					+ "<!ELEMENT minvalue (#PCDATA)> \n"
					+ "<!ELEMENT validval (#PCDATA)> \n"
					+ "<!ELEMENT validvalues (validval*)> \n" + "]> \n";

	/**
	 * When true and the file exists under the system home, that file is parsed instead of the
	 * bundled resource.
	 */
	public static final String PN_USE_LOCAL = "use.local";
	public static final boolean DEFAULT_USE_LOCAL = false;
	/**
	 * Config property whose value is the context lookup name of the UamsLocalPropertiesManager
	 * that holds stored parameter values.
	 */
	public static final String PN_LOCAL_PROPS_MANAGER = "local.props.manager";

	/**
	 * Set at the end of init and cleared by terminate, so getService returns null outside that
	 * span.
	 */
	protected UamsService service = null;
	/**
	 * Parsed parameter definitions, read again by every getConfigContext call.
	 */
	protected Document doc = null;
	protected boolean use_local = DEFAULT_USE_LOCAL;
	protected UamsLocalPropertiesManager localPropsManager = null;

	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	@Override
	public void init(UamsModuleManagmentContext ctx,
			UamsConfigProperties configProps) throws UamsOperationException
	{
		String tmpStr;
		File tmpFile;

		// A null lookup result stops init before any file work is done.
		UamsEnvironmentLoader uamsEnv = (UamsEnvironmentLoader) ctx
				.lookup("system.properties");
		if (uamsEnv == null)
		{
			throw new UamsOperationException(
					"Failed to obtain environment loader module.");
		}
		// There is no default, so a missing property fails init with a configuration exception.
		tmpStr = configProps.getString(PN_LOCAL_PROPS_MANAGER,
				null);
		if (tmpStr == null)
		{
			throw new UamsConfigurationException(
					"Not configured local.props.manager");
		}
		localPropsManager = (UamsLocalPropertiesManager) ctx.lookup(tmpStr);
		if (localPropsManager == null)
		{
			throw new UamsConfigurationException("UAMS Local Properties Manager "
					+ tmpStr + " was not found.");
		}

		// Read after the manager is resolved; it only decides which XML source is parsed below.
		use_local = configProps.getBoolean(PN_USE_LOCAL, DEFAULT_USE_LOCAL);

		// A trailing slash is added so the file name can be appended: "/opt/app" becomes
		// "/opt/app/sec_config_params.xml". An empty home leaves the bare name, which resolves
		// against the working directory.
		String home = uamsEnv.getProperty("mellano.system.home", "").trim();
		if (!home.equals("") && !home.endsWith("/"))
		{
			home += "/";
		}
		tmpFile = new File(home + ACM_SEC_CONFIG_PARAMS_FILENAME);

		// Class path folder holding the bundled parameters file.
		tmpStr = uamsEnv.getProperty("mellano.uams.config.resource", "").trim();

		if (!tmpStr.equals("") && !tmpStr.endsWith("/"))
		{
			tmpStr += "/";
		}

		// The local file is used only when the flag is on and the file exists; in every other case
		// the bundled resource is copied and parsed.
		if ((use_local) && (tmpFile.exists()))
		{
			try
			{
				doc = XmlToDomParser.parse(tmpFile, XML_DTD, true);
			}
			catch (SAXException se)
			{
				throw new UamsOperationException(
						"Failed to parse the ACM Config Parameters XML file :"
								+ se.getMessage());
			}
		}
		else
		{
			// Copy the bundled resource to a temporary file and parse that.
			try
			{
				// The resource path is the configured folder plus the file name, for example
				// "conf/sec_config_params.xml". The stream is copied one byte at a time into the
				// name plus ".tmp" under the home folder, overwriting any earlier copy.
				InputStream is = this.getClass().getClassLoader()
						.getResourceAsStream(tmpStr + ACM_SEC_CONFIG_PARAMS_FILENAME);
				FileOutputStream fos = new FileOutputStream(home
						+ ACM_SEC_CONFIG_PARAMS_FILENAME + ".tmp");
				int i = is.read();
				while (i != -1)
				{
					fos.write(i);
					i = is.read();
				}
				fos.close();
				is.close();
				// tmpFile is switched to the copy so that the parse below reads it.
				tmpFile = new File(home + ACM_SEC_CONFIG_PARAMS_FILENAME + ".tmp");
			}
			catch (IOException ioe)
			{
				throw new UamsOperationException(
						"Failed to create an ACM Config Parameters XML file :"
								+ ioe.getMessage());
			}
			try
			{
				doc = XmlToDomParser.parse(tmpFile, XML_DTD, true);
			}
			catch (SAXException se)
			{
				throw new UamsOperationException(
						"Failed to parse the ACM Config Parameters XML file :"
								+ se.getMessage());
			}
		}

		// The service is created last, so doc and localPropsManager are already set when it is
		// first used.
		service = createService();
	}

	/**
	 * A service obtained earlier still reads these fields, so it must not be used after this call.
	 */
	public void terminate() throws UamsOperationException
	{
		service = null;
		doc = null;
		localPropsManager = null;
	}

	public UamsService getService()
	{
		return service;
	}

	public UamsService createService()
	{
		return new ACMConfigAdminImpl();
	}

	/**
	 * Non-static inner class that reads the outer doc and localPropsManager on each call. Every
	 * context it returns is therefore newly built, and edits to that context reach storage only
	 * through setConfigContext.
	 */
	protected class ACMConfigAdminImpl implements ACMConfigAdmin
	{

		/**
		 * Builds one group per group element and one parameter per parameter element, in document
		 * order, and then overlays the stored values. A bad type, a non-numeric bound or a
		 * rejected stored value raises UamsOperationException.
		 */
		@Override
		public ACMConfigContext getConfigContext(Object security_context)
				throws UamsSecurityException, UamsOperationException
		{
			NodeList nl = null;
			String str;
			Node nd;

			// Creating groups ...
			nl = doc.getElementsByTagName("group");
			ACMConfigGroupImpl[] groups = new ACMConfigGroupImpl[nl.getLength()];
			for (int i = 0; i < groups.length; i++)
			{
				str = nl.item(i).getAttributes().getNamedItem("name").getNodeValue();
				// A group's first child is its description element. Its text child is null when
				// the description is empty, which gives "".
				nd = nl.item(i).getFirstChild().getFirstChild();
				String descr = "";
				if (nd != null)
				{
					descr = nd.getNodeValue();
				}

				groups[i] = new ACMConfigGroupImpl(str, descr);
			}

			// Creating parameters ....
			nl = doc.getElementsByTagName("parameter");
			ACMConfigParameterImpl[] parameters = new ACMConfigParameterImpl[nl
					.getLength()];
			for (int i = 0; i < parameters.length; i++)
			{
				NamedNodeMap attribs;
				Node t_nd;
				nd = nl.item(i);
				attribs = nd.getAttributes();
				Node name_nd = attribs.getNamedItem("name");
				Node type_nd = attribs.getNamedItem("type");
				Node key_nd = attribs.getNamedItem("key");
				Node group_nd = attribs.getNamedItem("group_name");

				String c_name = name_nd.getNodeValue();
				String c_type = type_nd.getNodeValue();
				String c_key = key_nd.getNodeValue();
				String c_group = group_nd.getNodeValue();

				NodeList p_nd_arr = nd.getChildNodes();
				// defvalue and description are read by position, so they must be the first two
				// child nodes of the parameter element. An empty element yields "".
				nd = p_nd_arr.item(0).getFirstChild();
				t_nd = p_nd_arr.item(1).getFirstChild();
				String c_default = (nd != null) ? nd.getNodeValue() : "";
				String c_descr = "";
				if (t_nd != null)
				{
					c_descr = t_nd.getNodeValue();
				}
				String c_min = null;
				String c_max = null;
				String[] c_vals = null;

				// Checking for optional parts: min value, max value, valid values.
				for (int k = 2; k < p_nd_arr.getLength(); k++)
				{
					nd = p_nd_arr.item(k);
					String tmp_name = nd.getNodeName();
					if (tmp_name.equals("minvalue"))
					{
						c_min = nd.getFirstChild().getNodeValue();
					}
					if (tmp_name.equals("maxvalue"))
					{
						c_max = nd.getFirstChild().getNodeValue();
					}
					if (tmp_name.equals("validvalues"))
					{
						NodeList nl_vals;
						nl_vals = nd.getChildNodes();
						// c_vals stays null when validvalues has no children; otherwise it gets
						// one entry per child, taken from that child's text.
						if (nl_vals.getLength() > 0)
						{
							c_vals = new String[nl_vals.getLength()];
						}
						for (int j = 0; j < nl_vals.getLength(); j++)
						{
							c_vals[j] = nl_vals.item(j).getFirstChild().getNodeValue();
						}
					}
				}
				int type = this.parseType(c_type);
				if (type == -1)
				{
					throw new UamsOperationException("Illegal type for parameter "
							+ c_name);
				}
				// A missing bound keeps the full int range. For example, minvalue "1" with no
				// maxvalue gives the range [1, 2147483647] for checkInt.
				int min_val = Integer.MIN_VALUE;
				int max_val = Integer.MAX_VALUE;
				try
				{
					min_val = (c_min != null) ? Integer.parseInt(c_min)
							: Integer.MIN_VALUE;
					max_val = (c_max != null) ? Integer.parseInt(c_max)
							: Integer.MAX_VALUE;
				}
				catch (NumberFormatException ne)
				{
					throw new UamsOperationException(
							"Illegal MIN or MAX value for parameter " + c_name);
				}

				parameters[i] = new ACMConfigParameterImpl(c_name, c_group, c_descr,
						type, c_key, c_default, min_val, max_val, c_vals);

			}

			// A stored value goes through setValue, so it is checked against the parameter's type
			// and range. A parameter with no stored entry falls back to its defvalue.
			Hashtable stored_params = localPropsManager.getEntries(null);
			// Setting stored values, or defaults where nothing is stored
			for (int i = 0; i < parameters.length; i++)
			{
				if (stored_params.containsKey(parameters[i].getKey()))
				{
					try
					{
						parameters[i].setValue(
								(String) stored_params.get(parameters[i].getKey()));
					}
					catch (UamsIllegalArgumentException ne)
					{
						throw new UamsOperationException(
								"Illegal obtained value for paramter "
										+ parameters[i].getName());
					}
				}
				else
				{
					parameters[i].resetToDefault();
				}
			}

			return new ACMConfigContextImpl(groups, parameters);
		}

		// Maps a type name to its code: 0 string, 1 string_arr, 2 int,
		// 3 int_arr, 4 boolean, -1 unknown.
		private int parseType(String type_str)
		{
			if (type_str.equalsIgnoreCase("string"))
			{
				return ACMConfigParameter.STRING_TYPE;
			}
			if (type_str.equalsIgnoreCase("int"))
			{
				return ACMConfigParameter.INTEGER_TYPE;
			}
			if (type_str.equalsIgnoreCase("boolean"))
			{
				return ACMConfigParameter.BOOLEAN_TYPE;
			}
			if (type_str.equalsIgnoreCase("string_arr"))
			{
				return ACMConfigParameter.STRING_ARR_TYPE;
			}
			if (type_str.equalsIgnoreCase("int_arr"))
			{
				return ACMConfigParameter.INTEGER_ARR_TYPE;
			}
			return -1;
		}

		/**
		 * A key that is already stored is always overwritten with the current value. A key that is
		 * not stored is added only when its trimmed value differs from the default. Example:
		 * default "10" and not stored, so a value of " 10 " is skipped while "12" is stored.
		 */
		@Override
		public void setConfigContext(Object security_context,
				ACMConfigContext config) throws UamsSecurityException,
				UamsOperationException
		{
			String value, default_value, param_key;
			Hashtable stored_cfg = localPropsManager.getEntries(null);

			ACMConfigParameter[] params = config.getConfigParameters();
			for (int i = 0; i < params.length; i++)
			{
				value = params[i].getValue();
				default_value = params[i].getDefaultValue();
				param_key = params[i].getKey();
				if (stored_cfg.containsKey(param_key))
				{
					stored_cfg.put(param_key, value);
				}
				else{
					if (!value.trim().equals(default_value)){
						stored_cfg.put(param_key, value);
					} 
				}
			}
			
			// The whole map, including unchanged entries, is handed back in one putAll call.
			localPropsManager.putAll(null, stored_cfg);
		}

	}
}
