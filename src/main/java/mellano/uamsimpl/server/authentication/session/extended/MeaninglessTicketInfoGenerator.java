package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import java.util.Properties;

/** SessionTicketInfoGenerator interface implementation.
 */
public class MeaninglessTicketInfoGenerator extends SessionTicketInfoGenerator {

    /////////////////// INFO  GENERATOR METHODS ////////////////

    /** internal interface for checking ticket string
     *  via session service. The only session service method
     *  with single string parameter is used.
     */
    protected volatile UamsSessionCtrlService sessionService = null;

    public boolean isValidTicketString(String ticketString) 
    {
        // The session service is looked up lazily on first use. The class lock keeps concurrent
        // first callers from each doing the lookup.
        if (sessionService == null) {
            synchronized(MeaninglessTicketInfoGenerator.class) {
                if (sessionService == null) {
                    sessionService = UamsSessionCtrl.getSessionCtrlService();
                }
            }
        }
        // A string is valid only if the session service finds a session for it. Any exception, not
        // just "not found", makes it invalid.
        try {
            sessionService.getSession(null, ticketString);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /** instatiate representing object from the ticket string.
     *  Algorithm is oposite to that of getInstance(Properties pSet);.
     */
    public SessionTicketInfo getInstance(String ticketString)
         throws InvalidTicketFormatException
    {
        // invalid string may cause failure only in the constructor
        return new MeaninglessTicketInfo(ticketString);
    }

    /** instatiate representing object from properties.
     *  Algorithm is oposite to that of getInstance(String ticketString).
     */
    public SessionTicketInfo getInstance(Properties pSet)
         throws InvalidPropertiesSetException
    {
        // invalid properties may cause failure only in the constructor
        return new MeaninglessTicketInfo(pSet);
    }

    /////////////////// INFO OBJECT IMPLEMENTATION ////////////////

    class MeaninglessTicketInfo implements SessionTicketInfo {

        protected String name = null;

        /** construct info object from properties.
         *  As the implementation is very simple,
         *  this is just a session ID property value.
         */
        public MeaninglessTicketInfo(Properties pSet)
                 throws InvalidPropertiesSetException
        { 
            // Only "sid" is read and any "uid" is ignored, so the ticket is the bare session ID. A
            // missing "sid" is reported by its property name.
            name = pSet.getProperty("sid");
            if (name == null) 
                throw new InvalidPropertiesSetException("sid");
        }

        /** construct info object from encoded name.
         *  Implementation just keeps the name. 
         */
        public MeaninglessTicketInfo(String encodedName)
             throws InvalidTicketFormatException
        {
            // Any string is kept as is, including an empty one, so this constructor never throws
            // the declared exception.
            name = encodedName;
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
