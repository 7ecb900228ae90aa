package UK.co.selvovia.flexinet.mobility.comms;

import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.basecomms.binders.bicache.NameRecord;
import UK.co.selvovia.flexinet.basecomms.binders.choice.CName;
import UK.co.selvovia.flexinet.basecomms.binders.choice.Choice;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.MobileObject;
import UK.co.selvovia.flexinet.mobility.binders.LightBlue;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;
import UK.co.selvovia.flexinet.mobility.naming.MobileName;
import UK.co.selvovia.flexinet.mobility.naming.MobileNamer;
import UK.co.selvovia.flexinet.mobility.place.LocalPlace;
import UK.co.selvovia.flexinet.rex.binders.green.GreenResolver;

/**
 * Takes 6 arguments, set differently depending on who is
 * using this object.
 *
 * A. The creator of a cluster
 * B. The mover of a cluster
 * C. The receiver of a cluster
 *
 * The creator doesn't have its namer, this is set after creation.
 * The mover does get a namer as it's being moved from somewhere that has
 * it. The last case is different, there are two cases,
 * one that has a namer and one that doesn't.
 *
 * All cases have a comms which can receive messages.
 *
 */
public class MOWCommsImp implements MOWComms
{
	/**
	 * comms binder.
	 *
	 */
	protected BiCache top;
	/**
	 * place to call back.
	 *
	 */
	private LocalPlace localPlace;
	/**
	 * lightblue comms binder.
	 *
	 */
	private LightBlue lightblue;
	/**
	 * darkblue comms mapper.
	 *
	 */
	protected DarkBlue darkblue;
	/**
	 * base address for the comms.
	 *
	 */
	private Address baseaddr;
	/**
	 * threadgroup for the whole thang.
	 *
	 */
	private ThreadGroup threadGroup;

	public ThreadGroup getThreadGroup()
	{
		return threadGroup;
	}

	/**
	 * This creates the comms for a cluster.
	 *
	 * @param place, the local place to call back.
	 * @param cluster, A Cluster.
	 * @param threadGroupName, the name of the thread group for the cluster.
	 * @param darkblue, comms registration object.
	 * @param baseaddr, base address for the comms.
	 * @param namerName, name of the mobile namer, or null.
	 */
	MOWCommsImp(
		final LocalPlace place,
		final Cluster cluster,
		final String threadGroupName,
		final DarkBlue darkblue,
		final Address baseaddr,
		final Name namerName)
	{
		// The work is in init, so that subclasses using the no-argument constructor can call it
		// themselves once ready.
		init(place,
			cluster,
			threadGroupName,
			darkblue,
			baseaddr,
			namerName);
	}

	/**
	 * Alternate constructor for subclasses that call init themselves.
	 *
	 */
	MOWCommsImp()
	{
	}

	void init(
		final LocalPlace localPlace,
		final Cluster cluster,
		final String threadGroupName,
		final DarkBlue darkblue,
		final Address baseaddr,
		final Name namerName)
	{
		// top is created first because LightBlue and GreenResolver both take it. The Choice must
		// be installed in top before the namer name is resolved through it.
		boolean isMobile;
		/* binder */
		top= new BiCache();

		/* thread group for the cluster's calls. */
		threadGroup= new ThreadGroup(threadGroupName);
		/* and set up. */
		this.localPlace= localPlace;

		this.darkblue= darkblue;

		/* comms */
		this.baseaddr= baseaddr;
		
		// Only clusters that are MobileObjects are flagged mobile for LightBlue.
		isMobile = false;

		/* clusters might not be mobile. */
		if (cluster instanceof MobileObject) 
			isMobile = true;

		lightblue=
		 new LightBlue(top, darkblue, baseaddr, isMobile);

		/* green resolver for green exporter */
		final GreenResolver greenResolver=
			new GreenResolver(top);

		/* choice binding. */
		final Choice choice= 
			new Choice();

		/* tag generator and resolvers. */
		choice.setGenerator("blue", lightblue); 
		/* blue generator and resolver linked. */
		choice.setResolver("blue", lightblue);
		/* green resolver (no generator). */
		choice.setResolver("green", greenResolver);

		// The same Choice acts as both generator and resolver. "blue" names are made and resolved
		// by lightblue; "green" names are resolved only.
		top.init(choice, choice);

		/* 
		 * without a namer name the namer is set later.
		 */
		if (namerName == null)
			return;

		try
		{
			// The MobileNamer class is loaded on first use and cached in the static field. A
			// missing class surfaces as NoClassDefFoundError.
			final MobileNamer namer= (MobileNamer)
				top.resolveName(namerName,
				mobileNamerClass != null ? mobileNamerClass : (mobileNamerClass = classForName("UK.co.selvovia.flexinet.mobility.naming.MobileNamer")));
			/* give this to lightblue as well */
			lightblue.setMobileNamer(namer); 
		}
		catch (final BadName exception)
		{
			/* a configuration failure */
			Debug.trace(this, "Failed to resolve mobilenamer name");
			// On BadName, lightblue would be left without a namer, so the failure is passed to
			// the caller. Import, redirectToCluster and getClusterName all read that namer.
			throw new IllegalArgumentException(
				"Failed to resolve mobilenamer name: " + exception);
		}
	}
	
	public ExportEntry[]  getExports()
	{
		/* ask the comms for it's exports. */
		NameRecord [] nr= top.getExports();
		
		ExportEntry[] ei= new ExportEntry [nr.length];

		// Each exported record's name must be a CName wrapping a MobileName, otherwise a
		// ClassCastException is thrown. Only the interface id is kept, and the base address is
		// dropped.
		for (int	i= 0; i < nr.length; i++)
		{
			/* turn the namerecords into something more portable. */
			final int id= 
			 ((MobileName) ((CName) nr[i].name).name).ifaceid; 
			ei[i]= new ExportEntry(nr[i].obj,
					       nr[i].cls,
					       id);
		}
		// The trace loop runs only when tracing is on for this object.
		if (Debug.tracing(this))
		{
			Debug.trace(this, "Exporting " + nr.length + " interface");
			for (int	i= 0; i < nr.length; i++)
			{
				Debug.trace(this, "Iface[" + i + "] " +
						ei[i].obj + " " +
						ei[i].cls + "= " +
						ei[i].id);
			}
		}

		return ei;
	}

	    public boolean Import(final ExportEntry[]  et)
	    {
		/*
		 * Expects a list of objects, classes and interface ids.
		 */
		final MobileNamer mobileNamer=
			 lightblue.getMobileNamer();

		if (Debug.tracing(this))
		{
			Debug.trace(this, "Importing " + et.length + " interface");
			for (int	i= 0; i < et.length; i++)
			{
				Debug.trace(this, "Iface[" + i + "] " +
						et[i].obj + " " +
						et[i].cls + "= " +
						et[i].id);
					
			}
		}

		// The reverse of getExports. Each name is rebuilt from this comms' current namer and
		// baseaddr plus the carried interface id. Exports therefore take the base address of the
		// comms that imports them.
		NameRecord [] nr= new NameRecord [et.length];

		for (int	i= 0; i < et.length; i++)
		{
			/* make the name from the id and main mobilename. */
			MobileName mn= new MobileName(mobileNamer,
						      baseaddr,
						      et[i].id);
			/* pass it to coresponding cluster name. */
			CName cn= new CName("blue", mn);

			nr[i]= new NameRecord(et[i].obj, et[i].cls, cn);
		}

	    	return top.Import(nr);
	    }

	    public boolean redirectToCluster(final MobileClusterName name)
	    {
			MobileNamer mobileNamer;
			
			mobileNamer= lightblue.getMobileNamer();
	
			// The remap must succeed before the place is told and the address dropped. On failure
			// nothing else changes.
			if (mobileNamer.remapName(baseaddr,
							name) ==
							false)
			{
				Debug.trace(this, "naming remap failed");
				return false;
			}
	
			/*
			 * Tell the place the cluster has
			 * left.
			 */
			localPlace.callbackLeft(
				new MobileClusterName(mobileNamer, baseaddr));
	
			/* remove from table if it exists. */
			darkblue.dropObject(baseaddr);
			
			return true;
	    }
	
	    public void destroy()
	    {
		    /* remove from table if it exists. and return. */
		    darkblue.dropObject(baseaddr);
		    // The name is built from baseaddr and the namer alone, so it is still valid after the
		    // drop above.
		    localPlace.callbackDestroyed(this.getClusterName());
	    }
	
	    public MobileClusterName getClusterName()
	    {
			MobileNamer namer;
	
			namer= lightblue.getMobileNamer();
	
			Debug.trace(this, "getClusterName() namer = " + namer);
			/*
			 * come back with a mobileClusterName
			 * from the namer and base address.
			 */
	    		return new MobileClusterName(
					namer,
					baseaddr);
	 	}

	    	public MobileClusterName replaceCluster(final Cluster c)
		{
			// baseaddr keeps its part name if the mux grants it to c, otherwise it gets a new one.
			// The returned name is built from the updated value.
			Debug.trace(this, "replaceCluster() called");
			/* map the object to the addres. */
			baseaddr= darkblue.remapAddr(baseaddr, c);
			Debug.trace(this, "replaceCluster() baseaddr = " + baseaddr);
			/* and return the name for it. */
			return getClusterName();
	    	}
	
	    	/**
	    	 * Names resolved through this binder go through the Choice, which covers both blue and
	    	 * green.
	    	 */
	    	public Binder getBinder()
	    	{
				/* dont return lightblue, return it's binder. */
				return top;
	    	}
	
		public void callup(final CallData cd) throws BadCallException
		{
			lightblue.callup(cd);
		}

		/**
		 * Lazily filled by init and shared by all instances.
		 */
		static Class mobileNamerClass;

		static Class classForName(final String cl) {
			try {
				return Class.forName(cl);
			} catch (ClassNotFoundException x) {
				throw new NoClassDefFoundError(x.getMessage());
			}
		}
}
