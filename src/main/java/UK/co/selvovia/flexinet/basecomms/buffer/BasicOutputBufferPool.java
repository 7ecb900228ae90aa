package UK.co.selvovia.flexinet.basecomms.buffer;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 *  Uses the interface in OutputBufferPool to manage the creation of a pool of
 *  OutputBuffers.
 *
 */
public final class BasicOutputBufferPool
        extends OutputBufferPool
{

    /** Provide an OutputBuffer, while waiting if necessary.  This is also
    *  responsible for resetting the buffer.
    */
    public OutputBuffer getOutputBufferB( )
    {
        Debug.trace( this, "getB() start" );

        BasicOutputBuffer newOutBuffer =
                ( BasicOutputBuffer )mngr.getB( );

        // Only new buffers get setPool; a reused buffer is reset instead, so it starts without
        // earlier contents.
        if ( newOutBuffer == null )
        {
            Debug.trace( this, "getB() - new ");

            // New buffers use the pool's segmentLengths, keeping one segment layout per pool.
            newOutBuffer =
                    new BasicOutputBuffer( segmentLengths );

            newOutBuffer.setPool( this );
        }// end if( newOutBuffer == null )
        else
        {
            Debug.trace( this, "getB() - reuse");

            newOutBuffer.reset( );

        }// end if( newOutBuffer != null )

        return newOutBuffer;

    }// end getOutputBufferB( )


    /** Returns a buffer from the pool without waiting.
    *
    *  @return   A BasicOutputBuffer, null if none available
    */
    public OutputBuffer getOutputBufferNB( )
    {
        Debug.trace( this, "getNB() start" );

        BasicOutputBuffer newOutBuffer = null;
        try
        {
            newOutBuffer = ( BasicOutputBuffer )mngr.getNB( );

        }// end try( mgr gets no block )
        catch ( NoResource e )
        {
            Debug.trace( this, "getNB() - none ");

            // Unlike getOutputBufferB, a NoResource from the manager gives null to the caller.
            return null;

        }// end catch ( no reosuce )

        // A null from getNB without an exception still gives a new buffer; only NoResource makes
        // this method return null.
        if ( newOutBuffer == null )
        {
            Debug.trace( this, "getNB() - new ");

            newOutBuffer =
                    new BasicOutputBuffer( segmentLengths );

            newOutBuffer.setPool( this );

        }// end if( newOutBuffer == null )
        else
        {
            Debug.trace( this, "getNB() - reuse ");
            newOutBuffer.reset( );

        }// end if( newOutBuffer != null )

        return newOutBuffer;

    }// end getOutputBufferNB( )


    /**
    *   Constructor
    *
    *   @param  mgr     The pool manager
    *   @param  defs    THe segment definitions
    */
    public BasicOutputBufferPool( final PoolManager mgr,
                                  final int[] defs )
    {
        super( mgr, defs );

    }// end BasicOutputBufferPool( mgr, defs )


    /**
    *   Constructor
    *
    *   @param  defs    THe segment definitions
    */
    public BasicOutputBufferPool( final int[] defs )
    {
        super( defs );

    }// end BasicOutputBufferPool( defs )


    /**
     *  Constuctor from FlexiProps.
     *  Calls OutputBufferPool constuctor.
     *
     */
    public BasicOutputBufferPool( final FlexiProps pool_info )
    {
        super( pool_info );

    }// end BasicOutputBufferPool( pool_info )


}// end public final class BasicOutputBufferPool
