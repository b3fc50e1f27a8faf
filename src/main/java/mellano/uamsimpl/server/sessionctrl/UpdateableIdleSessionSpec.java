/*
 * Spec carrying an existing session and a new last-touch time; the factory reuses or copies that
 * session and sets its last-touch time from this value.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.sessionctrl.UamsSession;

public class UpdateableIdleSessionSpec implements UamsSessionSpec {
	
	UamsSession templateSession = null;
	long        newLastTocuhTime = -1;
	
	public UpdateableIdleSessionSpec(UamsSession templateSession, long newTLastTocuhTime) {
		this.templateSession = templateSession;
		this.newLastTocuhTime = newTLastTocuhTime;
	}
	
	public UamsSession getTemplateSession() {
		return templateSession;
	}
	
	public long getLastTouchTime() {
		return newLastTocuhTime;
	}
}
