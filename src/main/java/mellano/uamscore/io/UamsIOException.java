package mellano.uamscore.io;

/**
 * Checked exception unrelated to java.io.IOException, so IOException handlers do not catch it.
 */
public class UamsIOException extends Exception {

    public UamsIOException() {
        super();
    }

    public UamsIOException(String msg) {
        super(msg);
    }
}
