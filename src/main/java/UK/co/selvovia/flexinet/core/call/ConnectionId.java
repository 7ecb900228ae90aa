package UK.co.selvovia.flexinet.core.call;

/**
 * A connection of a connection-oriented transport.
 */

public interface ConnectionId
{
	/** the endpoint at the other end */
	public Object
	getAddr();
}
