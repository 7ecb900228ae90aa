package UK.co.selvovia.flexinet.util.applet;

import UK.co.selvovia.flexinet.core.Debug;

public class JVMAccess
{
	/** In applet mode, some calls may trigger security exceptions; these flags select routing them
	 * through SecurityHack instead of calling them directly. In application mode, these variables are always true.
	 */
	public static boolean applet=false;	// true if in applet mode
	public static boolean udpsend=true;	// do sock.send directly
	public static boolean classcreate=true;	// do Class.forName directly
	public static boolean iptostring=true;	// do InetAddress.toString directly
	public static boolean getlocalhost=true;	// do InetAddress.getLocalHost directly

	/**
	 * Any installed security manager counts as applet mode. getlocalhost stays true even then.
	 */
	static
	{
		if (System.getSecurityManager() != null)
	{
		Debug.trace(JVMAccess.jvmAccessClass != null ? JVMAccess.jvmAccessClass : (jvmAccessClass = classForName("UK.co.selvovia.flexinet.util.applet.JVMAccess")),
			"In applet - assume restricted access");
		applet = true;
	
		// all the below are, for certain Sandbox JVMs, false
		iptostring = false;
		udpsend = false;
		classcreate = false;
	}
	else
	{
		applet = false;		// not in sandbox, call directly
	}
	}
	
	static Class jvmAccessClass;
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked error.
	 */
	static Class classForName(String s)
	{
	
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
