/*
 * Declares an empty package-private class with no fields or methods.
 */
package mellano.uamsimpl.shared.module;

class UamsSystemCredentialHandlerModule$1 {
}
