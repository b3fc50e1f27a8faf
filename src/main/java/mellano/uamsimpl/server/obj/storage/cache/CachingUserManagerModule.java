/*
 * Extends the caching object manager so that getObject accepts either an object name or a ticket.
 * When the configured UamsTicketHelper recognizes the string as a ticket, the principal name it
 * yields becomes the key for both the cache and storage. init adds a required "ticket.helper"
 * lookup after the parent setup, and createService swaps in the ticket-aware service. All other
 * operations are inherited unchanged.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * object cache module
 */
public class CachingUserManagerModule
extends CachingObjectManagerModule
{
  protected static final String PN_TICKET_HELPER = "ticket.helper";
  
  protected UamsTicketHelper m_ticketHelper = null;
  
  /**
   * Passed as the secret argument to every ticket helper call; nothing in this class assigns it.
   */
  protected Object m_secret = null;
  
  public void init(UamsModuleManagmentContext moduleCtx,
                   UamsConfigProperties properties)
  throws UamsOperationException
  {
    // The parent init already calls createService; the new service reads m_ticketHelper only when
    // called, so looking the helper up afterwards still works.
    super.init(moduleCtx, properties);

    String helName = properties.getString(PN_TICKET_HELPER, null);
    // A missing property is reported before any lookup is attempted.
    if( helName == null ) {
      throw new UamsConfigurationException("Ticket helper is not configured: "+
                                           PN_TICKET_HELPER);
    }
    m_ticketHelper =  (UamsTicketHelper) moduleCtx.lookup(helName);

    if (m_ticketHelper == null) {
      throw new UamsConfigurationException("Failed to obtain ticket helper "+
                                           helName);
    }
  }


  public void terminate()
    throws UamsOperationException
  {
    super.terminate();

    m_ticketHelper = null;
  }

  
  protected UamsService createService()
  {
    return new UserCachingService();
  }


  protected class UserCachingService
  extends ObjectCachingService
  {
    public UamsObject getObject(Object session, String name)
      throws UamsNotFoundException, UamsNotActiveException, UamsException
    {
      String key = name;
      // A ticket string is resolved to its principal name, so every ticket for one principal
      // shares a single cache entry; plain names are used unchanged.
      if( m_ticketHelper.isTicket(m_secret, name) ) {
        key = m_ticketHelper.getPrincipalName(m_secret, name);
      }
      // The ticket check runs before the inherited activeCheck.
      return super.getObject(session, key);
    }
  }
}
