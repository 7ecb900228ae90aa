package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;

import java.io.IOException;

/**
 * A connection-oriented transport.
 */

public interface ConnectionDown
{
	/** a connection to addr; with usePrevious an open one is taken again */
	public ConnectionId
	establishConnection(Object addr, boolean usePrevious)
		throws IOException;
	
	public void
	closeConnection(ConnectionId connection);
	
	public void
	down(OutputBuffer buffer, ConnectionId connection)
		throws IOException;
}
