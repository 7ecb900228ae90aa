package UK.co.selvovia.flexinet.giop.layers;

/**
 * Interface for informing when session expires
 *
 */

public interface SessionClosedHandler {
    /**
     * Called from GIOPSession when its timeout queue entry is dequeued.
     */
    void sessionExpired(GIOPSession session);
}
