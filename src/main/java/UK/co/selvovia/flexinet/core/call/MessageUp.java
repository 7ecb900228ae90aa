package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.buffer.InputBuffer;

/**
 * A layer that takes messages of a session on their way up; a null buffer
 * means the connection closed. What is to be done outside the session's
 * monitor is handed back as a Continuation.
 */

public interface MessageUp
{
	public Continuation
	up(InputBuffer buffer, Session session);
}
