/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package mellano.uamsimpl.client.comm.impl;

/**
 * Package-private, so only code in this package can name it.
 */
class UamsInvokerModule$1 {}
