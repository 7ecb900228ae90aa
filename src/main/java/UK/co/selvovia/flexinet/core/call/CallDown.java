package UK.co.selvovia.flexinet.core.call;

/**
 * A layer that takes calls on their way down, from the caller to the wire.
 */

public interface CallDown
{
	public void
	calldown(CallData data)
		throws BadCallException;
}
