/*
 * Checked exception whose message says a list holds one element type and names the caller.
 */
package mellano.uamsimpl.server.log.dispatcher;

class WrongTypeException extends Exception {
    public WrongTypeException(String msg) {
        super("List can only contain ONE type of elements. "+msg+" tried to insert a second type.");
    }
}
