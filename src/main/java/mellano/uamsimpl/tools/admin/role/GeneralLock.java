/*
 * Holds one shared static flag that dialogs set while open.
 */
package mellano.uamsimpl.tools.admin.role;

public class GeneralLock  {
	static public boolean locked = false;

	public GeneralLock() {
		super();
	}
}
