package mellano.uamsimpl.server.authentication.multi;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Combines several ticket helpers listed comma-separated. Order matters, because the first helper
 * that claims a ticket handles it.
 */
public class MultiTicketHelperImpl implements UamsTicketHelper {

	protected static final String PN_TICKETHELPER_CLASSES = "multi.tickethelper.classes";
	protected static final String PN_DEFAULT_TICKETHELPER_INDEX = "multi.tickethelper.default.index";

	/**
	 * Array of sub ticket helpers
	 */
	protected UamsTicketHelper[] m_helpers = null;

	protected int defaultHelperInx = -1;

	/**
	 * Constructor
	 *
	 * @throws Error
	 *             in case of failure
	 */
	public MultiTicketHelperImpl() {
		int idx = 0;

		String toparse = UamsSystem.getProperty(PN_TICKETHELPER_CLASSES, null);
		if (toparse == null)
			throw new Error("MultiTicketHelperImpl: could not find a sub-helper list");

		StringTokenizer tok = new StringTokenizer(toparse, ",");
		m_helpers = new UamsTicketHelper[tok.countTokens()];

		while (idx < m_helpers.length) {
			try {

				toparse = tok.nextToken().trim();

				try {
					m_helpers[idx] = (UamsTicketHelper) Class.forName(toparse).newInstance();
				} catch (Exception e) {
					throw new Error(UamsException
							.getNestedMessage("MultiAuthServiceImpl: Could not instantiate class " + toparse, e));
				}

				idx++;
			}

			catch (NoSuchElementException e) {
				throw new Error(UamsException.getNestedMessage("MultiTicketHelperImpl: bad argument list format", e));
			}
		}

		// Index into m_helpers used by wrap, and it is not range-checked here. An out-of-range
		// value makes every wrap return null. So does an empty helper list with the default of 0.
		defaultHelperInx = UamsSystem.getPropertyInt(PN_DEFAULT_TICKETHELPER_INDEX, 0);
	}

	/**
	 * Indicates if string 'id' is a ticket that this helper uses
	 *
	 * @param ctx
	 *            a context. May be null if none is used
	 * @param ticket
	 *            is the ticket to examine
	 * @return true, if 'ticket' is for this helper
	 * @throws UamsSecurityException
	 * @throws UamsOperationException
	 */
	@Override
	public boolean isTicket(Object ctx, String ticket) throws UamsSecurityException, UamsOperationException {
		for (int i = 0; i < m_helpers.length; i++) {
			if (m_helpers[i].isTicket(ctx, ticket))
				return true;
		}
		return false;
	}

	/**
	 * Indicates if a given ticket is valid or not
	 *
	 * @param ctx
	 *            a context. May be null if none is used
	 * @param ticket
	 *            is the ticket to examine
	 * @return true, if 'ticket' is still valid
	 * @throws UamsSecurityException
	 * @throws UamsOperationException
	 */
	@Override
	public boolean isValid(Object ctx, String ticket) throws UamsSecurityException, UamsOperationException {
		// A ticket counts as valid only if the helper that isTicket would pick accepts it.
		int inx = this.getHelperId(ctx, ticket);
		return inx != -1 && m_helpers[inx].isValid(ctx, ticket);
	}

	/**
	 * Retrieve userName from a ticket
	 *
	 * @param ctx
	 *            is a context. May be null if none is used
	 * @param ticket
	 *            to decode
	 * @return the principal name, or null
	 */
	@Override
	public String getPrincipalName(Object ctx, String ticket) {
		String name = null;

		// Exceptions from isTicket or from the chosen helper are swallowed, so the caller sees
		// only null.
		try {
			int inx = this.getHelperId(ctx, ticket);

			if (inx != -1) {
				name = this.m_helpers[inx].getPrincipalName(ctx, ticket);
			}
		} catch (UamsException ex) {// NOP, name is already null
		}

		return name;
	}

	/**
	 * Wrap data using ticket algo.
	 *
	 * @param ctx
	 *            is a context. May be null if none is used
	 * @param data
	 *            to wrap.
	 * @return ticket's wrapped data. null in case of failure
	 */
	@Override
	public String wrap(Object ctx, byte[] data) {
		String value = null;
		Exception ex = null;

		try {
			// New tickets always come from the default helper. unwrap later finds the helper
			// through isTicket, so this helper must recognise its own tickets.
			value = this.m_helpers[this.defaultHelperInx].wrap(ctx, data);
		} catch (Exception e) {
			ex = e;
		}

		// The failure is printed to stdout and then reported as null.
		if (ex != null) {
			value = UamsException.getNestedMessage("MultiHelper.wrap failed: ", ex);
			System.out.println(value);

			value = null; // failure is reported as null
		}

		return value;
	}

	/**
	 * Unwrap data from ticket, and returning its clear form
	 *
	 * @param ctx
	 *            is a context. May be null if none is used
	 * @param ticket
	 *            to decode
	 * @return clear data, or null
	 */
	@Override
	public byte[] unwrap(Object ctx, String ticket) {

		byte[] data = null;

		try {
			int inx = this.getHelperId(ctx, ticket);

			if (inx != -1) {
				data = this.m_helpers[inx].unwrap(ctx, ticket);
			}
		} catch (UamsException ex) {// NOP, data is already null
		}

		return data;
	}

	// ============================================================================
	private final int getHelperId(Object ctx, String ticket) throws UamsSecurityException, UamsOperationException {

		int inx = -1;

		// The first match wins. An exception from any helper stops the search and propagates to
		// the caller.
		for (int i = 0; i < m_helpers.length; i++) {
			if (m_helpers[i].isTicket(ctx, ticket)) {
				inx = i;
				break;
			}
		}
		return inx;
	}

}
// end-of-file
