/*
 * Forwards the command-line arguments unchanged to the main method of the EventBundleEditor in the
 * log edit package.
 */
package mellano.uamstools;

public class EventBundleEditor {
    public static void main(String[] args) {
        mellano.uamsimpl.tools.log.edit.EventBundleEditor.main(args);
    }
}
