package UK.co.selvovia.flexinet.cluster;

/**
 * Interface implemented by ClusterManager instances for all those
 * local providers of services whose objects are mobile
 * but not localised to a given Cluster instance.
 */
public abstract interface CapsuleBinder extends UK.co.selvovia.flexinet.cluster.CapsuleResolver {

	abstract public UK.co.selvovia.flexinet.core.naming.Address getLocalAddr(
			Object object);

	abstract public UK.co.selvovia.flexinet.core.naming.Address getLocalAddr(
			Object object, UK.co.selvovia.flexinet.core.naming.Address address);

	/**
	 * Binds the given object to the given address; the boolean reports the outcome.
	 */
	abstract public boolean grantLocalAddr(Object object,
			UK.co.selvovia.flexinet.core.naming.Address address);

	abstract public void dropObject(
			UK.co.selvovia.flexinet.core.naming.Address address);

	/**
	 * BadName is thrown when the address cannot be given a string form.
	 */
	abstract public String stringifyName(
			UK.co.selvovia.flexinet.core.naming.Address address)
			throws UK.co.selvovia.flexinet.core.naming.BadName;

	/**
	 * Handlers are added and removed through this pair; removal takes the same handler instance
	 * that was added.
	 */
	abstract public void removeNameHandler(
			UK.co.selvovia.flexinet.core.naming.NameHandler handler);

	abstract public void addNameHandler(
			UK.co.selvovia.flexinet.core.naming.NameHandler handler);
}
