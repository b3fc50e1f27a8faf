package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 *	This class is responsible to store the hashed credential history of a user.
 *   The digest factory used for each credential class and the size of the
 *   history are configurable.
 *
 */
public class UserStoragedCredentialHistoryPolicy
extends AbstractObjectPolicy
implements InitializableObjectPolicy
{

  /**
	*  Property for defining the number of password remember
	*  in this policy.
	*/
  public static String PN_CREDHISTORY_SIZE  = "credhistory.size";


  /**
	* Property for defining the CredentialDigestFactory in this Policy.
	*/
  public static String PN_CREDDIGEST_FACTORY = "credhistory.digest.factory";


  /**
	 *   Key for the password history object
	 *     entry into the list property of the user.
	 */
  public static String PN_CREDHISTORY_KEY = "credHistKey";

  /**
	 *   Default maximum amount of passwords remembered in this Policy.
	 */
  protected int DEFAULT_CREDHISTORY_SIZE = 6;
  /**
   * The size stays 0 until init reads it.
   */
  protected int credHistorySize = 0;


  /**
	* HashMap to store the creds digest factories, keyed by credential
	* class name.
	*/
  protected HashMap factoriesMap = new HashMap();


  /**
   * Every user's history is stored under the same fixed property name, so there is at most one
   * history per user's property set.
   */
  protected CredDigestHistoryHashScheme scheme =
				new CredDigestHistoryHashScheme()
				{
				    protected String entryKey(UamsObject obj) {
					  // For now, a fixed key -- could be a property
					  return PN_CREDHISTORY_KEY;
					}


					protected String entryKey(String uname) {
					  return PN_CREDHISTORY_KEY;
					}
				};


  // CONSTRUCTORS.
  // -------------
  public UserStoragedCredentialHistoryPolicy() throws UamsOperationException {}



  /**
	 * Implementation of the initialialization method of the
	 * object policy.  The history size is read from the system
	 * properties and the digest factories from the policy properties.
	 *
	 * @see mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy
	 * @param context
	 * @param props
	 * @throws UamsOperationException
	 */
  public void init
     (
       UamsModuleManagmentContext context,
       UamsConfigProperties props
     )
     throws UamsOperationException
  {
    // Get the size of the user CredenialHistory proeprty.
    credHistorySize =
       UamsSystem.getPropertyInt
       (PN_CREDHISTORY_SIZE,DEFAULT_CREDHISTORY_SIZE);

    // Get the name of the cred digest factory class
    // -------------------------------------
    String[] factories = props.getStringArray(PN_CREDDIGEST_FACTORY, null);

    // A missing factory property fails init. An empty list passes and leaves the factory map
    // empty.
    if (factories == null)
      {
	  throw new UamsConfigurationException(
		   "Property: " + PN_CREDDIGEST_FACTORY
			+ " no credential digest factories configured.");
      }


    // Tokenize the property to get every usageKey/className pair.
    // Loop through all of the digest factories
    // ----------------------------------------
    for (int i=0; i < factories.length; i++)
    {
      // Each entry has the form usageKey:className. An entry with no colon throws
      // NoSuchElementException outside the try, and text after a second colon is ignored.
      StringTokenizer idsToken = new StringTokenizer(factories[i], ":");
      String usageKey = idsToken.nextToken();
      String factoryClassname = idsToken.nextToken();

      // Initializes the factory class with the properties in the
      // properties file.
      // --------------------------------------------------------
      CredentialDigestFactory factory = null;
      try
      {
        // The class needs a public no-argument constructor. Any failure here, including a class
        // that is not a CredentialDigestFactory, becomes a UamsOperationException.
        factory = (CredentialDigestFactory)Class.forName(factoryClassname).newInstance();
        if (factory instanceof UamsInitializable)
        {
          // Initialize CredentialDigestFactory with context and properties.
          ((UamsInitializable)factory).init(context, props);
        }
      }
      catch(Exception e)
      {
        String errorText =
          UamsException.getNestedMessage
          (
            "failed to get fatcory " + factoryClassname + " : ",
            e
          );
        System.out.println(errorText);
        throw new UamsOperationException(errorText);
      }

      // A repeated usage key replaces the factory registered earlier.
      factoriesMap.put(usageKey, factory);
    }
  }


  /**
   * Triggered whenever an object is added.  This method creates a new
   * credential history (of the specified size) and adds the user's current
   * credentials to it.
   * <p>
   *
   * The credential history is added to the user's
   * {@link mellano.uams.UamsUser UamsUser} object and stored in a property,
   * as specified by the default
   * {@link mellano.uamsimpl.server.obj.storage.policy.credential.CredDigestHistoryHashScheme CredDigestHistoryHashScheme}.
   * More specifically, the property name of this credential history
   * is given by
   * {@link #PN_CREDHISTORY_KEY PN_CREDHISTORY_KEY}.<p>
   *
   * A {@link mellano.uamsimpl.server.obj.storage.policy.credential.UamsCredentialDigest UamsCredentialDigest}
   * object is created using the
   * {@link mellano.uamsimpl.server.obj.storage.policy.credential.CredentialDigestFactory CredentialDigestFactory}
   * selected by {@link #getDigest(UamsCredential) getDigest(UamsCredential)}.<p>
   *
   * @param  inspectionContext
   *     context of policy chain
   * @param  object
   *     the <code>UamsUser</code> object for which a history is to be added;
   *     the user's credential should not be <code>null</code>
   *
   * @return object to continue policy chain with
   *
   * @throws UamsOperationException
   *     on error when creating the credential digest
   */
  protected UamsObject onAddObject
     (
       Object inspectionContext,
       UamsObject object
     )
     throws UamsVerificationException,
            UamsOperationException
  {
    UamsUser user = (UamsUser)object;

    // A new user's history starts with the digest of the current credential as its only entry.
    UamsCredentialHistory history =
       new UamsCredentialHistory
       (
          user.getName(),
          credHistorySize
       );

    history.add(getDigest(user.getCredentials()));
    UamsProperties props = user.getProperties();
    // New properties are attached to the user only by setProperties below.
    if (props == null)
      props = new UamsProperties();

    // No care about key name
    scheme.setObject(props, history);

    user.setProperties(props);
    return user;
  }


  /**
   * Triggered whenever an object is set.  This method adds the digest of the
   * new credential of <code>newObject</code> to the credential history.
   * The previous credential history is retrieved from the property object
   * of the old {@link mellano.uams.UamsUser UamsUser}, using
   * the {@link #PN_CREDHISTORY_KEY PN_CREDHISTORY_KEY} property name.<p>
   *
   * The
   * {@link mellano.uamsimpl.server.obj.storage.policy.credential.UamsCredentialDigest UamsCredentialDigest}
   * object for the user credential is created by the
   * {@link mellano.uamsimpl.server.obj.storage.policy.credential.CredentialDigestFactory CredentialDigestFactory}
   * selected by {@link #getDigest(UamsCredential) getDigest(UamsCredential)}.<p>
   *
   * If the specified credential already exists in the
   * credential history, an exception is thrown.<p>
   *
   * @param  inspectionContext
   *     context of policy chain
   * @param  newObject
   *     new <code>UamsUser</code> object holding the updated user
   * @param  oldObject
   *     old <code>UamsUser</code> object holding the prevous user
   *
   * @return <code>UamsUser</code> object with the current credentials
   *     added to the user credential history
   *
   * @throws UamsOperationException
   *     on error when creating the credential digest
   * @throws UamsVerificationException
   *     if the current credentials already exist in the user's credential
   *     history
   */
  protected UamsObject onSetObject
     (
       Object inspectionContext,
       UamsObject newObject,
       UamsObject oldObject
     )
     throws UamsVerificationException,
            UamsOperationException
  {
    UamsUser user = (UamsUser)newObject;
    UamsUser oldUser = (UamsUser)oldObject;

    UamsCredentialHistory history = null;

    // No need to check the history if the new credentials are the same as the old
    if (oldUser.getCredentials().equals(user.getCredentials()))
      return newObject;

    // The history is read from the old user's property set and stored in the new user's
    // properties.
    UamsProperties oldProps = oldUser.getProperties();
    if (oldProps == null)
      oldProps = new UamsProperties();
    UamsProperties props = user.getProperties();
    if (props == null)
      props = new UamsProperties();

    try
    {
      // No care about key name
      history = (UamsCredentialHistory)
          scheme.getObject(oldProps, scheme.entryKey(user));
      // A change to the configured size resizes the stored history. When it shrinks, the oldest
      // digests are dropped.
      if (history.getSize() != credHistorySize)
        history.setSize(credHistorySize);
    }
    catch (UamsNotFoundException e)
    {
      // With no history under the key, a new empty one is created, so this credential is accepted
      // and becomes its first entry.
      history =
         new UamsCredentialHistory
         (
            user.getName(),
            credHistorySize
         );
    }

    final UamsCredentialDigest digest = getDigest(user.getCredentials());
    // Every kept digest is checked, including the one for the credential being replaced.
    if (history.contains(digest))
    {
      throw new UamsVerificationException
                ("credential exists in history");
    }
    // When the history is full, the oldest digest is dropped to make room.
    history.add(digest);

    // No care about key name
    scheme.setObject(props, history);
    user.setProperties(props);

    return newObject;
  }


  /**
   * The history lives in the user's properties, so removing the user needs no separate cleanup
   * here.
   */
  protected UamsObject onRemoveObject
     (
       Object inspectionContext,
       UamsObject object
     )
     throws UamsVerificationException,
            UamsOperationException
  {
    // no operation
    return object;
  }


  final protected UamsCredentialDigest getDigest(UamsCredential credential)
     throws UamsOperationException
  {
    // The factory is found by the credential's runtime class name, so usage keys must be fully
    // qualified credential class names. A class with no entry is an operation error.
    CredentialDigestFactory digestFactory =
       (CredentialDigestFactory)factoriesMap.get(credential.getClass().getName());
    if (digestFactory == null)
      throw new UamsOperationException
                ("no credential digest factory for " + credential.getClass().getName());

    return digestFactory.createDigest(credential);
  }

}
