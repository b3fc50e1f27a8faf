package mellano.uamsimpl.tools.admin.role;

import mellano.uams.UamsObject;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/** UamsRole object extended object.
* This object implements ItemSelectable for listeners.
**/
public class RoleObject implements ItemSelectable {
    /**
     * Created on the first addItemListener call, so it stays null until a listener is added.
     */
    public Vector myListeners = null;
    /**
     * Sent as the ItemEvent state change, apart from AWT's SELECTED (1) and DESELECTED (2);
     * MyItemChangeListener reacts only to this value.
     */
    public static final int CHANGED = 3;
    //------------------------------------------------------------------------
    private UamsRole m_role;
    private boolean isChanged = false;
    private boolean isNew = false;
    private boolean isEditable = false;
    //------------------------------------------------------------------------
    /** Construct the object.
    * @param role instance of UamsRole.
    */
    RoleObject(UamsRole role){
        m_role = role;
        // Editability is worked out once, from the name the role has at construction.
        isEditable = setEditable();
    }
    //------------------------------------------------------------------------
    /** Construct the object.
    * @param strRole role name.
    */
    RoleObject(String strRole){
        m_role = new UamsRoleImpl(strRole);
        // A role built from a name starts as new and changed, so toString adds " *" and saving
        // goes through addRole, not setRole.
        isNew = true;
        isChanged = true;
        isEditable = setEditable();
    }
    //------------------------------------------------------------------------
    /** Get UamsObject object.
    * @return instance of UamsObject.
    */
    public UamsObject getObject(){
        return m_role;
    }
    //------------------------------------------------------------------------
    /** Check: is it changed?.
    * @return true if it is changed.
    */
    public boolean getChanged(){
        return isChanged;
    }
    //------------------------------------------------------------------------
    /** Set/Reset does role changed flag.
    * @param flag set or reset flag.
    * @param index of role in a list.
    */
    public void setChanged( boolean flag, int index){
        isChanged = flag;
        // The event fires even if the flag keeps its value, so listeners redraw the row at index
        // every time.
        fireChange( index);
    }
    //------------------------------------------------------------------------
    /** Check: is it new?.
    * @return true if it is new.
    */
    public boolean isNew(){
        return isNew;
    }
    //------------------------------------------------------------------------
    /** Set/Reset does role new flag.
    * @param flag set or reset flag.
    * @param index of role in a list.
    */
    public void setNew( boolean flag, int index){
        isNew = flag;
        fireChange( index);
    }
    //------------------------------------------------------------------------
    /** Set/Reset both flags.
    * @param index of role in a list.
    */
    public void clearFlags( int index){
        // Both flags are cleared before the single event, so listeners see the final state once.
        isChanged = false;
        isNew = false;
        fireChange( index);
    }
    //------------------------------------------------------------------------
    /** Get role name.
    * @return role name.
    */
    public String getName(){
        return m_role.getName();
    }
    //------------------------------------------------------------------------
    /** Get string representation of this object.
    * @return string representation of this object.
    */
    public String toString(){
        String str = m_role.getName();
        // RolesList.contains also matches this " *" suffix, so the two must use the same marker
        // text.
        if( isChanged) str += " *";
        return str;
    }
    //------------------------------------------------------------------------
    /** Check: can this object be edited?
    * @return true if object can be edited.
    */
    public boolean isEditable() {
        return isEditable;
    }
    //------------------------------------------------------------------------
    private boolean setEditable() {
        String str = m_role.getName();
        // Names shorter than 5 characters are always editable, so "GEN." alone stays editable.
        if( str.length() < 5) return true;
        // The prefix check ignores case: "gen.admin" and "Gen.x1" are read-only, "general" is
        // editable.
        return !str.substring( 0, 4).toUpperCase().startsWith( "GEN.");
    }
    //------------------------------------------------------------------------
    /** Add ItemListener.
    * @param l instance of ItemListener.
    */
    public void addItemListener(ItemListener l) {
        if( myListeners == null) myListeners = new Vector();
        myListeners.addElement( l);
    }
    //------------------------------------------------------------------------
    /** Get selected objects.
    * @return always an empty array.
    */
    public Object[] getSelectedObjects() {
        // Always empty; the change event carries the list index as its item instead.
        return new Object[]{};
    }
    //------------------------------------------------------------------------
    /** remove ItemListener.
    * @param l instance of ItemListener.
     */
    public void removeItemListener(ItemListener l) {
        // Removes only the first listener equal to l.
        if( myListeners == null) return;
        for( int i = 0; i < myListeners.size(); i++){
            if( myListeners.elementAt(i).equals( l)){
                myListeners.removeElementAt( i);
                return;
            }
        }
    }
    //------------------------------------------------------------------------
    protected void fireChange( int index ) {
        if( myListeners == null) return;
        // The item is the list index boxed as Integer. A negative index makes the change listener
        // fall back to the current selection.
        ItemEvent e = new ItemEvent( this, ItemEvent.ITEM_STATE_CHANGED, new Integer( index), CHANGED);
        for( int i  = 0; i < myListeners.size(); i++){
            ((ItemListener)myListeners.elementAt(i)).itemStateChanged( e);
        }
    }
}
