package mellano.uamsimpl.shared.module;

import mellano.uams.UamsVerificationException;

/**
 * <P>
 * Primary verification service. Used on first load stage and cannot be substituted.
 * </P>
 */
public interface UamsPrimaryVerification {
	
	/**
	 * <P>
	 * Verifies an uams module.
	 * </P>
	 * 
	 * @param classname of the UamsModule.
	 * @throws UamsVerificationException if verification failed.
	 */
	public void verify(String classname) throws UamsVerificationException;

}
