/*
 * Bridges AWT events to a listener that lives inside a Cluster. An instance registers itself
 * directly on an AWT object as whichever listener kind is asked for. Each resulting callback hands
 * the event, together with the matching interface Method, to event(), which forwards the call
 * through Encapsulate.invoke. Those Methods are looked up once in the static initialiser and
 * shared by all instances. The constructor or init supplies the Cluster and the target listener
 * that every later forwarded event uses.
 */
package UK.co.selvovia.flexinet.mobility.awt;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.call.MethodUtil;
import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.comms.Encapsulate;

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
 * Implements the eleven AWT listener interfaces itself, so one instance can stand in for any
 * listener kind; which callbacks actually fire depends only on which add methods were called.
 */
public class AWTElementImpl implements AWTElement, ActionListener, AdjustmentListener, ComponentListener, ContainerListener, FocusListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, TextListener, WindowListener {

	/**
	 * Passed to Encapsulate.invoke with every forwarded event; init can replace it.
	 */
	protected Cluster       myCluster;
	/**
	 * Receives the forwarded calls in event(); the Methods invoked on it are the AWT listener
	 * interface methods looked up statically.
	 */
	protected EventListener myEventListener;
	protected Object        eventSource;

	/**
	 * Interface methods looked up at class load and shared by all instances; each callback passes
	 * its own one to event(). If a lookup fails, that field and every field assigned after it in
	 * the static block stay null.
	 */
	static Method actionPerformedMethod;
	static Method adjustmentValueChangedMethod;
	static Method componentAddedMethod;
	static Method componentChangedMethod;
	static Method componentHiddenMethod;
	static Method componentMovedMethod;
	static Method componentRemovedMethod;
	static Method componentResizedMethod;
	static Method componentShownMethod;
	static Method focusGainedMethod;
	static Method focusLostMethod;
	static Method itemStateChangedMethod;
	static Method keyPressedMethod;
	static Method keyReleasedMethod;
	static Method keyTypedMethod;
	static Method mouseClickedMethod;
	static Method mouseDraggedMethod;
	static Method mouseEnteredMethod;
	static Method mouseExitedMethod;
	static Method mouseMovedMethod;
	static Method mousePressedMethod;
	static Method mouseReleasedMethod;
	static Method textValueChangedMethod;
	static Method windowActivatedMethod;
	static Method windowClosedMethod;
	static Method windowClosingMethod;
	static Method windowDeactivatedMethod;
	static Method windowDeiconifiedMethod;
	static Method windowIconifiedMethod;
	static Method windowOpenedMethod;

	/**
	 * Class objects cached so each interface is loaded by name once; the initialiser fills each on
	 * first use and reuses it for that interface's other methods.
	 */
	static Class actionListenerClass;
	static Class adjustmentListenerClass;
	static Class containerListenerClass;
	static Class componentListenerClass;
	static Class focusListenerClass;
	static Class itemListenerClass;
	static Class keyListenerClass;
	static Class mouseListenerClass;
	static Class mouseMotionListenerClass;
	static Class textListenerClass;
	static Class windowListenerClass;

	/**
	 * Loaded only when the initialiser has to trace a failure, to name this class in the trace.
	 */
	static Class awtElementImplClass;

	static {
		// All lookups share one try, so a failure stops the rest: if, for example, the keyTyped
		// lookup fails, the mouse, text and window Method fields assigned after it remain null.
		try {
			// The ternary loads the Class on first use and stores it, so, for example, the seven
			// WindowListener lookups below make only one loadClass call.
			actionPerformedMethod      = MethodUtil.lookup((actionListenerClass != null) ? actionListenerClass : (actionListenerClass = loadClass("java.awt.event.ActionListener")),
			                                               "actionPerformed");
			adjustmentValueChangedMethod 
										= MethodUtil.lookup((adjustmentListenerClass != null) ? adjustmentListenerClass : (adjustmentListenerClass = loadClass("java.awt.event.AdjustmentListener")),
			                                               "adjustmentValueChanged");
			componentAddedMethod       = MethodUtil.lookup((containerListenerClass != null) ? containerListenerClass : (containerListenerClass = loadClass("java.awt.event.ContainerListener")),
			                                               "componentAdded");
			componentHiddenMethod      = MethodUtil.lookup((componentListenerClass != null) ? componentListenerClass : (componentListenerClass = loadClass("java.awt.event.ComponentListener")),
			                                               "componentHidden");
			componentMovedMethod       = MethodUtil.lookup((componentListenerClass != null) ? componentListenerClass : (componentListenerClass = loadClass("java.awt.event.ComponentListener")),
			                                               "componentMoved");
			componentResizedMethod     = MethodUtil.lookup((componentListenerClass != null) ? componentListenerClass : (componentListenerClass = loadClass("java.awt.event.ComponentListener")),
			                                               "componentResized");
			componentRemovedMethod     = MethodUtil.lookup((containerListenerClass != null) ? containerListenerClass : (containerListenerClass = loadClass("java.awt.event.ContainerListener")),
			                                               "componentRemoved");
			componentShownMethod       = MethodUtil.lookup((componentListenerClass != null) ? componentListenerClass : (componentListenerClass = loadClass("java.awt.event.ComponentListener")),
			                                               "componentShown");
			focusGainedMethod          = MethodUtil.lookup((focusListenerClass != null) ? focusListenerClass : (focusListenerClass = loadClass("java.awt.event.FocusListener")),
			                                               "focusGained");
			focusLostMethod            = MethodUtil.lookup((focusListenerClass != null) ? focusListenerClass : (focusListenerClass = loadClass("java.awt.event.FocusListener")),
			                                               "focusLost");
			itemStateChangedMethod     = MethodUtil.lookup((itemListenerClass != null) ? itemListenerClass : (itemListenerClass = loadClass("java.awt.event.ItemListener")),
			                                               "itemStateChanged");
			keyPressedMethod           = MethodUtil.lookup((keyListenerClass != null) ? keyListenerClass : (keyListenerClass = loadClass("java.awt.event.KeyListener")),
			                                               "keyPressed");
			keyReleasedMethod          = MethodUtil.lookup((keyListenerClass != null) ? keyListenerClass : (keyListenerClass = loadClass("java.awt.event.KeyListener")),
			                                               "keyReleased");
			keyTypedMethod             = MethodUtil.lookup((keyListenerClass != null) ? keyListenerClass : (keyListenerClass = loadClass("java.awt.event.KeyListener")),
			                                               "keyTyped");
			mouseClickedMethod         = MethodUtil.lookup((mouseListenerClass != null) ? mouseListenerClass : (mouseListenerClass = loadClass("java.awt.event.MouseListener")),
			                                               "mouseClicked");
			mouseEnteredMethod         = MethodUtil.lookup((mouseListenerClass != null) ? mouseListenerClass : (mouseListenerClass = loadClass("java.awt.event.MouseListener")),
			                                               "mouseEntered");
			mouseExitedMethod          = MethodUtil.lookup((mouseListenerClass != null) ? mouseListenerClass : (mouseListenerClass = loadClass("java.awt.event.MouseListener")),
			                                               "mouseExited");
			mouseDraggedMethod         = MethodUtil.lookup((mouseMotionListenerClass != null) ? mouseMotionListenerClass : (mouseMotionListenerClass = loadClass("java.awt.event.MouseMotionListener")),
			                                               "mouseDragged");
			mouseMovedMethod           = MethodUtil.lookup((mouseMotionListenerClass != null) ? mouseMotionListenerClass : (mouseMotionListenerClass = loadClass("java.awt.event.MouseMotionListener")),
			                                               "mouseMoved");
			mousePressedMethod         = MethodUtil.lookup((mouseListenerClass != null) ? mouseListenerClass : (mouseListenerClass = loadClass("java.awt.event.MouseListener")),
			                                               "mousePressed");
			mouseReleasedMethod        = MethodUtil.lookup((mouseListenerClass != null) ? mouseListenerClass : (mouseListenerClass = loadClass("java.awt.event.MouseListener")),
			                                               "mouseReleased");
			textValueChangedMethod     = MethodUtil.lookup((textListenerClass != null) ? textListenerClass : (textListenerClass = loadClass("java.awt.event.TextListener")),
			                                               "textValueChanged");
			windowActivatedMethod      = MethodUtil.lookup((windowListenerClass != null) ? windowListenerClass : (windowListenerClass = loadClass("java.awt.event.WindowListener")),
			                                               "windowActivated");
			windowClosedMethod         = MethodUtil.lookup((windowListenerClass != null) ? windowListenerClass : (windowListenerClass = loadClass("java.awt.event.WindowListener")),
			                                               "windowClosed");
			windowClosingMethod        = MethodUtil.lookup((windowListenerClass != null) ? windowListenerClass : (windowListenerClass = loadClass("java.awt.event.WindowListener")),
			                                               "windowClosing");
			windowDeactivatedMethod    = MethodUtil.lookup((windowListenerClass != null) ? windowListenerClass : (windowListenerClass = loadClass("java.awt.event.WindowListener")),
			                                               "windowDeactivated");
			windowDeiconifiedMethod    = MethodUtil.lookup((windowListenerClass != null) ? windowListenerClass : (windowListenerClass = loadClass("java.awt.event.WindowListener")),
			                                               "windowDeiconified");
			windowIconifiedMethod      = MethodUtil.lookup((windowListenerClass != null) ? windowListenerClass : (windowListenerClass = loadClass("java.awt.event.WindowListener")),
			                                               "windowIconified");
			windowOpenedMethod         = MethodUtil.lookup((windowListenerClass != null) ? windowListenerClass : (windowListenerClass = loadClass("java.awt.event.WindowListener")),
			                                               "windowOpened");

		} catch (NotFoundException e) {

			// Failures are traced and swallowed so the class still initialises; a
			// NoClassDefFoundError thrown by loadClass inside the try is an Error, not an
			// Exception, so it is not caught here and escapes the initialiser.
			Debug.trace((awtElementImplClass != null) ? awtElementImplClass : (awtElementImplClass = loadClass("UK.co.selvovia.flexinet.mobility.awt.AWTElementImpl")),
			            "NotFoundException problem in static initialiser - " + e);
			
		} catch (Exception e) {

			Debug.trace((awtElementImplClass != null) ? awtElementImplClass : (awtElementImplClass = loadClass("UK.co.selvovia.flexinet.mobility.awt.AWTElementImpl")),
			            "General problem in static initialiser - " + e);

		}

	}


	/**
	 * This constructor takes Cluster followed by the EventListener by which and
	 * the eventSource by the event to be listened for is identified.
	 */
	public AWTElementImpl(Cluster myCluster, EventListener myEventListener, Object eventSource) {

		// Only stores the values read by event(); nothing is registered with AWT until an add
		// method is called.
		this.myCluster = myCluster;
		this.myEventListener = myEventListener;
		this.eventSource = eventSource;

	}


	/**
	 * Re-initialises the existing object before returning it.
	 */
	public AWTElement init(Cluster myCluster, EventListener myEventListener, Object eventSource) {

		// Overwrites the fields in place, so later events from any source this object is already
		// attached to go to the new Cluster and listener.
		this.myCluster = myCluster;
		this.myEventListener = myEventListener;
		this.eventSource = eventSource;

		// Returns this same object, so callers can chain init onto a reused element.
		return this;

	}


	/**
	 * Only a Button is accepted here; any other action source, such as a TextField, fails with
	 * ClassCastException at the cast. AWT is given this object, so actionPerformed below receives
	 * the event.
	 */
	public void addActionListener(Object registree) {

		((Button) registree).addActionListener(this);

	}


	/**
	 * Detaches this exact object, so it succeeds only where this instance was the one attached.
	 */
	public void removeActionListener(Object registree) {

		((Button) registree).removeActionListener(this);

	}


	/**
	 * Any Adjustable, such as a Scrollbar, is accepted.
	 */
	public void addAdjustmentListener(Object registree) {

		((Adjustable) registree).addAdjustmentListener(this);

	}


	public void removeAdjustmentListener(Object registree) {

		((Adjustable) registree).removeAdjustmentListener(this);

	}


    /**
     * Any Component works here; the focus, key, mouse and mouse-motion pairs below use the same
     * cast.
     */
    public void addComponentListener(Object registree) {

		((Component) registree).addComponentListener(this);

	}


	public void removeComponentListener(Object registree) {

		((Component) registree).removeComponentListener(this);

	}


    /**
     * Requires a Container; a plain Component fails at the cast.
     */
    public void addContainerListener(Object registree) {

		((Container) registree).addContainerListener(this);

	}


	public void removeContainerListener(Object registree) {

		((Container) registree).removeContainerListener(this);

	}


    public void addFocusListener(Object registree) {

		((Component) registree).addFocusListener(this);

	}


	public void removeFocusListener(Object registree) {

		((Component) registree).removeFocusListener(this);

	}


    /**
     * Any ItemSelectable, for example a Checkbox or a Choice.
     */
    public void addItemListener(Object registree) {

		((ItemSelectable) registree).addItemListener(this);

	}


	public void removeItemListener(Object registree) {

		((ItemSelectable) registree).removeItemListener(this);

	}


    public void addKeyListener(Object registree) {

		((Component) registree).addKeyListener(this);

	}


	public void removeKeyListener(Object registree) {

		((Component) registree).removeKeyListener(this);

	}


    public void addMouseListener(Object registree) {

		((Component) registree).addMouseListener(this);

	}


	public void removeMouseListener(Object registree) {

		((Component) registree).removeMouseListener(this);

	}


    public void addMouseMotionListener(Object registree) {

		((Component) registree).addMouseMotionListener(this);

	}


	public void removeMouseMotionListener(Object registree) {

		((Component) registree).removeMouseMotionListener(this);

	}


    /**
     * Only TextComponent subclasses, that is TextField and TextArea.
     */
    public void addTextListener(Object registree) {

		((TextComponent) registree).addTextListener(this);

	}


	public void removeTextListener(Object registree) {

		((TextComponent) registree).removeTextListener(this);

	}
	
	
    /**
     * Requires a Window, for example a Frame or a Dialog.
     */
    public void addWindowListener(Object registree) {

		((Window) registree).addWindowListener(this);

	}


    public void removeWindowListener(Object registree) {

		((Window) registree).removeWindowListener(this);

	}



	/**
	 * Every callback has this shape: the event is forwarded with its own cached Method and nothing
	 * is handled locally.
	 */
	public void actionPerformed(ActionEvent event) {

		event(event, actionPerformedMethod);

	}


	public void adjustmentValueChanged(AdjustmentEvent event) {

		event(event, adjustmentValueChangedMethod);

	}


	/**
	 * The four ComponentListener callbacks each forward with their own Method; componentAdded and
	 * componentRemoved below belong to ContainerListener.
	 */
	public void componentHidden(ComponentEvent event) {

		event(event, componentHiddenMethod);

	}


	public void componentMoved(ComponentEvent event) {

		event(event, componentMovedMethod);
		
	}


	public void componentResized(ComponentEvent event) {

		event(event, componentResizedMethod);
		
	}


	public void componentShown(ComponentEvent event) {

		event(event, componentShownMethod);
		
	}


	public void componentAdded(ContainerEvent event) {

		event(event, componentAddedMethod);
		
	}


	public void componentRemoved(ContainerEvent event) {

		event(event, componentRemovedMethod);
		
	}


	public void focusGained(FocusEvent event) {

		event(event, focusGainedMethod);
		
	}


	public void focusLost(FocusEvent event) {

		event(event, focusLostMethod);
		
	}


	public void itemStateChanged(ItemEvent event) {

		event(event, itemStateChangedMethod);

	}


	public void keyPressed(KeyEvent event) {

		event(event, keyPressedMethod);

	}


	public void keyReleased(KeyEvent event) {

		event(event, keyReleasedMethod);

	}


	public void keyTyped(KeyEvent event) {

		event(event, keyTypedMethod);

	}


	public void mouseClicked(MouseEvent event) {

		event(event, mouseClickedMethod);

	}


	public void mouseEntered(MouseEvent event) {

		event(event, mouseEnteredMethod);

	}


	public void mouseExited(MouseEvent event) {

		event(event, mouseExitedMethod);

	}


	public void mousePressed(MouseEvent event) {

		event(event, mousePressedMethod);

	}


	public void mouseReleased(MouseEvent event) {

		event(event, mouseReleasedMethod);

	}


	/**
	 * mouseDragged and mouseMoved arrive only after addMouseMotionListener; addMouseListener alone
	 * never delivers them.
	 */
	public void mouseDragged(MouseEvent event) {

		event(event, mouseDraggedMethod);

	}


	public void mouseMoved(MouseEvent event) {

		event(event, mouseMovedMethod);

	}
	
	
    public void textValueChanged(TextEvent event) {

		event(event, textValueChangedMethod);

	}


    public void windowActivated(WindowEvent event) {

		event(event, windowActivatedMethod);

	}


    public void windowClosed(WindowEvent event) {

		event(event, windowClosedMethod);

	}


    public void windowClosing(WindowEvent event) {

		event(event, windowClosingMethod);

	}


    public void windowDeactivated(WindowEvent event) {

		event(event, windowDeactivatedMethod);

	}


    public void windowDeiconified(WindowEvent event) {

		event(event, windowDeiconifiedMethod);

	}


    public void windowIconified(WindowEvent event) {

		event(event, windowIconifiedMethod);

	}


    public void windowOpened(WindowEvent event) {

		event(event, windowOpenedMethod);

	}


	/**
	 * For generic event handling calls the passed Method on the EventListener
	 * within the Cluster, with the passed AWTEvent as its argument.
	 */
	void event(AWTEvent event, Method method) {

		// A one-slot array, because every listener method takes exactly one event parameter.
		Object[] invocationArguments = new Object[1];

		invocationArguments[0] = event;

		try {

			// Forwarding is left wholly to Encapsulate.invoke with the Cluster, target, Method and
			// arguments; if the Method field is null because its lookup failed, that null is
			// passed on as well.
			Encapsulate.invoke(myCluster, myEventListener, method, invocationArguments);

		} catch (InvocationTargetException e) {

			// InvocationTargetException wraps an exception thrown by the target listener itself,
			// so the trace shows that inner exception rather than the wrapper.
			Debug.trace(this, "failure: Cluster: " + myCluster + "\nAWTEvent: " + event + "\nMethod: " + method + "\nInvocationTargetException: " + e.getTargetException());

		} catch (Exception e) {

			// Any other Exception is also traced and swallowed, so none propagates back into the
			// AWT code that called the listener method.
			Debug.trace(this, "Cluster: " + myCluster + "\nAWTEvent: " + event + "\nMethod: " + method + "\nException: " + e);

		}

	}


	/**
	 * Used in the static initialiser to call Class.forName() and to convert a
	 * ClassNotFoundException to an Error.
	 */
	static Class loadClass(String className) {

		try {

			// Class.forName with one argument uses the loader of the calling class, that is the
			// one that loaded this class.
			return Class.forName(className);

		} catch (ClassNotFoundException e) {

			// Converted to an Error because the static initialiser's catches handle only
			// Exception; the message naming the missing class is kept.
			throw new NoClassDefFoundError(e.getMessage());

		}

	}


}
