package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;

/**
 * A transport that sends a message to an endpoint.
 */

public interface SessionlessMessageDown
{
	public void
	down(OutputBuffer buffer, Object to);
}
