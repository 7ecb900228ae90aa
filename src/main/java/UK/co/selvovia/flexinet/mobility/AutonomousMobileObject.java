package UK.co.selvovia.flexinet.mobility;

/**
 * Do not inherit from MobileObject - instead specify that you implement this
 *
 */
public interface AutonomousMobileObject {
    /**
     * Receives a MobileObject that wraps the cluster manager, not the manager itself.
     */
    public void setClusterManager(MOManager manager);
}
