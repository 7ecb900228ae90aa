package UK.co.selvovia.flexinet.core.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallUp;

import java.lang.reflect.InvocationTargetException;

/**
 * The top of the server side: calls the method on the target object. What
 * the target throws becomes the result (exceptionResult set); a call that
 * cannot be made at all is a BadCallException.
 */

public class CallLayer implements CallUp
{
	public void
	init()
	{
	}
	
	public void
	callup(CallData d)
		throws BadCallException
	{
		// The arguments are read by now.
		if (d.inputBuffer != null)
		{
			d.inputBuffer.free();
			d.inputBuffer = null;
		}
		try
		{
			Debug.trace(this, "invoke " + d.method);
			d.result = d.method.invoke(d.address, d.arg);
			d.exceptionResult = false;
		}
		catch (InvocationTargetException te)
		{
			Debug.trace(this, "invoke done: " + te.getTargetException());
			d.result = te.getTargetException();
			d.exceptionResult = true;
		}
		catch (Exception e)
		{
			Debug.trace(this, "invoke failed: " + e);
			if (Debug.tracing(this))
				e.printStackTrace();
			throw new BadCallException();
		}
	}
}
