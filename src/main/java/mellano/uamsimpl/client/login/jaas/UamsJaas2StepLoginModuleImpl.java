/*
 * Continues a login that the base module in the same JAAS stack left waiting at CONTINUE_NEEDED.
 * It takes the login service, the last response and the user, password and target from the shared
 * state map. While the service's response carries credential-expired or change-not-verified data,
 * it asks the user through the callback handler for a new, confirmed password and sends it back to
 * the service. The loop ends once the status changes or no input can be built. The final response
 * goes back into the shared state, and the ticket is kept for the inherited commit, abort and
 * logout.
 */
package mellano.uamsimpl.client.login.jaas;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Hashtable;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.login.LoginException;

/**
 * This class extends UamsJaasLoginModuleImpl class for handling the cases were
 * password change or expiration is related.
 */
public class UamsJaas2StepLoginModuleImpl extends UamsJaasLoginModuleImpl {
    /**
     * PasswordCallback prompts for the new password and its confirmation, both created with echo
     * turned off.
     */
    public static final String NEW_PASSWORD_PROMPT     = "New password     : ";
    public static final String CONFIRM_PASSWORD_PROMPT = "Confirm password : ";

    /**
     * Login the user to the system
     */
    public boolean login() throws LoginException {
        // The state key is written only by the base module's login when the service asked for more
        // interaction, so a missing key means there is nothing to continue.
        Integer state = (Integer)sharedState.get(LOGIN_STATE_KEY);
        // Only continue a login that the previous module left waiting for a response (status 2)
        if (state == null || state.intValue() != UamsLoginContext.CONTINUE_NEEDED)
            return false;

        // These casts assume the values were stored under these keys by the base module's
        // CONTINUE_NEEDED branch.
        loginSP = (UamsLoginSP)sharedState.get(LOGIN_SP_SERVICE_KEY);
        UamsLoginSPResponse response = (UamsLoginSPResponse)sharedState.get
            (LOGIN_SP_RESPONSE_KEY);

        user     = (String)sharedState.get(USER_KEY);
        // This is the password the user first entered; it is resent as the current credential in
        // every round, while the new one travels in the extra parameters.
        password = (String)sharedState.get(PASSWORD_KEY);
        target   = (String)sharedState.get(TARGET_KEY);

        UamsLoginInputData input_data = null;

        try {
            // The host name is needed before building input data, because createLoginInputData
            // passes it twice into LoginInputData.
            localHost  = InetAddress.getLocalHost().getHostName();
            input_data = createLoginInputData(response);
        } catch (Exception ex) {
            throw new LoginException(ex.getMessage());
        }

        // createLoginInputData returns null when the response carries neither recognised
        // interaction type, so the loop stops with the status still CONTINUE_NEEDED and login
        // returns false.
        while ((response.getLoginCtx().getStatus() == UamsLoginContext.CONTINUE_NEEDED)
               && (input_data != null)) {
            response = loginSP.login(response.getLoginCtx(), input_data);

            // Input is rebuilt only while the service still wants interaction; otherwise the
            // response is final and the loop condition ends it.
            if (response.getLoginCtx().getStatus() == UamsLoginContext.CONTINUE_NEEDED)
                try {
                    input_data = createLoginInputData(response);
                } catch (UamsException ex) {
                    throw new LoginException(ex.getMessage());
                }
        }

        // Writing the final response back lets later modules or the caller see how the exchange
        // ended.
        sharedState.put(LOGIN_SP_RESPONSE_KEY, response);

        int status = response.getLoginCtx().getStatus();

        // The ticket may be null when the status is not COMPLETE, in which case the inherited
        // commit and abort return false.
        ticket = response.getLoginCtx().getTicket();

        return (status == UamsLoginContext.COMPLETE);
    }

    /**
     * Create a new username / password / target input data
     */
    protected UamsLoginInputData createLoginInputData(UamsLoginSPResponse
        response) throws UamsException {

        // The interaction data's type picks the message shown to the user; any other type yields
        // null and ends the exchange.
        Object interaction_data = response.getInteractionData();
        String prompt_message   = null;

        if (interaction_data instanceof CredExpiredRespAdditionalData)
            prompt_message = "Old cred expired and must be replaced.";
        else if (interaction_data instanceof
                 CredChangeNotVerifiedAdditionalData)
            prompt_message = "Invalid new password value. Try another.";
        else return null;

        // The three callbacks are an information message, the new password and its confirmation,
        // answered in that order by the handler.
        Callback[] callbacks      = new Callback[3];
        callbacks[0]              = new TextOutputCallback(TextOutputCallback.
            INFORMATION, prompt_message);

        PasswordCallback new_pwd_callback = new PasswordCallback
            (NEW_PASSWORD_PROMPT, false);
        PasswordCallback confirm_pwd_callback = new PasswordCallback
            (CONFIRM_PASSWORD_PROMPT, false);

        callbacks[1] = new_pwd_callback;
        callbacks[2] = confirm_pwd_callback;

        try {
            handler.handle(callbacks);
        } catch (Exception ex) {
            throw new UamsOperationException(ex.getMessage());
        }

        // Arrays.equals treats two null arrays as equal, so if the handler sets neither password
        // the retry loop is skipped and the null check below throws.
        boolean equal_prompts =
            Arrays.equals(new_pwd_callback.getPassword(),
                          confirm_pwd_callback.getPassword());

        // On a mismatch the first callback is swapped so that each retry shows the mismatch
        // message instead of the original reason.
        if (!equal_prompts) {
            callbacks[0] = new TextOutputCallback(TextOutputCallback.
                INFORMATION, "Different password values entered.");
        }

        // The whole callback set is re-asked until both entries match; any handler failure ends
        // the wait with a UamsOperationException.
        while (!equal_prompts) {
            try {
                handler.handle(callbacks);
                equal_prompts =
                    Arrays.equals(new_pwd_callback.getPassword(),
                                  confirm_pwd_callback.getPassword());
            } catch (Exception ex) {
                throw new UamsOperationException(ex.getMessage());
            }
        }

        if (new_pwd_callback.getPassword() == null)
            throw new UamsOperationException("No new password entered.");

        // The new password is sent under the "new_credential" key, separate from the old password
        // passed as the main credential.
        Hashtable config_params = new Hashtable();
        config_params.put("new_credential", new UamsPasswordCredential(
            new String(new_pwd_callback.getPassword())));

        // This request passes 1L where the base module's first attempt passes 0.
        return new LoginInputData(user,
                                  new UamsPasswordCredential(password),
                                  target,
                                  1L,
                                  localHost,
                                  localHost,
                                  config_params);
    }
}
