package mellano.uamsimpl.server.authentication.cred;

import mellano.uams.auth.UamsAuthenticationContext;

public class CredAuthContextImpl implements UamsAuthenticationContext {

	int m_status;
	long m_userStatus;
	String m_ticket;
	Object m_data;

	public CredAuthContextImpl(){
		m_status = FAILURE;
		m_userStatus = 0;
		m_ticket = null;
		m_data = null;
	}


	/**
	 * Returns the status of the authentication operation.
	 */
	public int getStatus(){ return m_status; }

	/**
	 * Returns the user status.
	 */
	public long getUserStatus(){ return m_userStatus; }

	/**
	 * Returns the user authentiation ticket if available or null;
	 */
	public String getTicket(){ return m_ticket; }

	/**
	 * Returns the output data or null;
	 */
	public Object getOutData(){ return m_data; }

}
