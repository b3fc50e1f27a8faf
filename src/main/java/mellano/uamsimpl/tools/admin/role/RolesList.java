package mellano.uamsimpl.tools.admin.role;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.util.Vector;

/** List of roles.
* This list is used for List componenet selection
* to correct work ItemListener.
*/
    public class RolesList extends List{
    /**
     * Parallel to the List's strings: element i is the object shown in row i, so inserts and
     * removals must touch both at the same index.
     */
    Vector roles = new Vector();
    //------------------------------------------------------------------------
    /** construct list.*/
    public RolesList(){
        super();
    }
    //------------------------------------------------------------------------
    /** construct list.
    * @param num number of list rows.
    */
    public RolesList( int num){
        super(num);
    }
    //------------------------------------------------------------------------
    /** find list index for a set of items.
    * @param ch chose char for ordered list.
    */
    public int find( char ch) {
        char[] allC = {ch};
        String str = new String(allC);
        int i = 0;
        while( i < getItemCount() && str.compareTo(getItem( i)) > 0 && !getItem( i).startsWith( str)) i++;
        return i;
    }
    //------------------------------------------------------------------------
    /** find list index for given role name.
    * @param role role for search
    */
    public int find(String role) {
        for( int i = 0; i < getItemCount(); i++) {
            // Prefix match, first hit wins, so "adm" also finds "admin *".
            if( getItem( i).startsWith( role))
                return i;
        }
        return -1;
    }
    //------------------------------------------------------------------------
    /** Fins list index for the given role.
    * @param str role name to get index.
    * @return role index in list or -1 if role is not in the list.
    */
    public int contains( String str) {
        int i;
        for( i = 0; i < getItemCount(); i++) {
            // Accepts the bare name or the name with the " *" marker that RoleObject.toString
            // appends to changed roles.
            if( getItem( i).compareTo( str) == 0 || getItem( i).compareTo( str + " *") == 0)
                break;
        }
        // Running off the end means not found.
        if( i == getItemCount()) i = -1;
        return i;
    }
    //------------------------------------------------------------------------
    /** Remove role from the list.
    * @param index list index for removal.
    */
    public void removeObject( int index) {
        super.remove( index);
        // Removed at the same index as the visible row to keep both lists aligned.
        roles.removeElementAt(index);
    }
    //------------------------------------------------------------------------
    /** add new role to the list.
    * @param role role name to add.
    * @param index to add role.
    * @return the list index for added role.
    */
    protected int add( Object role, int index){
        super.add( role.toString(), index);
        roles.insertElementAt( role, index);
        return index;
    }
    //------------------------------------------------------------------------
    /** add new role to the list.
    * Index will set asorted list.
    * @param role role to add.
    * @return the list index for added role.
    */
    public int add( Object role){
        String str = role.toString();
        int i = 0;
        while( i < roles.size() && roles.elementAt(i).toString().compareTo( str) <= 0) i++;
        super.add( str, i);
        // Inserted at the same index as the visible text to keep both lists aligned.
        roles.insertElementAt( role, i);
        return i;
    }
    //------------------------------------------------------------------------
    /** get Object fo a roles list index.
    * @param index list index for search Object.
    * @return Object for list index.
    */
    public Object getObject( int index) {
        return roles.elementAt( index);
    }
    //------------------------------------------------------------------------
    /** get selected Object of the list.
    * @return selected Object of the list or null if no selected object.
    */
    public Object getSelectedObject() {
        int index = getSelectedIndex();
        // getSelectedIndex returns -1 when nothing is selected.
        if( index < 0) return null;
        return roles.elementAt( index);
    }
    //------------------------------------------------------------------------
    /** update list on ItemEvent.CHANGED.
    * @param role modified object for update.
    * @param index to add role.
    */
    public void updateItem( Object role, int index){
        // Only the visible text changes. The roles vector is left as is, and the row keeps its
        // place even if the new text would sort elsewhere.
        super.replaceItem( role.toString(), index);
    }
    //------------------------------------------------------------------------
    /** activate selection of an item in the list.
    * @param index to select.
    */
    public void select( int index){
        super.select( index);
        // A programmatic select does not fire item events in AWT, so a SELECTED event carrying the
        // index is sent here by hand.
        processItemEvent( new ItemEvent( this,
            ItemEvent.ITEM_STATE_CHANGED,
            new Integer(index),
            ItemEvent.SELECTED));
    }

}
