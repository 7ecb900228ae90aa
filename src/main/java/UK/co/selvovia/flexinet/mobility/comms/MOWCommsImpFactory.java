package UK.co.selvovia.flexinet.mobility.comms;

import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;
import UK.co.selvovia.flexinet.mobility.naming.MobileNamer;
import UK.co.selvovia.flexinet.mobility.place.LocalPlace;

/**
 * Factory for the comms objects; it owns the DarkBlue
 * shared by all comms it makes.
 *
 * Is the factory for case A
 *
 */
public class MOWCommsImpFactory extends MOWCommsImp
{
	/**
	 * Made once in the constructor from the factory's own binder, and given to every comms from
	 * the three-argument getMOWComms.
	 */
	private Name defaultNamerName;
	/*
	 * Builds the DarkBlue and keeps a name for the given namer
	 * to hand to the comms it creates.
	 */
	public MOWCommsImpFactory(final MobileNamer namer, final Cluster argcluster,
				  final String argThreadGroupName)
	{
		// One DarkBlue per factory, bound to port 0 and shared with every comms it creates.
		darkblue = new DarkBlue();
		darkblue.init();

		// The factory's own base address maps to argcluster.
		final Address baseaddr= darkblue.getLocalAddr(
						argcluster);

		// No place and no namer name are given, so init returns before resolving a namer. The
		// factory's own comms has no namer and no place to call back.
		init(null,                    /* no place */
		      argcluster,
		      argThreadGroupName,
		      darkblue,
		      baseaddr,
		      null);                  /* no namer */

             // Needs top, so it must follow init.
             defaultNamerName= top.generateName(
				namer,
				mobileNamerClass != null ? mobileNamerClass : (mobileNamerClass = classForName("UK.co.selvovia.flexinet.mobility.naming.MobileNamer")));
	}

	/**
	 * Call the constructor and return the
	 * comms object from it.
	 *
	 * @param lp My local place.
	 * @param argcluster My comms cluster.
	 * @param threadgroupname name of the thread group for the cluster
	 * 
	 * @return MOWComms for the cluster
	 */
	public MOWComms getMOWComms(
		final LocalPlace lp,
		final Cluster argcluster,
		final String threadgroupname)
	{
		// Each call asks DarkBlue for a new base address for the cluster.
		final Address baseaddr=
			darkblue.getLocalAddr(argcluster);

             	return new MOWCommsImp(lp,
					argcluster,
					threadgroupname,
					darkblue,
					baseaddr,
					defaultNamerName);
	}

	/**
	 * Call the constructor and return the
	 * comms object from it.
	 *
	 * @param lp My local place.
	 * @param argcluster My comms cluster.
	 * @param threadgroupname name of the thread group for the cluster
	 * @param name the cluster name whose namer and address are reused
	 * 
	 * @return MOWComms for the cluster
	 */
	public MOWComms getMOWComms( final LocalPlace lp,
				final Cluster argcluster,
				final String threadgroupname,
				final MobileClusterName name)
	{
		final MobileNamer namer= name.namer;

             	// The incoming namer is given a name in the factory's binder, which the new comms
             	// then resolves through its own binder.
             	final Name anamername= top.generateName(
             		namer,
             		mobileNamerClass != null ? mobileNamerClass : (mobileNamerClass = classForName("UK.co.selvovia.flexinet.mobility.naming.MobileNamer")));
		// The incoming cluster name's part name is kept if the mux grants it, otherwise a new one
		// is generated.
		final Address baseaddr=
			darkblue.getLocalAddr(argcluster, name.name);

             	return new MOWCommsImp(
		 lp,         /* The placeholder */
		 argcluster, /* The cluster */
		 threadgroupname, /* the threadgroup name */
		 darkblue,   /* darkblue comms */
		 baseaddr,   /* The base address. */
		 anamername);
	}
	/**
	 * Return the local cluster for the name, or null if it isn't local.
	 *
	 * @param name the cluster name
	 * 
	 * @return Cluster . 
	 */
	public Cluster getLocalCluster(final MobileClusterName name)
	{
		// Gives null for names not based on this DarkBlue. A ClassCastException follows if the
		// local object is not a Cluster.
		return (Cluster) darkblue.getLocalObject(name.name);
	}

	/**
	 * Hides the inherited static field and method, so the factory keeps its own cache.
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
