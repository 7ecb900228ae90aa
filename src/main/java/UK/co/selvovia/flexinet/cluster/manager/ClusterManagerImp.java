package UK.co.selvovia.flexinet.cluster.manager;

import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.cluster.ClusterComms;
import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.cluster.ClusterState;
import UK.co.selvovia.flexinet.cluster.UnMatchedLockException;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.call.MethodUtil;
import UK.co.selvovia.flexinet.core.naming.Tagged;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implementation of the ClusterManager interface.
 * 
 * <p>
 * A ClusterManagerImp can either be included into a cluster by wrapping or
 * composition. If included by wrapping the wrapper must interpose itself between
 * this class and the ClusterComms object passed via
 * {@link ClusterManagerImp#setComms(ClusterComms)}.
 * <p>
 * Note the {@link #waitOnlyThread()} method joins the other threads of the
 * current thread's group one at a time until only the current thread is left.
 *
 */
public class ClusterManagerImp implements Cluster, ClusterManager
{
	protected ThreadGroup threadGroup;	
	// initialized is set once the cluster has been created or had its
	// contents set.
	protected boolean initialized=false;
	
	protected boolean dead=false;
	protected int lockCount=0;
	protected Object cluster;
	protected ClusterComms comms;
	protected Tagged distinguishedIface;
	
	private static Class clusterClass;
	private static Class taggedClass;
	private static Class exceptionClass;
	private static Class clusterManagerImpClass;
	
	// <i>Obtain a new exemplar of {@link ClusterManagerImp} using the given
	// thread group name.</i>
	public static ClusterManagerImp newUnwrapped(String str)
	{ return new ClusterManagerImp(str); }

	// <i>Obtain a new exemplar of {@link ClusterManagerImp} using the default
	// thread group name."<cluster>"</i>
	public static ClusterManagerImp newUnwrapped()
	{ return new ClusterManagerImp(); }
	
	// <i>Map a fully qualified class name string into a Class reference. A
	// {@link LinkageError} is raised if no corresponding class exists.</i>
	static Class classForName(String str)
	{
		try
		{ return Class.forName(str); }
		catch (ClassNotFoundException cnfe)
		{
			throw (new NoClassDefFoundError(cnfe.getMessage()));
		} 
	}
	
	
	// <i>Names this object as the {@link Cluster} interface with the
	// distinguished id 1 and returns it tagged with that interface.</i>
	public Tagged getClusterIface()
	{
		// comms must already be set. The manager is named as Cluster with the fixed id 1 before it
		// is handed out.
		Debug.assert_
		(	comms.nameIface(this,clusterClass==null?
		    clusterClass=classForName("UK.co.selvovia.flexinet.cluster.Cluster"):clusterClass,
		    1,false),
		    "ClusterManagerImp unable to name Cluster with "+
		    "its distinguished id of 1" );
		
		return (new Tagged(this,clusterClass==null?
		    clusterClass=classForName("UK.co.selvovia.flexinet.cluster.Cluster"):clusterClass));
	}
	
	// <i>Set the comms up for a new cluster {@link ClusterManagerImp}.
	// Only the first call has effect.</i>
	public void setComms(final ClusterComms comms)
	
	{
		if (this.comms==null)
		{
			this.comms=comms;
		}
	}
	
	
	/* Allocates the cluster object and sets up its environment. If arguments
	are supplied, a matching init method is called on it and its result becomes
	the distinguished interface.*/
	public synchronized Tagged createObject
	(final Class theClass,final Object[] args) throws InstantiationException
	{
		Method initMethod;
		
		// A manager is populated once. After createObject or setContents succeeds, both refuse
		// with InstantiationException.
		if (initialized) throw (new InstantiationException());
		
		try
		{
			// This needs an accessible no-argument constructor. An inaccessible one is reported
			// and rethrown as InstantiationException.
			cluster=theClass.newInstance();
		} catch (IllegalAccessException iae)
		{
			Debug.help("Cluster creation failed as construc"+
									"tor for "+theClass.getName()+" is not public");
			throw (new InstantiationException());
		}
		// The hook runs before init, so the new object can observe its environment during init.
		setClusterEnvironment(cluster);
		
		if (args!=null)
		{ 
			try 
			{
				initMethod=MethodUtil.matchMethod(cluster.getClass(),"init",args);
			} catch (NotFoundException nfe)
			{
				// If no init matches, arguments of exactly class Tagged (not subclasses) are
				// replaced in the caller's array by their iface, and the match is retried once.
				int idx;
				boolean tagarg=false;
				/* allow Caller to use Tagged as argument to init methods*/
				for (idx=0;idx<args.length;idx++)
				{
					if ((args[idx]!=null)&&
						(args[idx].getClass()==
							(taggedClass==null?
								taggedClass=classForName("UK.co.selvovia.flexinet.core.naming.Tagged"):
									taggedClass)))
					{
						tagarg=true;
						args[idx]=((Tagged)args[idx]).iface;
					}
				}
				if (tagarg)
				{
					try
					{
						initMethod=MethodUtil.matchMethod
							(cluster.getClass(),"init",args);					
					} catch (NotFoundException nfe2)
					{
						Debug.help("No accessible init method found on class"+
									" "+cluster.getClass().getName()+" to match"+
									" newCluster(...) arguments");
						throw (new InstantiationException());						
					}
				}
				else
				{
					Debug.help("No accessible init method found on class"+
								" "+cluster.getClass().getName()+" to match"+
								" newCluster(...) arguments");
					throw (new InstantiationException());
				}
			}
			Object ret;
			try
			{
				// Any failure in or around init is logged and null is returned. initialized stays
				// false, so createObject may be called again.
				ret=initMethod.invoke(cluster,args);
			} catch (InvocationTargetException ite)
			{
				Throwable td=ite.getTargetException();
				
				Debug.help("Cluster creation failed. "+"call on init(..) raised "+td);
				return null;
			} catch (Throwable e)
			{
				Debug.help("Cluster creation failed. "+"call on init(..) raised "+e);
				return null;
			}
			// A null result, including from a void init, leaves no distinguished interface.
			if (ret!=null)
			{ distinguishedIface=new Tagged(ret,initMethod.getReturnType()); }
			else distinguishedIface=null;
		}
		else
		{ distinguishedIface=null; }
		initialized=true;
		return distinguishedIface;
	}
	
	/* Restores the cluster from a previously captured ClusterState.
	*/
	public synchronized void setContents(final ClusterState state) throws InstantiationException
	{
		if (initialized) throw (new InstantiationException());
		// cluster is replaced before the exports are checked. A rejected export set throws with
		// initialized still false.
		cluster=state.cluster;
		if (comms.setExports(state.exports))
		{ distinguishedIface=state.distinguishedIface;
		}
		else throw (new InstantiationException());
		// A restored nonzero count keeps new calls held in startCall until matching unlocks.
		lockCount=state.lockCount;
		initialized=true;
	}

	
	/* Captures the current state of the cluster.
	*/
	protected ClusterState getContents()
	{
		ClusterState state=new ClusterState();
		state.lockCount=lockCount;
		// The state refers to the live cluster object rather than a copy.
		state.cluster=cluster;
		state.exports=comms.getExports();
		state.distinguishedIface=distinguishedIface;
		return state;
	}
	
	/*
	Calls restart on the cluster- by default this does nothing but Cluster implementors can
	implement it. This method WILL always return true ...
	*/
	public boolean restart(final Exception e)
	{
		try
		{
			// This looks up a public restart(Exception) on the cluster's class. If it is absent or
			// throws, that is ignored, so the result is always true.
			Class exceptionClassArray[]=new Class[1];
			exceptionClassArray[0]=exceptionClass==null?
					exceptionClass=classForName("java.lang.Exception"):
						exceptionClass;
			Method restartMethod=
				cluster.getClass().getMethod("restart",exceptionClassArray);
			if (restartMethod==null) return true;
			Object[] arguments=new Object[1];
			arguments[0]=e;
			try
			{
				restartMethod.invoke(cluster,arguments);
			} catch (Exception e2) 
			{ }
			
		} catch (NoSuchMethodException nsme)
		{
			/* Cluster does not implement restart */
		}
		
		return true;
	}
	
	/*
	Lock the cluster; calls are held in startCall until it is unlocked again.
	*/
	public synchronized void lock()
	{ lockCount++; }
	
	/*
	Unlock the cluster, releasing waiting calls when the last lock is removed.
	*/
	public synchronized void unlock() throws UnMatchedLockException
	{
		// After destroy, unlock does nothing, even when unmatched, because destroy has already
		// zeroed the count.
		if (dead) return;
		if (lockCount>0)
		{
			lockCount--;
			// Waiters wake only at zero. For example, two locks need two unlocks before calls
			// resume.
			if (lockCount==0) notifyAll();
		}
		else throw (new UnMatchedLockException());
	}
	
	
	/*
	Wait until the cluster is unlocked; returns false if the cluster has been destroyed.
	*/
	public synchronized boolean startCall()
	{
		while (true)
		{
			// dead is tested before the count, so a destroyed cluster refuses every call whether
			// locked or not.
			if (dead) return false;
			if (lockCount==0) return true;
			try
			{
				// Interrupts are swallowed and the wait resumes, so a caller held here cannot be
				// interrupted out.
				wait();
			} catch (InterruptedException ie)
			{	}
		}
	}
	
	public synchronized void endCall() 
	{
	}
	
	
	public ThreadGroup getThreadGroup()
	{ return threadGroup; }
	
	/* Hook to allow ClusterManagerImp subtypes to set-up the tagged cluster
	with an aspect relevant to their target environment. The setting of the
	aspect may then be observed by the newly instanced object. The aspect
	will be set into the cluster object before init is invoked.
	Should only be called by {@link ClusterManagerImp#createObject}hence
	protected rather than private.
	*/
	protected void setClusterEnvironment(final Object taggedCluster)
	{ }
	
	/*
	Destroy all state associated with the cluster.
	*/
	public void destroy()
	{
		// comms is torn down outside the monitor and before dead is set. Calls admitted in between
		// still see the cluster alive.
		comms.destroy();
		synchronized (this)
		{
			dead=true;
			if (lockCount>0)
			{
				lockCount=0;
				// Zeroing the count and notifying releases every caller in startCall, and each
				// then sees dead and returns false.
				notifyAll();
			}
		}
	}
	
	protected void waitOnlyThread()
	{
		Thread[] list;
		// This uses the current thread's group, not threadGroup, so it must be called from a
		// thread of the group to be drained.
		if (Thread.currentThread().getThreadGroup().activeCount()>1)
		{
			list=new Thread[2];
			Thread cur=Thread.currentThread();
			// With two slots, enumerate returns 1 only when the current thread is the sole thread
			// left, subgroups included. Each pass joins whichever listed thread is not the current
			// one.
			while (Thread.currentThread().getThreadGroup().enumerate(list)!=1)
			{
				try
				{
					if (list[0]==cur) list[1].join(); else list[0].join();
				} catch (InterruptedException ie)
				{ }
			}
		}
	}
	
	protected ClusterManagerImp(String str)
	{ threadGroup=new ThreadGroup(str); }
	
	// <i>Constructs an uninitialized {@link ClusterManagerImp} using the default
	// thread group name "&lt;cluster&gt;"</i>
	protected ClusterManagerImp()
	{ threadGroup=new ThreadGroup("<cluster>"); }
}
