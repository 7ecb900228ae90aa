package UK.co.selvovia.flexinet.core.naming;

import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * ,  An interface for a class which can generate one of a certain name type from a presented name in another type.
 */

public interface Resolver
{    
    /**
     * Create a proxy object which implements interface c, for the server whose name is n.
     *
     * @param n the name of the destination
     * @param c the class of proxy required
     *
     * @return a suitable proxy object if possible, else an exception
     */
    
    public abstract Object resolveName(Name n_in, Class c) throws BadName;
    
    /**
     * Create a proxy object which implements interface c, for the server whose name is n.
     *
     * @param n the name of the destination
     * @param c the class of proxy required
     * @param qos a connection QoS descriptor
     *
     * @return a suitable proxy object if possible, else an exception
     */
    
    public abstract Object resolveName(Name n_in, Class c, FlexiProps qos) throws BadName;
    
    /**
     * convert a serialised string representation of a name to a local Name object.
     *
     * @param s the string to be converted
     *
     * @return a suitable object
     */
    
    public abstract Name parseName(String s) throws BadName;
}
