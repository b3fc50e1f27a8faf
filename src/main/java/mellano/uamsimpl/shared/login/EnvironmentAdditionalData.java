package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsObjectStreamConstans;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

/**
 * EnvironmentAdditionalData's instance can be sent as 'out' data with 
 * {@link mellano.uams.auth.UamsAuthenticationResponse#verifyAuthentication},
 * to pass the list of environments, that this user may login to.
 * @link aggregation 
 *  
 * @#link attribute environments  \#[[\]]\#
 */
public class EnvironmentAdditionalData implements Serializable , UamsExternalizable {

static final long serialVersionUID = -3836352597992021450L;
  //----------------------------------------
  //  Constants
  //----------------------------------------

/**
 * The key which is used to pass the user chosen environment ( to whom ticket has to be issued
 * bound ) as inData of UamsLoginRequest.
 * The value is String object.
 * @link aggregation 
 *  
 */
public static String SELECTED_USER_ENV_KEY = "environment";
  //----------------------------------------
  //  Member variables
  //----------------------------------------
	
String environments[] = null;
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor for EnvironmentAdditionalData.
 * @param environments list of allowed environments.
 */
public  EnvironmentAdditionalData (String[] environments) {
    // The array is cloned so later changes to the caller's array do not show here. A null argument
    // throws NullPointerException.
    this. environments = environments.clone();
  }
  //----------------------------------------
  //  Methods
  //----------------------------------------

/**
 * Returns the list of environments.
 * @return String[]
 */
public String[] getEnvironments() {
    // Returns the held array itself, so changes by the caller alter this object.
    return environments;
  }

/**
 * @link dependency 
 * {@link UamsExternalizable}
 * 
 */
public void writeExternal(UamsObjectOutput out) throws IOException {
    // 114 marks a string array, 123 a null value
    if (environments != null) {
        out.writeCode(UamsObjectStreamConstans.TC_STRINGARRAY);
        // The length is written as a short ahead of the array. readExternal must consume it to
        // stay in step.
        out.writeShort(environments.length);
        out.writeArray(environments, null);
      } else {
        out.writeCode(UamsObjectStreamConstans.TC_NULL);
      }
  }

/**
 * @link dependency 
 * {@link UamsExternalizable}
 * 
 */
public Object readExternal(UamsObjectInput in) throws IOException {

    byte code = in.readCode();
    switch (code) {
      // The short count is read only to keep the stream aligned and is then discarded; the array
      // comes from readArray.
      case UamsObjectStreamConstans.TC_STRINGARRAY: in.readShort(); environments  = (String[]) in.readArray(); break;
      case UamsObjectStreamConstans.TC_NULL: environments  = null; break;
      default :
        throw new EOFException("Unexpected code : " + code);
    }

    return this;
  }
}
