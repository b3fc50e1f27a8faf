package mellano.uamsimpl.shared.comm.generic;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 *
 * Interface UamsGenericResponse
 *
 */
public interface UamsGenericResponse extends UamsSerializable, Serializable
{
  

}
