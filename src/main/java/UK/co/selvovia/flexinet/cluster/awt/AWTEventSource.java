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

/**
 * Keeps one AWTElementImpl per listener and source pair, so that a later remove call reaches the
 * exact adapter that was attached to the AWT component.
 */
public class AWTEventSource
{
	protected ClusterManager myCluster;
	protected Hashtable registrees;

	/**
	 * This always creates a new adapter. Adding the same pair again replaces the table entry, and
	 * the earlier adapter stays attached to the component but can no longer be reached from here.
	 * The key ignores the listener kind, so a pair added for two kinds keeps only the latest
	 * adapter.
	 */
	synchronized AWTElement add(EventListener l, Object source)
	{
		AWTElementImpl elem = null;
		EventTableKey key = new EventTableKey(l,source);

		elem = new AWTElementImpl(myCluster,l,source);
		registrees.put(key,elem);
		return elem;
	}



	/**
	 * Returns null when the pair has no entry. The remove methods below use the result without a
	 * check, so removing a pair that was never added throws NullPointerException.
	 */
	synchronized AWTElement remove(EventListener l, Object source)
	{
		AWTElement elem = null;
		EventTableKey key = new EventTableKey(l,source);

		if (registrees.containsKey(key))
		{
			elem = (AWTElement)registrees.get(key);
			registrees.remove(key);
		}
		return elem;
	}

	/**
	 * The lock in add covers only the table update. Attaching the adapter to the component happens
	 * afterwards, outside it.
	 */
	public void addActionListener(ActionListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addActionListener(source);
	}
	public void removeActionListener(ActionListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeActionListener(source);
	}


	public void addAdjustmentListener(AdjustmentListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addAdjustmentListener(source);
	}

	public void removeAdjustmentListener(AdjustmentListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeAdjustmentListener(source);
	}


	public void addComponentListener(ComponentListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addComponentListener(source);
	}

	public void removeComponentListener(ComponentListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeComponentListener(source);
	}


	public void addContainerListener(ContainerListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addContainerListener(source);
	}
	public void removeContainerListener(ContainerListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeContainerListener(source);
	}


	public void addFocusListener(FocusListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addFocusListener(source);
	}
	public void removeFocusListener(FocusListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeFocusListener(source);
	}


	public void addItemListener(ItemListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addItemListener(source);
	}
	public void removeItemListener(ItemListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeItemListener(source);
	}


	public void addKeyListener(KeyListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addKeyListener(source);
	}

	public void removeKeyListener(KeyListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeKeyListener(source);
	}


	public void addMouseListener(MouseListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addMouseListener(source);
	}

	public void removeMouseListener(MouseListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeMouseListener(source);
	}


	public void addMouseMotionListener(MouseMotionListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addMouseMotionListener(source);
	}

	public void removeMouseMotionListener(MouseMotionListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeMouseMotionListener(source);
	}


	public void addTextListener(TextListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addTextListener(source);
	}

	public void removeTextListener(TextListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeTextListener(source);
	}

	public void addWindowListener(WindowListener l, Object source)
	{
		AWTElement elem = add(l, source);
		elem.addWindowListener(source);
	}

	public void removeWindowListener(WindowListener l, Object source)
	{
		AWTElement elem = remove(l, source);
		elem.removeWindowListener(source);
	}

	public AWTEventSource(ClusterManager c)
	{
		myCluster = c;
		registrees = new Hashtable();
	}
}
