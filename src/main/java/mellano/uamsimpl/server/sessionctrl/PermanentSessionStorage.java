/*
 * Declares what a persistent session store offers. Sessions can be added, fetched, replaced,
 * removed and have their idle time reset, addressed either by session object or by session name.
 * Sessions can also be listed for an owner, with a count argument.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.sessionctrl.UamsSession;

/**
 * Storage for permanent sessions.
 */
public interface PermanentSessionStorage {
	void addSession (UamsSession session) throws UamsException ;
	UamsSession getSession (String ses_name) throws UamsException ;
	UamsEnumeration getSessionByUID (String owner_name) throws UamsException ;
	void setSession (UamsSession session) throws UamsException ;
	boolean setSession (UamsSession session, String ses_name) throws UamsException ;
	void removeSession(String sessName) throws UamsException ;
	void removeSession (UamsSession session) throws UamsException ;

	void resetIdleTime (UamsSession session) throws UamsException ;
	void resetIdleTime (String ses_name) throws UamsException ;

	UamsEnumeration getSessions (String owner, int count) throws UamsException ;
}
