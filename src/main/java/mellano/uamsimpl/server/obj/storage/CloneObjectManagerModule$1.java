/*
 * Declares an empty package-private class with no members.
 */
package mellano.uamsimpl.server.obj.storage;

class CloneObjectManagerModule$1
{
}
