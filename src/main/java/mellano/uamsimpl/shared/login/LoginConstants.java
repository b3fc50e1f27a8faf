package mellano.uamsimpl.shared.login;

/**
 * These keys are matched by exact string value. Renaming one changes the contract for every reader
 * and writer of that key.
 */
public interface LoginConstants {

/** 
 * The key used to put the UamsAuthenticationRequest as input data to Constraint communication
 * area
 */

public static final String LOGIN_INPUT_KEY = "InDataKey";

public static final String AUTHN_CTX_KEY = "AuthCtxKey";

public static final String AUTHN_LEVEL_KEY = "AuthLevelKey";

public static final String CONSTRS_COMM_AREA_KEY = "ComArea";

public static final String MAX_SESSIONS = "MaxSessions";
}
