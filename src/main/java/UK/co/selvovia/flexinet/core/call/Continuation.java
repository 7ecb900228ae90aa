package UK.co.selvovia.flexinet.core.call;

/**
 * Work that a session layer hands back to be run once it has let go of the
 * session's monitor.
 */

public interface Continuation
{
	public void
	Continue();
}
