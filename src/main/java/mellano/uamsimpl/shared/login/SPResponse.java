package mellano.uamsimpl.shared.login;

import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The SPResponse is a Session Protocol Response.
 * The session's state is packed as UamsLoginContext.
 */
public class SPResponse
	implements UamsLoginSPResponse, UamsExternalizable 
{
	/*
	 * Response carrying the failure login context
	 */
	public static final UamsLoginSPResponse FAILURE = 
		new SPResponse(LoginContext.FAILURE_CTX);

	/**
	 * Response instance in case of login rejects
	 * and no other response was calculated
	 */
	public static final UamsLoginSPResponse DEFAULT_REJECTED = 
					new SPResponse( new LoginContext(UamsLoginContext.REJECTED,
						0,
						0L,
						null,
						new Hashtable() ));


  /** for UID compatibility */
	static final long serialVersionUID = -7892136821594203490L;

	protected UamsLoginContext ctx;
	protected Object interactionData;
	
	public SPResponse()
	{
		this((UamsLoginContext)null, null);
	}

	public SPResponse(UamsLoginContext ctx)
	{
		this(ctx, null);
	}

	public SPResponse(UamsLoginContext ctx, Object idata)
	{
		this.ctx = ctx;
		interactionData = idata;
	}
		
	public UamsLoginContext getLoginCtx(){ return ctx; }
	public Object getInteractionData()
	{
		return interactionData;
	}

	public void writeExternal(UamsObjectOutput out) throws IOException 
	{
		// The order is fixed: context first, then a one-byte code. 'o' means interaction data
		// follows, '{' means it is null. readExternal must read in the same order.
		out.writeObject(ctx);
		if ( interactionData != null )
		{
			out.writeCode('o');
			out.writeObject(interactionData);	
		}
		else
			out.writeCode('{');
	}

	public Object readExternal (UamsObjectInput in) throws IOException 
	{
		ctx = (UamsLoginContext)in.readObject();
		byte code = in.readCode();
		switch ( code )
		{
		case 'o':
			interactionData = in.readObject();	
			break;
		case '{': //empty: interaction data == null
			interactionData = null;
			break;
		// Any code other than the two written by writeExternal means the stream is out of step, so
		// reading stops here.
		default: throw new EOFException("Unexpected code : "+code);			
		}
		// Fills in and returns this same instance.
		return this;
	}
}
