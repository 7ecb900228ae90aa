package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * A pool of sessions. The SessionManager methods have plain defaults here:
 * every acquire takes a new session from the pool and a free returns it.
 * Session layers extend this and keep their own tables.
 */

public class SessionPool extends Pool implements SessionManager
{
	/** given to the sessions this pool makes */
	protected SessionClosedHandler closeHandler;
	
	public
	SessionPool()
	{
		super();
	}
	
	public
	SessionPool(PoolManager m)
	{
		super(m);
	}
	
	public
	SessionPool(FlexiProps p)
	{
		super(p);
	}
	
	public
	SessionPool(SessionClosedHandler h)
	{
		super();
		closeHandler = h;
	}
	
	/** makes a new or recycled session ready to hand out */
	protected void
	init(Session s)
	{
		s.setPool(this);
		if (s.id == 0)
			s.id = Session.newId();
		s.remoteid = 0;
		s.addr = null;
		s.hash = null;
		s.is_client = false;
		s.queue_handle = null;
		s.props = null;
	}
	
	/** a session; blocks if the manager says so */
	public Session
	getSessionB()
	{
		Session s = (Session) mngr.getB();
		if (s == null)
			s = new Session(closeHandler);
		init(s);
		return s;
	}
	
	/** a session, or null if the manager allows no more */
	public Session
	getSessionNB()
	{
		Session s;
		try
		{
			s = (Session) mngr.getNB();
		}
		catch (NoResource e)
		{
			return null;
		}
		if (s == null)
			s = new Session(closeHandler);
		init(s);
		return s;
	}
	
	/** a session to call <i>addr</i> */
	public Session
	acquireSession(Object addr)
	{
		Session s = getSessionB();
		s.addr = addr;
		s.is_client = true;
		return s;
	}
	
	public void
	releaseSession(Session s)
	{
		s.free();
	}
	
	public Session
	acquireDownSession(Object addr)
	{
		return acquireSession(addr);
	}
	
	public void
	releaseDownSession(Session s)
	{
		releaseSession(s);
	}
	
	/** a session for a call from <i>addr</i>, whose id for it is <i>remoteid</i> */
	public Session
	acquireUpSession(int id, Object addr, int remoteid)
	{
		Session s = getSessionB();
		s.addr = addr;
		s.remoteid = remoteid;
		return s;
	}
	
	public void
	releaseUpSession(Session s)
	{
	}
	
	public void
	freeSession(Session s)
	{
		s.free();
	}
}
