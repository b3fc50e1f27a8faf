/*
 * Tree node whose label is the name of the object wrapped in its user object.
 */
package mellano.uamsimpl.client.ejb.admin;

import javax.swing.tree.DefaultMutableTreeNode;

public class WMutableTreeNode extends DefaultMutableTreeNode
{

    public WMutableTreeNode()
    {
        super();
    }

    public WMutableTreeNode(Object userObject)
    {
        super(userObject);
    }

    public WMutableTreeNode(Object userObject, boolean allowsChildren)
    {
        super(userObject, allowsChildren);
    }

    /**
     * userObject must be a non-null WUamsObject, otherwise the cast or the call throws.
     */
    public String toString()
    {
        return ((WUamsObject)userObject).getObject().getName();
    }

}
