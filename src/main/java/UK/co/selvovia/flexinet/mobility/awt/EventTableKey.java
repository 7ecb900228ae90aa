package UK.co.selvovia.flexinet.mobility.awt;

import java.util.EventListener;

/**
 * The table key of this package's AWTEventSource: the cluster one, which
 * matches on both listener and source.
 */
public class EventTableKey extends UK.co.selvovia.flexinet.cluster.awt.EventTableKey
{
	EventTableKey(EventListener l, Object s)
	{
		super(l, s);
	}
}
