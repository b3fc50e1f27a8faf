/*
 * Checked exception for an operation tried on an empty priority list; the message names the
 * operation.
 */
package mellano.uamsimpl.server.log.dispatcher;

class EmptyListException extends Exception {
    public EmptyListException(String msg) {
        super("Priority Lists has no elements. "+msg+" not legal on empty priority lists.");
    }
}
