package UK.co.selvovia.flexinet.cluster.awt;

import java.util.EventListener;

/**
 * Table key that matches on both listener and source by equals. Neither may be null, because
 * hashCode and equals call methods on both.
 */
public class EventTableKey extends Object
{
	protected EventListener eListener;
	protected Object eventSource;

	/**
	 * Method hashCode
	 *
	 *	@return int hash code of this key
	 *
	 */
	public int hashCode()
	{
		return eListener.hashCode() ^ eventSource.hashCode();
	}

	/**
	 * Method equals
	 *
	 *	@param o Object to be compared with this object
	 *	@return boolean true if objects match, false otherwise
	 *
	 */
	public boolean equals(Object o)
	{
		if ( !(o instanceof EventTableKey))
			return false;

		EventTableKey those = (EventTableKey)o;

		if (!(those.eListener.equals(eListener) && those.eventSource.equals(eventSource)))
			return false;

		return true;
	}

	protected EventTableKey(EventListener l, Object s)
	{
		eListener = l;
		eventSource = s;
	}
}
