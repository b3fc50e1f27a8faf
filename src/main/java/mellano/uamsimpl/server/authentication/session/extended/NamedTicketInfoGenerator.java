package mellano.uamsimpl.server.authentication.session.extended;

import java.util.Properties;

/**
 * Tickets have the form uid@sid: uid "u1" and sid "A0F3" give "u1@A0F3".
 */
public class NamedTicketInfoGenerator extends SessionTicketInfoGenerator {

    /////////////////// INFO  GENERATOR METHODS ////////////////

    /** a common separator for user and session IDs.
     */
    public static char DELIMITER_CHAR = '@';

    /** checks that the ticket string contains the delimiter
     *  after its first character.
     */
    public boolean isValidTicketString(String ticketString) 
    {
        // The search starts at index 1, so a leading delimiter alone does not count. "@x" is
        // rejected, while "a@" and "a@b@c" pass. A null string throws NullPointerException.
        return (ticketString.indexOf(DELIMITER_CHAR, 1) > -1);
    }

    /** instatiate representing object from the ticket string.
     *  Algorithm is oposite to that of getInstance(Properties pSet);.
     */
    public SessionTicketInfo getInstance(String ticketString)
         throws InvalidTicketFormatException
    {
        // invalid string may cause failure only in the constructor
        return new NamedTicketInfo(ticketString);
    }

    /** instatiate representing object from properties.
     *  Algorithm is oposite to that of getInstance(String ticketString).
     */
    public SessionTicketInfo getInstance(Properties pSet)
         throws InvalidPropertiesSetException
    {
        // invalid properties may cause failure only in the constructor
        return new NamedTicketInfo(pSet);
    }

    /////////////////// INFO OBJECT IMPLEMENTATION ////////////////

    class NamedTicketInfo implements SessionTicketInfo {

        protected String name = null;
        protected String ticketString = null;

        /** construct info object from properties.
         *  The name is the user ID and the session ID
         *  joined by the delimiter.
         */
        public NamedTicketInfo(Properties pSet)
                 throws InvalidPropertiesSetException
        { 
            // Both properties are required. "uid" is checked first, so when both are missing the
            // exception names "uid".
            String userName = pSet.getProperty("uid");
            if (userName == null) 
                throw new InvalidPropertiesSetException("uid");
            String sessName = pSet.getProperty("sid");
            if (sessName == null) 
                throw new InvalidPropertiesSetException("sid");
            // The parts are joined without escaping. The result passes the string constructor's
            // delimiter check whenever the uid is non-empty.
            name = userName + DELIMITER_CHAR + sessName;
        }

        /** construct info object from encoded name.
         *  Implementation keeps the name after checking
         *  that it contains the delimiter.
         */
        public NamedTicketInfo(String encodedName)
             throws InvalidTicketFormatException
        {
            name = encodedName;
            // Applies the same rule as isValidTicketString, starting at index 1, so both paths
            // accept and reject the same strings.
            if (name.indexOf(
                 NamedTicketInfoGenerator.DELIMITER_CHAR, 1) == -1)
            { 
                throw new InvalidTicketFormatException();
            }
        }

        /** get encoded name of the session.
         */
        public String getName()
        { return name; }

        /** convert encoded name to a byte array. 
         */
        public byte[] toByteArray()
        { return name.getBytes(); }

    }

}
