/*
 * Carries a prompt and a default URL to a JAAS callback handler, which stores the entered URL
 * through setUrl for the caller to read with getUrl.
 */
package mellano.uamsimpl.shared.login.jaas;

import javax.security.auth.callback.Callback;

/**
 * Callback used to prompt for URL
 **/
public class UrlInputCallback implements Callback {

	private String prompt;

	/**
	 * Kept only when the one-argument constructor is used.
	 */
	private String defaultUrl = "localhost:7001";

	private String url;

	public UrlInputCallback(String prompt) {
		this.prompt = prompt;
	}

	public UrlInputCallback(String prompt, String defaultUrl) {
		this.prompt = prompt;
		this.defaultUrl = defaultUrl;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getDefaultUrl() {
		return defaultUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
