package UK.co.selvovia.flexinet.stub;

import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;

import java.lang.reflect.InvocationTargetException;

/**
 * The CallData of a call made through a generated stub. The stub fills in
 * method and arg and calls invoke; what the call throws comes back to the
 * stub wrapped in an InvocationTargetException.
 */

public class StubCallData extends CallData
{
	/** the layer the call is passed down to; null for an unbound stub */
	public CallDown body;
	
	/**
	 * Passes the call down and returns its result. An exception thrown by
	 * the target, and a failed call (BadCallException), are thrown wrapped.
	 */
	public Object
	invoke() throws InvocationTargetException
	{
		try
		{
			if (body == null)
			{
				throw new BadCallException("stub is not bound");
			}
			body.calldown(this);
		}
		catch (BadCallException e)
		{
			throw new InvocationTargetException(e);
		}
		if (exceptionResult)
		{
			throw new InvocationTargetException((Throwable) result);
		}
		return result;
	}
}
