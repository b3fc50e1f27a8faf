/*
 * Runs a login step that has the user pick an environment and grants the session the role paired
 * with it. `login` loads the session for the ticket. If the session has no "login.envrole.arr"
 * yet, it removes every role the session holds, moves the array from shared state into the session
 * and saves it. It then takes the environment from the "environment" input, or from the configured
 * default. With no choice it answers CONTINUE_NEEDED with the names in row 0; with a known choice
 * it adds the matching role and records "sum.login.env". `commit` later removes the array from the
 * session. `init` must run first to resolve the session manager and read the flags.
 */
package mellano.uamsimpl.server.login.step.env;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.InvalidEnvReason;
import mellano.uamsimpl.shared.login.NoEnvAvailableReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class EnvStepModule extends AbstractStepModule
{

	/**
	 * `TrustedInputStep` writes the chosen code under this same key.
	 */
	public static final String KEY_LOGIN_ENVIRONMENT="environment"; 
  public static final String PN_USE_DEFAULT_ENV = "use.default";  
  public static final boolean DEFAULT_USE_DEFAULT_ENV = true;  

  public static final String PN_DEFAULT_ENV = "default.env";

  public static final String PN_FAIL_ON_NOENV = "failon.noenv";  
  public static final boolean DEFAULT_FAIL_ON_NOENV = true;  
  public static final String PN_OBJECT_MANAGER   = "session.manager";
  protected boolean useDefaultEnv, failOnNoEnv;
  protected String defaultEnv;



  protected UamsObjectManager manager = null;
  public void init( UamsModuleManagmentContext context
                  , UamsConfigProperties       props   ) 
  throws UamsOperationException
  {
    super.init( context, props );
    String fact = props.getString( PN_OBJECT_MANAGER, null );
    if ( fact == null )
    {
      throw new UamsConfigurationException( "Session manager not configured : "+PN_OBJECT_MANAGER );
    }
    manager = (UamsObjectManager)context.lookup(fact);
    if ( manager == null )
    {
      throw new UamsOperationException( "Session manager not found: " +fact );
    }
	// The defaults are: use the default environment, reject when none exists, and a null default,
	// so unless "default.env" is set a missing choice still prompts.
	this.useDefaultEnv = props.getBoolean( PN_USE_DEFAULT_ENV, DEFAULT_USE_DEFAULT_ENV );
	this.failOnNoEnv = props.getBoolean( PN_FAIL_ON_NOENV, DEFAULT_FAIL_ON_NOENV );
	this.defaultEnv = props.getString( PN_DEFAULT_ENV, null );
  }
    

  public void terminate() throws UamsOperationException
  {
    super.terminate();
    manager = null;
  }
  protected UamsService createService()
  {
    return new EnvStep();
  }

  protected class EnvStep extends AbstractStep
  {
    protected EnvStep() {};
	
    // status codes: 1 completed, 2 additional data, 3 error, 4 rejected
    public UamsLoginSPResponse login( StepLoginContext ctx
                                    , UamsLoginInputData stepData )
	{
      UamsSession session = null;
      try
      {
        session = (UamsSession)manager.getObject( null, ctx.getTicket() );
        
      }
      catch ( UamsException uameSess )
      {
        DebugLog.log( "N/A", "Failed to get session: " +uameSess );
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), uameSess );
      }
      if ( session == null )
      {
        DebugLog.log( "N/A", "Failed to get session: no session for ticket" );
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), new UamsOperationException( "No session for ticket" ) );
      }
		 // The array's presence in the session marks a later round of this step. On a later round,
		 // for example after CONTINUE_NEEDED, roles are not cleared again and the stored array is
		 // reused.
		 String [][] envs=(String[][])session.getProperty("login.envrole.arr");
		 if(envs==null)
		 {			 
			// Role names are collected first and removed afterwards, so no role is removed while
			// the enumeration is still being read.
			Enumeration oldroles=session.getRoles();
			ArrayList removed_roles=new ArrayList();
			for(;oldroles.hasMoreElements();)
			removed_roles.add(oldroles.nextElement());
			for(Iterator iter=removed_roles.iterator();iter.hasNext();)
			{
				session.removeRole((String)(iter.next()));
			}
			envs=(String[][])this.getSharedState(ctx).get("login.envrole.arr");
			// Once moved, the array lives only in the session. If shared state had none, the
			// session is saved with its roles cleared and no array.
			this.getSharedState(ctx).remove("login.envrole.arr");
			if(envs!=null)session.setProperty("login.envrole.arr",envs);
			try
        	{
          	manager.setObject( null, session );
       	 	}
        	catch ( UamsException except )
        	{
          	DebugLog.log( "N/A", "Failed to set session: " +except );
          	return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), except );
			}	        	
        	
		 }
      if ( envs == null || envs.length == 0 )
      {
		
        // With no environment, the login is rejected when `failOnNoEnv` is true. Otherwise the
        // step returns with its status unchanged and grants no role.
        if ( failOnNoEnv )
        {
          return new SPResponse( setStatus( ctx, UamsLoginContext.REJECTED ), new NoEnvAvailableReason() );
        }
        return new SPResponse( ctx, null );
      }
      // get env from login data
      //
      String envKey = null;
      Hashtable tbl = stepData.getIndata();
      if ( tbl != null )
      {
        // A non-String value here throws `ClassCastException` out of `login`.
        envKey = (String)tbl.get(KEY_LOGIN_ENVIRONMENT);
      }
      // The default replaces only an absent key, not a blank one. For example, a supplied "" with
      // a default of "E1" stays "" and leads to the prompt.
      if ( envKey == null && useDefaultEnv )
      {
        envKey = defaultEnv;
      }
	  if ( envKey == null || envKey.trim().equals("") )
      {
		// Only row 0, the environment codes, is offered. The roles in row 1 are not sent back.
		String [] names=new String[envs[0].length];
		for(int i=0;i<envs[0].length;i++)
			names[i]=envs[0][i];
        // additional data required
        //
        return new SPResponse( setStatus( ctx, UamsLoginContext.CONTINUE_NEEDED )
                             , new EnvironmentAdditionalData( names) );
      }
      String role =null;
      
      // The search uses exact, case-sensitive matching, and the first match wins. For example,
      // {{"E1","E2"},{"R1","R2"}} with the key "E2" gives "R2".
      for(int i=0;i<envs[0].length;i++)
      {
        if(envKey.equals((envs[0][i])))
        {
        	 role=envs[1][i];
        	 break;
        }
      }
      // set role and env for session
      if(role==null)
      {
        // An unknown code, or a match whose role is null, is rejected with `InvalidEnvReason`.
        return new SPResponse( setStatus( ctx, UamsLoginContext.REJECTED )
                             , new InvalidEnvReason( envKey ) );
      }
      
      // The role and property are set before saving, and the shared-state entry is written before
      // the save too. A save error returns FAILURE, but that entry has already been written.
      session.addRole( role );
      session.setProperty("sum.login.env",envKey);
      this.getSharedState(ctx).put("sum.login.env",envKey);
      try
      {

        manager.setObject( null, session );

      }
      catch ( UamsException uame )
      {
        DebugLog.log( "N/A", "Failed to set session: " +uame );
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), uame );
      }
      return new SPResponse( setStatus( ctx, UamsLoginContext.COMPLETE ), null );
    }
	/**
	 * Reloads the session and deletes the array, so the next login through this step clears the
	 * session's roles again. It returns false when the session cannot be loaded, while an error
	 * from saving propagates to the caller.
	 */
	public boolean commit(StepLoginContext ctx) throws UamsException
	{
      UamsSession session = null;
      try
      {
        session = (UamsSession)manager.getObject( null, ctx.getTicket() );
        
      }
      catch ( UamsException uameSess )
      {
        DebugLog.log( "N/A", "Failed to get session: " +uameSess );
        return false;
      }
      if ( session == null )
      {
        DebugLog.log( "N/A", "Failed to get session: no session for ticket" );
        return false;
      }
      session.getProperties().remove("login.envrole.arr");
      manager.setObject( null, session );
	  return true;
	}
  }
}
