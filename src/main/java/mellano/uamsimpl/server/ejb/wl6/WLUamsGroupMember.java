package mellano.uamsimpl.server.ejb.wl6;

import java.security.acl.Group;

/**
 * WLUamsGroupMember
 */


/**
 * This interface is used by the WLUamsGroup to test if a member
 * is one of its members.
 *
 */


public interface  WLUamsGroupMember {

    /**
     * Tests if this member belongs to the given group.
     */
    public boolean isMemberOf(java.security.acl.Group  g);

}
