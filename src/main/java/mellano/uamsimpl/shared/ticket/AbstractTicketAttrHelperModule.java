/*
 * Exposes a ticket attribute service whose parsing and ticket checks come from a subclass. init
 * creates the inner service object and resolves a ticket helper, either by looking up a configured
 * name or, when the ignore flag is set, by using a helper that accepts every string. It also sizes
 * an LRU cache from configuration. Service calls turn a ticket string into a clone of its cached
 * parsed data, change that clone, then serialise it back and cache the result under the new
 * string. init must run before any service call, because the cache and helper stay null until
 * then.
 */
package mellano.uamsimpl.shared.ticket;

import mellano.uams.UamsAttribute;
import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

public abstract class AbstractTicketAttrHelperModule extends UamsAbstractModule {
	//------------ Constants
	/**
	* Local property names: whether to skip the ticket helper service, and the name
	* of the ticket helper service. The ticket helper service is used to validate tickets.<BR>
	*/
	public static final String PN_TICKET_HELPER_IGNORE = "ticket.helper.ignore";
	/**
	 * The value is a name that init resolves through the management context's lookup and casts to
	 * a UamsTicketHelper.
	 */
	public static final String PN_TICKET_HELPER = "ticket.helper.service";

	/**
	 * With a null default, init throws a configuration error unless the helper is ignored or this
	 * property is set.
	 */
	public static final String DEFAULT_TICKET_HELPER = null;
	
	/**
	 * A local property name that specifies a size of the ticket cache.
	 * Default is 1001 entries 
	 */
	public static final String PN_CACHE_SIZE = "cache.size";
	public static final int DEFAULT_CACHE_SIZE = 1001;
	
	/**
	 * False means a real ticket helper must be configured unless the property says otherwise.
	 */
	public static final boolean DEFAULT_TICKET_HELPER_IGNORE = false;
	
	/**
	 * Created in init and returned by getService; it is null before init and after terminate.
	 */
	protected TicketAttrHelperSrv service = null;
	protected UamsTicketHelper tktHelper = null;
	/**
	 * Maps a ticket string to its parsed TicketAttributeData; filled by getTicketData on a cache
	 * miss and by setTicketData.
	 */
	protected LRUTable tktCache = null;
	protected boolean noTicketHelper = false;
	
	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * The ignore flag is read first, because it decides whether the helper name is required at
	 * all; the cache is built last, whichever branch was taken.
	 */
	public void init(UamsModuleManagmentContext mgmtCtx, UamsConfigProperties props)
			throws UamsOperationException {
		service = new TicketAttrHelperSrv();
		noTicketHelper = props.getBoolean(PN_TICKET_HELPER_IGNORE, DEFAULT_TICKET_HELPER_IGNORE);
		if(!noTicketHelper) {
			String tktHelperDn = props.getString(PN_TICKET_HELPER, DEFAULT_TICKET_HELPER);
			if(tktHelperDn == null)
				throw new UamsConfigurationException("Ticket helper property was not specified");
			tktHelper = (UamsTicketHelper) mgmtCtx.lookup(tktHelperDn);
			if(tktHelper == null)
				throw new UamsConfigurationException("Failed to obtain a ticket helper service '"+tktHelperDn+"'");
		} else
			tktHelper = new DummyTicketHelper();
		tktCache = new LRUTable(props.getInt(PN_CACHE_SIZE,DEFAULT_CACHE_SIZE));
	}

	/**
	 * After this runs, the cache and helper are null, so no service method may be called until
	 * init runs again.
	 */
	public void terminate() throws UamsOperationException {
		service = null;
		tktCache = null;
		tktHelper = null;
	}
	
	public UamsService getService() { return service; }
	
	/**
	* Transfers a ticket (a representation in the form of a string of bytes, the meaning of which
	* depends on a particular implementation) into a TicketAttributeData object.
	*/
	protected abstract TicketAttributeData ticketToData(Object caller, String tkt)
					throws UamsSecurityException,UamsOperationException;
	
	/**
	* Transfers an ticket data representation into a string.
	*/
	protected abstract String dataToTicket(Object caller, TicketAttributeData ticket)
						throws UamsSecurityException,UamsOperationException;
	
	
	/**
	* Determines whether a given string contains a string representation of a data ticket.
	*/
	protected abstract boolean onIsTicket(Object caller, String tkt)
					throws UamsSecurityException,UamsOperationException;
	
	/**
	 * Called unchanged by the inner service's isValid.
	 */
	protected abstract boolean onIsValid(Object caller, String tkt)
						throws UamsSecurityException,UamsOperationException;
	
	/**
	 * Called unchanged by the inner service's getPrincipalName.
	 */
	protected abstract String onGetPrincipalName(Object caller, String tkt)
						throws UamsSecurityException,UamsOperationException;
	
	/**
	 * Parses a string only on a cache miss, and each caller gets its own clone. For example, two
	 * calls with the same string parse once and return two separate objects. The clone keeps the
	 * entry cached under the old ticket string out of reach of later changes, to the extent that
	 * the data's clone copies it.
	 */
	protected TicketAttributeData getTicketData(Object caller, String tkt)
			throws UamsSecurityException,UamsOperationException {
		if(tkt == null) 
			throw new UamsOperationException("Null ticket string.");
		TicketAttributeData cachedData = null;
		CacheResult res = tktCache.get(tkt);
		if(res != null) 
			cachedData = (TicketAttributeData) res.getObject();
		else {
			cachedData = ticketToData(caller,tkt);
			// If ticketToData throws, this line is never reached, so a failed parse is not cached.
			tktCache.put(tkt,cachedData);
		}
		try {
			return (TicketAttributeData) cachedData.clone();
		} catch(Exception ex) {
			// A clone failure comes back as UamsOperationException carrying the nested message.
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}    	
	}
	
	/**
	 * Caches the data under a newly built ticket string, so the next getTicketData on that string
	 * skips parsing.
	 */
	protected void setTicketData(String tkt, TicketAttributeData data) {
		tktCache.put(tkt,data);
	}
	
	protected class TicketAttrHelperSrv implements UamsTicketAttrHelper, UamsTicketHelper {
		public boolean isTicket(Object caller, String tkt)
					throws UamsSecurityException,UamsOperationException {
			return onIsTicket(caller, tkt);
		}
		
		public boolean isValid(Object caller, String tkt)
				throws UamsSecurityException,UamsOperationException {
			return onIsValid(caller, tkt);
		}
		
		public String getPrincipalName(Object caller, String tkt)
				throws UamsSecurityException,UamsOperationException {
			return onGetPrincipalName(caller, tkt);
		}
		
		/**
		 * wrap and unwrap pass straight to tktHelper; with DummyTicketHelper they throw
		 * UamsNotImplementedException.
		 */
		public String wrap(Object caller, byte[] bytes) throws UamsException {
			return tktHelper.wrap(caller,bytes);
		}
		
		
		public byte[] unwrap(Object caller, String tkt) throws UamsException {
			return tktHelper.unwrap(caller, tkt);
		}
		
		public String getInitTicket(Object caller, String tkt)
							throws UamsSecurityException,UamsOperationException, UamsNotImplementedException {
			return getTicketData(caller,tkt).getInitTicket();
		}
		
		/**
		 * Deletions run before additions, so a name in both lists ends up set. For example,
		 * delAttrs ["a"] with attrs [a=x] leaves a=x. The changed copy is serialised to a new
		 * ticket string and cached under it, while the input ticket's cache entry is left as it
		 * was.
		 */
		public String setAttributes(Object caller, String tkt, UamsTicketAttribute[] attrs, String[] delAttrs)
				throws UamsSecurityException,UamsIllegalArgumentException,
				UamsOperationException,UamsNotImplementedException {
			TicketAttributeData data = getTicketData(caller,tkt);
			if(delAttrs != null) {
				for(int i = 0; i<delAttrs.length; i++)
					data.remove(delAttrs[i]);
			}
			if(attrs != null) {
				for(int i = 0; i< attrs.length; i++) {
					data.set(attrs[i]);
				}
			}
			String retTkt = dataToTicket(caller,data);
			setTicketData(retTkt, data);
			return retTkt;
		}
		
		public UamsTicketAttribute getAttribute(Object caller, String tkt, String key)
			throws UamsSecurityException,UamsOperationException, UamsNotImplementedException {
			try {
				UamsAttribute attr = getTicketData(caller,tkt).get(key);
				if(attr == null) return null;
				// The attribute is cloned so the caller cannot change the instance held in the
				// parsed data.
				return (UamsTicketAttribute) attr.clone();
			} catch(UamsOperationException ex) {
				throw ex;
			} catch(Exception ex) {
				throw new UamsOperationException(UamsException.getNestedMessage(ex));
			}
		}
		
		public UamsTicketAttribute[] getAttributes(Object caller, String tkt) 
				throws UamsSecurityException,UamsOperationException, UamsNotImplementedException {
			// The array comes from a clone of the cached data, but the attribute objects in it are
			// not cloned here.
			return getTicketData(caller,tkt).toArray();
		}
	}
	
	/**
	 * Ticket helper used when the ticket helper service is ignored:
	 * accepts every string as a valid ticket and supports nothing else.
	 */
	class DummyTicketHelper implements UamsTicketHelper {
		public boolean isTicket(Object caller, String tkt)
					throws UamsSecurityException,UamsOperationException {
			return true;
		}
		
		public boolean isValid(Object caller, String tkt)
					throws UamsSecurityException,UamsOperationException {
			return true;
		}
		
		public String getPrincipalName(Object caller, String tkt)
					throws UamsException {
			throw new UamsNotImplementedException(getClass().getName()+".getPrincipalName is not implemented");
		}
		
		//-----------------------------------------------------------------------------//
		// How to wrap and unwrap data in/out of tickets
		//-----------------------------------------------------------------------------//
		
		public String wrap(Object caller, byte[] data) throws UamsException {
			throw new UamsNotImplementedException(getClass().getName()+".wrap is not implemented");
		}
		
		public byte[] unwrap(Object caller, String tkt) throws UamsException {
			throw new UamsNotImplementedException(getClass().getName()+".unwrap is not implemented");
		}
		
	}
}
