/*
 * Callbacks for a device event handler: named setup, serving a request into a response, incoming
 * events, and close and transmission notices.
 */
package DE.zenlara.followme.useraccess;

import java.io.IOException;

public interface EventHandler {
	void init(String name);
	void service(FollowMeServletRequest followmereq, FollowMeServletResponse followmeresp)
		throws IOException;
	void eventReceiver(String s);
	void ConnectionClose();
	void TransmissionError();
}
