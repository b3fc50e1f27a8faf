package mellano.uamsimpl.shared.login;

import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsObjectStreamConstans;

import java.io.EOFException;
import java.io.IOException;

/**
 * The AuthContext implementation class.
 * @link aggregation  \#[[, status  \#]#  {@link mellano.uams.auth.UamsAuthenticationContext   1..1}
 * @link aggregation  \#[[, userStatus (see definitions in UamsAuthentication) \#]#  {@link mellano.uams.auth.UamsAuthenticationContext   1..1}
 * @link aggregation  \#[[, ticket \#]#  {@link mellano.uams.auth.UamsAuthenticationContext   1..1}
 * @link aggregationByValue  \#[[, outData \#]#  {@link mellano.uams.auth.UamsAuthenticationContext   1..1}
 */
public class AuthContext implements  UamsAuthenticationContext , UamsExternalizable {

/**
 * AuthContext with status=failure (3) 
 * @link aggregation 
 * 
 */
public  static final UamsAuthenticationContext FAILURE_CTX = new  AuthContext(FAILURE, 0L, null, null);

/**
 * AuthContext with status=rejected (4)
 * @link aggregation 
 * 
 */
public  static final UamsAuthenticationContext REJECTED_CTX = new  AuthContext(REJECTED, 0L, null, null);

/**
 * AuthContext with status=verification failed (2) and user status=pwd expired (32)
 * @link aggregation 
 * 
 */
public  static final UamsAuthenticationContext VERIF_FAILED_CTX = new  AuthContext(2, 32L, null, null);
  //----------------------------------------
  //  Attributes
  //----------------------------------------
	
protected int status = -1;

/**
 * -1 marks a context that neither the constructor nor readExternal has filled yet.
 */
protected long userStatus = -1;

protected String ticket = null;

protected Object outData = null;
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor used only for UamsExternalizable interface implementation
 */
public  AuthContext () {
  }

/**
 * Constructor for AuthContext.
 * @param status the authentication status
 * @param userStatus the status of the user
 * @param ticket the user ticket
 * @param outData object, returned by authmethod
 */
public  AuthContext (int status, long userStatus, String ticket, Object outData) {
    this. status = status;
    this. userStatus = userStatus;
    this. ticket = ticket;
    this. outData = outData;
    }
  //----------------------------------------
  //  Methods
  //----------------------------------------

/**
 * Method imported from UamsAuthenticationContext interface
 * @link dependency 
 * {@link UamsAuthenticationContext}
 * 
 */
public int getStatus() {
    return status;
  }

/**
 * Method imported from UamsAuthenticationContext interface
 * @link dependency 
 * {@link UamsAuthenticationContext}
 * 
 */
public long getUserStatus() {
    return userStatus;
  }

/**
 * Method imported from UamsAuthenticationContext interface
 * @link dependency 
 * {@link UamsAuthenticationContext}
 * 
 */
public String getTicket() {
    return ticket;
  }

/**
 * Method imported from UamsAuthenticationContext interface
 * @link dependency 
 * {@link UamsAuthenticationContext}
 * 
 */
public Object getOutData() {
    return outData;
  }

/**
 * Method imported from UamsExternalizable
 * @link dependency 
 * {@link UamsExternalizable}
 * 
 */
public void writeExternal(UamsObjectOutput out) throws IOException {
    // The write order is fixed: status, userStatus, then a tagged ticket, then tagged outData.
    // readExternal reads back in exactly this order, so both methods must change together or old
    // streams become unreadable.
    out.writeInt(status);
    out.writeLong(userStatus);

    // 115 marks a string value, 111 an object, 123 a null value
    if (ticket != null) {
        // A tag byte always comes first so the reader knows whether a value follows; a null field
        // is written as tag 123 alone, with no payload.
        out.writeCode(UamsObjectStreamConstans.TC_STRING);
        out.writeUTF(ticket);
      } else {
        out.writeCode(UamsObjectStreamConstans.TC_NULL);
      }
    if (outData != null) {
        out.writeCode(UamsObjectStreamConstans.TC_OBJECT);
        out.writeObject(outData);
      } else {
        out.writeCode(UamsObjectStreamConstans.TC_NULL);
      }
  }

/**
 * Method imported from UamsExternalizable
 * @link dependency 
 * {@link UamsExternalizable}
 * 
 */
public Object readExternal(UamsObjectInput in) throws IOException {
    // Mirrors writeExternal: int, long, then two tagged values, in that order.
    status  = in.readInt();
    userStatus  = in.readLong();

    byte code = in.readCode();
    switch (code) {
      case UamsObjectStreamConstans.TC_STRING: ticket  = in.readUTF(); break;
      case UamsObjectStreamConstans.TC_NULL: ticket  = null; break;
      default :
        // Any tag other than 115 or 123 means the stream is out of step. It is reported as
        // EOFException, so callers handle it as an IOException.
        throw new EOFException("Unexpected code : " + code);
    }

    code = in.readCode();
    switch (code) {
      case UamsObjectStreamConstans.TC_OBJECT: outData  = in.readObject(); break;
      case UamsObjectStreamConstans.TC_NULL: outData  = null; break;
      default :
        throw new EOFException("Unexpected code : " + code);
    }

    // Returns this same instance, now filled from the stream.
    return this;
  }
}
