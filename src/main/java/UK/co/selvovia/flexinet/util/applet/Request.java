package UK.co.selvovia.flexinet.util.applet;

/**
 * Work item for SecurityHack. Its thread writes done and exception, and the caller reads them
 * after waiting on this object.
 */
class Request
{
	Request next;	// next in list
	boolean done=false;
	Throwable exception;	// non null if we have an exception
}
