package UK.co.selvovia.flexinet.basecomms.buffer;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.InputBufferPool;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Input Buffer pool class for basics.
 *
 */
public final class BasicInputBufferPool
        extends InputBufferPool
{
    /** GetB - gets buffer from the manager or builds new buffer */
    public InputBuffer getInputBufferB( )
    {
        // A null from the manager means no pooled buffer, and a new one is built.
        Debug.trace( this, "getB() start" );

        BasicInputBuffer newInBuffer =
                ( BasicInputBuffer )mngr.getB( );

        return uninitialisedBuffer( newInBuffer );

    }// end getInputBufferB( )


    /** GetNB - gets buffer from the manager or builds new buffer */
    public InputBuffer getInputBufferNB( )
    {
        Debug.trace( this, "getNB() start" );

        // Stays null if getNB throws NoResource, which makes this method return null.
        BasicInputBuffer newInBuffer = null;
        try
        {
            newInBuffer =
                    ( BasicInputBuffer )mngr.getNB( );

            return uninitialisedBuffer( newInBuffer );

        }// end try( get nb buffer )
        catch ( NoResource e )
        {
            // do nothing - ret it will be null
        }

        return newInBuffer;

    }// end getInputBufferNB( )


    /**
     *  Utility method for the gets
     *
     *
     */
    protected BasicInputBuffer uninitialisedBuffer( BasicInputBuffer newInBuffer )
    {
        // Only newly built buffers are tied to this pool with setPool; reused ones are just reset.
        if ( newInBuffer == null )
        {
            // New buffers take the pool's segmentLengths, so every buffer from this pool shares
            // one segment layout.
            newInBuffer =
                    new BasicInputBuffer( segmentLengths );

            newInBuffer.setPool( this );

        }// end if( newInBuffer == null )
        else
        {
            // Reused buffers are reset before use, so no data from an earlier use is handed out.
            newInBuffer.reset( );

        }// end if( newInBuffer != null )

        return newInBuffer;

    }// end uninitialisedBuffer( newInBuffer )


    /** GetB - gets a buffer with data conatined in the stream */
    public InputBuffer getInputBufferB( final InputStream inStream )
            throws IOException
    {
        Debug.trace( this, "getB( inStream ) start" );

        BasicInputBuffer newInBuffer =
                ( BasicInputBuffer )mngr.getB( );

        return bufferFromStream( newInBuffer, inStream );

    }// end getInputBufferB( inStream )


    /** GetNB - gets a buffer with data conatined in the stream */
    public InputBuffer getInputBufferNB( final InputStream inStream )
            throws IOException
    {
        Debug.trace( this, "getNB( inStream ) start" );

        BasicInputBuffer newInBuffer = null;
        try
        {
            newInBuffer =
                    ( BasicInputBuffer )mngr.getNB( );

            // Only NoResource is caught; an IOException from a bad signature, bad length or short
            // stream reaches the caller.
            return bufferFromStream( newInBuffer, inStream );

        }// end try( get nb buffer )
        catch ( NoResource e )
        {
            // do nothing - ret it will be null
        }

        return newInBuffer;

    }// end getInputBufferNB( inStream )


    /**
     *  Utility method for the gets
     *
     *
     */
    protected BasicInputBuffer bufferFromStream( BasicInputBuffer newInBuffer,
                                                 InputStream inStream )
            throws IOException
    {

        // The stream is read in the constructor for new buffers and through reset( inStream ) for
        // reused ones; both run the same initFromStream.
        if ( newInBuffer == null )
        {
            newInBuffer =
                    new BasicInputBuffer( segmentLengths, inStream );

            newInBuffer.setPool( this );

        }// end if( newInBuffer == null )
        else
        {
            newInBuffer.reset( inStream );

        }// end if( newInBuffer != null )


        return newInBuffer;

    }// end bufferFromStream( newInBuffer, inStream )


    /** GetB - gets a buffer with given data */
    public InputBuffer getInputBufferB( byte[] data,
                                        int offset,
                                        int len )
    {
        Debug.trace( this, "getB( data ) start" );

        BasicInputBuffer newInBuffer =
                ( BasicInputBuffer )mngr.getB( );

        return bufferFromData( newInBuffer, data, offset, len );

    }// end getInputBufferB( data, offset, length )


    /** GetNB - gets a buffer with given data */
    public InputBuffer getInputBufferNB( byte[] data,
                                         int offset,
                                         int len )
    {
        Debug.trace( this, "getNB( inStream ) start" );

        BasicInputBuffer newInBuffer = null;
        try
        {
            newInBuffer =
                    ( BasicInputBuffer )mngr.getNB( );

            // With offset 0 the returned buffer holds the caller's array itself, not a copy.
            return bufferFromData( newInBuffer, data, offset, len );

        }// end try( get nb buffer )
        catch ( NoResource e )
        {
            // do nothing - ret it will be null
        }

        return newInBuffer;

    }// end getInputBufferNB( data, offset, length )


    /**
     *  Utility method for the gets
     *
     *
     */
    protected BasicInputBuffer bufferFromData( BasicInputBuffer newInBuffer,
                                               byte[] data,
                                               int offset,
                                               int len )
    {

        // Uses the same construct-or-reset split as bufferFromStream, with data taken through
        // initFromData.
        if ( newInBuffer == null )
        {
            newInBuffer =
                    new BasicInputBuffer( segmentLengths, data, offset, len );

            newInBuffer.setPool( this );

        }// end if( newInBuffer == null )
        else
        {
            newInBuffer.reset( data, offset, len );

        }// end if( newInBuffer != null )


        return newInBuffer;

    }// end bufferFromData( newInBuffer, data, offset, len )


    /**
    *   Constructor
    *
    *   @param  mgr     The pool manager
    *   @param  defs    The segment definitions
    */
    public BasicInputBufferPool( final PoolManager mgr,
                                 final int[] defs )
    {
        super( mgr, defs );

    }// end BasicInputBufferPool( mgr, defs )


    /**
    *   Constructor
    *
    *   @param  defs    The segment definitions
    */
    public BasicInputBufferPool( final int[] defs )
    {
        super( defs );

    }// end BasicInputBufferPool( defs )


    /**
     *  Constuctor from FlexiProps.
     *  Calls InputBufferPool constuctor.
     *
     */
    public BasicInputBufferPool( final FlexiProps pool_info )
    {
        super( pool_info );

    }// end BasicInputBufferPool( pool_info )

}// end public final class BasicInputBufferPool
