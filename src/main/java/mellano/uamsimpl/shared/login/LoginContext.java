package mellano.uamsimpl.shared.login;

import mellano.uams.login.UamsLoginContext;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsObjectStreamConstans;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The UamsLoginContext implementation class.
 * @link aggregation  \#[[, status  \#]#  {@link mellano.uams.login.UamsLoginContext 1..1}
 * @link aggregation  \#[[, userStatus (see definitions in UamsAuthentication)\#]#  {@link mellano.uams.login.UamsLoginContext 1..1}
 * @link aggregation  \#[[, authLevel \#]#  {@link mellano.uams.login.UamsLoginContext 1..1}
 * @link aggregation  \#[[, ticket \#]#  {@link mellano.uams.login.UamsLoginContext 1..1}
 * @#link depend  \#[[, profile  \#]#  {@link UamsLoginContext }
 */
public class LoginContext implements  UamsLoginContext , UamsExternalizable {

static final long serialVersionUID = 7287389024378553467L;
  //----------------------------------------
  //  Constants
  //----------------------------------------

/**
 * FAILURE_CTX is a context, which is returned when login failure 
 * happens and there is no reason to pass details. 
 * LoginContext with status=failure (3) 
 * @#link aggregation  \#[[, status  \#]#  {@link UamsLoginContext   1..1}
 */
public  static final UamsLoginContext FAILURE_CTX = new  LoginContext(FAILURE, 0, 0L, "", new Hashtable());
  //----------------------------------------
  //  Attributes
  //----------------------------------------
	
protected int status = -1;

/**
 * -1 marks fields not yet set by a constructor or readExternal.
 */
protected int authLevel = -1;

protected long userStatus = -1;

protected String ticket = null;

protected Hashtable profile = null;
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor used only for UamsExternalizable interface implementation
 */
public  LoginContext () {
  }

/**
 * Constructor for LoginContext.
 * @param status the authentication status
 * @param authLevel the current authentication level
 * @param userStatus the status of the user
 * @param ticket the user ticket
 * @param profile the user profile
 */
public  LoginContext (int status, int authLevel, long userStatus, String ticket, Hashtable profile) {
    this. status = status;
    this. authLevel = authLevel;
    this. userStatus = userStatus;
    this. ticket = ticket;
    // The Hashtable is kept by reference, so later changes by the caller show through getProfile.
    this. profile = profile;
  }
  //----------------------------------------
  //  Methods
  //----------------------------------------

/**
 * Method imported from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public int getStatus() {
    return status;
  }

/**
 * Method from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public int getAuthLevel() {
    return authLevel;
  }

/**
 * Method imported from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public long getUserStatus() {
    return userStatus;
  }

/**
 * Method imported from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public String getTicket() {
    return ticket;
  }

/**
 * Method imported from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public Hashtable getProfile() {
    // Returns the held table itself, not a copy.
    return profile;
  }

/**
 * Method imported from UamsExternalizable
 * @link dependency 
 * {@link UamsExternalizable}
 * 
 */
public void writeExternal(UamsObjectOutput out) throws IOException {
    // Order on the wire: status, authLevel, userStatus, then a tagged ticket and a tagged profile.
    // Note that authLevel sits between the two status fields. readExternal must match this order.
    out.writeInt(status);
    out.writeInt(authLevel);
    out.writeLong(userStatus);

    // 115 marks a string value, 111 an object, 123 a null value
    if (ticket != null) {
        out.writeCode(UamsObjectStreamConstans.TC_STRING);
        out.writeUTF(ticket);
      } else {
        out.writeCode(UamsObjectStreamConstans.TC_NULL);
      }
    if (profile != null) {
        out.writeCode(UamsObjectStreamConstans.TC_OBJECT);
        out.writeObject(profile);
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
    // Mirrors writeExternal field for field.
    status  = in.readInt();
    authLevel  = in.readInt();
    userStatus  = in.readLong();

    byte code = in.readCode();
    switch (code) {
      case UamsObjectStreamConstans.TC_STRING: ticket  = in.readUTF(); break;
      case UamsObjectStreamConstans.TC_NULL: ticket  = null; break;
      default :
        // An unknown tag means the stream is misaligned. It is reported as EOFException, which is
        // an IOException.
        throw new EOFException("Unexpected code : " + code);
    }

    code = in.readCode();
    switch (code) {
      // The payload is cast, so any object that is not a Hashtable throws ClassCastException.
      case UamsObjectStreamConstans.TC_OBJECT: profile  = (Hashtable) in.readObject(); break;
      case UamsObjectStreamConstans.TC_NULL: profile  = null; break;
      default :
        throw new EOFException("Unexpected code : " + code);
    }

    return this;
  }
}
