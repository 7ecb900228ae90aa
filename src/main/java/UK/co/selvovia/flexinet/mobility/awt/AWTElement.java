/*
 * Declares the operations a bridge object offers for attaching itself to an AWT source and
 * detaching from it, with one add/remove pair per listener kind. Each takes the source as a plain
 * Object, and the implementation casts it to the matching AWT type, so a source of the wrong type
 * fails at that cast.
 */
package UK.co.selvovia.flexinet.mobility.awt;

public interface AWTElement {

	/**
	 * The registree is the AWT object to attach to or detach from, not the listener that will be
	 * notified.
	 */
	public void addActionListener(Object registree);
	public void removeActionListener(Object registree);

    public void addAdjustmentListener(Object registree);
    public void removeAdjustmentListener(Object registree);

    public void addComponentListener(Object registree);
	public void removeComponentListener(Object registree);
	
	public void addContainerListener(Object registree);
	public void removeContainerListener(Object registree);

	public void addFocusListener(Object registree);
	public void removeFocusListener(Object registree);

	public void addItemListener(Object registree);
	public void removeItemListener(Object registree);

	public void addKeyListener(Object registree);
	public void removeKeyListener(Object registree);

	public void addMouseListener(Object registree);
	public void removeMouseListener(Object registree);

	public void addMouseMotionListener(Object registree);
	public void removeMouseMotionListener(Object registree);

	public void addTextListener(Object registree);
	public void removeTextListener(Object registree);

	public void addWindowListener(Object registree);
	public void removeWindowListener(Object registree);

}
