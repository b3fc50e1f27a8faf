/*
 * Keeps a per-user history of credential digests in a separate object manager and rejects a
 * credential change whose digest is already in that history. init resolves that manager, the
 * history size (default 6) and a map from credential class name to digest factory, initializing
 * the factories that need it. Adding a user starts its history, changing credentials checks and
 * extends it, and removing a user deletes it. When run by PolicyObjectManagerModule, each of these
 * callbacks runs before the user store itself is changed.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.util.HashMap;
import java.util.StringTokenizer;

public class CredentialHistoryPolicy extends AbstractObjectPolicy 
								implements InitializableObjectPolicy 
{
	public static String PN_CREDHISTORY_MANAGER_SERVICE = "credhistory.manager.service";
	public static String PN_CREDHISTORY_SIZE = "credhistory.size";
	public static String PN_CREDDIGEST_FACTORY = "credhistory.digest.factory";
	
    protected int DEFAULT_CREDHISTORY_SIZE = 6;
	
	protected UamsObjectManager credHistoriesManager = null;
	/**
	 * The capacity each history is created with or resized to.
	 */
	protected int credHistorySize = 0;
	
	/**
	 * Keys are credential class names and values are factory instances, filled by init.
	 */
	protected HashMap factoriesMap = new HashMap();

	public void init(UamsModuleManagmentContext mngContext, 
					 UamsConfigProperties properties)
							throws UamsOperationException 
	{
		String credHistoryManagerSrvName = properties.getString(PN_CREDHISTORY_MANAGER_SERVICE,
													   		   	null);
		if(credHistoryManagerSrvName == null)
		{
			throw new UamsConfigurationException("not configured: " + 
												 PN_CREDHISTORY_MANAGER_SERVICE);
		}
		
		credHistoriesManager = 
			(UamsObjectManager)mngContext.lookup(credHistoryManagerSrvName);
			
		if(credHistoriesManager == null)
		{
			throw new UamsOperationException("credhistory manager not found: " +
											 credHistoryManagerSrvName);
		}
		
		credHistorySize = properties.getInt(PN_CREDHISTORY_SIZE, DEFAULT_CREDHISTORY_SIZE);
		
		String[] factoryConfigStrings = properties.getStringArray(PN_CREDDIGEST_FACTORY, null);
		if(factoryConfigStrings == null)
		{
			throw new UamsConfigurationException("Property: " + PN_CREDDIGEST_FACTORY +
												 " no credential digest factories configured.");
		}
		
		// each entry is "<credential class>:<factory class>"
		for(int i=0; i < factoryConfigStrings.length; i++)
		{
    		StringTokenizer elementValuesTokenizer =
    			new StringTokenizer(factoryConfigStrings[i], ":");
    		// For an entry "a.Cred:b.Factory", the first token becomes the map key and the second
    		// names the factory class to instantiate.
    		String credentialClassName = elementValuesTokenizer.nextToken();
    		String factoryClassName = elementValuesTokenizer.nextToken();

    		Class factoryClass;
			CredentialDigestFactory digestFactory = null;
			try
			{
        		factoryClass = Class.forName(factoryClassName);
        		digestFactory = (CredentialDigestFactory)factoryClass.newInstance();
				// Factories that implement UamsInitializable get the same context and properties,
				// which is where PasswordCredDigestFactory reads its algorithm settings.
				if(digestFactory instanceof UamsInitializable)
				{
					UamsInitializable initFactory = (UamsInitializable)digestFactory;
					initFactory.init(mngContext, properties);
				}
			}
			catch(Exception exc)
			{
				String errMsg = UamsException.getNestedMessage(
									"failed to get fatcory " + factoryClassName + " : ",
									 	 exc);
				System.out.println(errMsg);
				throw new UamsOperationException(errMsg);
			}
			// A later entry for the same credential class replaces an earlier one.
			factoriesMap.put(credentialClassName, digestFactory);
		}
	}

	protected UamsObject onAddObject(Object caller, 
									 UamsObject newObject)
		   throws UamsVerificationException, UamsOperationException
	{ 
		UamsUser newUser = (UamsUser)newObject;
		// A new user's history starts with the digest of its initial credential, so that
		// credential already counts toward the history.
		UamsCredentialHistory history = new UamsCredentialHistory(newUser.getName(), credHistorySize);
		history.add(getDigest(newUser.getCredentials()));
		
		try
		{
			credHistoriesManager.addObject(caller, history);
		}
		catch(UamsException exc)
		{
			String errMsg = UamsException.getNestedMessage("failed: ", exc);
			System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}
		
		return newUser; 
	}
	protected UamsObject onSetObject(Object caller, 
									 UamsObject newObject,
									 UamsObject oldObject)
			throws UamsVerificationException, UamsOperationException
	{
		UamsUser newUser = (UamsUser)newObject; 	
		
		// What counts as unchanged is decided by the credential class's own equals method.
		if(((UamsUser)oldObject).getCredentials().equals(newUser.getCredentials()))
		{
			return newObject;	//no changes in credential
		}
		
		//get digest
		//compare with all in history
		//add to history
		//store history
		
		UamsCredentialDigest digest = getDigest(newUser.getCredentials());
		
		boolean historyExist = true;
		UamsCredentialHistory history;
		try
		{
			history = (UamsCredentialHistory)credHistoriesManager.getObject(caller, newUser.getName());
			// A stored history is resized to the configured size, so a changed credhistory.size
			// takes effect for each user at their next credential change.
			if(history.getSize() != credHistorySize)
			{
				history.setSize(credHistorySize);
			}
		}
		catch(UamsNotFoundException nfexc)
		{
			// A user with no stored history gets a fresh one, and historyExist makes the save
			// below use addObject instead of setObject.
			historyExist = false;
			history = new UamsCredentialHistory(newUser.getName(), credHistorySize);
		}
		catch(UamsException exc)
		{
			String errMsg = UamsException.getNestedMessage("failed", exc);
			System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}
		
		// A match anywhere in the retained history rejects the change before anything is written.
		if(history.contains(digest))
		{
			throw new UamsVerificationException("credential exists in history");
		}
		
		history.add(digest);	    
		
		
		try
		{
			if(historyExist)
			{
			    credHistoriesManager.setObject(caller, history);
			}
			else
			{
				credHistoriesManager.addObject(caller, history);
			}
		}
		catch(UamsException exc)
		{
			String errMsg = UamsException.getNestedMessage("failed", exc);
			System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}
		
		return newObject; 
	}
	protected UamsObject onRemoveObject(Object caller, 
										UamsObject oldObject)
			throws UamsVerificationException, UamsOperationException
	{ 
		try
		{
			credHistoriesManager.removeObject(caller, oldObject.getName());
		}
		catch(UamsNotFoundException nfexc)
		{
			/** Though should be found but OK */
		}
		catch(UamsException exc)
		{
			String errMsg = UamsException.getNestedMessage("failed", exc);
			System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}
		
		return null; 
	}
	
	protected final UamsCredentialDigest getDigest(UamsCredential credentials) 
								throws UamsOperationException
	{
		CredentialDigestFactory factory = (CredentialDigestFactory)
							factoriesMap.get(credentials.getClass().getName());
		return factory.createDigest(credentials);
	}
	
}
