package mellano.uamsx.acm.shared.login;

import mellano.uamsimpl.shared.login.InvalidEnvReason;

/**
 * A simple data structure that reports a false logical environment name.
 */
public class InvalidLogicalEnvReason extends InvalidEnvReason
{
    static final long serialVersionUID = -3130634073828070883L;

    /**
     * {0} is a MessageFormat slot, so this format expects one argument.
     */
    public static final String DEFAULT_MSG_FORMAT = "Invalid logical environment : {0}";

    public InvalidLogicalEnvReason (String name)
    {
        super (name);
    }
}
