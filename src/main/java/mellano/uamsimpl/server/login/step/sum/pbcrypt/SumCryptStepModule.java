/*
 * Encrypts the user's current password when the "cryp.flag" setting is on, and also a new password
 * when the request asks for a change, and stores the results in the login's shared state for later
 * steps. init reads the flag once, and createService hands out SumCryptStep instances whose login
 * reads that flag from the enclosing module. A failed encryption ends the step with FAILURE;
 * otherwise the step reports COMPLETE, including when encryption is off.
 */
package mellano.uamsimpl.server.login.step.sum.pbcrypt;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.sum.storage.SumCredential;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

import java.util.Hashtable;

import seccrypt.SecCryptExc;
import seccrypt.SecCryptUtl;

public class SumCryptStepModule extends AbstractStepModule {

    /**
     * Set from "cryp.flag" in init, default false; while false, login skips all encryption and
     * only reports COMPLETE.
     */
    protected boolean useEncr;

    public SumCryptStepModule() {
        useEncr = false;
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException {
        super.init(context, properties);
        useEncr = properties.getBoolean("cryp.flag", false);
    }

    protected UamsService createService() {
        return new SumCryptStep();
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
    }

    protected class SumCryptStep extends AbstractStepModule.AbstractStep {

        public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData uamsLoginInputData) {
            if (useEncr) {
                UamsCredential credential = uamsLoginInputData.getCredential();
                UamsCredential newCredential = null;
                try {
                    // The encrypted current credential goes under "cryp.pwd"; if encryption fails,
                    // the step returns FAILURE before the password-change branch is reached.
                    getSharedState(context).put("cryp.pwd", getCrypCred(credential));
                } catch (UamsException e) {
                    return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), e);
                }
                // Bit 1 of the requested flags asks for a password change; for example flags 3
                // enter this branch, flags 2 do not.
                if ((uamsLoginInputData.getRequestedFlags() & 1L) != 0L) {
                    Hashtable indata = uamsLoginInputData.getIndata();
                    if (indata instanceof UamsCredential)
                        newCredential = (UamsCredential) indata;
                    // indata is declared as a Hashtable, so any non-null indata also passes this
                    // test, and the "new_credential" entry decides newCredential; a missing entry
                    // leaves null and leads to the FAILURE below.
                    if (indata instanceof Hashtable)
                        newCredential = (UamsCredential) indata.get("new_credential");
                    if (newCredential == null)
                        return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), new UamsVerificationException("Credential flag was set but no new credential supplied."));
                    try {
                        getSharedState(context).put("cryp.new.pwd", getCrypCred(newCredential));
                    } catch (UamsException e) {
                        return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), e);
                    }
                }
            }
            return new SPResponse(setStatus(context, UamsLoginContext.COMPLETE), null);
        }

        /**
         * Password credentials supply their password; any other credential is cast to
         * SumCredential, so a different type throws ClassCastException rather than UamsException.
         * The string goes to SecCryptUtl.JSec3DesCryptApi, and a SecCryptExc is rewrapped as a
         * UamsException with the same message so login can report FAILURE.
         */
        private String getCrypCred(UamsCredential uamscredential) throws UamsException {
            String crypCred = null;
            String credString = "";
            if (uamscredential instanceof UamsPasswordCredential) {
                credString = ((UamsPasswordCredential) uamscredential).getPassword();
            } else {
                credString = ((SumCredential) uamscredential).getCredentialString();
            }
            new SecCryptUtl();
            try {
                crypCred = SecCryptUtl.JSec3DesCryptApi(credString);
            } catch (SecCryptExc seccryptexc) {
                throw new UamsException(seccryptexc.getMessage());
            }
            return crypCred;
        }

        protected SumCryptStep() {
            super();
        }
    }

}
