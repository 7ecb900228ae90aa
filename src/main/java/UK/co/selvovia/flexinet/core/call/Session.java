package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.resource.ResourceTop;
import UK.co.selvovia.flexinet.util.queue.QueueHandle;
import UK.co.selvovia.flexinet.util.queue.Queueable;

import java.util.Hashtable;

/**
 * One conversation with a peer. id is unique in this JVM and is 0 once the
 * session is freed; remoteid is the peer's id for it (0 while unknown).
 * hash belongs to whoever keeps the session in its tables. Layers wait and
 * notify on the session's own monitor.
 */

public class Session extends ResourceTop implements Queueable
{
	public int id;
	public int remoteid;
	public Object addr;
	public Object hash;
	public boolean is_client;
	public QueueHandle queue_handle;
	
	/** told when the session expires; may be null */
	protected SessionClosedHandler closeHandler;
	
	/** properties, made on first put */
	Hashtable props;
	
	private static int lastId = 0;
	
	/** a fresh id; never 0 */
	static synchronized int
	newId()
	{
		if (++lastId == 0)
			++lastId;
		return lastId;
	}
	
	public
	Session()
	{
		id = newId();
	}
	
	public
	Session(SessionClosedHandler h)
	{
		this();
		closeHandler = h;
	}
	
	public Object
	get(String key)
	{
		return (props == null) ? null : props.get(key);
	}
	
	public Object
	put(String key, Object value)
	{
		if (props == null)
			props = new Hashtable();
		return props.put(key, value);
	}
	
	public Object
	remove(String key)
	{
		return (props == null) ? null : props.remove(key);
	}
	
	/** the session has been idle too long: tell the handler */
	public void
	queue_dequeued()
	{
		if (closeHandler != null)
			closeHandler.sessionExpired(this);
	}
	
	public String
	toString()
	{
		return "Session[id=" + id + ",remoteid=" + remoteid + ",addr=" + addr + "]";
	}
}
