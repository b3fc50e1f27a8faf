package mellano.uamsimpl.client.login;

import mellano.uams.UamsService;

/**
 * Marker service through which the client side collects authentication
 * data for a LoginSP.
 */
public interface LoginDataCollector extends UamsService
{
}
