package mellano.uamsimpl.shared.login;

import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsObjectStreamConstans;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The UamsDirectLoginContext implementation class.
 */
public class DirectLoginContext  implements UamsDirectLoginContext , UamsExternalizable {

static final long serialVersionUID = -6169060202731046296L;
  //----------------------------------------
  //  Member variables
  //----------------------------------------
	
protected UamsLoginContext context;

protected String errorMessage = null;
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor for DirectLoginContext.
 */
public  DirectLoginContext (UamsLoginContext context) {
    // errorMessage stays null with this constructor.
    this. context = context;
  }
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor for DirectLoginContext.
 */
public  DirectLoginContext (UamsLoginContext context, String errorMessage) {
    this. errorMessage = errorMessage;
    this. context = context;
  }
/**
 * Returns the errorMessage.
 */
public String getErrorMessage() {
    return errorMessage;
  }

/**
 * Sets the errorMessage.
 */
public void setErrorMessage(String errorMessage) {
    this. errorMessage = errorMessage;
  }
/**
 * Returns the context.
 */
public UamsLoginContext getContext() {
    return context;
  }

/**
 * Method imported from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public int getStatus() {
    // All context getters delegate to the wrapped context. They throw NullPointerException if
    // context is null, which readExternal sets on tag 123.
    return context.getStatus();
  }

/**
 * Method from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public int getAuthLevel() {
    return context.getAuthLevel();
  }

/**
 * Method imported from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public long getUserStatus() {
    return context.getUserStatus();
  }

/**
 * Method imported from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public String getTicket() {
    return context.getTicket();
  }

/**
 * Method imported from UamsLoginContext interface
 * @link dependency 
 * {@link UamsLoginContext}
 * 
 */
public Hashtable getProfile() {
    return context.getProfile();
  }

/**
 * Method imported from UamsExternalizable
 * @link dependency 
 * {@link UamsExternalizable}
 * 
 */
public void writeExternal(UamsObjectOutput out) throws IOException {
    // 115 marks a string value, 111 an object, 123 a null value
    if (errorMessage != null) {
        // Order on the wire: errorMessage first, then context. readExternal reads them back in the
        // same order.
        out.writeCode(UamsObjectStreamConstans.TC_STRING);
        out.writeUTF(errorMessage);
      } else {
        out.writeCode(UamsObjectStreamConstans.TC_NULL);
      }

    if (context != null) {
        out.writeCode(UamsObjectStreamConstans.TC_OBJECT);
        out.writeObject(context);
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

    // Mirrors writeExternal. Tags other than 115 or 123 for the string, and 111 or 123 for the
    // context, raise EOFException.
    byte code = in.readCode();
    switch (code) {
      case UamsObjectStreamConstans.TC_STRING: errorMessage  = in.readUTF(); break;
      case UamsObjectStreamConstans.TC_NULL: errorMessage  = null; break;
      default :
        throw new EOFException("Unexpected code : " + code);
    }

    code = in.readCode();
    switch (code) {
      // The payload is cast, so any object that is not a UamsLoginContext throws
      // ClassCastException.
      case UamsObjectStreamConstans.TC_OBJECT: context  = (UamsLoginContext) in.readObject(); break;
      case UamsObjectStreamConstans.TC_NULL: context  = null; break;
      default :
        throw new EOFException("Unexpected code : " + code);
    }

    return this;
  }
}
