/*
 * Declares one init hook that takes configuration properties and may throw UamsOperationException.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;

/**
 * Used for properties-based initializations.
 */
public interface UamsPropertiesInitializable {

	public void init(UamsConfigProperties props)	throws UamsOperationException;

}
