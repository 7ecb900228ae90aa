package UK.co.selvovia.flexinet.core.resource;

/**
 * A basic pool manager interface. Specialised forms of this would manage particular types of resource, but all forms will implement
 * a similar interface.
 */

public class PoolManager
{
    /**
     * The base manager keeps nothing: put always refuses, and both get methods return null.
     */
    public boolean
    put(Resource r)
    {
        return false;
    }
    
    public Resource
    getB()
    {
        return null;
    }
    
    public Resource
    getNB()
      throws NoResource
    {
        return null;
    }
    
    /**
     * Shared by every Pool not given its own manager.
     */
    static PoolManager default_manager = new PoolManager();
}
