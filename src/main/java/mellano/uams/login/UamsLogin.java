/*
 * Login service contract that adds only the string constant loginsp.service to UamsService.
 */
package mellano.uams.login;

import mellano.uams.UamsService;

public interface UamsLogin extends UamsService {

    String PN_LOGINSP_SERVICE = "loginsp.service";
}
