package mellano.uamsx.acm.shared.services;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * This service allow to set and get attributes for running session.
 */
public interface SessionAttributesService extends UamsService
{

	/**
	 * Set property for specific uamsObjectName and property name.
	 * 
	 * @param uamsObjectName
	 *            the uamsObjectName of the attribute property.
	 * @param propertyName
	 *            the name of the attribute property.
	 * @param propertyValue
	 * @throws UamsNotFoundException
	 * @throws UamsSecurityException
	 * @throws UamsIllegalArgumentException
	 * @throws UamsNotActiveException
	 * @throws UamsException
	 */
	public Object setProperty(String uamsObjectName, String propertyName,Object propertyValue) throws UamsNotFoundException,
			UamsSecurityException, UamsIllegalArgumentException, UamsNotActiveException, UamsException;

	/**
	 * Get previously set property for uamsObjectName and property name.
	 * 
	 * @param uamsObjectName
	 * 				  the uamsObjectName of the attribute property.
	 * @param propertyName
	 *            the name of the attribute property.
	 * @return uamsObjectName's requested propertyName.
	 * @throws UamsNotFoundException
	 * @throws UamsSecurityException
	 * @throws UamsIllegalArgumentException
	 * @throws UamsNotActiveException
	 * @throws UamsException
	 */
	Object getProperty(String uamsObjectName, String propertyName) throws UamsNotFoundException, UamsSecurityException,
			UamsIllegalArgumentException, UamsNotActiveException, UamsException;
	
	/**
	 * Get previously set property for uamsObjectName and property name.
	 * 
	 * @param uamsObjectName
	 * 				  the uamsObjectName of the attribute property.
	 * @param propertyName
	 *            the name of the attribute property.
	 * @param propertyValue
	 * @return uamsObjectName's requested propertyName.
	 * @throws UamsNotFoundException
	 * @throws UamsSecurityException
	 * @throws UamsIllegalArgumentException
	 * @throws UamsNotActiveException
	 * @throws UamsException
	 */
	Object getProperty(String uamsObjectName, String propertyName,Object propertyValue) throws UamsNotFoundException, UamsSecurityException,
			UamsIllegalArgumentException, UamsNotActiveException, UamsException;

}
