/*
 * Declares paired add and remove operations for eleven AWT listener kinds. Each takes the event
 * source as a plain Object, whose real type is checked only when an implementation casts it. An
 * implementation registers or deregisters itself on that source, so each remove undoes one earlier
 * add.
 */
package UK.co.selvovia.flexinet.cluster.awt;

public interface AWTElement
{
	public void addActionListener(Object o);
	public void removeActionListener(Object o);

	public void addAdjustmentListener(Object o);
	public void removeAdjustmentListener(Object o);

	public void addComponentListener(Object o);
	public void removeComponentListener(Object o);

	public void addContainerListener(Object o);
	public void removeContainerListener(Object o);

	public void addFocusListener(Object o);
	public void removeFocusListener(Object o);

	public void addItemListener(Object o);
	public void removeItemListener(Object o);

	public void addKeyListener(Object o);
	public void removeKeyListener(Object o);

	public void addMouseListener(Object o);
	public void removeMouseListener(Object o);

	public void addMouseMotionListener(Object o);
	public void removeMouseMotionListener(Object o);

	public void addTextListener(Object o);
	public void removeTextListener(Object o);

	public void addWindowListener(Object o);
	public void removeWindowListener(Object o);
}
