package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;
import java.io.Serializable;

/**
 * CredChangeNotVerifiedAdditionalData is an empty class. It is used to differe Credentials Change not verified response from 
 * other responces wich can be AuthenticationResponse. This class implements Uams* interfaces. 
  */
public class CredChangeNotVerifiedAdditionalData implements Serializable , UamsExternalizable {
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor used only for UamsExternalizable interface implementation
 */
public  CredChangeNotVerifiedAdditionalData () {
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
    // There is no state, so nothing is read and writeExternal writes nothing. The type of the
    // object is the whole message; adding fields means writing and reading them in both methods.
    return this;
  }
}
