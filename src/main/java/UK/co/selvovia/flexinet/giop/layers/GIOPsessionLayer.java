package UK.co.selvovia.flexinet.giop.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.Buffer;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.call.ConnectionDown;
import UK.co.selvovia.flexinet.core.call.ConnectionId;
import UK.co.selvovia.flexinet.core.call.ConnectionUp;
import UK.co.selvovia.flexinet.core.call.Continuation;
import UK.co.selvovia.flexinet.core.call.MessageDown;
import UK.co.selvovia.flexinet.core.call.MessageUp;
import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.core.call.SessionManager;
import UK.co.selvovia.flexinet.core.call.SessionPool;
import UK.co.selvovia.flexinet.core.resource.Resource;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A session layer for GIOP messages. This layer is concerned
 * with establishing and closing connections to the correct server prior to
 * message delivery along with maintenance of connections associated with
 * back calls. Matching of GIOP request messages with their replies uses the
 * message ids and multiple fragments of the same GIOP message sent in order.
 */
public final class GIOPsessionLayer
	extends SessionPool
	implements
		SessionManager,
		ConnectionUp,
		MessageDown
{

	/**
	 * The segment id to use for reading and writing the GIOP header.
	 */
	protected int headerSegment;

	/**
	 * The FlexiNet Connection layer used to establish connections to remote
	 * machines.
	 */
	protected ConnectionDown down;

	/**
	 * The layer above the GIOPsession layer in a channel stack.
	 */
	protected MessageUp up;

	/**
	 * The Hashtable of available (idle) sessions. Key is the remote address.
	 */
	protected Hashtable available;

	/**
	 * The Hashtable of active (in use) sessions; key is the remote address.
	 */
	protected Hashtable active;

	/**
	 * The base session pool below this layer.
	 */
	protected SessionPool sessionPool;

	/**
	 * Hashtable of fragment message ids. This is required to support the
	 * case where a message has been fragmented and further fragments are
	 * being relayed. The key to retrieving this message id is the remote
	 * address.
	 */
	protected Hashtable fragmentMsgIds;

	/**
	 * The name to use when associating a connection id with the session
	 * (Session.put/get).
	 */
	public static final String connectionKey = "giop.connectionId";

	public void init(
		int segment,
		MessageUp up,
		ConnectionDown down,
		SessionPool pool)
	{
		this.headerSegment = segment;
		this.down = down;
		this.up = up;
		sessionPool = pool;
		available = new Hashtable(20);
		active = new Hashtable(20);
		fragmentMsgIds = new Hashtable(20);
	}

	/**
	 * Get a session for the given address. The session is taken from the
	 * available list, or from the sessionPool if none is idle, and then
	 * placed on the active list.
	 */
	public synchronized Session acquireSession(Object to) {
		Session session;
		session = popSession(available, to);
		if (session == null) {
			session = sessionPool.getSessionB();
			session.setPool(this);
			session.addr = to;
			Debug.trace(
				this,
				"(client) : Endpoint " + to + " given new session " + session.id);
		} else {
			Debug.trace(
				this,
				"(client) : Endpoint " + to + " given old session " + session.id);
		}
		// Cleared so the next down() assigns it afresh.
		session.remoteid = 0;
		pushSession(active, session);
		return session;
	}

	/**
	 * Release a session. In this implementation the session is not returned
	 * to the session pool (as this layer sits on top) but retained for any
	 * further back calls.
	 */
	public synchronized void releaseSession(Session session) {
		if (extractSession(active, session)) {
			pushSession(available, session);
		} else {
			Debug.trace(this, "unacquired session released: " + session);
		}
	}

	/**
	 * Free a session: close its connection and return it to the underlying
	 * session pool.
	 */
	public void put(Resource res) {
		Session session = (Session) res;
		Debug.trace(this, "Session is being freed " + session);
		synchronized (this) {
			//check session is in the available table
			//if not then this is an error
			if (session.hash == null || extractSession(available, session)) {
				// A failure to close the connection does not stop the session being freed.
				try {
					down(null, session);
				} catch (IOException e) {
				}
				session.id = 0;
				session.remoteid = 0;
			} else {
				Debug.trace(
					this,
					"Attempt to free unavailable session: " + session);
				return;
			}
		}
		sessionPool.put(res);
		synchronized (available) {
			//notify any threads waiting for a session that one is now available
			available.notify();
		}
	}

	/**
	 * Upward message delivery. This method is called by the connection layer
	 * when messages are received. This method retrieves a session for the
	 * target connection address and associates it with the connection id.
	 */
	public void up(InputBuffer buf, ConnectionId to) {
		//session newly allocated for this message; released again in finally
		Session session = null;
		Object to_addr = to.getAddr();
		int msgid = 0;
		try {
			msgid = getMessageId(buf, to_addr);
			Session current = findSession(active, to_addr, msgid);
			// getSessionB may give null here. The thread then waits on the available table until
			// put() or pushSession notifies it, then retries. An interrupt only causes a retry.
			while (current == null) {
				//need to allocate a new session: pop from available list, if that
				//is empty then allocate a new Session from the pool or wait until
				//one becomes available
				current = popSession(available, to_addr);
				if (current != null) {
					Debug.trace(
						this,
						"Reused server session: " + current);
				} else {
					current = sessionPool.getSessionB();
					if (current != null) {
						current.setPool(this);
						current.addr = to_addr;
						Debug.trace(
							this,
							"New server session: " + current);
					}
				}
				if (current == null) {
					//pool empty - wait for session to become available
					synchronized (available) {
						try {
							available.wait();
						} catch (InterruptedException intex) {
						}
					}
				} else {
					current.remoteid = msgid;
					session = current;
				}
			}
			pushSession(active, current);
			Continuation ctn = null;
			synchronized (current) {
				// put() sets id to zero when it frees a session, so a session freed after it was
				// taken here is not delivered to.
				if (current.id == 0) { //refcount on session dropped to zero
					Debug.trace(
						this,
						"Race condition: session has been freed: " + current);
				} else {
					current.put(connectionKey, to);
					ctn = up.up(buf, current);
				}
			}
			// The continuation runs after the session monitor is released, so connectionClosed is
			// not held up while it runs.
			if (ctn != null) {
				ctn.Continue();
			}
		} finally {
			//now release the session allocated here, if any
			if (session != null) {
				// Only a session taken here is moved back. A session found in active still belongs
				// to whoever acquired it.
				extractSession(active, session);
				if (session.id != 0) {
					pushSession(available, session);
				}
			}
		}
	}

	/**
	 * Connection opened up call delivery. A new connection id has been
	 * allocated but as yet no data sent over it. This method is ignored.
	 */
	public void connectionOpened(ConnectionId connId) {
	}

	/**
	 * Connection closed up call delivery. This method is used to break the
	 * associations between sessions and this connection.
	 */
	public void connectionClosed(ConnectionId connId) {
		Object to_addr = connId.getAddr();
		//truncate the message fragment hashtable entry
		fragmentMsgIds.remove(to_addr);
		//scan active and available sessions for this connection id
		Hashtable[] lists = { active, available };
		Vector notified = new Vector();
		int i;
		for (i = 0; i < lists.length; i++) {
			synchronized (lists[i]) {
				//get the list of sessions for that address
				Session head = (Session) lists[i].get(to_addr);
				//collect all those sessions bound to the connection id
				Session session = head;
				Session last = null;
				// An empty list gives a null head, which equals the initial last, so the walk is
				// skipped.
				while (session != last) {
					//the tail of the list links to itself, which ends the walk
					if (session.get(connectionKey) == connId) {
						//once session is removed we should inform the user
						notified.addElement(session);
					}
					last = session;
					session = (Session) session.hash;
				}
			}
		}
		//disassociate the session from the connection (so if the connection
		// is reused for other messages the old session is not associated with
		// it)
		//inform the higher layer that a message up call with null buffer
		//indicates error/connection closure
		for (Enumeration iter = notified.elements();
			iter.hasMoreElements();
			) {
			Session session = (Session) iter.nextElement();
			//lock the session to ensure the margin between testing the session
			//and having to free it is non-zero
			synchronized (session) {
				try {
					// Checked again under the session lock, because the session may have been
					// rebound or freed since it was collected.
					if (session.get(connectionKey) == connId) { //must still be associated
						session.remove(connectionKey);
						if (session.id != 0) { //must be alive
							up.up(null, session);
						}
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Message down to connection layer. If the session already has a connection
	 * id associated then it is used otherwise a new connection id is allocated
	 * and associated with the session. A failed send is retried once on a new
	 * connection. A null buffer closes the session's connection.
	 */
	public void down(OutputBuffer buf, Session session) throws IOException {
		ConnectionId connId =
			(ConnectionId) session.get(connectionKey);
		if (buf != null) {
			int attempt = 0;
			IOException except = null;
			// At most two attempts are made. A failed connection is closed and dropped so the
			// second attempt establishes a new one.
			do {
				if (connId == null) {
					connId = down.establishConnection(session.addr, true);
					session.put(connectionKey, connId);
				}
				// The first send fixes remoteid to the session's own id, so findSession can match
				// the reply's message id against it.
				if (session.remoteid == 0) {
					session.remoteid = session.id;
				}
				Debug.trace(
					this,
					" down: session = " + session + " attempt = " + (attempt + 1));
				except = null;
				try {
					down.down(buf, connId);
				} catch (IOException ex) {
					except = ex;
					attempt++;
					//close failed connection
					down.closeConnection(connId);
					connId = null;
				}
			} while (except != null && attempt < 2);
			if (except != null) {
				Debug.trace(this,"Failed to send message: " + except);
				throw except;
			}
		} else if (connId != null) {
			down.closeConnection(connId);
		}
	}

	/**
	 * Each table maps an address to the head of a singly linked list threaded through
	 * Session.hash. A new session becomes the head, and the first session in an empty list links
	 * to itself, so the tail is always the element whose hash is itself. A null hash means the
	 * session is on no list. notifyAll wakes threads in up() that wait on the available table.
	 */
	protected void pushSession(Hashtable ssnlist, Session session) {
		synchronized (ssnlist) {
			Object head = ssnlist.put(session.addr,session);
			if (head == null) {
				head = session;
			}
			session.hash = head;
			ssnlist.notifyAll();
		}
	}

	/**
	 * Returns null when no session exists for addr. A popped session always leaves with hash null.
	 * When the head was also the tail, the address entry is removed so the table never holds an
	 * empty list.
	 */
	protected Session popSession(Hashtable ssnlist, Object addr) {
		Session head = null;
		synchronized (ssnlist) {
			head = (Session) ssnlist.get(addr);
			if (head != null) {
				if (head.hash == head) {
					//last session to be removed
					ssnlist.remove(addr);
				} else {
					ssnlist.put(addr, head.hash);
				}
				head.hash = null;
			}
		}
		return head;
	}

	/**
	 * Returns true when the session ends with a null hash: either it was unlinked here, or it was
	 * on no list at all. A session found on neither this list nor any other still counts as true.
	 * Removing the tail makes its predecessor link to itself, which keeps the tail rule.
	 */
	protected boolean extractSession(Hashtable ssnlist, Session session) {
		synchronized (ssnlist) {
			Session head = (Session) ssnlist.get(session.addr);
			if (session == head) {
				popSession(ssnlist,session.addr);
			} else if (head != null) {
				Session cursess = head, last = (Session) head.hash;
				//walk until the tail, which links to itself
				while (last != cursess) {
					if (session == last) {
						if (last.hash == last) {
							cursess.hash = cursess;
						} else {
							cursess.hash = last.hash;
						}
						last.hash = null;
						break;
					}
					cursess = last;
					last = (Session) last.hash;
				}
			}
		}
		if (session.hash != null) {
			return false;
		} else {
		return true;
		}
	}

	/**
	 * Find a session in the session list associated with the given
	 * source address and message id. If not found then return null.
	 */
	protected Session findSession(
		Hashtable ssnlist,
		Object addr,
		int msgid) {
		Session head = null;
		synchronized (ssnlist) {
			head = (Session) ssnlist.get(addr);
			if (head != null) {
				// A message id of zero means none could be read. The oldest session, the tail, is
				// detached, and its predecessor becomes the new tail.
				if (msgid == 0) {
					//no message id - take the oldest session (the tail of the list)
					if (head.hash != head) {
						//find the tail and the entry before it
						Session cursess = head, last = (Session) head.hash;
						while (last.hash != last) {
							cursess = last;
							last = (Session) last.hash;
						}
						cursess.hash = cursess;
						head = last;
						head.hash = null;
					} else {
						popSession(ssnlist,addr);
					}
				} else {
					//message id specified - find that session
					if (head.remoteid != msgid) {
						//message not at the head - search the rest and unlink it
						Session cursess = head, last = (Session) head.hash;
						while (last != cursess) {//stops at the tail, which links to itself
							if (last.remoteid == msgid) {
								//found it!
								if (last.hash == last) { //predecessor becomes the tail
									cursess.hash = cursess;
								} else {
									cursess.hash = last.hash;
								}
								last.hash = null;
								head = last;
								break;
							}
							cursess = last;
							last = (Session) last.hash;
						}
						// Only a matched session has had its hash cleared, so a non-null hash here
						// means the walk reached the tail without a match.
						if (head.hash != null) {
							//loop terminated without finding match
							head = null;
						}
					} else {
						//message is already at head of list; remove and terminate search
						popSession(ssnlist,addr);
					}
				}
			}
		}
		return head;
	}

	/**
	 * Get the message id from the GIOP message. If not known then return zero.
	 */
	protected int getMessageId(Buffer buf, Object addr) {
		int msgid = 0;
		// A short or malformed buffer throws here, for example on an out-of-range index. It is
		// traced and treated as id zero.
		try {
			buf.set_segment(headerSegment);
			byte[] bytes = buf.get_data();
			int offset = buf.get_segmentStart();
			// Bit 0 of the flags byte selects little-endian byte order. Bit 1 is set when more
			// fragments of the same message follow.
			boolean lendian = (bytes[offset + 6] & 1) == 1;
			boolean morefrag = (bytes[offset + 6] & 2) == 2;
			//Version: byte[4],byte[5]; flags: byte[6]; message type: byte[7]; size: byte[8-11]
			byte msgty = bytes[offset + 7];
			// Skips the fixed 12-byte GIOP header so the offset points at the message body.
			offset += 12;
			switch (msgty) {
				case 1 : //response
				case 0 : //request
					int count;
					int length;
					//need to skip the service context list onto request id
					count = readLong(bytes, offset, lendian);
					offset += 4;
					// Skips each service context: a tag, a length, and that many bytes, then
					// rounds up to a multiple of 4. For example, 21 becomes 24, and 24 stays 24.
					// Request and reply then fall through to read the id that follows, as the
					// other typed messages do.
					for (int i = 0; i < count; i++) {
						//skip over tag value
						offset += 4;
						//find length of context
						length = readLong(bytes, offset, lendian);
						//skip over length field
						offset += 4;
						//update offset
						offset += length;
						//align offset on boundary of 4
						offset = offset + (3 - (offset + 4 - 1) % 4);
					}
				case 2 : //cancel
				case 3 : //locate request
				case 4 : //locate reply
					//message id is a long of the next 4 bytes
					msgid = readLong(bytes, offset, lendian);
					// The id is remembered per address so the fragments that follow, which carry
					// no id here, can be routed to the same session.
					if (morefrag) {
						fragmentMsgIds.put(addr, new Integer(msgid));
					} else {
						fragmentMsgIds.remove(addr);
					}
					break;
				// On the last fragment the recorded id is dropped. A fragment with no recorded id,
				// and any type not listed, yields zero.
				case 7 :
					//fragment: use the message id recorded for this address
					if (morefrag) {
						Integer id = (Integer) fragmentMsgIds.get(addr);
						if (id == null) {
							msgid = 0;
						} else {
							msgid = id.intValue();
						}
					} else {
						Integer id = (Integer) fragmentMsgIds.remove(addr);
						if (id == null) {
							msgid = 0;
						} else {
							msgid = id.intValue();
						}
					}
					break;
			}
		} catch (Throwable ex) {
			Debug.trace(this, "Problem reading message id: " + ex);
			msgid = 0;
		}
		return msgid;
	}

	/**
	 * Reads 4 bytes as an int. Masking with 255 stops sign extension. The bytes 01 02 03 04 give
	 * 0x04030201 little-endian and 0x01020304 big-endian.
	 */
	protected int readLong(byte[] bytes, int offset, boolean lendian) {
		if (lendian) {
			return (
				((int) bytes[offset] & 255)
					| ((int) bytes[offset + 1] & 255) << 8
					| ((int) bytes[offset + 2] & 255) << 16
					| ((int) bytes[offset + 3] & 255) << 24);
		} else {
			return (
				((int) bytes[offset] & 255) << 24
					| ((int) bytes[offset + 1] & 255) << 16
					| ((int) bytes[offset + 2] & 255) << 8
					| ((int) bytes[offset + 3] & 255));
		}

	}

}
