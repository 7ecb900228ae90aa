package UK.co.selvovia.flexinet.core.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.call.Cid;
import UK.co.selvovia.flexinet.core.call.Continuation;
import UK.co.selvovia.flexinet.core.call.MessageDown;
import UK.co.selvovia.flexinet.core.call.MessageUp;
import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.core.call.SessionManager;
import UK.co.selvovia.flexinet.core.call.SessionPool;
import UK.co.selvovia.flexinet.core.call.SessionlessMessageDown;
import UK.co.selvovia.flexinet.core.call.SessionlessMessageUp;
import UK.co.selvovia.flexinet.core.resource.Resource;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A session layer for datagrams. Each message carries an 8-byte header in
 * its segment: the receiver's id for the session (0 while the sender does
 * not know it), then the sender's id. A message is given to the session its
 * receiver id names; failing that, to the one kept for (sender address,
 * sender id); failing that, to a new up session. The layer lock is never
 * held while a session monitor is taken.
 */

public class SessionLayer extends SessionPool implements SessionManager, SessionlessMessageUp, MessageDown
{
	public static final int SEGMENTSIZE = 8;
	
	protected int segment;
	protected MessageUp up;
	protected SessionlessMessageDown down;
	
	/** where sessions come from and go back to */
	protected SessionPool pool;
	
	/** idle client sessions: address -> Vector of sessions */
	protected Hashtable idle;
	
	/** every live session: Integer id -> session */
	protected Hashtable byId;
	
	/** up sessions: Cid -> session; the Cid is also the session's hash */
	protected Hashtable byPeer;
	
	public void
	init(int segment, MessageUp up, SessionlessMessageDown down, SessionPool pool)
	{
		this.segment = segment;
		this.up = up;
		this.down = down;
		this.pool = pool;
		idle = new Hashtable(20);
		byId = new Hashtable(20);
		byPeer = new Hashtable(20);
	}
	
	/** a session to call <i>addr</i>: an idle one for it, else a new one */
	public Session
	acquireSession(Object addr)
	{
		Session s = null;
		synchronized (this)
		{
			Vector v = (Vector) idle.get(addr);
			if (v != null)
			{
				s = (Session) v.lastElement();
				v.removeElementAt(v.size() - 1);
				if (v.isEmpty())
					idle.remove(addr);
				Debug.trace(this, "(client) " + addr + " given old session " + s.id);
				return s;
			}
		}
		s = pool.getSessionB();
		s.setPool(this);
		s.addr = addr;
		s.is_client = true;
		synchronized (this)
		{
			byId.put(Integer.valueOf(s.id), s);
		}
		Debug.trace(this, "(client) " + addr + " given new session " + s.id);
		return s;
	}
	
	/** the call is over: keep the session for the next call to the same address */
	public synchronized void
	releaseSession(Session s)
	{
		if (s.id == 0)
			return;
		Vector v = (Vector) idle.get(s.addr);
		if (v == null)
		{
			v = new Vector();
			idle.put(s.addr, v);
		}
		v.addElement(s);
	}
	
	/**
	 * Finds the session for a message: by <i>id</i>, else by (<i>addr</i>,
	 * <i>remoteid</i>), else a new up session; null if the pool has none.
	 */
	public synchronized Session
	acquireUpSession(int id, Object addr, int remoteid)
	{
		Session s = null;
		if (id != 0)
			s = (Session) byId.get(Integer.valueOf(id));
		if (s == null)
		{
			Cid p = new Cid(addr, remoteid);
			s = (Session) byPeer.get(p);
			if (s == null)
			{
				s = pool.getSessionNB();
				if (s == null)
					return null;
				s.setPool(this);
				s.addr = addr;
				s.remoteid = remoteid;
				s.is_client = false;
				s.hash = p;
				byId.put(Integer.valueOf(s.id), s);
				byPeer.put(p, s);
				Debug.trace(this, "(server) " + addr + " given new session " + s.id);
			}
		}
		// A client learns the server's id from the first reply.
		if (s.remoteid == 0)
			s.remoteid = remoteid;
		return s;
	}
	
	/** reached by Session.free(): forget the session and give it back to the pool */
	public void
	put(Resource r)
	{
		Session s = (Session) r;
		Debug.trace(this, "free " + s);
		synchronized (this)
		{
			Vector v = (Vector) idle.get(s.addr);
			if (v != null)
			{
				v.removeElement(s);
				if (v.isEmpty())
					idle.remove(s.addr);
			}
			byId.remove(Integer.valueOf(s.id));
			if (s.hash != null)
				byPeer.remove(s.hash);
			s.hash = null;
			s.id = 0;
		}
		pool.put(r);
	}
	
	public void
	up(InputBuffer b, Object from)
	{
		int receiverId;
		int senderId;
		try
		{
			b.set_segment(segment);
			receiverId = b.readInt();
			senderId = b.readInt();
		}
		catch (IOException e)
		{
			Debug.trace(this, "short message from " + from);
			b.free();
			return;
		}
		Session s = acquireUpSession(receiverId, from, senderId);
		if (s == null)
		{
			Debug.trace(this, "no session free, message from " + from + " dropped");
			b.free();
			return;
		}
		Continuation c;
		synchronized (s)
		{
			// put() zeroes the id of a freed session; nothing more goes to it.
			if (s.id == 0)
			{
				Debug.trace(this, "session freed, message from " + from + " dropped");
				b.free();
				return;
			}
			c = up.up(b, s);
		}
		if (c != null)
			c.Continue();
	}
	
	/** writes the header and sends; the header is rewritten on every resend */
	public void
	down(OutputBuffer b, Session s)
		throws IOException
	{
		b.set_segment(segment);
		b.writeInt(s.remoteid);
		b.writeInt(s.id);
		down.down(b, s.addr);
	}
}
