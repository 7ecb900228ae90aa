package UK.co.selvovia.flexinet.core.call;

/**
 * Hands out sessions: down sessions to call a peer, up sessions for the
 * calls that a peer makes.
 */

public interface SessionManager
{
	public Session
	acquireDownSession(Object addr);
	
	public void
	releaseDownSession(Session s);
	
	public Session
	acquireUpSession(int id, Object addr, int remoteid);
	
	public void
	releaseUpSession(Session s);
	
	public void
	freeSession(Session s);
}
