package mellano.uams;

/** <p>
* This is the main UAMS object interface declaring methods describing
* standard definitions and behavior of user account object.
*/

public interface UamsUser extends UamsUserInfo
				, UamsPropertiesOwner
						, UamsCredentialOwner
										, UamsRolePlayer
										, UamsExpirable
										, EffectiveDateOwner
										, UamsObject {

}
