package mellano.uamsx.acm.shared.login;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uamsimpl.shared.login.ConstraintReason;
import mellano.uamsimpl.shared.login.LocalizedResourceEntry;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple data structure that keps the constraint infromation: constraint name and data based
 * on which extended implementation of the constraint was satisfied.
 */
public class ACMConstraintReason extends ConstraintReason
{
    static final long serialVersionUID = -252819526692902913L;

    /** List of constraints formats predefined for the product's constraints. */
    protected static Map constraintsFormat = new HashMap ();

    /**
     * Keys are fully qualified constraint class names, matched against the constraint name in
     * getMessage; unlisted constraints fall back to the UNKNOWN format plus their name. The
     * formats pass through MessageFormat, so a literal apostrophe must be doubled and {n} slots
     * take values from data.
     */
    static
    {
        // Fill-in the format table for out-of-the-box constraints
        constraintsFormat.put ("mellano.uamsx.acm.server.login.constraint.LoginTimeConstraint",
                               "login time restricted to working hours only");
        constraintsFormat.put ("mellano.uamsx.acm.server.login.constraint.MultiSessionEnvConstraint",
                               "There is an opened user session for this single-session environment");
    }

    public ACMConstraintReason (String constraint, Object[] data)
    {
        super (constraint, data);
    }

    /**
     * @see ConstraintReason#getMessage()
     */
    public String getMessage ()
    {
        // Retreive the format for the current constraint
        String format = (String) constraintsFormat.get (constraint);

        // If the format map has no format for this constraint
        if (format == null)
            // Use UNKNOWN format
            format = ConstraintReason.UNKNOWN_CONSRT_FORMAT + constraint;

        // Use format and produce the output string
        return MessageFormat.format (format, data);
    }

    /**
     * Each entry pairs a constraint class name with a description of its message, and the keys
     * mirror constraintsFormat. If a constructor throws UamsIllegalArgumentException, control
     * falls through to the Error below; with these fixed arguments that is not expected.
     */
    protected static LocalizedResourceEntry[] getLocalizedResources ()
    {
        try
        {
            return new LocalizedResourceEntry[] {
                       new LocalizedResourceEntry ("mellano.uamsx.acm.server.login.constraint.LoginTimeConstraint",
                                                    "'login time restricted to working hours only' message"),
                       new LocalizedResourceEntry ("mellano.uamsx.acm.server.login.constraint.MultiSessionEnvConstraint",
                                                    "'There is an opened user session for this single-session environment' message")
                   };
        }
        catch (UamsIllegalArgumentException E)
        {} // Never
        throw new Error ("not expected");
    }
}
