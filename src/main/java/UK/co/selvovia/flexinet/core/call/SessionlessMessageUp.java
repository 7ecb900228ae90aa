package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.buffer.InputBuffer;

/**
 * A layer that takes messages from a transport, with the endpoint they came from.
 */

public interface SessionlessMessageUp
{
	public void
	up(InputBuffer buffer, Object from);
}
