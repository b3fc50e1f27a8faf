/*
 * Forwards the command-line arguments unchanged, and lets any exception propagate, to the main
 * method of the UamsCommCompiler in the generic comm package.
 */
package mellano.uamstools;

public class UamsCommCompiler {

    public static void main(String[] args) throws Exception {
        mellano.uamsimpl.shared.comm.generic.UamsCommCompiler.main(args);
    }
}
