package mellano.uamsx.acm.client.admin;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * This interface provides services for retrieving
 * and storing the ACM configuration object.
 */
public interface ACMConfigAdmin extends UamsService {

    /**
     * Both reading and writing the configuration take a secret cookie and may fail with a security
     * or operation exception.
     */
    public ACMConfigContext getConfigContext(Object secretCookie)
      throws UamsSecurityException, UamsOperationException;

    public void setConfigContext(Object secretCookie,
                                 ACMConfigContext context)
      throws UamsSecurityException, UamsOperationException;
}
