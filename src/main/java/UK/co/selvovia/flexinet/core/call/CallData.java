package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;

/**
 * One call as it passes through the layers. address is the whole name at
 * the top, and each naming layer strips its part; exceptionResult says that
 * result is what the target threw.
 */

public class CallData
{
	public Session session;
	public Object address;
	public Method method;
	public Object[] arg;
	public Object result;
	public boolean exceptionResult;
	public InputBuffer inputBuffer;
	public OutputBuffer outputBuffer;
	
	public
	CallData()
	{
	}
	
	/** a call that arrived in <i>in</i> on the session <i>s</i> */
	public
	CallData(InputBuffer in, Session s)
	{
		inputBuffer = in;
		session = s;
	}
}
