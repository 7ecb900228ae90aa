package UK.co.selvovia.flexinet.cluster;

import UK.co.selvovia.flexinet.cluster.naming.OutdatedNameException;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.call.MethodUtil;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class provides a set of methods which can be used to
 * execute methods of an encapsulcialised object
 * designed around a ClusterManager.
 *
 * Requires MethodUtil class.
 * @see UK.co.selvovia.flexinet.core.call.MethodUtil
 */
public class Encapsulate {

    /**
     * Used to manually encapsulate an object.
     * @param generator  a Generator instance which generates names for the
     * given interface.
     * @param resolver  a Resolver which can match the given class.
     * @param obj  the object to be encapsulated.
     * @param iface  the interface the object is to be encapsulated as.
     * @return         the encapsulated object, or null if obj is null or
     * the generated name cannot be resolved.
     */
	public static java.lang.Object encapsulateIface(
			UK.co.selvovia.flexinet.core.naming.Generator generator,
			UK.co.selvovia.flexinet.core.naming.Resolver resolver,
			java.lang.Object obj, java.lang.Class iface) {
		// A null object yields null without generating a name.
		if (obj==null)
		    return null;

		Name name=generator.generateName(obj,iface);

		// A name the resolver rejects yields null rather than a BadName for the caller.
		try {
		    return resolver.resolveName(name, iface);
		} catch (BadName t) {
		    return null;
		}
	}

    /**
     * Used to invoke methods on an object defined by a ClusterManager.
     * The call runs on a separate thread in the cluster's thread group.
     *
     * @param cluster  the ClusterManager instance owning the object.
     * @param obj      the object whose method is to be invoked.
     * @param theClusterMethod  the method to be invoked. The object must
     * implement the class this method is defined for.
     * @param args  array of objects for the call. Values will be wrapped
     * if primitives.
     * @return an instance  of Object corresponding to the object returned
     * by theClusterMethod or a wrapped primitive value if the call returns one.
     * @exception InvocationTargetException wraps any exceptions
     * returned by the method.
     * @exception OutdatedNameException if the cluster refuses the call.
     * @exception IllegalAccessException if this Method object is
     * enforcing Java language access control and the underlying
     * class of the 1st arg method is inaccessible.
     * @exception IllegalArgumentException if the arguments don't match the method.
     * @exception InterruptedException if interrupted while awaiting the reply.
     */
	public static java.lang.Object invoke(UK.co.selvovia.flexinet.cluster.ClusterManager cluster,
	                               java.lang.Object obj,
	                               java.lang.reflect.Method theClusterMethod,
	                               java.lang.Object[] args) 
	     throws InvocationTargetException, OutdatedNameException,
                    IllegalAccessException, IllegalArgumentException,
                    InterruptedException {

	    // Acquire the lock for the cluster.

      Object result;

      EThread thread;
      // Locking the manager makes startCall and thread start one step, so two callers cannot
      // interleave between the lock check and the start.
      synchronized (cluster) {
	  // On false no thread starts and no endCall is owed; on true the EThread makes the matching
	  // endCall when its call ends.
	  if (!cluster.startCall()) 
	      throw new OutdatedNameException(); 
	  thread=new EThread(cluster,obj,theClusterMethod,args); //not really elegent
	  thread.start();
      }
      // The caller blocks until the call finishes; an interrupt here is what surfaces as
      // InterruptedException.
      thread.join();

      // Exceptions captured on the call thread are rethrown here with their declared types, so
      // callers see them as if the call were direct.
      if (thread.exception == null) {
	  result=thread.result;
      } else if (thread.exception instanceof IllegalAccessException) {
	  throw (IllegalAccessException) thread.exception;
      } else if (thread.exception instanceof java.lang.IllegalArgumentException) {
	  throw (IllegalArgumentException) thread.exception;
      } else if (thread.exception instanceof java.lang.reflect.InvocationTargetException) {
	  throw (InvocationTargetException) thread.exception;
      } else if (thread.exception instanceof InterruptedException) {
	  throw (InterruptedException) thread.exception;
      } else {
	  // Any other captured exception, such as a runtime exception from invoke, goes to Debug.bug;
	  // if that returns, the result is null.
	  Debug.bug("Bad exception Return");
	  result=null;
      }

	return result;

    }

    /**
     * Used to invoke methods on an object defined by a ClusterManager.
     * The method is matched by name and arguments on the object's class.
     *
     * @param cluster  the ClusterManager instance owning the object.
     * @param obj       the object whose method is to be invoked.
     * @param theClusterMethod  the name of the method to be invoked.
     * @param args  array of objects for the call. Values will be wrapped
     * if primitives.
     * @return an instance  of Object corresponding to the object returned
     * by theClusterMethod or a wrapped primitive value if the call returns one.
     * @exception InvocationTargetException wraps any exceptions
     * returned by the method.
     * @exception OutdatedNameException if the cluster refuses the call.
     * @exception IllegalAccessException if this Method object is
     * enforcing Java language access control and the underlying
     * class of the 1st arg method is inaccessible.
     * @exception IllegalArgumentException if no matching method is found
     * or the arguments don't match it.
     * @exception InterruptedException if interrupted while awaiting the reply.
     */

	public static java.lang.Object invoke(UK.co.selvovia.flexinet.cluster.ClusterManager cluster,
	                            java.lang.Object obj,
                                    java.lang.String theClusterMethod,
                                    java.lang.Object[] args) 
		throws InvocationTargetException, OutdatedNameException,
                       IllegalAccessException, IllegalArgumentException, InterruptedException {

      Method method;

      try {
	// The method is matched against the runtime class of obj, so obj must not be null here.
	method=MethodUtil.matchMethod(obj.getClass(),theClusterMethod,args);
      } catch (NotFoundException noMethod) {
	  // A missing method is reported as IllegalArgumentException, which the caller already has to
	  // handle.
	  throw new IllegalArgumentException("method not found");
      }

      return invoke(cluster,obj,method,args);
    }


    /**
     * Turns the checked ClassNotFoundException into an unchecked error so callers need no try
     * block.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }

}
