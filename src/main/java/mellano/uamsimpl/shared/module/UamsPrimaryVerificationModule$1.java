/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package mellano.uamsimpl.shared.module;

class UamsPrimaryVerificationModule$1 {
}
