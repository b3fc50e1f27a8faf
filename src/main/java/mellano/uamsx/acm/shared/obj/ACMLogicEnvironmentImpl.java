/*
 * Holds an environment name, a business entity name and an identifier that getName and setName
 * expose as the object's name. verify rejects the object until both the environment and the
 * business entity are set. equals and hashCode compare all three strings without failing on null,
 * so equal objects hash alike.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsVerificationException;

public class ACMLogicEnvironmentImpl implements ACMLogicEnvironment {
	static final long serialVersionUID = -4793784759047137949L;

	protected String env = null;
	protected String businessEntity = null;
	/**
	 * Set by the constructor and by setName and returned by getName, so it takes part in equals
	 * and hashCode like the other two fields.
	 */
	protected String logicEnvironmentID = null;

	public ACMLogicEnvironmentImpl(String logicEnvironmentID) {
		this.logicEnvironmentID = logicEnvironmentID;
	}

	public String getEnvironment() {
		return env;
	}

	public void setEnvironment(String envName) {
		this.env = envName;
	}

	public String getBusinessEntity() {
		return businessEntity;
	}

	public void setBusinessEntity(String beName) {
		this.businessEntity = beName;
	}

	public void setName(String name) {
		logicEnvironmentID = name;
	}

	public String getName() {
		return logicEnvironmentID;
	}

	/**
	 * Only the environment and the business entity are checked, so a null identifier passes; the
	 * first missing field found decides the message.
	 */
	public void verify() throws UamsVerificationException {
		if (env == null) {
			throw new UamsVerificationException("environment not set");
		}
		if (businessEntity == null) {
			throw new UamsVerificationException("business entity not set");
		}
	}

	/**
	 * Strings are immutable, so the copy can share these references with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		ACMLogicEnvironmentImpl eimpl = (ACMLogicEnvironmentImpl) super.clone();
		eimpl.env = env;
		eimpl.businessEntity = businessEntity;
		eimpl.logicEnvironmentID = logicEnvironmentID;
		return eimpl;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ACMLogicEnvironment{ ").append("ENVIRONMENT=").append(env).append(",").append("BUSINESS_ENTITY=")
				.append(businessEntity).append(",").append("LOGIN_ENVIRONMENT_ID=").append(logicEnvironmentID).append(
						"}\n");
		return sb.toString();
	}

	/**
	 * Only this class or a subclass can be equal; the other side is read through its getters, so a
	 * subclass that overrides them takes part in the comparison.
	 */
	public boolean equals(Object a) {
		if (!(a instanceof ACMLogicEnvironmentImpl))
			return false;
		ACMLogicEnvironmentImpl eobj = (ACMLogicEnvironmentImpl) a;

		if (!same(logicEnvironmentID, eobj.getName()))
			return false;
		if (!same(businessEntity, eobj.getBusinessEntity()))
			return false;
		if (!same(env, eobj.getEnvironment()))
			return false;

		return true;
	}

	/**
	 * Folds the three fields in the same order with the usual 31 multiplier; null counts as 0,
	 * which matches same() treating two nulls as equal.
	 */
	public int hashCode() {
		int h = logicEnvironmentID == null ? 0 : logicEnvironmentID.hashCode();
		h = 31 * h + (businessEntity == null ? 0 : businessEntity.hashCode());
		h = 31 * h + (env == null ? 0 : env.hashCode());
		return h;
	}

	/**
	 * Two nulls match, and a null never matches a non-null string.
	 */
	private static boolean same(String x, String y) {
		return x == null ? y == null : x.equals(y);
	}
}
// eof
