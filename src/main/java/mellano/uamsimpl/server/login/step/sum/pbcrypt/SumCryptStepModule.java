package mellano.uamsimpl.server.login.step.sum.pbcrypt;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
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
                UamsCredential uamscredential1 = null;
                try {
                    getSharedState(context).put("cryp.pwd", getCrypCred(credential));
                } catch (UamsException e) {
                    return new SPResponse(setStatus(context, 3), e);
                }
                if ((uamsLoginInputData.getRequestedFlags() & 1L) != 0L) {
                    Hashtable hashtable = uamsLoginInputData.getIndata();
                    if (hashtable instanceof UamsCredential)
                        uamscredential1 = (UamsCredential) hashtable;
                    if (hashtable instanceof Hashtable)
                        uamscredential1 = (UamsCredential) ((Hashtable) hashtable).get("new_credential");
                    if (uamscredential1 == null)
                        return new SPResponse(setStatus(context, 3), new UamsVerificationException("Credential flag was set but no new credential supplied."));
                    try {
                        getSharedState(context).put("cryp.new.pwd", getCrypCred(uamscredential1));
                    } catch (UamsException e) {
                        return new SPResponse(setStatus(context, 3), e);
                    }
                }
            }
            return new SPResponse(setStatus(context, 1), null);
        }

        private String getCrypCred(UamsCredential uamscredential) throws UamsException {
            String s = null;
            String s1 = "";
            if (uamscredential instanceof UamsPasswordCredential) {
                UamsPasswordCredential uamspasswordcredential = (UamsPasswordCredential) uamscredential;
                s1 = uamspasswordcredential.getPassword();
            } else {
                SumCredential sumcredential = (SumCredential) uamscredential;
                s1 = sumcredential.getCredentialString();
            }
            new SecCryptUtl();
            try {
                s = SecCryptUtl.JSec3DesCryptApi(s1);
            } catch (SecCryptExc seccryptexc) {
                throw new UamsException(seccryptexc.getMessage());
            }
            return s;
        }

        protected SumCryptStep() {
            super();
        }
    }

}
