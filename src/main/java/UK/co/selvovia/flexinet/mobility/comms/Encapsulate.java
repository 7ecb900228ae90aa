package UK.co.selvovia.flexinet.mobility.comms;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.call.MethodUtil;
import UK.co.selvovia.flexinet.mobility.Cluster;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides a static encapsulate for the
 * invocation of methods as per the invocation model
 *
 */
public class Encapsulate
{
	/**
	 * Runs the method on a new EThread and blocks until that thread ends. If startCall refuses, no
	 * thread is started and OutdatedNameException is thrown.
	 */
	public static Object invoke(final Cluster cluster, final Object obj,
		final Method method, final Object [] args)
				throws InvocationTargetException,
				OutdatedNameException,
				IllegalAccessException,
				IllegalArgumentException,
				InterruptedException
	{
		EThread thread;

		Debug.trace(Encapsulate.class, "invoke() started (cluster=" + cluster + ")");
		/*
		 * other threads trying to enter cluster will need
		 * to check if the name is still valid when they are allowed
		 * in.
		 */
		synchronized (cluster)
		{
			/* new name is in place? */
			if (!cluster.startCall())
			{
				Debug.trace(Encapsulate.class, "startcall returned false");
				throw new OutdatedNameException();
			}
			/*
			 * perform the call on a new thread
			 */
			thread= new EThread(cluster, obj, method, args);
			// The thread is started while the cluster lock is held, but it is joined outside the
			// lock. The lock is therefore not held for the length of the call.
			thread.start();
		}
		/*
		 * once started we wait for the result
		 */
		Debug.trace(Encapsulate.class, "join with " + Debug.getThreadID(thread));
		// If this wait is interrupted, InterruptedException reaches the caller while the EThread
		// keeps running.
		thread.join();

		Debug.trace(Encapsulate.class, "joined with calling thread");

		/*
		 * do the right thing with the exception or result returned
		 */
		if (thread.exception != null)
		{
			/*
			 * rethrow the exceptions this method declares,
			 * anything else is reported as a bug
			 */
			if (thread.exception instanceof IllegalAccessException)
				throw (IllegalAccessException) thread.exception;
			// Only the declared exception types are rethrown. An InvocationTargetException
			// wraps whatever the target method threw.
			if (thread.exception instanceof IllegalArgumentException)
				throw (IllegalArgumentException) thread.exception;
			if (thread.exception instanceof InvocationTargetException)
				throw (InvocationTargetException) thread.exception;
			if (thread.exception instanceof InterruptedException)
				throw (InterruptedException) thread.exception;
			// Any other recorded exception goes to Debug.bug, and null is returned if that returns.
			Debug.bug("Bad exception Return");
			return null;
		}
		// Method.invoke gives null for a void method, so null here can mean either a void call or
		// a null result.
		return thread.result;
	}
	/**
	 * Helper which allows the variable args to be ignored.
	 * If the method is missing an exception is thrown here
	 * so that we don't have to do this at the other side
	 */
	public static Object invoke(final Cluster cluster, final Object obj,
		final String methodname) throws InvocationTargetException,
				OutdatedNameException,
				IllegalAccessException,
				IllegalArgumentException,
				InterruptedException
	{
		final Method method;
		/*
		 * try and find the method that matches the name and
		 * throw an exception if it doesn't.
		 */
		try
		{
			// Matched by name alone, since this form passes no arguments.
			method=
				MethodUtil.lookup(obj.getClass(), methodname);
		}
		catch (final NotFoundException e)
		{
			/*
			 * Throw up the exception on stub
			 * side that the method is unknown
			 */
			throw new IllegalArgumentException("method not found");
		}
		// An empty array is passed, never null.
		return invoke(cluster, obj, method, new Object[0]);
	}
	/**
	 * Helper which allows the variable args to be ignored.
	 * If the method is missing an exception is thrown here
	 * so that we don't have to do this at the other side
	 */
	public static Object invoke(
		final Cluster cluster,
		final Object obj,
		final String methodname,
		final Object arg)
		throws InvocationTargetException,
		OutdatedNameException,
		IllegalAccessException,
		IllegalArgumentException,
		InterruptedException
	{
		final Method method;
		final Object[] args= new Object[1];
		args[0]= arg;
		/*
		 * try and find the method that matches the name and
		 * args and throw an exception if it doesn't.
		 */
		try {
			// The method is chosen from the name and the runtime arguments. A miss becomes
			// IllegalArgumentException, so callers only see the declared exceptions.
			method=
				MethodUtil.matchMethod(
					obj.getClass(),
					methodname,
					args);
		} catch (final NotFoundException e) {
			/*
			 * Throw up the exception on stub
			 * side that the method is unknown
			 */
			throw new IllegalArgumentException("method not found");
		}
		return invoke(cluster, obj, method, args);
	}
	/**
	 * Helper which allows the variable args to be ignored.
	 * If the method is missing an exception is thrown here
	 * so that we don't have to do this at the other side
	 */
	public static Object invoke(
		final Cluster cluster,
		final Object obj,
		final String methodname,
		final Object arg1,
		final Object arg2) 
		throws InvocationTargetException,
		OutdatedNameException,
		IllegalAccessException,
		IllegalArgumentException,
		InterruptedException
	{
		final Method method;
		final Object[] args= new Object[2];
		args[0]= arg1;
		args[1]= arg2;
		/*
		 * try and find the method that matches the name and
		 * args and throw an exception if it doesn't.
		 */
		try {
			method=
				MethodUtil.matchMethod(
					obj.getClass(),
					methodname,
					args);
		} catch (final NotFoundException e) {
			/*
			 * Throw up the exception on stub
			 * side that the method is unknown
			 */
			throw new IllegalArgumentException("method not found");
		}
		return invoke(cluster, obj, method, args);
	}

}
