package UK.co.selvovia.flexinet.cluster;

/**
 * CapsuleComms supports comms providers for Capsule implementations: those
 * Cluster groupings supporting access to mobile objects which would
 * normally have returned an instance of CapsuleManager (which is an
 * extension of ClusterManager) from their Cluster implementations.
 * @see UK.co.selvovia.flexinet.cluster.CapsuleManager
 * @see UK.co.selvovia.flexinet.cluster.ClusterManager
 */
public abstract interface CapsuleComms {

    /**
     * Wrap a provider within the Capsule's comms.
     * @param manager the ClusterManager implementation of the
     * provider to be wrapped.
     * @param argClass the Class of the root interface the
     * wrapping API should be for. If null it will be deduced from
     * manager.
     * @param mobileNamer a MobileNamer instance which determines how
     * Name instances are generated for objects mobile within the
     * Capsule.
     * @param handler an externally allocated ClusterComms instance to
     * which the mobile names calls should be directed.
     */
	abstract public Object wrap(UK.co.selvovia.flexinet.cluster.ClusterManager manager,
			Class argClass,
			UK.co.selvovia.flexinet.cluster.naming.MobileNamer mobileNamer,
			UK.co.selvovia.flexinet.cluster.ClusterComms handler);

    /**
     * Wrap a provider within the Capsule's comms specifying the
     * actual name of the provider's global name.
     * @param manager the ClusterManager implementation of the
     * provider to be wrapped.
     * @param argClass the Class of the root interface the
     * wrapping API should be for. If null it will be deduced from
     * manager.
     * @param name the global name to be used for ALL objects the
     * provider naming.
     * @param sticky determines if the name is persistent:
     * if false then the next creation of the clusters' capsuler will
     * cause the name to change, otherwise it'll remains constant.
     * This parameter is only used if the capsule is actually storing
     * persistent data of this type. Its ignored if not.
     * @param handler an externally allocated ClusterComms instance to
     * which the mobile names calls should be directed. This will be
     * NULL when this method is called on the comms instance returned
     * by a Name. In this case null indicates a message to stringify
     * the name rather than wrap it!
     * @exception UK.co.selvovia.flexinet.core.naming.BadName Thrown if the
     * global name supplied is deemed unacceptible for this environment.
     */
	abstract public Object wrap(UK.co.selvovia.flexinet.cluster.ClusterManager manager,
			Class argClass, UK.co.selvovia.flexinet.core.naming.Name name, boolean sticky,
			UK.co.selvovia.flexinet.cluster.ClusterComms handler)
			throws UK.co.selvovia.flexinet.core.naming.BadName;

    /**
     * Wrap a provider within the Capsule's comms specifying the
     * global name of the provider's objects.
     * @param manager the ClusterManager implementation of the
     * provider to be wrapped.
     * @param argClass the Class of the root interface the
     * wrapping API should be for.
     * @param name the global name to be used for ALL objects the
     * provider naming.
     * @param sticky determines if the name is persistent:
     * if false then the next creation of the clusters' capsuler will
     * cause the name to change, otherwise it'll remains constant.
     * This parameter is only used if the capsule is actually storing
     * persistent data of this type. Its ignored if not.
     * @param handler an externally allocated ClusterComms instance to
     * which the mobile names calls should be directed. This will be
     * NULL when this method is called on the comms instance returned
     * by a Name. In this case null indicates a message to stringify
     * the name rather than wrap it!
     * @exception UK.co.selvovia.flexinet.core.naming.BadName Thrown if the
     * string form of a global name supplied is deemed unacceptible for
     * this environment.
     */
	abstract public Object wrap(UK.co.selvovia.flexinet.cluster.ClusterManager manager,
			Class argClass, String name, boolean sticky,
			UK.co.selvovia.flexinet.cluster.ClusterComms handler)
			throws UK.co.selvovia.flexinet.core.naming.BadName;

    /**
     * Add a local name handler for Names registered within the
     * CapsuleComms. Any registered handlers will be called whenever a
     * new generic name is locally generated - allowing them to be
     * converted into event source Names if appropriate.
     * @see #removeNameHandler
     * @param handler the handler to be added.
     */
	abstract public void addNameHandler(
			UK.co.selvovia.flexinet.core.naming.NameHandler handler);

    /**
     * Remove a local name handler for Names registered within the
     * CapsuleComms. Any registered handlers will be called whenever a
     * new generic name is locally generated - allowing them to be
     * converted into event source Names if appropriate.
     * @see #addNameHandler
     * @param handler the handler to be removed.
     */
	abstract public void removeNameHandler(
			UK.co.selvovia.flexinet.core.naming.NameHandler handler);

    /**
     * Get the comms address/reference of the Names service on the local host.
     * @return a string describing the Names service as appropriate for the
     * bindery's binding style.
     */
	abstract public String getBootstrap();
}
