/*
 * Carries one login request's inputs: user name, credential, target, requested flags, client and
 * access point hosts and an optional Hashtable of extra data. It can be streamed either by
 * standard Java serialization or through UamsExternalizable. writeExternal and readExternal must
 * handle the fields in the same order with the same type codes, since the stream carries no field
 * names. hashCode returns fixed negative values when key fields are missing or the flags are
 * unexpected.
 */
package mellano.uamsimpl.client.login;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.login.UamsLoginInputData;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsObjectStreamConstans;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

public class LoginInputData implements UamsLoginInputData, UamsExternalizable, Serializable
{
	/**
	 * Pinned so standard Java serialization keeps a stable class version for this bean.
	 */
	static final long serialVersionUID = 1396554066900275736L;
	
	protected String name;
	protected UamsCredential credential;
	protected String target;
	protected long requestedFlags;
	protected String clientHost;
	protected String accessPointHost;
	protected Hashtable inData;
	
	/**
	 * Constructor for <i>UamsExternalizable</i> use
	 */
	public LoginInputData()
	{
	}
	
	/**
	 * Construct bean with all parameters of client's user environment
	 * @param name
	 * @param credential
	 * @param target
	 * @param requested_flags
	 * @param client_host
	 * @param access_point_host
	 * @param in_data
	 */
	public LoginInputData(String name, UamsCredential credential, String target, long requested_flags, String client_host, String access_point_host, Hashtable in_data)
	{
		this.name = name;
		this.credential = credential;
		this.target = target;
		this.requestedFlags = requested_flags;
		this.clientHost = client_host;
		this.accessPointHost = access_point_host;
		this.inData = in_data;
	}
	
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public UamsCredential getCredential() { return credential; }
	public String getTarget() { return target; }
	public long getRequestedFlags() { return requestedFlags; }
	public String getClientHost() { return clientHost; }
	public String getAccessPointHost() { return accessPointHost; }
	public Hashtable getIndata() { return inData; }

	public int hashCode()
	{
		// Early exits give sentinels: -1 with no name, -2 when the credential is neither a
		// password nor a ticket credential or yields a null secret, -3 for flags other than 0 or
		// 2.
		if (name == null) return -1;
		int hc = name.hashCode();
		
		String pword = null;
		if (credential instanceof UamsPasswordCredential)
			pword = ((UamsPasswordCredential)credential).getPassword();
		if (credential instanceof UamsTicketCredential)
			pword = ((UamsTicketCredential)credential).getTicket();
		if (pword == null) return -2;

		hc = pword.hashCode() + 29*hc;
		hc =  29*hc + ((target==null) ? 0:target.hashCode());

		// Example: flags 2 pass and add 2 to the hash in the next step, while flags 1 return -3.
		if ((requestedFlags!=0)&&(requestedFlags!=2L))
			return -3;
		
		hc = (int)requestedFlags + 29*hc;
		hc =  29*hc + ((clientHost==null) ? 0:clientHost.hashCode());
		hc =  29*hc + ((accessPointHost==null) ? 0:accessPointHost.hashCode());
		// The extra data adds only whether it is present, never its contents.
		hc =  29*hc + ((inData==null) ? 0:7);
		
		// Math.abs keeps computed hashes non-negative except for Integer.MIN_VALUE, so they never
		// coincide with the sentinels -1 to -3.
		return Math.abs(hc);
	}
	
	
	

	
	/**
	 * <p>
	 * Method for <i>UamsExternalizable</i> streamed output
	 * </p>
	 */

	public void writeExternal(UamsObjectOutput out) throws IOException
	{
		// Each nullable field is preceded by a type code, with TC_NULL standing alone for null, so
		// the reader knows whether a value follows.
		if (name != null)
		{
			out.writeCode(UamsObjectStreamConstans.TC_STRING);
			out.writeUTF(name);
		}
		else
			out.writeCode(UamsObjectStreamConstans.TC_NULL);

		if (credential != null)
		{
			out.writeCode(UamsObjectStreamConstans.TC_OBJECT);
			out.writeObject(credential);
		}
		else
			out.writeCode(UamsObjectStreamConstans.TC_NULL);

		if (target != null)
		{
			out.writeCode(UamsObjectStreamConstans.TC_STRING);
			out.writeUTF(target);
		}
		else
			out.writeCode(UamsObjectStreamConstans.TC_NULL);

		
		// The flags and both host names are written bare, with no type code, and readExternal
		// reads them at the same position.
		out.writeLong(requestedFlags);

		out.writeUTF(clientHost);
		out.writeUTF(accessPointHost);

		if (inData != null)
		{
			out.writeCode(UamsObjectStreamConstans.TC_OBJECT);
			out.writeObject(inData);
		}
		else
			out.writeCode(UamsObjectStreamConstans.TC_NULL);

	}

	/**
	 * <p>
	 * Method for <i>UamsExternalizable</i> streamed input
	 * </p>
	 */
	public Object readExternal(UamsObjectInput in) throws IOException
	{
		byte code;
		// Any code other than the expected value type or TC_NULL aborts with an EOFException
		// naming the code.
		code = in.readCode();
		switch (code)
		{
			case UamsObjectStreamConstans.TC_STRING:
				name = in.readUTF();
				break;
			case UamsObjectStreamConstans.TC_NULL:
				name = null;
				break;
			default:
				throw new EOFException("Unexpected code : " + code);
		}

		code = in.readCode();
		switch (code)
		{
			case UamsObjectStreamConstans.TC_OBJECT:
				credential = (UamsCredential)in.readObject();
				break;
			case UamsObjectStreamConstans.TC_NULL:
				credential = null;
				break;
			default:
				throw new EOFException("Unexpected code : " + code);
		}

		code = in.readCode();
		switch (code)
		{
			case UamsObjectStreamConstans.TC_STRING:
				target = in.readUTF();
				break;
			case UamsObjectStreamConstans.TC_NULL:
				target = null;
				break;
			default:
				throw new EOFException("Unexpected code : " + code);
		}

		requestedFlags = in.readLong();
		clientHost =in.readUTF();
		accessPointHost = in.readUTF();

		code = in.readCode();
		switch (code)
		{
			case UamsObjectStreamConstans.TC_OBJECT:
				inData = (Hashtable)in.readObject();
				break;
			case UamsObjectStreamConstans.TC_NULL:
				inData = null;
				break;
			default:
				throw new EOFException("Unexpected code : " + code);
		}

		// Returns this same instance, now filled from the stream.
		return this;
	}

}
