package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;

import java.io.IOException;

/**
 * A layer that sends messages of a session on their way down.
 */

public interface MessageDown
{
	public void
	down(OutputBuffer buffer, Session session)
		throws IOException;
}
