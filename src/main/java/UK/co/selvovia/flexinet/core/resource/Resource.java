package UK.co.selvovia.flexinet.core.resource;

/**
 * An interface for resources which can be allocated from pools. Resources are usually memory containers, so when they are eventually
 * freed they are returned to the pool they were allocated in. Resources are obtained from a pool by the get* methods, a resource can
 * be put in a pool of a type which will call it free method.
 */

public interface Resource
{
    /**
     * In ResourceTop, free hands the resource back to the pool given to setPool.
     */
    public abstract void
    free();
    
    public abstract void
    setPool(Pool p);
    
    /**
     * One link per resource lets resources be chained into a singly linked list.
     */
    public abstract void
    setLink(Resource l);
    
    public abstract Resource
    getLink();
}
