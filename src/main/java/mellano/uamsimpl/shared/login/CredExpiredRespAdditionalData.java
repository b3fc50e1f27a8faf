package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;
import java.io.Serializable;

/**
 * CredExpiredRespAdditionalData is an empty class. It is used to differe Credentials Expired response from 
 * other responces wich can be AuthenticationResponse. This class implements Uams* interfaces. 
  */
public class CredExpiredRespAdditionalData implements Serializable , UamsExternalizable {
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor used only for UamsExternalizable interface implementation
 */
public  CredExpiredRespAdditionalData () {
  }
  //----------------------------------------
  //  Methods
  //----------------------------------------

/**
 * Method imported from UamsExternalizable
 * @link dependency 
 * {@link UamsExternalizable}
 * 
 */
public void writeExternal(UamsObjectOutput out) throws IOException {
    // empty
  }

/**
 * Method imported from UamsExternalizable
 * @link dependency 
 * {@link UamsExternalizable}
 * 
 */
public Object readExternal(UamsObjectInput in) throws IOException {
    // There is no state, so nothing is read and writeExternal writes nothing. The type itself
    // marks the response; any added field must be written and read in both methods.
    return this;
  }
}
