package UK.co.selvovia.flexinet.cluster.naming;

import UK.co.selvovia.flexinet.core.naming.UnknownNameException;

/** Thrown to indicate that a mobile name refers to an
 *  outdated address (only used internally)
 *
 */

public class OutdatedNameException extends UnknownNameException {
}
