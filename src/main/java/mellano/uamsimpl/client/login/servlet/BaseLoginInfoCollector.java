/*
 * Supplies the base URL of the login forms by reading the servlet.login.url system property. The
 * properties reader service is fetched from UamsSystem on the first getUamsFormsUrl call and kept
 * in a field for later calls.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import javax.servlet.ServletRequest;

/**
 * Basic implementation of a collector for login data.
 */
public class BaseLoginInfoCollector
    implements LoginInfoCollector {

  public static final String PN_UAMS_LOGIN_FORMS = "servlet.login.url";

  protected String loginFormsUrl = null;
  protected UamsSystemPropertiesReader propsReaderService = null;

  public String getUamsFormsUrl(ServletRequest req)
      throws UamsOperationException {

    init();
    // The property is read again on every call, so the field holds only the latest value; a
    // missing property ends in an exception, never a null return.
    loginFormsUrl = propsReaderService.getString(null, PN_UAMS_LOGIN_FORMS,
        null);

    if (loginFormsUrl == null)
      throw new UamsOperationException(
          "Url to Uams Forms is not configured ");

    return loginFormsUrl;
  }

  protected void init() throws UamsOperationException {

    // Only the first successful call looks the service up; a failed lookup leaves the field null,
    // so the next call tries again.
    if (propsReaderService != null)
      return;

    try {
      propsReaderService = (UamsSystemPropertiesReader) UamsSystem.
          getService(null,
          "UamsSystemProperties");
    }
    catch (Exception ex) {
      String msg = UamsException.getNestedMessage(
          "LoginInfoCollector failed to get UamsSystemProperties", ex);
      DebugLog.log("N/A", msg);
      throw new UamsOperationException(msg);
    }
  }

}
