/*
 * Singly linked list node holding a cluster and its name; the constructor takes the following
 * node, so new nodes go in front.
 */
package UK.co.selvovia.flexinet.mobility.place;

import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;

public class PList {
  public MobileClusterName name;
  public Cluster cluster;
  public PList next;

  public PList(MobileClusterName clusname, Cluster clus, PList next) {
    this.name = clusname;
    this.cluster = clus;
    this.next = next;
  }

}
