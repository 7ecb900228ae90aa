package UK.co.selvovia.flexinet.core.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.core.call.SessionPool;
import UK.co.selvovia.flexinet.core.naming.Address;

/**
 * The top of the client side: gives each call a session for the address it
 * goes to and holds that session's monitor while the call runs below.
 */

public class ClientCallLayer implements CallDown
{
	private CallDown down;
	private SessionPool seslayer;
	
	public void
	init(CallDown down, SessionPool seslayer)
	{
		this.down = down;
		this.seslayer = seslayer;
	}
	
	public void
	calldown(CallData d)
		throws BadCallException
	{
		Object index = ((Address) d.address).getSessionEndpointIdentifier();
		for (;;)
		{
			Session ses = seslayer.acquireSession(index);
			synchronized (ses)
			{
				// Freed between acquire and lock: take another.
				if (ses.id == 0)
					continue;
				d.session = ses;
				Debug.trace(this, "calldown on " + ses);
				try
				{
					down.calldown(d);
				}
				finally
				{
					seslayer.releaseSession(ses);
				}
			}
			break;
		}
	}
}
