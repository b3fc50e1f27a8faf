/*
 * Caches completed login responses in front of the step login chain, so that a repeated request
 * with matching input gets the earlier response back without rerunning the steps. init builds an
 * LRUTable from the size and TTL settings. login looks up the table and accepts a hit only when
 * the stored key matches and the cached ticket still validates. Otherwise it calls super.login and
 * stores any COMPLETE result.
 */
package mellano.uamsimpl.server.login.step;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

import java.util.Arrays;
import java.util.Date;

public class StepCacheLoginSpModule extends StepLoginSpModule{

  public static final String PN_CACHE_SIZE = "cache.size";
  public static final String PN_CACHE_TTL = "cache.ttl";
  public static final String PN_RUN_QUIET = "run.quiet";

  public static final int DEFAULT_CACHE_SIZE = 101;
  /**
   * 15 * 60 = 900, passed to LRUTable as its TTL.
   */
  public static final int DEFAULT_CACHE_TTL = 15 * 60;
  public static final String DEFAULT_RUN_QUIET = "true";


  protected LRUTable m_result_cache = null;

  protected int cacheSize ;
  protected int TTL ;
  protected boolean runQuiet;

  public void init(UamsModuleManagmentContext mngcontext, UamsConfigProperties config) throws UamsOperationException {
    super.init(mngcontext, config);

    TTL = config.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
    cacheSize = config.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
    m_result_cache = new LRUTable(cacheSize, TTL);

    String run = config.getString(PN_RUN_QUIET,null);
    if (run == null) {
      run = DEFAULT_RUN_QUIET;
    }
    // Only a case-insensitive "true" keeps tracing off; any other value, such as "yes", sets
    // runQuiet false and the trace lines print.
    runQuiet = (run.equalsIgnoreCase("true"))?true:false;

  }
  
  protected UamsService createService() {
    return new CacheStepLoginSP();
  }

  public void terminate() throws UamsOperationException {
    super.terminate();
    // After this, login would dereference a null table, so login is only callable between init and
    // terminate.
    m_result_cache = null ;
  }

  protected class CacheStepLoginSP extends StepLoginSP {

    public UamsLoginSPResponse login(
      UamsLoginContext loginContext,
      UamsLoginInputData inputData) {

      UamsLoginSPResponse result = null;
      Object key = null;
      if (inputData != null) {
        key = keyOf(inputData);
        // Slots are keyed by hashCode alone and each holds {key, response}. A hit counts only if
        // the stored key equals this request's keyOf, so a colliding request with a different
        // password gets null here and runs a fresh login.
        CacheResult value = m_result_cache.get(new Integer( inputData.hashCode() ) );
        Object[] entry = (value != null)?(Object[])value.getObject() : null;
        result = (entry != null && key.equals(entry[0]))?(UamsLoginSPResponse)entry[1] : null;
      } 
        
      boolean ticketValid = false;
      if (result != null) {
        // A cached response is returned only while its ticket still validates; an invalid one
        // falls through, and a COMPLETE fresh login then overwrites the slot.
        ticketValid = isValidTicket(result.getLoginCtx().getTicket());
        if (ticketValid) {
          return result;
        } else {
          //found invalid ticket
          if (runQuiet == false) {
            System.out.println("<<UAMS>>TRACE: user cache::: ticket is Invalid for user "+inputData.getName() + " at " + new Date( System.currentTimeMillis() ));
          }
        }
      }

      result = super.login(loginContext, inputData);
      // Only COMPLETE responses are stored; any other status means the steps run again on the next
      // identical request.
      if (result.getLoginCtx().getStatus() == UamsLoginContext.COMPLETE) {
        // Zero or negative hash codes skip the cache, so such inputs always log in afresh.
        if (inputData != null && inputData.hashCode() > 0) {
          if (runQuiet == false) {
            System.out.println("<<UAMS>>TRACE: user cache::: update for user "+inputData.getName()
              +" client host "+inputData.getClientHost()+" server host "+inputData.getAccessPointHost() + " at " + new Date( System.currentTimeMillis() ));
          }
          m_result_cache.put(new Integer(inputData.hashCode()) , new Object[] { key, result });
        }
      }
      
      return result;
    }

    /**
     * The fields that LoginInputData.hashCode covers, taken before the steps run, so that two
     * requests whose hash codes collide do not share a cached response.
     */
    protected Object keyOf(UamsLoginInputData inputData) {
      UamsCredential cred = inputData.getCredential();
      Object secret = (cred instanceof UamsPasswordCredential)? ((UamsPasswordCredential)cred).getPassword()
        : (cred instanceof UamsTicketCredential)? ((UamsTicketCredential)cred).getTicket() : null;
      // Arrays.asList gives element-wise equals, so two keys match only when every field,
      // including the password or ticket, is equal; the indata table counts only as present or
      // absent.
      return Arrays.asList(new Object[] { inputData.getName(), secret, inputData.getTarget(),
        new Long(inputData.getRequestedFlags()), inputData.getClientHost(),
        inputData.getAccessPointHost(), Boolean.valueOf(inputData.getIndata() != null) });
    }

  }

}
