package mellano.uamsimpl.shared.login.step;

import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsObjectStreamConstans;
import mellano.uamsimpl.shared.login.LoginContext;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This class holds the necessary data items to maintain login state during
 * multi-step logon process.
 */
public class StepLoginContext extends LoginContext {

	public static final String KEY_LOGIN_USER = "login.user";

	public static final String KEY_TARGET = "login.target";

	public static final String KEY_LOGIN_PROPS = "login.props";

	public static final String KEY_LOGIN_USERNAME = "login.username";

	public static final String KEY_ENV_ROLE_ARR = "login.envrole.arr";

	public static final String KEY_CHOSEN_ENV = "sum.login.env";

	public static final String KEY_CLIENT_HOST = "login.client.host";

	public static final String KEY_ACCESS_HOST = "login.access.host";

	/**
	 * Changing this breaks compatibility with contexts serialized earlier.
	 */
	static final long serialVersionUID = 9129534036327023673L;

	/**
	 * Constructor
	 */
	public StepLoginContext() {
		super();
		// A new context starts at the first login step.
		loginStep = 0;

	}

	/**
	 * Constructor
	 */
	public StepLoginContext(int status, int authLevel, long userStatus, String ticket, Hashtable profile) {
		super(status, authLevel, userStatus, ticket, profile);
		loginStep = 0;
	}

	/**
	 * Index of the next login step to run. The login module advances it after each successful
	 * step.
	 */
	protected int loginStep;

	/**
	 * Getter for the loginStep variable.
	 * 
	 * @return loginStep
	 */
	public int getLoginStep() {
		return loginStep;
	}

	/**
	 * Setter for the loginStep variable.
	 */
	protected void setLoginStep(int step) {
		loginStep = step;
	}

	// Shared state containing intermediate results from calls to sub steps
	protected Hashtable sharedState = new Hashtable();

	// Getter for the shared_state variable
	protected Hashtable getSharedState() {
		return sharedState;
	}

	/**
	 * Setter for the status variable.
	 * 
	 * @return this
	 */

	protected StepLoginContext setStatus(int newStatus) {
		status = newStatus;
		return this;
	}

	/**
	 * Setter for the authLevel variable.
	 * 
	 * @return this
	 */

	protected StepLoginContext setAuthLevel(int newLevel) {
		authLevel = newLevel;
		return this;
	}

	/**
	 * Setter for the userstatus variable.
	 * 
	 * @return this
	 */

	protected StepLoginContext setUserStatus(long newStatus) {
		userStatus = newStatus;
		return this;
	}

	/**
	 * Setter for the ticket variable.
	 * 
	 * @return this
	 */

	protected StepLoginContext setTicket(String newTicket) {
		ticket = newTicket;
		return this;
	}

	/**
	 * Setter for the profile variable.
	 * 
	 * @return this
	 */

	protected StepLoginContext setProfile(Hashtable newProfile) {
		profile = newProfile;
		return this;
	}

	public void writeExternal(UamsObjectOutput out) throws IOException {
		// The write order must match readExternal: superclass fields, step index, marker, then
		// shared state.
		super.writeExternal(out);
		out.writeInt(loginStep);

		// 111 = object follows, 123 = null
		if (sharedState != null) {
			out.writeCode(UamsObjectStreamConstans.TC_OBJECT);
			out.writeObject(sharedState);
		}
		else {
			out.writeCode(UamsObjectStreamConstans.TC_NULL);
		}
	}

	public Object readExternal(UamsObjectInput in) throws IOException {
		super.readExternal(in);
		loginStep = in.readInt();

		// The marker sent by writeExternal decides whether a shared-state object follows.
		byte code = in.readCode();

		switch (code) {
			case UamsObjectStreamConstans.TC_OBJECT:
				sharedState = (Hashtable) in.readObject();
				break;

			case UamsObjectStreamConstans.TC_NULL:
				// A context read with code 123 has no shared state, and getSharedState then
				// returns null.
				sharedState = null;
				break;

			default:
				// Any other code means the stream is out of step, and it is reported as
				// EOFException.
				throw new EOFException("Unexpected code : " + code);
		}
		return this;
	}

}
