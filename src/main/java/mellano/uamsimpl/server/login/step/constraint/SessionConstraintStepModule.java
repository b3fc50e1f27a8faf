/*
 * Runs a login step that loads the session for the login ticket and applies each configured
 * session constraint to it, along with the login properties stored in shared state under
 * "login.props". `init` must run first: it resolves the session manager, creates each constraint
 * class by name through reflection, and passes the same context and properties to constraints that
 * are `UamsInitializable`. During `login`, a constraint violation rejects the login with a
 * `ConstraintReason`, any other `UamsException` fails it, and a passing constraint can raise the
 * context's authentication level from the session's "AuthLevelKey" property.
 */
package mellano.uamsimpl.server.login.step.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsSessionConstraint;
import mellano.uamsimpl.shared.login.ConstraintReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

public class SessionConstraintStepModule extends AbstractStepModule
{
  public static final String PN_CONSTRAINTS      = "constraints";
  public static final String PN_SESSION_MANAGER   = "session.manager";
  
  protected UamsSessionConstraint[] constraints;
  protected UamsObjectManager manager = null;

  public void init( UamsModuleManagmentContext context
                  , UamsConfigProperties       props   ) 
  throws UamsOperationException
  {
    super.init( context, props );
    String fact = props.getString( PN_SESSION_MANAGER, null );
    if ( fact == null )
    {
      throw new UamsConfigurationException( "Session manager not configured : "+PN_SESSION_MANAGER );
    }
    manager = (UamsObjectManager)context.lookup(fact);
    if ( manager == null )
    {
      throw new UamsOperationException( "Session manager not found: " +fact );
    }
    // When this setting is absent, `constraints` stays null and `login` applies no constraint.
    String[] constrs = props.getStringArray( PN_CONSTRAINTS, null );
    if ( constrs != null )
    {
      constraints = new UamsSessionConstraint[constrs.length];
    }
    for ( int i = 0; constrs != null && i < constrs.length; i++ )
    {
      try
      {
        // Each class needs a public no-argument constructor and must implement
        // `UamsSessionConstraint`. Any failure, including a failed cast, aborts `init` and names
        // the class.
        constraints[i] = (UamsSessionConstraint)Class.forName( constrs[i] ).newInstance();
      }
      catch ( Exception exc )
      {
        throw new UamsConfigurationException( "Failed to create session constraint "+constrs[i]+" : "+exc );
      }
      if ( constraints[i] instanceof UamsInitializable )
      {
        ( (UamsInitializable)constraints[i] ).init( context, props );
      }
    }
  }
  protected UamsService createService()
  {
    return new SessionConstraintStep();
  }

  public void terminate() throws UamsOperationException
  {
    super.terminate();
    // After the superclass shuts down, the constraint list and the session manager are dropped.
    constraints = null;
    manager = null;
  }


  protected class SessionConstraintStep extends AbstractStep
  {
    protected SessionConstraintStep() {};
	
    // status codes: 3 error, 4 rejected
    public UamsLoginSPResponse login( StepLoginContext ctx
                                    , UamsLoginInputData stepData )
    {
      UamsSession session = null;
      try
      {
        // The session is keyed by the login ticket, and the first argument is null.
        session = (UamsSession)manager.getObject( null, ctx.getTicket() );
        
      }
      catch ( UamsException uameSess )
      {
        DebugLog.log( "N/A", "Failed to get session: " +uameSess );
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), uameSess );
      }
      // This value is passed to every constraint unchanged, even when it is null.
      UamsPropertiesReader props = (UamsPropertiesReader)getSharedState( ctx ).get("login.props");
      if ( session == null )
      {
        UamsException uamse = new UamsOperationException( "No login session found in login shared state." );
        return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), uamse );
      }
      // Constraints run in configured order. The first violation or error ends the step, so later
      // constraints are not evaluated.
      for ( int i = 0; constraints != null && i < constraints.length; i++ )
      {
        try
        {
          if ( constraints[i].isApplicableOn( session, props ) )
          {
		    constraints[i].apply( session, props );
		    // if the auth level of this session is higher than the one in the login
			// context, set the context to the auth level from the session.
			String authValue= (String)session.getProperty( "AuthLevelKey" );
			// The level is reread after each applied constraint, so a constraint's `apply` can set
			// it. For example, "3" with a context level of 1 raises it to 3, "2" with level 5
			// leaves it, and "abc" is logged and ignored.
			int nValue = 0;
			if (authValue != null && ! authValue.trim().equals("")) {
			  try {
				nValue = Integer.parseInt(authValue);
				if (nValue > ctx.getAuthLevel())
				  setAuthLevel(ctx, nValue);
			  } catch(NumberFormatException nfex) {
				DebugLog.log("NA", this, "login", "Session authentication level is not an integer. Ignoring ...");  
			  }
			}
          }          
        }
        catch ( SessionConstraintViolationException scve )
        {
          // A violation ends the login as REJECTED, with the fired constraint and its data as the
          // reason.
          return new SPResponse( setStatus( ctx, UamsLoginContext.REJECTED )
                               , new ConstraintReason( scve.getFiredConstraint(), scve.getRelevantData() ) );
        }
        catch ( UamsException uameAC )
        {
          return new SPResponse( setStatus( ctx, UamsLoginContext.FAILURE ), uameAC );
        }
      }
      // When every constraint passes, the status is left as earlier steps set it.
      return new SPResponse( ctx, null );
    }
  }
}
