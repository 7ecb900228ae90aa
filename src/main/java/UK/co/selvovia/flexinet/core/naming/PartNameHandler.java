package UK.co.selvovia.flexinet.core.naming;

/**
 * Calls createName in mobile comms when it is handed part of a real name
 *
 */

public interface PartNameHandler {
    /** Turn part name into full Name - External AE only
     */
    boolean fixPartName(Object object,Object partname);
}
