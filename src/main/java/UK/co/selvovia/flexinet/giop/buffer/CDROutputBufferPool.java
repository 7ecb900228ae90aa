/*
 * Hands out CDROutputBuffer objects through the pool manager, creating one with this pool's
 * segment lengths when the manager returns null. A reused buffer is reset before being returned.
 * The blocking getter passes on whatever the manager does, while the non-blocking getter turns
 * NoResource into a null result.
 */
package UK.co.selvovia.flexinet.giop.buffer;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;

public final class      CDROutputBufferPool
extends                 OutputBufferPool
{
    public OutputBuffer getOutputBufferB()
    {
        Debug.trace(this, "getB() start");

        CDROutputBuffer buf =
                (CDROutputBuffer)mngr.getB();
        
        if  (buf == null)
        {
            Debug.trace(this, "getB() - new ");

            buf = new CDROutputBuffer(segmentLengths);
            
            // Without this, the buffer's free() would only trace a message instead of putting the
            // buffer back into this pool.
            buf.setPool(this);
        }

        else
        {
            Debug.trace(this, "getB() - reuse");

            // Clears the previous user's data, indirection table and block-nesting state.
            buf.reset();
        }

        return  buf;
    }
    
    public OutputBuffer getOutputBufferNB()
    {
        Debug.trace(this, "getNB() start");

        CDROutputBuffer buf ;
        
        try
        {
            buf =   (CDROutputBuffer)mngr.getNB();
        }
        
        catch   (NoResource ex)
        {
            Debug.trace(this, "getNB() - none ");

            // Callers must handle null here.
            return  null;
        }
        
        if  (buf == null)
        {
            Debug.trace(this, "getNB() - new ");

            buf = new CDROutputBuffer(segmentLengths);
            
            buf.setPool(this);
        }

        else
        {
            Debug.trace(this, "getNB() - reuse ");

            buf.reset();
        }

        return  buf;
    }
    
    public CDROutputBufferPool(PoolManager mngr, int[] sl)
    {
        super(mngr, sl);
    }

    public CDROutputBufferPool(int[] sl)
    {
        super(sl);
    }
}
