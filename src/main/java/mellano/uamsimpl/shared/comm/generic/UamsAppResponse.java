/*
 * Response contract adding a failure marker and access to the carried payload.
 */
package mellano.uamsimpl.shared.comm.generic;

/**
 *
 * Interface UamsAppResponse
 *
 */
public interface UamsAppResponse extends UamsGenericResponse {


  public abstract void setUamsFailure ();

  public abstract Object getResponse ();

}
