package mellano.uamsimpl.client.login.direct;

import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;

/**
 * Description:  Wrapper for the direct login service with simplified
 *               login methods <BR>
 *
 */

public interface DirectLoginServiceWrapper extends DirectLoginService {

/**
 * Login using passport and password
 * @param passport User passport
 * @param password User password
 * @return UamsDirectLoginContext, the user's login context
 */
  UamsDirectLoginContext
      login(String passport, String password);

/**
 * Login using passport, password and application id
 * @param passport User passport
 * @param password User password
 * @param appId application id
 * @return UamsDirectLoginContext, the user's login context
 */
  UamsDirectLoginContext
      login(String passport, String password, String appId);

/**
 * Login using passport, password, application id and selected user
 * @param passport User passport
 * @param password  User password
 * @param appId application id
 * @param selectedUser  passport to become ('Switch User' scenario)
 * @return UamsDirectLoginContext, the user's login context
 */
  UamsDirectLoginContext
      login(String passport, String password, String appId, String selectedUser);
}
