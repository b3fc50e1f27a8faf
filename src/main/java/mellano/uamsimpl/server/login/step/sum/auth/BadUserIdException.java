package mellano.uamsimpl.server.login.step.sum.auth;

import mellano.uams.UamsException;

/**
 *  Internal exception used to return a concrete
 *  login failure status according to a SUM implementation
 *  return code
 */
public class BadUserIdException extends UamsException {
}
