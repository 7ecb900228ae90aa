package UK.co.selvovia.flexinet.cluster.comms;

import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.PartNameHandler;

/**
 * an interface describing functions required to manage
 * mapping local Name to network name.
 *
 */
public interface NameMap
{
	/**
	 * map a name to its integer id
	 * @param exportName name to map
	 * @return id
	 */
	int nameToId(Name exportName);
	
	/**
	 * map an integer id to its name
	 * @param id to map
	 * @return name
	 */
	Name idToName(int id);
	
	/**
	 * set handler for name failure
	 */
	void setPartNameHandler(PartNameHandler handler);

	/**
	 * destroy the name map
	 */
	void destroy();

	/**
	 * redirect a name to the cluster
	 * @param name to redirect
	 * @return result of the redirect
	 */
	boolean redirectToCluster(Name name);

	/**
	 * Get name of provided cluster
	 * @return
	 */
	Name getClusterName();
}
