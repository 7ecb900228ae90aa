/*
 * Bridges AWT events into the cluster: one adapter object implements every AWT listener interface,
 * registers itself on a component by casting a plain Object source, and forwards each callback as
 * a reflective call. The static initializer resolves the listener-interface Method objects once
 * per class load. Each callback passes its event and the matching Method to event(), which hands
 * them, with the stored ClusterManager and target listener, to Encapsulate.invoke. The cluster and
 * listener given to the constructor are used by every later forward, and failures while forwarding
 * are printed rather than thrown back to AWT.
 */
package UK.co.selvovia.flexinet.cluster.awt;

import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.cluster.Encapsulate;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.call.MethodUtil;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.ItemSelectable;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventListener;

/**
 * A single instance can serve all eleven listener kinds at once, because the same object is added
 * to the component for each kind; which callback AWT invokes decides which Method is forwarded.
 */
public class AWTElementImpl implements AWTElement, ActionListener,
			AdjustmentListener, ComponentListener, ContainerListener,
			FocusListener, ItemListener, KeyListener,
			MouseListener, MouseMotionListener, TextListener,
			WindowListener
{
	/**
	 * Shared by every instance and filled only by the static initializer; each holds the interface
	 * method, for example MouseMotionListener.mouseDragged, that is invoked on the target listener
	 * for the AWT callback of the same name, and a field whose lookup is not reached stays null.
	 */
	static Method actionPerformedMethod,
		adjustmentValueChangedMethod, componentAddedMethod,
		componentChangedMethod, componentHiddenMethod,
		componentMovedMethod, componentRemovedMethod,
		componentResizedMethod, componentShownMethod,
		focusGainedMethod, focusLostMethod,
		itemStateChangedMethod, keyPressedMethod,
		keyReleasedMethod, keyTypedMethod,
		mouseClickedMethod, mouseDraggedMethod,
		mouseEnteredMethod, mouseExitedMethod, mouseMovedMethod,
		mousePressedMethod, mouseReleasedMethod,
		textValueChangedMethod, windowActivatedMethod,
		windowClosedMethod, windowClosingMethod,
		windowDeactivatedMethod, windowDeiconifiedMethod,
		windowIconifiedMethod, windowOpenedMethod;

	/**
	 * Interface classes resolved by name in the static initializer and then searched for the
	 * callback methods above.
	 */
	private static Class awtElementImplClass =null,
		actionListenerClass = null,
		adjustmentListenerClass = null,
		containerListenerClass = null,
		componentListenerClass = null,
		focusListenerClass = null, itemListenerClass = null,
		keyListenerClass = null, mouseListenerClass = null,
		mouseMotionListenerClass = null, textListenerClass = null,
		windowListenerClass = null;

	/**
	 * Runs once when the class is initialized, before any instance can forward an event, so the
	 * callbacks read the Method fields without doing any lookups of their own.
	 */
	static
	{
		try
		{
			// The class fields start null, so on the single run of this block each test passes and
			// every interface is loaded by name through loadClass.
			if (actionListenerClass == null)
				actionListenerClass =
					loadClass("java.awt.event.ActionListener");

			if (adjustmentListenerClass == null)
				adjustmentListenerClass =
					loadClass("java.awt.event.AdjustmentListener");

			if (containerListenerClass == null)
				containerListenerClass =
					loadClass("java.awt.event.ContainerListener");

			if (componentListenerClass == null)
				componentListenerClass =
					loadClass("java.awt.event.ComponentListener");

			if (focusListenerClass == null)
				focusListenerClass =
					loadClass("java.awt.event.FocusListener");

			if (itemListenerClass == null)
				itemListenerClass =
					loadClass("java.awt.event.ItemListener");

			if (keyListenerClass == null)
				keyListenerClass =
					loadClass("java.awt.event.KeyListener");

			if (mouseListenerClass == null)
				mouseListenerClass =
					loadClass("java.awt.event.MouseListener");

			if (mouseMotionListenerClass == null)
				mouseMotionListenerClass =
					loadClass("java.awt.event.MouseMotionListener");

			if (textListenerClass == null)
				textListenerClass =
					loadClass("java.awt.event.TextListener");

			if (windowListenerClass == null)
				windowListenerClass =
					loadClass("java.awt.event.WindowListener");


				// Each lookup is by method name alone on the listener interface; order matters on
				// failure, since an exception thrown here skips every assignment after it and
				// leaves those fields null.
				actionPerformedMethod = MethodUtil.lookup(actionListenerClass, "actionPerformed");

				adjustmentValueChangedMethod = MethodUtil.lookup(adjustmentListenerClass, "adjustmentValueChanged");

				// The added and removed callbacks come from ContainerListener, while hidden,
				// moved, resized and shown come from ComponentListener, matching where AWT
				// declares them.
				componentAddedMethod = MethodUtil.lookup(containerListenerClass, "componentAdded");
				componentHiddenMethod = MethodUtil.lookup(componentListenerClass, "componentHidden");
				componentMovedMethod = MethodUtil.lookup(componentListenerClass, "componentMoved");
				componentResizedMethod = MethodUtil.lookup(componentListenerClass, "componentResized");
				componentRemovedMethod = MethodUtil.lookup(containerListenerClass, "componentRemoved");
				componentShownMethod = MethodUtil.lookup(componentListenerClass, "componentShown");

				focusGainedMethod = MethodUtil.lookup(focusListenerClass, "focusGained");
				focusLostMethod = MethodUtil.lookup(focusListenerClass, "focusLost");

				itemStateChangedMethod = MethodUtil.lookup(itemListenerClass, "itemStateChanged");

				keyPressedMethod = MethodUtil.lookup(keyListenerClass, "keyPressed");
				keyReleasedMethod = MethodUtil.lookup(keyListenerClass, "keyReleased");
				keyTypedMethod = MethodUtil.lookup(keyListenerClass, "keyTyped");

				mouseClickedMethod = MethodUtil.lookup(mouseListenerClass, "mouseClicked");
				mouseEnteredMethod = MethodUtil.lookup(mouseListenerClass, "mouseEntered");
				mouseExitedMethod = MethodUtil.lookup(mouseListenerClass, "mouseExited");
				// Dragged and moved belong to MouseMotionListener, not MouseListener, so they are
				// looked up on that class.
				mouseDraggedMethod = MethodUtil.lookup(mouseMotionListenerClass, "mouseDragged");
				mouseMovedMethod = MethodUtil.lookup(mouseMotionListenerClass, "mouseMoved");
				mousePressedMethod = MethodUtil.lookup(mouseListenerClass, "mousePressed");
				mouseReleasedMethod = MethodUtil.lookup(mouseListenerClass, "mouseReleased");

				textValueChangedMethod = MethodUtil.lookup(textListenerClass, "textValueChanged");

				windowActivatedMethod = MethodUtil.lookup(windowListenerClass, "windowActivated");
				windowClosedMethod = MethodUtil.lookup(windowListenerClass, "windowClosed");
				windowClosingMethod = MethodUtil.lookup(windowListenerClass, "windowClosing");
				windowDeactivatedMethod = MethodUtil.lookup(windowListenerClass, "windowDeactivated");
				windowDeiconifiedMethod = MethodUtil.lookup(windowListenerClass, "windowDeiconified");
				windowIconifiedMethod = MethodUtil.lookup(windowListenerClass, "windowIconified");
				windowOpenedMethod = MethodUtil.lookup(windowListenerClass, "windowOpened");
		}
		catch (NotFoundException e)
		{
			// Methods not yet looked up are left unset
		}
		catch (Exception e)
		{
			// Methods not yet looked up are left unset
		}
	}

	/**
	 * Passed unchanged to Encapsulate.invoke on every forwarded event; set once by the
	 * constructor.
	 */
	protected ClusterManager myCluster;
	/**
	 * The target of every forwarded call; the Method objects come from the listener interfaces, so
	 * each forward reaches this listener's own implementation of that callback.
	 */
	protected EventListener myEventListener;
	protected Object eventSource;


	/**
	 * Only a Button is accepted here; any other source, even one with its own addActionListener,
	 * fails the cast with ClassCastException before anything is registered.
	 */
	public void addActionListener(Object o)
	{
		((Button)o).addActionListener(this);
	}

	/**
	 * Mirrors the add, so a source that is not a Button also throws ClassCastException here.
	 */
	public void removeActionListener(Object o)
	{
		((Button)o).removeActionListener(this);
	}


	/**
	 * Adjustable is an interface, so any component implementing it, such as Scrollbar, is
	 * accepted.
	 */
	public void addAdjustmentListener(Object o)
	{
		((Adjustable)o).addAdjustmentListener(this);
	}

	public void removeAdjustmentListener(Object o)
	{
		((Adjustable)o).removeAdjustmentListener(this);
	}


	/**
	 * Every AWT Component accepts component, focus, key, mouse and mouse-motion listeners, so
	 * these casts fail only for sources that are not components.
	 */
	public void addComponentListener(Object o)
	{
		((Component)o).addComponentListener(this);
	}

	public void removeComponentListener(Object o)
	{
		((Component)o).removeComponentListener(this);
	}


	/**
	 * Requires a Container, a narrower type than the Component that the component listener needs.
	 */
	public void addContainerListener(Object o)
	{
		((Container)o).addContainerListener(this);
	}

	public void removeContainerListener(Object o)
	{
		((Container)o).removeContainerListener(this);
	}


	public void addFocusListener(Object o)
	{
		((Component)o).addFocusListener(this);
	}

	public void removeFocusListener(Object o)
	{
		((Component)o).removeFocusListener(this);
	}


	/**
	 * ItemSelectable covers sources such as Checkbox, Choice and List.
	 */
	public void addItemListener(Object o)
	{
		((ItemSelectable)o).addItemListener(this);
	}

	public void removeItemListener(Object o)
	{
		((ItemSelectable)o).removeItemListener(this);
	}


	public void addKeyListener(Object o)
	{
		((Component)o).addKeyListener(this);
	}

	public void removeKeyListener(Object o)
	{
		((Component)o).removeKeyListener(this);
	}


	public void addMouseListener(Object o)
	{
		((Component)o).addMouseListener(this);
	}

	public void removeMouseListener(Object o)
	{
		((Component)o).removeMouseListener(this);
	}


	public void addMouseMotionListener(Object o)
	{
		((Component)o).addMouseMotionListener(this);
	}

	public void removeMouseMotionListener(Object o)
	{
		((Component)o).removeMouseMotionListener(this);
	}


	/**
	 * TextComponent is the AWT base of TextField and TextArea; Swing text components do not extend
	 * it and fail this cast.
	 */
	public void addTextListener(Object o)
	{
		((TextComponent)o).addTextListener(this);
	}

	public void removeTextListener(Object o)
	{
		((TextComponent)o).removeTextListener(this);
	}

	/**
	 * Requires a Window, so a Frame or Dialog works but a plain component does not.
	 */
	public void addWindowListener(Object o)
	{
		((Window)o).addWindowListener(this);
	}

	public void removeWindowListener(Object o)
	{
		((Window)o).removeWindowListener(this);
	}

	// EVENT LISTENER CALLBACKS
	public void actionPerformed(ActionEvent e)
	{
		// Each callback only pairs its event with the Method of the same name, so supporting a new
		// kind needs a Method field, its lookup in the static block and a callback like this one.
		event(e, actionPerformedMethod);
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		event(e, adjustmentValueChangedMethod);
	}

	public void componentHidden(ComponentEvent e)
	{
		event(e, componentHiddenMethod);
	}

	public void componentMoved(ComponentEvent e)
	{
		event(e, componentMovedMethod);
	}

	public void componentResized(ComponentEvent e)
	{
		event(e, componentResizedMethod);
	}

	public void componentShown(ComponentEvent e)
	{
		event(e, componentShownMethod);
	}

	public void componentAdded(ContainerEvent e)
	{
		event(e, componentAddedMethod);
	}

	public void componentRemoved(ContainerEvent e)
	{
		event(e, componentRemovedMethod);
	}

	public void focusGained(FocusEvent e)
	{
		event(e, focusGainedMethod);
	}

	public void focusLost(FocusEvent e)
	{
		event(e, focusLostMethod);
	}

	public void  itemStateChanged(ItemEvent e)
	{
		event(e, itemStateChangedMethod);
	}


	public void keyPressed(KeyEvent e)
	{
		event(e, keyPressedMethod);
	}

	public void keyReleased(KeyEvent e)
	{
		event(e, keyReleasedMethod);
	}

	public void keyTyped(KeyEvent e)
	{
		event(e, keyTypedMethod);
	}

	public void mouseClicked(MouseEvent e)
	{
		event(e, mouseClickedMethod);
	}

	public void mouseEntered(MouseEvent e)
	{
		event(e, mouseEnteredMethod);
	}

	public void mouseExited(MouseEvent e)
	{
		event(e, mouseExitedMethod);
	}

	public void mousePressed(MouseEvent e)
	{
		event(e, mousePressedMethod);
	}

	public void mouseReleased(MouseEvent e)
	{
		event(e, mouseReleasedMethod);
	}

	public void mouseDragged(MouseEvent e)
	{
		// Uses the MouseMotionListener method even though the event class is the same MouseEvent
		// as the click and press callbacks above.
		event(e, mouseDraggedMethod);
	}

	public void mouseMoved(MouseEvent e)
	{
		event(e, mouseMovedMethod);
	}

	public void textValueChanged(TextEvent e)
	{
		event(e, textValueChangedMethod);
	}

	public void windowActivated(WindowEvent e)
	{
		event(e, windowActivatedMethod);
	}

	public void windowClosed(WindowEvent e)
	{
		event(e, windowClosedMethod);
	}

	public void windowClosing(WindowEvent e)
	{
		event(e, windowClosingMethod);
	}

	public void windowDeactivated(WindowEvent e)
	{
		event(e, windowDeactivatedMethod);
	}

	public void windowDeiconified(WindowEvent e)
	{
		event(e, windowDeiconifiedMethod);
	}

	public void windowIconified(WindowEvent e)
	{
		event(e, windowIconifiedMethod);
	}

	public void windowOpened(WindowEvent e)
	{
		event(e, windowOpenedMethod);
	}


	/**
	 * Passes the event to the registered listener through the cluster,
	 * reporting any failure on the error stream.
	 *
	 * @param e the AWT event
	 * @param m the listener method to call
	 */
	void event(AWTEvent e,  Method m)
	{
		// Any failure, including one thrown by the target listener, is reported here and never
		// returns to the AWT code that dispatched the event.
		try
		{
			// The single-element array matches the one parameter of every AWT listener method, for
			// example actionPerformed(ActionEvent).
			Object o[] = new Object[1];

			o[0] = e;

			// The listener is reached only through this call, with the cluster, target, method and
			// argument array built above.
			Encapsulate.invoke(myCluster, myEventListener, m, o);
		}
		catch (InvocationTargetException ite)
		{
			// Unwraps the reflective wrapper, so the printed trace is the exception the listener
			// itself threw.
			ite.getTargetException().printStackTrace();
		}
		catch (Exception ex)
		{
			// Any other Exception is printed as it is; an Error is not caught here and propagates
			// to the caller.
			ex.printStackTrace();
		}
	}

	/**
	 * Method loadClass
	 *
	 *
	 * @param name
	 *
	 */
	static Class loadClass(String name)
	{
		Class c;

		try
		{
			// Class.forName with one argument resolves the name through the loader of this class.
			c = Class.forName(name);
		}
		catch (java.lang.ClassNotFoundException ce)
		{
			// NoClassDefFoundError is an Error, not an Exception, so the static block's handlers
			// do not catch it and class initialization fails with it.
			throw new NoClassDefFoundError(ce.getMessage());
		}

		return c;
	}

	/**
	 * Constructor AWTElementImpl
	 *
	 *
	 * @param c
	 * @param l
	 * @param s
	 *
	 */
	public AWTElementImpl(ClusterManager c, EventListener l, Object s)
	{
		// All three values are stored as given, with no null checks; the cluster and listener are
		// read by every later event() call.
		myCluster = c;
		myEventListener = l;
		eventSource = s;
	}
}
