/*
 * Forwards the command-line arguments unchanged to the main method of the EventBundleXmlCompiler
 * in the log compiler package.
 */
package mellano.uamstools;

public class EventBundleXmlCompiler {
    public static void main(String[] args) {
        mellano.uamsimpl.tools.log.compiler.EventBundleXmlCompiler.main(args);
    }
}
