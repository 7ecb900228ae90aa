/*
 * Keeps one adapter per listener and source pair and counts how often the pair was added, so
 * repeated adds share a single AWTElementImpl. Each public add first records the pair through the
 * synchronized add and then has the returned adapter register itself on the source for the
 * requested kind. Each public remove first decrements through remove and, when that yields an
 * adapter, has it deregister for that kind. The two Hashtables, both keyed by EventTableKey,
 * change together inside add and remove under the object's lock.
 */
package UK.co.selvovia.flexinet.cluster.awt;

import UK.co.selvovia.flexinet.cluster.ClusterManager;

import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextListener;
import java.awt.event.WindowListener;
import java.util.EventListener;
import java.util.Hashtable;

public class AWTEventSource
{
	/**
	 * Handed to each new adapter, so its forwarded events carry this cluster.
	 */
	protected ClusterManager myCluster;
	/**
	 * Maps an EventTableKey of listener and source to the AWTElement adapter serving that pair.
	 */
	protected Hashtable registrees;
	/**
	 * Uses the same keys as registrees, each mapped to the number of adds not yet matched by a
	 * remove; an entry exists only while that number is at least one.
	 */
	private Hashtable counts;

	/**
	 * Adding the same pair again, for any listener kind, reuses its adapter and counts the add, so
	 * each add needs a matching remove.
	 */
	synchronized AWTElement add(EventListener l, Object source)
	{
		AWTElement elem = null;
		// EventTableKey hashes both its listener and its source, so a null for either makes the
		// Hashtable lookup below throw NullPointerException.
		EventTableKey key = new EventTableKey(l,source);

		// Keys compare with equals on both parts, so two equal listeners on the same source share
		// one adapter even when they are distinct objects.
		elem = registrees.containsKey(key) ? (AWTElement)registrees.get(key) : new AWTElementImpl(myCluster,l,source);
		registrees.put(key,elem);
		Integer count = (Integer)counts.get(key);
		// For example, two adds of the same pair store a count of 1 and then 2, and both return
		// the same adapter.
		counts.put(key, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
		return elem;
	}



	/**
	 * Returns null when the pair has no entry. The remove methods below then do nothing.
	 */
	synchronized AWTElement remove(EventListener l, Object source)
	{
		AWTElement elem = null;
		EventTableKey key = new EventTableKey(l,source);

		if (registrees.containsKey(key))
		{
			elem = (AWTElement)registrees.get(key);
			// A count exists here because add stores one with every adapter; after two adds the
			// count is 2, so the first remove stores 1 and keeps the adapter mapped, and the
			// second drops both entries.
			int n = ((Integer)counts.get(key)).intValue() - 1;
			if (n > 0) counts.put(key, Integer.valueOf(n));
			else
			{
				counts.remove(key);
				registrees.remove(key);
			}
		}
		// The adapter is returned even when entries remain, so the caller still takes one
		// registration off the component.
		return elem;
	}

	public void addActionListener(ActionListener l, Object source)
	{
		AWTElement elem = add(l, source);
		// Each call registers the shared adapter on the source again, one registration per counted
		// add, which the matching remove takes off.
		elem.addActionListener(source);
	}
	public void removeActionListener(ActionListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeActionListener(source);
	}


	public void addAdjustmentListener(AdjustmentListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addAdjustmentListener(source);
	}

	public void removeAdjustmentListener(AdjustmentListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeAdjustmentListener(source);
	}


	public void addComponentListener(ComponentListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addComponentListener(source);
	}

	public void removeComponentListener(ComponentListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeComponentListener(source);
	}


	public void addContainerListener(ContainerListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addContainerListener(source);
	}
	public void removeContainerListener(ContainerListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeContainerListener(source);
	}


	public void addFocusListener(FocusListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addFocusListener(source);
	}
	public void removeFocusListener(FocusListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeFocusListener(source);
	}


	public void addItemListener(ItemListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addItemListener(source);
	}
	public void removeItemListener(ItemListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeItemListener(source);
	}


	public void addKeyListener(KeyListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addKeyListener(source);
	}

	public void removeKeyListener(KeyListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeKeyListener(source);
	}


	public void addMouseListener(MouseListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addMouseListener(source);
	}

	public void removeMouseListener(MouseListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeMouseListener(source);
	}


	public void addMouseMotionListener(MouseMotionListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addMouseMotionListener(source);
	}

	public void removeMouseMotionListener(MouseMotionListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeMouseMotionListener(source);
	}


	public void addTextListener(TextListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addTextListener(source);
	}

	public void removeTextListener(TextListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeTextListener(source);
	}

	public void addWindowListener(WindowListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addWindowListener(source);
	}

	public void removeWindowListener(WindowListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		if (elem != null) elem.removeWindowListener(source);
	}

	/**
	 * Starts with empty tables; every adapter created later receives this cluster.
	 */
	public AWTEventSource(ClusterManager c)
	{
		myCluster = c;
		registrees = new Hashtable();
		counts = new Hashtable();
	}
}
