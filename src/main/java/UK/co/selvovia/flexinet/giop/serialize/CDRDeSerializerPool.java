/*
 * Supplies CDRDeSerializer instances that read CORBA input streams, taking them from the inherited
 * pool manager and creating one only when the manager yields none. Each instance handed out
 * carries this pool's current resolver, which it uses to turn object references into proxies. The
 * stream is checked before any instance is fetched.
 */
package UK.co.selvovia.flexinet.giop.serialize;

import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializerPool;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;

import java.io.DataInput;

import org.omg.CORBA.portable.InputStream;

public class
    CDRDeSerializerPool
    extends DeSerializerPool
{
    /**
     * Copied into each deserializer when it is handed out, so replacing it through init affects
     * only those obtained afterwards; it stays null until a constructor or init sets it.
     */
    protected Resolver resolver;

    public DeSerializer
        getDeSerializerB
        (
            DataInput serial
        )
    {
        InputStream iserial = validateStream(serial);
        CDRDeSerializer ds = (CDRDeSerializer)mngr.getB() ;
        if(ds == null)
        {
            ds = new CDRDeSerializer(iserial, resolver);
            // Ties the newly made instance to this pool.
            ds.setPool(this);
        }
        else
        {
            // A pooled instance still holds its previous stream and resolver, so init replaces
            // both before reuse and also resets the mapper to the default.
            ds.init(iserial, resolver);
        }
        return ds;
    }

    public DeSerializer
        getDeSerializerNB
        (
            DataInput serial
        )
    {
        InputStream iserial = validateStream(serial);
        CDRDeSerializer ds = null ;
        try
        {
            ds = (CDRDeSerializer)mngr.getNB() ;
        }
        catch(NoResource nores)
        {
            // NoResource from the manager means no instance can be had, and the caller gets null
            // instead.
            return null ; // Couldn't do it
        }

        if(ds == null)
        {
            ds = new CDRDeSerializer(iserial, resolver);
            ds.setPool(this);
        }
        else
        {
            ds.init(iserial, resolver);
        }
        return ds;
    }

    /**
     * Set the resolver object that is used to resolve IORs into proxies.
     */
    public void
        init
        (
            Resolver res
        )
    {
        resolver = res ;
    }

    public
        CDRDeSerializerPool
        ()
    {
        super();
        resolver = null;
    }
    

    public
        CDRDeSerializerPool
        (
            Resolver resolver,
            PoolManager manager
        )
    {
        super(manager);
        this.resolver = resolver;
    }

    public
        CDRDeSerializerPool
        (
            Resolver ares
        )
    {
        super();
        this.resolver = ares;
    }
    
    public
        CDRDeSerializerPool
        (
            PoolManager manager
        )
    {
        super(manager);
        this.resolver = null;
    }

    protected InputStream
        validateStream
        (
            DataInput inp
        ) 
    {
        // Only a DataInput that is also a CORBA InputStream is accepted, since CDRDeSerializer
        // reads through its read_* calls.
        if(inp instanceof InputStream)
            return (InputStream) inp ;
        else
            throw new FlexiNetRuntimeException("CDRDeSerializer can only deserialize a CORBA InputStream");
    }
}
