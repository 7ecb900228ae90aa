package UK.co.selvovia.flexinet.cluster;

import java.lang.reflect.Method;

/**
 * Helper thread class used by Encapsulate to run a call on an object
 * within the thread group of its cluster. All instance variables 
 * are populated at creation - no assumptions on when its run method called.
 * @see UK.co.selvovia.flexinet.cluster.Encapsulate
 */
class EThread extends Thread  {
    /** The exception returned by the thread's method call if one occurs. */
  Exception exception=null;
    /** The thread's result if an object is returned; null otherwise */
  Object result=null;

    /** ClusterManager implementation being encapsulated. */
  ClusterManager cluster;
    /** The object whose method is to be called. */
  Object obj;
    /** The reflection method item to call. */
  Method method;
    /** The arguments to be supplied to the method. */
  Object[] args;
 
  public void run() {
      try {
	result=method.invoke(obj,args);
      } catch (Exception badGuy) { // capture it and pass back
	exception=badGuy;
      } catch (ThreadDeath stop) {
	// A stopped thread is recorded as InterruptedException rather than dying, so endCall below is
	// still reached.
	exception=new InterruptedException();
      }
      // Runs after every outcome, balancing the successful startCall made before this thread was
      // started.
      cluster.endCall();
  }

  EThread(ClusterManager cluster, Object obj, Method method,Object[] args) {
      // Running in the cluster's thread group keeps every call on the cluster's services inside
      // that one group.
      super(cluster.getThreadGroup(), "Call");
      this.cluster=cluster;
      this.obj=obj;
      this.method=method;
      this.args=args;
  }

}
