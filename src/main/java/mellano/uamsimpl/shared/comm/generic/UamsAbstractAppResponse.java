/*
 * Base application response: subclass constructors store the payload in m_obj, getResponse returns
 * it, and setUamsFailure sets UAMS_FAILURE true.
 */
package mellano.uamsimpl.shared.comm.generic;

/**
 *
 * Class UamsAbstractAppResponse
 *
 */
public abstract class UamsAbstractAppResponse implements UamsAppResponse  {

	public boolean UAMS_FAILURE = false;
        protected Object m_obj = null;
  
  public void setUamsFailure(){
    UAMS_FAILURE = true;
  }
  
   
  public Object getResponse(){
  	return m_obj;
  }
}
