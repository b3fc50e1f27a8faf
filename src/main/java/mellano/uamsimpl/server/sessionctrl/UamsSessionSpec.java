package mellano.uamsimpl.server.sessionctrl;

/**
 * SessionFactory.createInstance accepts only BaseSessionSpec and UpdateableIdleSessionSpec.
 */
public interface UamsSessionSpec {
	// marker interface for specifications passed to a UamsSessionFactory
}
