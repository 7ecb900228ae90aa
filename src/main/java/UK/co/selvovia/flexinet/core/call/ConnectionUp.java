package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.buffer.InputBuffer;

/**
 * A layer that takes messages and connection events from a connection-oriented transport.
 */

public interface ConnectionUp
{
	public void
	up(InputBuffer buffer, ConnectionId connection);
	
	public void
	connectionOpened(ConnectionId connection);
	
	public void
	connectionClosed(ConnectionId connection);
}
