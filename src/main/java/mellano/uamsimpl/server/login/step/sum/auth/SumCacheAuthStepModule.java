package mellano.uamsimpl.server.login.step.sum.auth;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

import java.util.Date;
import java.util.Hashtable;

/**
 * A SUM authentication step module that caches the shared state of successful
 * authentications, keyed by the hash code of the login input data.
 * When a cached entry is found, the following context properties are restored from it:
 * <li>"UserStatus" - the user status
 * <li>"auth.impersonation" - set only if present in the cached state
 * <li>"login.user" - the authenticated user object
 * <li>"login.envrole.arr" - the user's environment role data
 * <li>"sum.env.market.code" - the environment's marketcode
 * <li>"sum.user.password" - the password data (only when encryption is used)
 * <p>
 * If any of the required properties is missing from the cache, the full
 * authentication of the parent module is performed.
 * <p>
 * The module supports the following parameters throughout its xml configuration:
 * <li> "cache.size" - the size of the cache (default - 101)
 * <li> "cache.ttl" - the time to live for each cached user auth. info unit (default 900)
 */
public class SumCacheAuthStepModule extends SumAuthStepModule
{
  // constants and parameters
    public static final String PN_CACHE_SIZE = "cache.size"; 
    public static final String PN_CACHE_TTL = "cache.ttl"; 
    public static final int DEFAULT_CACHE_SIZE = 101; 
    public static final int DEFAULT_CACHE_TTL = 900; 
 
  
  // cache reference
    protected LRUTable      m_result_cache = null;
    
  // module parameters
    protected int           cacheSize;
    protected int           TTL;
    
  
  /**
   * Initialize the module.
   * 
   * @param ctx -
   *          the module management context supplying by-name universal
   *          reference to the context
   * @param cfg -
   *          the configuration data object.
   * @throws UamsOperationException -
   *           thrown on error
   * 
   */
  public void init( UamsModuleManagmentContext ctx, UamsConfigProperties cfg ) throws UamsOperationException
  {
      super.init( ctx, cfg );
      
      TTL = cfg.getInt( PN_CACHE_TTL, DEFAULT_CACHE_TTL );
      cacheSize = cfg.getInt( PN_CACHE_SIZE, DEFAULT_CACHE_SIZE );
      
      // A single cache, sized and timed from configuration, is shared by every login through this
      // module.
      m_result_cache = new LRUTable( cacheSize, TTL );
      
  } //end-init
    

    public void terminate()
	throws UamsOperationException
    {
	super.terminate();
	
	m_result_cache = null;
    } // end-terminate()

    protected UamsService createService()
    {
	return new CacheSumAuthStep();
    } // end-createService()
  
    protected class CacheSumAuthStep extends SumAuthStepModule.SumAuthStep
    {
      protected CacheSumAuthStep()
      {
        super();
      }
      
     public UamsLoginSPResponse 
     login(StepLoginContext stepCtx,UamsLoginInputData input) 
     {
      Hashtable stateRef=null;
      UamsLoginSPResponse resp;
      
      // lookup for the relevant information in the lru table
      if ( null != input )
      {
          // Keys are input hash codes, so different inputs can collide. An entry counts as a hit
          // only if its stored input equals this input and its state is a Hashtable. Anything else
          // is treated as a miss.
          CacheResult res = m_result_cache.get(new Integer(input.hashCode()));
          Object cached = (res != null) ? res.getObject() : null;
          if ( cached instanceof Object[] )
          {
              Object[] entry = (Object[])cached;
              if ( entry.length == 2 && input.equals(entry[0]) && entry[1] instanceof Hashtable )
                  stateRef = (Hashtable)entry[1];
          }
      }
      
      boolean hasAllCachedData = true;
      
      /*
       * Cached data was found and all necessary information was extracted
       * then set the relevant parameters from the cached data in the loginContext
       */
      if ( stateRef != null )
      {
        // On a hit, the auth level comes from the module configuration, not from the cache.
        setAuthLevel(stepCtx, authLevel); 
        // UserStatus and impersonation are optional. Their absence does not force a full
        // authentication.
        if (stateRef.get("UserStatus") != null)
          setUserStatus(stepCtx, ((Integer)stateRef.get("UserStatus")).intValue());
        
        if (stateRef.get("auth.impersonation") != null)
          getSharedState(stepCtx).put("auth.impersonation", stateRef.get("auth.impersonation"));
        
        // The user, environment roles and market code are required. If any is missing, the cached
        // state is incomplete.
        if (stateRef.get("login.user") != null)
          getSharedState(stepCtx).put("login.user", stateRef.get("login.user"));
        else 
          hasAllCachedData = false;

        if (stateRef.get("login.envrole.arr") != null)
          getSharedState(stepCtx).put("login.envrole.arr", stateRef.get("login.envrole.arr"));
        else 
          hasAllCachedData = false;
          
        if (stateRef.get("sum.env.market.code") != null)
          getSharedState(stepCtx).put("sum.env.market.code", stateRef.get("sum.env.market.code"));
        else 
          hasAllCachedData = false;
          
        // The password is required only when encryption is in use.
        if (useEncr) {
          if (stateRef.get("sum.user.password") != null)
            getSharedState(stepCtx).put("sum.user.password", stateRef.get("sum.user.password"));
          else 
            hasAllCachedData = false;
        }
        
        // A complete hit returns success without calling the parent login. On a partial hit,
        // values already copied stay in shared state while the full authentication runs.
        if (hasAllCachedData)
           return new SPResponse( setStatus(stepCtx, UamsLoginContext.COMPLETE), null);
      
      } // end-if (the lookup in cache succeeded)
      
      
      // since the lookup in cache failed perform the full authentication
     resp = super.login(stepCtx, input); 

      
      // Only successful results (status 1) with a positive hash code are stored. Inputs whose hash
      // code is zero or negative are always authenticated in full.
      if ( (resp.getLoginCtx().getStatus() == UamsLoginContext.COMPLETE) && ( null != input ) && ( input.hashCode() > 0 ) )
      {
       
       // then insert the response cached result of the current input
       System.out.println("<<UAMS>>TRACE: cache update for user "+ input.getName() +" at "+ new Date(System.currentTimeMillis()));
       // This is a shallow copy, so later puts into the live shared state do not change the cached
       // entry.
       Hashtable aux = new Hashtable(); 
       aux.putAll(getSharedState(stepCtx));
       
       // The input is stored with the state so that a later lookup can confirm equality despite
       // hash collisions.
       m_result_cache.put(new Integer(input.hashCode()), new Object[] { input, aux });
       
      } // end-if (could insert into cache logged attempt)
      
      return resp;
      
    } // end-login()
    
  } // end-class SumCacheAuthStep
  
} // end-class SumCacheAuthStepModule
