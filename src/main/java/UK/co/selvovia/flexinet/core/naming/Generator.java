package UK.co.selvovia.flexinet.core.naming;

import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 *
 * an interface to the name generators used by Binders.
 */

public interface Generator
{    
    /**
     * Construct a name for a given object and associate it with in a session store.
     *
     * @param o the server object to be named
     */
    
    public abstract Name generateName(Object o, Class c);
    
    /**
     * Construct a name for a given object and associate it with in a session store.
     *
     * @param o the server object to be named
     */
    
    public abstract Name generateName(Object o, Class c, FlexiProps qos);
    
    /**
     * Construct a name for a given object and associate it with in a session store, replacing any previous binding
     *
     * @param o the server object to be given a name
     * @param n the name to be bound to the object
     */
    
    public abstract boolean grantName(Object o, Class c, Name n);
    
    /**
     * Construct an association between a new name o, and an exisiting name n.
     *
     * @param o the new name to be associated to name n
     * @param n an existing name to which o must be bound
     */
    
    public abstract void associateName(Object o, Class c, Name n) throws BadName;
    
    /**
     * drop the named bindings of an object.
     *
     * @param o the object whose names are to be dropped
     * @param c the class under which the object was named
     */
    
    public abstract void dropNames(Object o, Class c);
    
    /**
     * Return a string representation of a name.
     *
     * @param n the name to stringify
     */
    
    public abstract String stringifyName(Name n) throws BadName;
}
