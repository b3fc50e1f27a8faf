/*
 * Carries a prompt and an optional default target to a JAAS callback handler, which stores the
 * chosen target through setTarget for the caller to read back with getTarget.
 */
package mellano.uamsimpl.shared.login.jaas;

import javax.security.auth.callback.Callback;

/**
 * Callback used to prompt for target
 **/
public class TargetInputCallback implements Callback {

	private String prompt;

	private String defaultTarget = "";

	/**
	 * Stays null until a handler calls setTarget.
	 */
	private String target;

	public TargetInputCallback(String prompt) {
		this.prompt = prompt;
	}

	public TargetInputCallback(String prompt, String defaultTarget) {
		this.prompt = prompt;
		this.defaultTarget = defaultTarget;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getDefaultTarget() {
		return defaultTarget;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

}
