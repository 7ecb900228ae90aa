/*
 * Tracks sessions by id and pools client sessions per address. acquireDownSession takes a pooled
 * client session for an address or makes a new one, and releaseDownSession returns it to that
 * address's SessionEntry list. acquireUpSession finds a server-side session by id, or by an (addr,
 * remoteid) key. freeSession removes a session from the id table and from its pool, then tells the
 * factory. Each session's hash field points back to where it is held: its SessionEntry for client
 * sessions, its Cid key for server sessions.
 */
package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.Debug;

import java.util.Hashtable;

/**
 * Default session manager implementation
 *
 */
public class SessionManagerImp implements SessionManager {
    private SessionFactory factory;

    protected Hashtable active; // active ids => sessions

    protected Hashtable clientsession;

    /**
     * Get/Create a client session for given object
     *
     * @param addr the object address once resolved
     */
    public synchronized Session acquireDownSession(Object addr) {
        Session s = null;
        // The head SessionEntry stays in the table for the address. Its session is popped by
        // copying the second entry into the head, and a null session slot means the pool is empty.
        SessionEntry sl = (SessionEntry)clientsession.get(addr);

        if (sl != null) {
            s = sl.session;
            if (sl.next != null) {
                sl.session = sl.next.session;
                sl.next = sl.next.next;
            } else
                sl.session = null;
        }
        if (s == null) {
            // need to create one
            s = factory.getSessionB();
            s.is_client = true;
            active.put(new Integer(s.id),s);
            s.addr = addr;
            if (sl == null) {
                sl = new SessionEntry();
                clientsession.put(addr,sl);
            } // must be another session using this entry
        }
        // ensure reverse hash is acquired
        s.hash = sl;
        if (!s.is_client)
            Debug.trace(this,"******!!!!!");
        return s;
    }

    public synchronized void releaseDownSession(Session s) {
        if (!s.is_client)
            Debug.trace(this,"******!!!!!");
        // A freed session has a null hash and is not pooled again.
        if (s.hash == null) {
            return;
        }
        SessionEntry sl = (SessionEntry)s.hash;
        // The empty head slot is filled first; otherwise the new entry goes just behind the head,
        // so the head's session is handed out first.
        if (sl.session == null)
            sl.session = s;
        else {
            SessionEntry ns = new SessionEntry(s);
            ns.next = sl.next;
            sl.next = ns;
        }
    }
  
    public void freeSession(Session s) {
        synchronized (this) {
            active.remove(new Integer(s.id));

            if (s.hash != null) {
                if (s.hash instanceof SessionEntry) {
                    if (!s.is_client)
                        Debug.trace(this,"******!!!!!");
                    SessionEntry ssl = (SessionEntry)s.hash;
                    // The session may be in the head slot or deeper in the chain. A deeper one is
                    // unlinked; a head one is replaced by its successor, as in acquireDownSession.
                    if (ssl.session != s) {
                        SessionEntry l = ssl;
                        while (l.next != null) {
                            if (l.next.session == s) {
                                l.next = l.next.next;
                                break;
                            } else
                                l = l.next;
                        }
                    } else {
                        if (ssl.next != null) {
                            ssl.session = ssl.next.session;
                            ssl.next = ssl.next.next;
                        } else
                            ssl.session = null;
                    }
                } else {
                    // A hash that is not a SessionEntry is the Cid key set by acquireUpSession, so
                    // the server-side session is dropped from clientsession.
                    clientsession.remove(s.hash);
                    if (s.is_client)
                        Debug.trace(this,"******!!!!!");
                }
            }
            s.hash = null;
            s.id = 0;
        }
        // Called outside the lock, after the id has been cleared to 0.
        factory.informFreed();
    }
  
    public synchronized Session acquireUpSession(int id,Object addr,int remoteid) {
        Session s = null;

        // An unknown non-zero id is treated as 0, which falls back to lookup by caller address and
        // remote id; a session is created only if that lookup also fails.
        if (id != 0) {
            s = (Session)active.get(new Integer(id));
            if (s == null)
                id = 0;
        }

        if (id == 0) {
            Cid cid = new Cid(addr,remoteid);
            s = (Session)clientsession.get(cid);
            if (s == null) {
                s = factory.getSessionNB();
                if (s == null)
                    return null;
                s.remoteid = remoteid;
                active.put(new Integer(s.id),s);
                clientsession.put(cid,s);
                s.hash = cid;
            } else if (s.is_client)
                Debug.trace(this,"******!!!!!");
        }
        return s;
    }
  
    public void releaseUpSession(Session s) {
    }

    public SessionManagerImp(SessionFactory sf) {
        factory = sf;
        active = new Hashtable(20);
        clientsession = new Hashtable(20);
    }
}
