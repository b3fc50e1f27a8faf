/*
 * Contract for a serializable object that pairs an environment name with a business entity name,
 * each read and replaced through its own getter and setter.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsObject;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

public interface ACMLogicEnvironment extends UamsObject, Serializable, UamsSerializable {
	String getEnvironment();

	void setEnvironment(String env);

	String getBusinessEntity();

	void setBusinessEntity(String be);
}
// eof
