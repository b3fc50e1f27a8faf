package mellano.uamsimpl.shared.login;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * NtlmAuthRejectReason is returned as reason to reject ntlm auth from auth plugin. 
 */
public class NTLMAuthRejectReason  extends  RejectReason {

static final long serialVersionUID = -2324543753415385718L;
  //----------------------------------------
  //  Constants
  //----------------------------------------
	
public static final String DEFAULT_MSG_FORMAT = " NTLM Authentication has been rejected: {0}";

public static final String  NTLMAUTHREJECTREASON_NTLM_AUTH_REJECTED= "NTLMAUTHREJECTREASON.Ntlm_auth_rejected";
  //----------------------------------------
  //  Constructor
  //----------------------------------------

/**
 * Constructor for NTLMAuthRejectReason.
 */
public  NTLMAuthRejectReason (String ntlm_sum_allow) {
    // The field is declared below, but its "= null" initializer runs before this body. The value
    // assigned here is therefore kept.
    this. sum_msg = ntlm_sum_allow;
  }
  //----------------------------------------
  //  Member variables
  //----------------------------------------
	
protected String sum_msg = null;
  //----------------------------------------
  //  Methods
  //----------------------------------------

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage() {
    return MessageFormat . format(DEFAULT_MSG_FORMAT , sum_msg);
  }

/**
 * Method imported from RejectReason class
 * @link dependency 
 * {@link RejectReason}
 * 
 */
public String getMessage(Locale locale) {
    // The format is read from "NTLMAUTHREJECTREASON.Ntlm_auth_rejected", falling back to
    // DEFAULT_MSG_FORMAT. {0} receives sum_msg.
    return MessageFormat.format( getMessage(NTLMAUTHREJECTREASON_NTLM_AUTH_REJECTED,
                                           DEFAULT_MSG_FORMAT, locale),
                                sum_msg);
  }
}
