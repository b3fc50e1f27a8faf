package mellano.uamsx.acm.shared.login;

import mellano.uamsimpl.shared.login.NoEnvAvailableReason;

/**
 * It does not keeps any data, it is used to specify that user has no
 * environments available for user.
 */
public class NoEnvironmentsAvailableReason extends NoEnvAvailableReason
{
    static final long serialVersionUID = -7798560066271078122L;

    /**
     * Default constructor.
     */
    public NoEnvironmentsAvailableReason ()
    {
        // There are no fields; the class type alone carries the reason.
        super ();
    }
}
