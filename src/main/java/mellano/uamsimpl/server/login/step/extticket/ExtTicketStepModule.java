package mellano.uamsimpl.server.login.step.extticket;

import mellano.uams.UamsAttribute;
import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This step module is used for creation of special tickets.
 *
 */
public class ExtTicketStepModule extends AbstractStepModule
{
    /**
     * Ticket attribute manager in configuration file.
     *
     */
    public static final String PN_UAMS_TICKET_ATTR_HELPER = "tkt.attr.service";

    /**
     * Names of the shared state attributes to be added to the ticket
     * in configuration file.
     *
     */
    public static final String PN_OBJECT_MANAGER = "attr.names";



    /**
     * Resolved in init from the name under tkt.attr.service. init throws rather than leave it
     * null, and terminate clears it.
     */
    protected UamsTicketAttrHelper tktAttrHelper = null;
    /**
     * Shared state keys to copy, in configuration order. It is null when attr.names is absent, and
     * login then adds no attributes.
     */
    protected String[]   attrNames = null;



    /**
     * Method for initialisation of a module instance.
     * Calls <code>AbstractStepModule.init</code>
     *
     * @param mctx module management context
     * @param cprop configuration properties
     *
     * @throws UamsOperationException if a ticket attribute helper is not configured
     *         or if it is not found using service lookup
     */
    public void init(UamsModuleManagmentContext mctx,
                     UamsConfigProperties cprop)
        throws UamsOperationException
    {
        super.init(mctx, cprop);

        // A missing property is a configuration error, reported before any lookup is tried.
        String helper = cprop.getString(PN_UAMS_TICKET_ATTR_HELPER, null);
        if( helper == null )
            throw new UamsConfigurationException(
                "Ticket attribute helper is not configured : " +
                PN_UAMS_TICKET_ATTR_HELPER);

        tktAttrHelper = (UamsTicketAttrHelper)mctx.lookup(helper);
        if( tktAttrHelper == null )
            throw new UamsOperationException(
                "Ticket attribute helper is not found: "+helper);

        attrNames = cprop.getStringArray(PN_OBJECT_MANAGER, null);
    }



    /**
     * Terminates this instance and resets all local references
     *
     * @throws UamsOperationException
     */
    public void terminate()
        throws UamsOperationException
    {
        super.terminate();
        tktAttrHelper = null;
    }




    /**
     * Returns UamsService instance.
     *
     * @return new instance of ExtTktStep
     */
    protected UamsService createService()
    {
        return new ExtTktStep();
    }





    /**
     * Service class for ExtTktStep
     *
     */
    protected class ExtTktStep extends AbstractStep
    {
        /**
         * Constructs new ExtTktStep
         */
        protected ExtTktStep()
        {
        }



        /**
         * Retrives from shared state attrubutes descibed in attr.names section
         * and puts them into ticket.
         * <p> Sets user status to 1 on success and to 3 on failure.
         *
         * @param context StepLoginContext
         * @param indata UamsLoginInputData
         *
         * @return UamsLoginSPResponse
         */
        public UamsLoginSPResponse login(StepLoginContext context,
                                         UamsLoginInputData  indata)
        {
            Vector v = new Vector();
            UamsAttribute attr = null;
            Hashtable map = getSharedState(context);


            // The null check lets the module run with no attr.names configured. The ticket is
            // still passed through setAttributes, with an empty array.
            for(int i = 0; attrNames != null && i < attrNames.length; i++)
            {
                String val = null;
                // A non-String value under a configured key aborts the whole step with status 3.
                // Attributes gathered so far are dropped and the ticket is left unchanged.
                try{ val = (String)map.get(attrNames[i]); }
                catch(ClassCastException cce){
                    DebugLog.log("N/A",
                        "attributes must be of String type: "+cce);
                    return new SPResponse(setStatus(context,
                        UamsLoginContext.FAILURE), cce);
                }
                // Keys absent from shared state are skipped silently, so a missing value is not a
                // failure.
                if( val != null )
                {
                    attr = new UamsTicketAttributeImpl(attrNames[i]);
                    try{ attr.add(val); }catch(UamsIllegalArgumentException iae)
                    {
                        return new SPResponse(setStatus(context,
                            UamsLoginContext.FAILURE), iae);
                    }
                    v.add(attr);
                }
            }


            // Copies into an array in configuration order. For example, three configured names
            // with one absent yield a two-element array.
            UamsTicketAttribute[] attrs = new UamsTicketAttribute[v.size()];
            for(int i = 0; i < v.size(); i++)
                attrs[i] = (UamsTicketAttribute)v.elementAt(i);

            String tkt = null;
            // Only here is a new ticket produced. Any failure leaves the context's ticket as it
            // was and sets status 3.
            try{ tkt = tktAttrHelper.setAttributes(
                null, context.getTicket(), attrs, null); }
            catch(UamsException exc){
                return new SPResponse(setStatus(context,
                    UamsLoginContext.FAILURE), exc);
            }
            // setTicket returns the context to use, so status 1 is set on the context that carries
            // the new ticket.
            context = setTicket(context, tkt);


            return new SPResponse(setStatus(context,
                UamsLoginContext.COMPLETE), null);
        }
    }
}
