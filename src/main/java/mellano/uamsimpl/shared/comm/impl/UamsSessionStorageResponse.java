package mellano.uamsimpl.shared.comm.impl;

/**
 * Response carrying the result of a session storage call.
 */
public class UamsSessionStorageResponse extends UamsObjectManagerResponse {
    static final long serialVersionUID = -1194107068198580909L;
    /**
     * Passes the result straight to the object manager response, which stores it.
     */
    public UamsSessionStorageResponse( Object obj )  {
        super(obj);
    }
    public UamsSessionStorageResponse() {
        super();
    }
}
