/*
 * Defines how credentials are built from stored strings, recognised as a factory's own type, and
 * turned back into strings.
 */
package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsCredential;

public abstract class SumCredentialFactory {

   abstract UamsCredential getInstance(String extended, boolean expired);

   public abstract boolean isInstanceOf(UamsCredential cred);

   public abstract String getCredentialString(UamsCredential cred);

}
