/*
 * Request type adding a settable method id and read access to call arguments.
 */
package mellano.uamsimpl.shared.comm.generic;

/**
 *
 * Class UamsSrvGenericRequest
 *
 */
public abstract class UamsSrvGenericRequest extends UamsGenericRequest
{
  public abstract void setMethodId(int methodId);
  public abstract Object[] getParams();
}
