/*
 * Declares an empty package-private class with no fields or methods.
 */
package mellano.uamsimpl.shared.module;

class UamsSysEnvironmentLoaderModule$1 {
}
