package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;

/** Exception used to notify on the occurance of an invalid
 *   properties set.
 */
public class InvalidPropertiesSetException extends UamsException 
{

    /**
     * Name of the property that was missing or invalid, so the caller can report which key failed.
     */
    final public String invalidPropertyName;

    public InvalidPropertiesSetException(String invalidPropertyName) 
    {
        this.invalidPropertyName = invalidPropertyName;
    }

    public InvalidPropertiesSetException(
         String invalidPropertyName, String message) 
    {
        super(message);
        this.invalidPropertyName = invalidPropertyName;
    }

}
