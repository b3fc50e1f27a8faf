package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import java.util.Properties;

/**
 *  Generator is used to replace session IDs with cookies and tickets
 *  with session id and visa versa.
 *  Generator produces its instances (SessionTicketInfo) 
 *  for session tickets. 
 */

public abstract class SessionTicketInfoGenerator {

    ////////////////// CONFIGURATION PROPERTIES ///////////////////

    public static final String PN_SESSION_INFO_GENERATOR_CLASS =
           "session.info.generator.class";
    /**
     * Used when the property is unset. Any configured class needs a public no-argument
     * constructor, because it is created through newInstance.
     */
    public static final String DEFAULT_SESSION_INFO_GENERATOR_CLASS =
         "mellano.uamsimpl.server.authentication.session.extended.MeaninglessTicketInfoGenerator";

    /////////////////////// FACTORY METHOD ///////////////////////

	public static SessionTicketInfoGenerator getGenerator()
    {
        // Declared outside the try, so the error message can still name the class. It shows null
        // if reading the property itself failed.
        String genClName = null;
        try {
            genClName =
                 UamsSystem.getProperty(
                 PN_SESSION_INFO_GENERATOR_CLASS,
                 DEFAULT_SESSION_INFO_GENERATOR_CLASS
                 );
            // Each call loads and creates a new generator. Callers keep their own instance rather
            // than sharing one.
            Class      genCl  = Class.forName(genClName);
            return (SessionTicketInfoGenerator)
                 genCl.newInstance();
        }
        catch (Exception e) {
            String errorMessage =
                 UamsException.getNestedMessage(
                 "Failed inst. SessionInfo class: "+genClName,
                 e
                 );
            System.out.println(errorMessage);
			// An unknown class, a wrong type (ClassCastException) or a failing constructor all
			// become an unchecked Error. Callers that build a generator during construction
			// therefore fail hard.
			throw new Error(errorMessage);
        }
    }

    /////////////////// INFO  GENERATOR METHODS ///////////////////

    /** lightweight check whether the input string is reasonable
     *  enough (may represent a proper session name).
     *  Session with proper name may still not be found.
     */
    public abstract boolean isValidTicketString(String ticketString);

    /** instatiate representing object from the ticket string.
     *  Algorithm is oposite to that of getInstance(Properties pSet);.
     */
    public abstract SessionTicketInfo getInstance(String ticketString)
         throws InvalidTicketFormatException;

    /** instatiate representing object from properties.
     *  Algorithm is oposite to that of getInstance(String ticketString).
     */
    public abstract SessionTicketInfo getInstance(Properties pSet)
         throws InvalidPropertiesSetException;

}
