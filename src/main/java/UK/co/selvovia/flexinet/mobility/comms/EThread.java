package UK.co.selvovia.flexinet.mobility.comms;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.mobility.Cluster;

import java.lang.reflect.Method;

/**
 * Execute a localobject.method(args) call on a new thread.
 *
 */
class EThread extends Thread
{
	/**
	 * target cluster.
	 *
	 */
	Cluster cluster;
	/**
	 * target object
	 *
	 */
	Object obj;
	/**
	 * method to invoke on target object
	 *
	 */
	Method method;
	/**
	 * args for method request
	 *
	 */
	Object []args;
	/**
	 * returned value from request
	 *
	 */
	Object result;
	/**
	 * exception return value from request
	 *
	 */
	Exception exception;

	/**
	 * The call thread is created in the thread group of the cluster's comms, so cluster.comms must
	 * already be set.
	 */
	EThread(final Cluster cluster, final Object obj, final Method method,
		final Object [] args)
	{
		super(cluster.comms.getThreadGroup(), "Call");
		this.cluster= cluster;
		this.obj= obj;
		this.method= method;
		this.args= args;
	}

	/**
	 * Perform the invocation, keep its result or exception, then
	 * tell the cluster the call has finished.
	 */
	public void run()
	{
		Debug.trace(this, "do call");

		// Exceptions and ThreadDeath are both caught, so endCall is still reached. A stopped call
		// is recorded as an InterruptedException.
		try
		{
			/* make the method call */
			result= method.invoke(obj, args);
		}
		catch (final Exception e)
		{
			/* pick up the exception */
			exception= e;
		}
		catch (final ThreadDeath dead)
		{
			/* the thread was stopped */
			exception= new InterruptedException();
		}
		/* notify the cluster that the call has finished */
		cluster.endCall();
		Debug.trace(this, "finished");
	}
}
