/*
 * Server-side callback that turns one request into its response.
 */
package mellano.uamsimpl.shared.comm.generic;

/**
 *
 * Interface UamsRequestHandler
 *
 */
public interface UamsRequestHandler
{
  public UamsGenericResponse handle(UamsGenericRequest req);
}
