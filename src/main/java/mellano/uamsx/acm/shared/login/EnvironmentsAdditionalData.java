package mellano.uamsx.acm.shared.login;

import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;

/**
* Is used to pass a list of environment names that the user is granted access to.
*/
public class EnvironmentsAdditionalData extends EnvironmentAdditionalData
{
    static final long serialVersionUID = 4584847526727222399L;

    /**
     * Is used in order to pass to the client a list of environments being proposed
     * to the user for sellecting.
     * @param grantedList - environments which the user is granted access to.
     */
    public EnvironmentsAdditionalData (String[] grantedList)
    {
        // The granted names are passed to the base class as given; this subclass adds no state.
        super (grantedList);
    }
}
