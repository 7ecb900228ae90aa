/*
 * Lets code in a Cluster listen to AWT objects. Each public add method obtains an AWTElement for
 * the listener and source pair from add() and attaches it to the source. Each remove method
 * obtains it from remove() and detaches it. The registrees table maps an EventTableKey to its
 * AWTElement, and counts holds how many adds are outstanding for that key. Both tables change only
 * inside the synchronized add and remove, so they gain and lose keys together, and an entry
 * disappears only when removes have matched every add.
 */
package UK.co.selvovia.flexinet.mobility.awt;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.mobility.Cluster;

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

public class AWTEventSource {

	/**
	 * Handed to every new AWTElementImpl, so forwarded events go into this Cluster.
	 */
	protected Cluster myCluster;
	protected Hashtable registrees;
	/**
	 * Kept in step with registrees: a key is present in both tables or in neither.
	 */
	private Hashtable counts;

	/**
	 * Create a local AWTEvent source connected to a Cluster
	 */
	public AWTEventSource(Cluster myCluster) {

		this.myCluster = myCluster;

		Debug.trace(this, "initialising for Cluster " + myCluster);

		registrees = new Hashtable();
		// Hashtable methods are synchronized themselves, but add and remove also lock this object
		// so that each check-and-update pair stays atomic.
		counts = new Hashtable();

	}



	/**
	 * This is synchronized with remove so the table is never updated concurrently; the AWT
	 * registration done by the caller runs after the lock is released. If the key matches an
	 * existing entry, its element is reused and a count kept, so each add needs a matching remove.
	 */
	synchronized AWTElement add(EventListener el, Object o) { 

		// keep an entry for the EventListener registree and return an AWTElement which
		// they can add as a listener for the relevant event of o 

	    AWTElement awtElem = null;
		Debug.trace(this, "add: started, el =  " + el + ", o = " + o);

		// A fresh key is built on each call, so finding an existing entry relies on
		// EventTableKey's equals and hashCode, not on object identity.
		EventTableKey etk = new EventTableKey(el, o);

		// Reusing the stored element means a second add for the same pair attaches the very same
		// object, which a later remove can then detach.
		awtElem = registrees.containsKey(etk) ? (AWTElement) registrees.get(etk) : new AWTElementImpl(myCluster, el, o);

		Debug.trace(this, "add: successfully created AWTElement - " + awtElem);

		if (etk == null || awtElem == null) 
			Debug.trace(this, "but one of these is null:  etk = " + etk + "  awtElem = " + awtElem);

	    registrees.put(etk, awtElem);
	    // Example: the first add for a pair stores 1, and a second add for that pair stores 2.
	    Integer count = (Integer) counts.get(etk);
	    counts.put(etk, Integer.valueOf(count == null ? 1 : count.intValue() + 1));

	    return awtElem;

	}


	/**
	 * This returns null when the pair was never added or was already removed. The remove methods
	 * below then do nothing.
	 */
	synchronized AWTElement remove(EventListener el, Object o) {

		// remove the entry for this EventListener registree before returning the
		// AWTElement which they can use to remove themselves as a listener for the
		// relevant event of o 

	    AWTElement awtElem = null;

	    EventTableKey etk = new EventTableKey(el, o);

	    if (registrees.containsKey(etk)) {

	    	awtElem = (AWTElement) registrees.get(etk);

	    	// The count cannot be null here because both tables gain and lose keys together.
	    	// Example: a count of 2 becomes 1 and the entry stays; a count of 1 reaches 0 and the
	    	// key is dropped from both tables.
	    	int n = ((Integer) counts.get(etk)).intValue() - 1;
	    	if (n > 0) counts.put(etk, Integer.valueOf(n));
	    	else {
	    		counts.remove(etk);
	    		registrees.remove(etk);
	    	}

		}

	    // The element is returned even when the count stays above zero, so every remove call
	    // detaches it from the AWT source once.
	    return awtElem;

	}



	public void addActionListener(ActionListener actionListener, Object registree) {

		// add runs under the lock and the AWT registration after it does not; every other add
		// method below follows this same pattern for its listener kind.
		add(actionListener, registree).addActionListener(registree);

	}


	public void removeActionListener(ActionListener actionListener, Object registree) {

		AWTElement awtElem = remove(actionListener, registree);
		if (awtElem != null) awtElem.removeActionListener(registree);

	}


	public void addAdjustmentListener(AdjustmentListener adjustmentListener, Object registree) {

		add(adjustmentListener, registree).addAdjustmentListener(registree);

	}


	public void removeAdjustmentListener(AdjustmentListener adjustmentListener, Object registree) {

		AWTElement awtElem = remove(adjustmentListener, registree);
		if (awtElem != null) awtElem.removeAdjustmentListener(registree);

	}


    public void addComponentListener(ComponentListener componentListener, Object registree) {

		add(componentListener, registree).addComponentListener(registree);

	}


	public void removeComponentListener(ComponentListener componentListener, Object registree) {

		AWTElement awtElem = remove(componentListener, registree);
		if (awtElem != null) awtElem.removeComponentListener(registree);

	}


    public void addContainerListener(ContainerListener containerListener, Object registree) {

		add(containerListener, registree).addContainerListener(registree);

	}


	public void removeContainerListener(ContainerListener containerListener, Object registree) {

		AWTElement awtElem = remove(containerListener, registree);
		if (awtElem != null) awtElem.removeContainerListener(registree);

	}


    public void addFocusListener(FocusListener focusListener, Object registree) {

		add(focusListener, registree).addFocusListener(registree);

	}


	public void removeFocusListener(FocusListener focusListener, Object registree) {

		AWTElement awtElem = remove(focusListener, registree);
		if (awtElem != null) awtElem.removeFocusListener(registree);

	}


    public void addItemListener(ItemListener itemListener, Object registree) {

		add(itemListener, registree).addItemListener(registree);

	}


	public void removeItemListener(ItemListener itemListener, Object registree) {

		AWTElement awtElem = remove(itemListener, registree);
		if (awtElem != null) awtElem.removeItemListener(registree);

	}


    public void addKeyListener(KeyListener keyListener, Object registree) {

		add(keyListener, registree).addKeyListener(registree);

	}


	public void removeKeyListener(KeyListener keyListener, Object registree) {

		AWTElement awtElem = remove(keyListener, registree);
		if (awtElem != null) awtElem.removeKeyListener(registree);

	}


    public void addMouseListener(MouseListener mouseListener, Object registree) {

		add(mouseListener, registree).addMouseListener(registree);

	}


	public void removeMouseListener(MouseListener mouseListener, Object registree) {

		AWTElement awtElem = remove(mouseListener, registree);
		if (awtElem != null) awtElem.removeMouseListener(registree);

	}


    public void addMouseMotionListener(MouseMotionListener mouseMotionListener, Object registree) {

		add(mouseMotionListener, registree).addMouseMotionListener(registree);

	}


	public void removeMouseMotionListener(MouseMotionListener mouseMotionListener, Object registree) {

		AWTElement awtElem = remove(mouseMotionListener, registree);
		if (awtElem != null) awtElem.removeMouseMotionListener(registree);

	}


    public void addTextListener(TextListener textListener, Object registree) {

		add(textListener, registree).addTextListener(registree);

	}


	public void removeTextListener(TextListener textListener, Object registree) {

		AWTElement awtElem = remove(textListener, registree);
		if (awtElem != null) awtElem.removeTextListener(registree);

	}
	
	
    public void addWindowListener(WindowListener windowListener, Object registree) {

		add(windowListener, registree).addWindowListener(registree);

	}


    public void removeWindowListener(WindowListener windowListener, Object registree) {

		AWTElement awtElem = remove(windowListener, registree);
		if (awtElem != null) awtElem.removeWindowListener(registree);

	}


}
