package UK.co.selvovia.flexinet.mobility.place;

import UK.co.selvovia.flexinet.mobility.Place;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;

/**
 * Sub-interface of place migrate for use in the same address space by ClusterControllers.
 */

public interface LocalPlace extends Place {

  /**
   * Tell the place manager that a cluster it believes is local is in fact
   * not local. This error should not usually occur, except as a result
   * of an inconsistent situation of the two implementations sharing
   * this otherwise private interface.
   */
  public void callbackLeft(MobileClusterName mcn);

  /**
   * Callback that a cluster has been destroyed.
   * Place manager should perform any significant cleanup
   */
  public void callbackDestroyed(MobileClusterName mcn);

}
