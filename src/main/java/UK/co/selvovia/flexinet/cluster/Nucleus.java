/*
 * Creates one process-wide CapsuleComms and wraps capsule managers in it. The init overloads
 * default to the JustMagenta comms class, which is loaded on first use and cached in a static
 * field. init shows the splash screen, then createCapsuleComms picks the comms class from the
 * flexinet.capsulecommsinit property or the argument and calls its static newInstance method by
 * reflection. wrapCapsule and getBootstrap call init themselves, so callers need no set-up order.
 */
package UK.co.selvovia.flexinet.cluster;

import UK.co.selvovia.flexinet.cluster.awt.SplashScreen;
import UK.co.selvovia.flexinet.cluster.naming.MobileNamer;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.util.applet.JVMAccess;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Initialises MOW: shows the SplashScreen if enabled and sets up
 * the comms in use.
 */


public class Nucleus  {

    static {
	UK.co.selvovia.flexinet.Copyright.echo();
    }

    static protected CapsuleComms capsuleComms;
    /**
     * Once set, init returns true at once, even if the first attempt left capsuleComms null.
     */
    static protected boolean inited;
    static protected MobileNamer mobileNamer;

    static Class justMagentaClass;
    static Class nucleusClass;
    static Class stringClass;

    @SuppressWarnings("deprecation")
	static protected void splashScreen(String title) {

	if (title == null) title="MOW";

	// Only show a splash screen when not running as an applet and the
	// MOW.AWTenabled property allows it.

        if (!JVMAccess.applet) {
	    String theProp=System.getProperty("MOW.AWTenabled","true");
   	    // Any property value other than "true", ignoring case, turns the splash off; with no
   	    // property set, it is shown.
   	    if (new Boolean(theProp))
	      new SplashScreen(title).show();
	}
    }

    static public boolean init() {
	return init(justMagentaClass != null ? justMagentaClass :
		    (justMagentaClass=loadClass("UK.co.selvovia.flexinet.cluster.comms.JustMagenta")),
		    null);
    }

    static public boolean init(String title) {
	return init(justMagentaClass != null ? justMagentaClass : 
		    (justMagentaClass=loadClass("UK.co.selvovia.flexinet.cluster.comms.JustMagenta")),
		    title);
    }

    static public boolean init(Class defaultCapsuleComms, String newTitle) {
      if (inited) return true;

      splashScreen(null);

      mobileNamer=null;					// reset to default

      capsuleComms=createCapsuleComms(defaultCapsuleComms,newTitle);

      inited=true;
      if (capsuleComms == null) return false;

      return true;
    }

    static public String getBootstrap() {
	init();
	return capsuleComms.getBootstrap();
    }

    /**
     * Passing a null argument class lets the comms deduce the root interface from the manager, and
     * the current mobileNamer decides how names are generated.
     */
    static public void wrapCapsule(UK.co.selvovia.flexinet.cluster.CapsuleManager cluster) {
	init();

        // Wrap up the supplied cluster in the comms we've created.
	capsuleComms.wrap(cluster,null,mobileNamer,null);
    }

    static public void wrapCapsule(UK.co.selvovia.flexinet.cluster.CapsuleManager cluster,
				   String theGlobalName, boolean sticky)
	    throws BadName {
	init();

        // Wrap up the supplied cluster in the comms we've created.
	capsuleComms.wrap(cluster,null,theGlobalName,sticky,null);
    }

    static protected CapsuleComms createCapsuleComms(Class defaultCapsuleComms, String title) {
	// When this property is set it overrides the class argument, and it is resolved through
	// ClassRepository rather than Class.forName.
	String theProp=System.getProperty("flexinet.capsulecommsinit");
	try {

	    Class theClass;

            if (theProp != null)
		theClass=ClassRepository.forName(theProp);
	    else
		if (defaultCapsuleComms != null) theClass=defaultCapsuleComms;
		else theClass=(justMagentaClass != null) ? justMagentaClass :
			 (justMagentaClass=loadClass("UK.co.selvovia.flexinet.cluster.comms.JustMagenta"));

	    Method theMethod;

	    // A null title selects the static no-argument newInstance; otherwise newInstance(String)
	    // is looked up and given the title, so the comms class must declare whichever one is used.
	    if (title == null) {
		theMethod= theClass.getMethod("newInstance", new Class[]{});
		return ((CapsuleComms)theMethod.invoke(null, new Object[] {}));
	    } else {
		theMethod= theClass.getMethod("newInstance", new Class[]{
		    (stringClass != null) ? stringClass: (stringClass=loadClass("java.lang.String"))
		}
		);
		return ((CapsuleComms)theMethod.invoke(null, new Object[] {title}));
	    }

	} catch (InvocationTargetException inv) {
	    System.err.println("Binder initialization threw exception:");
	    inv.getTargetException().printStackTrace();
	    System.err.println("Caught at:");
	    inv.printStackTrace();
	} catch (Exception badGuy) {
	    System.err.println("Exception during binder initialization");
	    badGuy.printStackTrace();
	}

	// Any exception while creating the comms prints its traces and ends the JVM with status 1.
	System.exit(1);
	return null;
    }

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so the lazy class lookups
     * need no checked handling.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }

}
