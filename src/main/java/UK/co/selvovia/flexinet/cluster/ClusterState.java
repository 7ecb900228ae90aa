package UK.co.selvovia.flexinet.cluster;

import UK.co.selvovia.flexinet.cluster.comms.ExportEntry;
import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * A wrapper for the data items required to persist the state of a
 * cluster.
 */


public class ClusterState {

    /** The actual manager instance to be used to access the capsule */
  public Object cluster;
    /** The set of names currently exported. */
  public ExportEntry[] exports;
    /** reference to the global name isntance; used for convenience; it should be
     * in the exports set */
  public Tagged distinguishedIface;
    /** The number of locks currently held. */
  public int lockCount;

  /**
   * Leaves every reference null and lockCount zero, so the fields must be filled before this state
   * is used.
   */
  public ClusterState(){};

  /**
   * The exports array is stored by reference, not copied; distinguishedIface is expected to be one
   * of those exports.
   */
  public ClusterState(Object cluster, ExportEntry[] exports,
		      Tagged distinguishedIface, int lockCount)
    {
      this.cluster = cluster;
      this.exports=exports;
      this.distinguishedIface=distinguishedIface;
      this.lockCount=lockCount;
    }
}
