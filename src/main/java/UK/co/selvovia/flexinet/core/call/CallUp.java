package UK.co.selvovia.flexinet.core.call;

/**
 * A layer that takes calls on their way up, from the wire to the target.
 */

public interface CallUp
{
	public void
	callup(CallData data)
		throws BadCallException;
}
