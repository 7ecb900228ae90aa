package UK.co.selvovia.flexinet.giop.layers;

import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.util.queue.QueueHandle;
import UK.co.selvovia.flexinet.util.queue.Queueable;

/**
 * Adds a closure handler to Session
 *
 */

public class GIOPSession extends Session implements Queueable {
	// used in some implementations to queue the session for eventual timeout
    public QueueHandle queue_handle;
    /**
     * May be null; expiry is then ignored.
     */
    protected SessionClosedHandler closedHandler;

    /**
     * Called to inform <Code>handler</Code> that Session has expired
     */ 
    public void queue_dequeued() {
        if (closedHandler != null)
            closedHandler.sessionExpired(this);
    }

    public GIOPSession(SessionClosedHandler handler) {
	closedHandler = handler;
    }
}
