package UK.co.selvovia.flexinet.core.naming;

/**
 *  Fix a name for sending
 *  entry point for mobile components
 */

public interface NameHandler {
    /**
     * Fix a name for transfer
     * @param object the cluster to be fixed
     * @param name the reference to fix
     */
    boolean fixName(Object object,Name name);
}
