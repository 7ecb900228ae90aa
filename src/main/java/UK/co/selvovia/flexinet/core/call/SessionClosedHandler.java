package UK.co.selvovia.flexinet.core.call;

/**
 * Told when a session has been idle too long.
 */

public interface SessionClosedHandler
{
	public void
	sessionExpired(Session session);
}
