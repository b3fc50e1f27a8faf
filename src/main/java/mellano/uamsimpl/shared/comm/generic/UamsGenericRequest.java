/*
 * Serializable request contract: a receiver reads service index, name and method id, asks
 * isIdempotent, and calls invokeServerRequestHandler to get the response.
 */
package mellano.uamsimpl.shared.comm.generic;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 *
 * Class UamsGenericRequest
 *
 */
public abstract class UamsGenericRequest implements UamsSerializable, Serializable
{
  public abstract boolean isIdempotent(int methodId);
  public abstract void setServiceIndex(int serviceId);
  public abstract int getServiceIndex();
  public abstract void setServiceName(String serviceName);
  public abstract String getServiceName();
  public abstract UamsGenericResponse invokeServerRequestHandler();
  /**
   * Static, so not overridden: called through this class it registers nothing and returns null.
   */
  public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler newHandler) {return null;}
  public abstract int getMethodId();
  }
