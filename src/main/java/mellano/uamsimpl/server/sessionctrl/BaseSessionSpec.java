/*
 * Holds a session name and owner user set at construction, and returns them unchanged through the
 * UamsSessionSpec accessors.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsUser;

public class BaseSessionSpec implements UamsSessionSpec {

    protected String  name = null;
    protected UamsUser user = null;

    public BaseSessionSpec (String n, UamsUser u) {
        name = n;
        user = u;
    }

    public String getSessionName () {
        return (name);
    }

    public UamsUser getOwner () {
        return (user);
    }
}
