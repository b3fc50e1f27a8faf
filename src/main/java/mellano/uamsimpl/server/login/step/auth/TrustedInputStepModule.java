/*
 * Runs a login step that takes a user name and a Hashtable of input values without checking any
 * credential, then builds a user object and binds it to a logical environment. `init` must run
 * first: it resolves the object factory, the user manager and the environment storage manager from
 * the module context, and reads the mandatory property names. `login` checks the name, the input
 * table and the mandatory keys, creates the user through the factory, looks up the environment
 * named by the "Env" input, and copies its code and business entity onto the user. It then
 * publishes the user and a 2×1 environment/role array in the step's shared state under
 * "login.envrole.arr", the key `EnvStepModule` reads.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsx.acm.shared.login.InvalidLogicalEnvReason;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Hashtable;

public class TrustedInputStepModule extends AbstractStepModule
{
  public static final String PN_OBJECT_FACTORY            = "object.factory";
  public static final String PN_USER_MANAGER        = "user.manager";
  public static final String PN_MANDATORY_PROPERTIES   = "mandatory.props";
  public static final String PN_BUSINESS_ENTITY   = "business.entity";

  protected UamsObjectManager   manager    = null;
  protected UamsObjectFactory   factory    = null;
  protected UamsObjectManager   lenvManager = null;
  protected Object m_secret;  
  protected String[] mandatoryProperties   = null;
  protected String businessEntity;

  public static String PN_ENVIRONMENT_STORAGE_SERVICE = "env.storage.service";  

  
  
  public UamsModuleDescriptor introduce()
  {
    return null;
  }

  public void init( UamsModuleManagmentContext context
                  , UamsConfigProperties       props   ) 
  throws UamsOperationException
  {
    super.init( context, props );
    // Settings are checked in a fixed order (business entity, factory, user manager, mandatory
    // properties, environment storage), and the first missing one aborts `init` with an exception.
    // A name that is configured but resolves to null through `context.lookup` also aborts it.
    businessEntity = props.getString( PN_BUSINESS_ENTITY, null);
    if(businessEntity == null)
    {
      throw new UamsConfigurationException( 
        "Default Business Entity (BE) is not configured: "+PN_BUSINESS_ENTITY);              
    }        
    String fact = props.getString( PN_OBJECT_FACTORY, null );
    if ( fact == null )
    {
      throw new UamsConfigurationException( "Object factory is not configured: "+PN_OBJECT_FACTORY );
    }
    factory = (UamsObjectFactory)context.lookup(fact);
    if ( factory == null )
    {
      throw new UamsConfigurationException( "Object factory was not found: "+fact );
    }
    fact = props.getString( PN_USER_MANAGER, null );
    if ( fact == null )
    {
      throw new UamsConfigurationException( "Object manager is not configured: "+PN_USER_MANAGER);
    }
    manager = (UamsObjectManager)context.lookup(fact);
    if ( manager == null )
    {
      throw new UamsConfigurationException( "Object manager was not found: "+fact );
    }
    // The default is an empty array, so when this setting is absent `login` checks no mandatory
    // keys.
    mandatoryProperties = props.getStringArray( PN_MANDATORY_PROPERTIES, new String[0] );

    fact  = props.getString(  PN_ENVIRONMENT_STORAGE_SERVICE, null );
    if ( fact  == null )
    {
       throw new UamsConfigurationException( "not configured: "+PN_ENVIRONMENT_STORAGE_SERVICE);
    }
    lenvManager = (UamsObjectManager)context.lookup(fact);
    if ( lenvManager  == null )
    {
       // Unlike the factory and user manager lookups, a failed environment storage lookup throws
       // `UamsOperationException`, not `UamsConfigurationException`.
       throw new UamsOperationException( "not found Env sorage svc: " +fact );
    }

    
    
  }
  /**
   * Each call returns a new inner step object, and every such object reads this module's fields.
   */
  protected UamsService createService()
  {
    return new TrustedInputStep();
  }

  public void terminate() throws UamsOperationException
  {
    // After the superclass shuts down, the factory and user manager references are dropped.
    super.terminate();
    manager = null;
    factory = null;
  }


  protected class TrustedInputStep extends AbstractStep
  {
    protected TrustedInputStep() {};
	
    // status codes: 1 completed, 3 error
    public UamsLoginSPResponse login( StepLoginContext ctx
                                    , UamsLoginInputData stepData )
    {
      Object r = null;
      Object rm = null;
      Object u = null;
      String key = stepData.getName();
      // A null, empty or whitespace-only user name sets the context to FAILURE before the input
      // table is read.
      if ( key == null || key.trim().equals("") )
      {
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE )
                             , new UamsVerificationException( "User name was not supplied." ) );
      }
      Object indata = stepData.getIndata();
      // `instanceof` is already false for null, so any non-Hashtable input, including none, fails
      // here.
      if ( indata == null || !(indata instanceof Hashtable) )
      {
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE )
                             , new UamsVerificationException( "Input data was not supplied or is invalid." ) );
      }
      Hashtable inputtable = (Hashtable)indata;

      // The check stops at the first configured key that is absent or mapped to null and names
      // that key in the failure.
      for ( int i = 0; i < mandatoryProperties.length; i++ )
      {
        if ( inputtable.get( mandatoryProperties[i] ) == null )
        {
          return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE )
                               , new UamsVerificationException( "Mandatory property " + mandatoryProperties[i] + " was not supplied." ) );
        }
      }
      String Env=null;
      try
      {
      	// A non-String "Env" value is reported as an invalid environment code. An absent "Env"
      	// leaves Env null and goes on to the lookup.
      	Env=(String)inputtable.get("Env");
      }
      catch(ClassCastException ex)
      {
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE )
                             , new UamsVerificationException( "Invalid Environment code was supplied: "+inputtable.get("Env") ) );                             
      }
      String role = (String)inputtable.get("role");
      try
      {
        // `getUser` creates a new user object from the name and the whole input table, and any
        // `UamsException` from it becomes a FAILURE response carrying that exception.
        u = getUser( key, inputtable );          
        rm = null;
        
      }
      catch ( UamsException uameGU )
      {
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), uameGU );
      }
      UamsPropertiesOwner user = (UamsPropertiesOwner)u;
      ACMLogicEnvironment env=null;
     	try
    	{
       // The environment code is the storage key. A lookup error is reported as
       // `InvalidLogicalEnvReason` for that code rather than as the raw exception.
       env= (ACMLogicEnvironment)lenvManager.getObject( m_secret, Env);
    	}
    	catch(UamsException ex)
     	{
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), new InvalidLogicalEnvReason( Env ) );
    	}
      // The code is copied under "environment", the key `EnvStepModule` reads for the chosen
      // environment.
      inputtable.put("environment",Env);
      user.setProperty( "Env", Env);
      // The business entity put on the user comes from the looked-up environment, not from the
      // configured `businessEntity`.
      user.setProperty( "BE", env.getBusinessEntity());
      // Row 0 holds environment codes and row 1 the role for the same column. For example, Env
      // "E1" and role "R1" give {{"E1"},{"R1"}}, and selecting "E1" later yields role "R1".
      String [][] list_of_rules= new String[2][1];
      list_of_rules[0][0]=Env;
      list_of_rules[1][0]=role;
      getSharedState(ctx).put( "login.envrole.arr", list_of_rules);
      // The status is set to COMPLETE before the user is published, and the returned response
      // carries that context.
      r = setStatus( ctx, UamsLoginContext.COMPLETE );
      getSharedState( ctx ).put( "login.user", user );
      return new SPResponse( ctx, null );
    }
    
    // worker
    //
    protected UamsUser getUser( String login, Hashtable idata ) 
    throws UamsException
    {
      // The `UamsUser` class is loaded on first use and cached in the static field. Its name is
      // what the factory maps to a type id.
      int tid = factory.getTypeId( (uamsUserClass==null?(uamsUserClass=loadClass("mellano.uams.UamsUser")):uamsUserClass).getName() );
      // The login name becomes the object's key, and the input table, wrapped as a spec, supplies
      // its initial values.
      return (UamsUser)factory.newObject( m_secret, login, new UamsObjectHashtableSpec( idata ), tid );
    }
  }
    
    // loaders
    //
    static Class uamsUserClass;
    /**
     * A missing class is rethrown as `NoClassDefFoundError`, an Error that `login`'s
     * `UamsException` handler does not catch.
     */
    static Class loadClass( String name )
    {
      try
      {
        return Class.forName( name );
      }
      catch ( ClassNotFoundException cnfe )
      {
        throw new NoClassDefFoundError( cnfe.getMessage() );
      }
    }
}
