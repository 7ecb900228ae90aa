/*
 * Singly linked list cell holding a Session. Equality and hash come from the session alone, so the
 * session must be non-null before the entry is hashed or compared.
 */
package UK.co.selvovia.flexinet.core.call;

/**
 * Extremely lightweight object used to build lists of Session objects
 *
 */

class SessionEntry {
    Session session;
    SessionEntry next;

    public String toString() {
	return "SessionEntry["+session+","+next+"]";
    }

    public int hashCode() {
	return session.hashCode();
    }

    public boolean equals(Object o) {
	if (o instanceof SessionEntry) {
	    SessionEntry s =(SessionEntry)o;
	    return session.equals(s.session);
	} else
	    return false;
    }

    public SessionEntry(Session s) {
	session = s;
	next = null;
    }

    public SessionEntry() {
    }
}
