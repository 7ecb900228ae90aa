/*
 * Overrides both session requests to return GIOPSession objects that carry the handler given at
 * construction, so every session made here reports expiry to that one handler; the handler may be
 * null, which GIOPSession checks before use.
 */
package UK.co.selvovia.flexinet.giop.layers;

import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.core.call.SessionFactory;

/**
 * Creates GIOPSession objects (rather than ordinary Sessions)
 *
 */
public class GIOPSessionFactory extends SessionFactory {
    private SessionClosedHandler closedHandler;

    public GIOPSession getGIOPSessionB() {
	return new GIOPSession(closedHandler);
    }
    
    public Session getSessionB() {
	return getGIOPSessionB();
    }
    
    public GIOPSession getGIOPSessionNB() {
	return new GIOPSession(closedHandler);
    }

    public Session getSessionNB() {
	return getGIOPSessionNB();
    }

    public GIOPSessionFactory(SessionClosedHandler h) {
	closedHandler = h;
    }
}
