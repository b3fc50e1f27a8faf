package mellano.uams.audit;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 *	The <code> UAMSAuditService </code> interface defines the methods for 
 *  querying audit events which were logged, as configured.
 *  <P>
 *  Audit events are logged for a specific target, so any query is on a 
 *  per-target basis (that is, a single call to retrieve audit events 
 *  retrieves events for one target, never events for more than one).
 *  A permission AUDIT_PERMISSION is required and for a real implementation, 
 *  only users with this permission for the particular target (or with 
 *  a global per-type permission) should be allowed to query for such events.
 *  <P>
 *  The use of '*' as the target will cause such a query to look at all the  
 *  events available. Similarly, not specifying a 'since' time will simply
 *  return all (or up to the maximum allowed) events for the forseeable future.
 */
public interface UamsAuditService extends UamsService
{
    /**
     *  Fetches Audit events for a specific target.
     *  @param  iPrincipal  Principal wishing to see audit events
     *  @param  iCredential Credential associated with Principal               
     *  @param  iSince  GMT time which is constraed to be the earliest 
     *                  time to retrieve results from.  That is, all
     *                  results will be at or after this time.  
     *                  A time of 0 (specifying the start of time as 
     *                  GMT January 1st, 1970) is used as 'from where ever
     *                  there are events.'                  
     *  @return  An enumeration of UAMSAuditEvent objects
     *           representing the events.  
     *  @exception  UAMSSecurityException if there was a security error.
     *  @exception  UAMSOperationException on operation failure.
     */
    public UamsEnumeration getAuditEvents(Object        iPrincipal, 
                                          String        iCredential,
                                          long          iSince)
    throws UamsSecurityException,
           UamsOperationException;
}
