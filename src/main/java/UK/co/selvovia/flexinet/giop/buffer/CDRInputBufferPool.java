package UK.co.selvovia.flexinet.giop.buffer;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.InputBufferPool;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Extend InputBufferPool implementation to support CDR buffers.
 * 
 * <p>Overrides methods from InputBufferPool to supply uninitialised
 * CDRInputBuffers. This is just a matter of keeping fully initialised
 * CDRInputBuffers in the pool, and reseting them before they're returned
 * to the caller.
 */

public final class CDRInputBufferPool extends InputBufferPool
{
  /**
   * Get initialised CDRInputBuffer in blocking mode. See {@link
   * InputBufferPool#getInputBufferB() InputBufferPool.getInputBufferB()}.
   *
   * @return Initialised CDRInputBuffer
   */
  public InputBuffer getInputBufferB()
  {
    Debug.trace( this, "getB() start" );
    // Pool entries must be CDRInputBuffers or the cast fails; a null from the manager yields a
    // newly created buffer.
    return uninitialisedBuffer( (CDRInputBuffer) mngr.getB() );
  }

  /**
   * Get initialised CDRInputBuffer with no blocking. See {@link
   * InputBufferPool#getInputBufferNB() InputBufferPool.getInputBufferNB()}.
   *
   * @return Initialised CDRInputBuffer or <code>null</code>
   */
  public InputBuffer getInputBufferNB()
  {
    Debug.trace( this, "getNB() start" );
    CDRInputBuffer buf = null;
    try
    {
      // NoResource means nothing is available without waiting; then null is returned and, unlike a
      // null from the manager, no new buffer is created.
      buf = uninitialisedBuffer( (CDRInputBuffer) mngr.getNB() );
    }
    catch ( NoResource noBuf )
    { // do nothing return null
    }
    return buf;
  }

  /**
   * Reset CDRInputBuffer before it is returned. If no buffer is available,
   * create a new one and return that initialised to the empty state.
   *
   * @param inBuf CDRInputBuffer to be reset or null
   * @return Reset CDRInputBuffer
   */
   protected CDRInputBuffer uninitialisedBuffer( CDRInputBuffer inBuf )
   {
    if ( inBuf == null )
    { // buffer from pool was null so create a new one
      // New buffers use this pool's segment lengths and are given this pool; reused buffers are
      // not given it again.
      inBuf = new CDRInputBuffer( segmentLengths );
      inBuf.setPool( this );
    }
    else
    { // re-use existing buffer
      // Clears whatever state the previous user left in the buffer.
      inBuf.reset();
    }
    return inBuf;
  }

  /**
   * Get an initialised CDRInputBuffer filled from stream. See {@link
   * InputBufferPool#getInputBufferB( java.io.InputStream )
   * InputBufferPool.getInputBufferB( InputStream )}.
   *
   * @param stream Input stream to read from.
   * @return CDRInputBuffer filled from stream
   * @throws IOException on InputStream read error
   */
  public InputBuffer getInputBufferB( InputStream stream )
    throws IOException
  {
    Debug.trace( this, "getB( inStream ) start" );
    // A null from the manager leads to a new buffer read from the stream.
    return bufferFromStream( (CDRInputBuffer) mngr.getB(), stream );
  }

  /**
   * Get an initialised CDRInputBuffer filled from a stream without
   * blocking on the pool.
   * See {@link
   * InputBufferPool#getInputBufferNB( java.io.InputStream )
   * InputBufferPool.getInputBufferNB( InputStream )}.
   *
   * @param stream Input stream to read from.
   * @return CDRInputBuffer filled from stream or <code>null</code>
   * @throws IOException on InputStream read error
   */
  public InputBuffer getInputBufferNB( InputStream stream )
    throws IOException
  {
    Debug.trace( this, "getNB( inStream ) start" );
    CDRInputBuffer buf = null;
    try
    {
      buf = bufferFromStream( (CDRInputBuffer) mngr.getNB(), stream );
    }
    catch ( NoResource noBuf )
    { // do nothing return null
    }
    return buf;
  }

  /**
   * Create and/or reset CDRInputBuffer filled from a stream.
   * If no buffer is available, create a new one from the stream,
   * otherwise reset the existing one from the stream.
   *
   * @param inBuf CDRInputBuffer to reset or <code>null</code>
   * @param stream Data input stream
   * @return Reset CDRInputBuffer
   * @throws IOException on InputStream read error
   */
   protected CDRInputBuffer bufferFromStream( CDRInputBuffer inBuf,
     InputStream stream ) throws IOException
  {
    if ( inBuf == null )
    { // buffer from pool was null so create a new one
      inBuf = new CDRInputBuffer( segmentLengths, stream );
      inBuf.setPool( this );
    }
    else
    { // re-use existing buffer
      // If reading fails, the IOException propagates and the buffer taken from the manager is not
      // returned to the caller.
      inBuf.reset( stream );
    }
    return inBuf;
  }

  /**
   * Get an initialised CDRInputBuffer filled from byte array.
   *
   * @param data Data array to read from.
   * @param offset Offset in data to read from.
   * @param nbr Number of bytes to read.
   * @return CDRInputBuffer filled from data.
   */
  public InputBuffer getInputBufferB( byte[] data, int offset, int nbr )
  {
    Debug.trace( this, "getB( data ) start" );
    // offset and nbr are passed through unchecked to the buffer.
    return bufferFromData( (CDRInputBuffer) mngr.getB(), data, offset, nbr );
  }

  /**
   * Get an initialised CDRInputBuffer filled from byte array.
   *
   * @param data Data array to read from.
   * @param offset Offset in data to read from.
   * @param nbr Number of bytes to read.
   * @return CDRInputBuffer filled from data or <code>null</code>
   */
  public InputBuffer getInputBufferNB( byte[] data, int offset, int nbr )
  {
    Debug.trace( this, "getNB( inStream ) start" );
    CDRInputBuffer buf = null;
    try
    {
      buf = bufferFromData( (CDRInputBuffer) mngr.getNB(),
        data, offset, nbr );
    }
    catch ( NoResource noBuf )
    { // do nothing return null
    }
    return buf;
  }

  /**
   * Create and/or reset CDRInputBuffer filled from byte array.
   * If no buffer is available, create a new one from the data,
   * otherwise reset the existing one from the data array.
   *
   * @param inBuf CDRInputBuffer to reset or <code>null</code>
   * @param data Data array to read from.
   * @param offset Offset in data to read from.
   * @param nbr Number of bytes to read.
   * @return Reset CDRInputBuffer
   */
   protected CDRInputBuffer bufferFromData( CDRInputBuffer inBuf,
     byte[] data, int offset, int nbr )
  {
    if ( inBuf == null )
    { // buffer from pool was null so create a new one
      inBuf = new CDRInputBuffer( segmentLengths, data, offset, nbr );
      inBuf.setPool( this );
    }
    else
    { // re-use existing buffer
      inBuf.reset( data, offset, nbr );
    }
    return inBuf;
  }

  /**
   * Constructor for CDRInputBufferPool.
   * 
   * @param mngr Resource manager for getting buffer segments.
   * @param segmentLengths Array of specified segment lengths.
   */
  public CDRInputBufferPool( PoolManager mngr, int[] segmentLengths )
  { // just pass to superclass
    // segmentLengths is used whenever the manager supplies no buffer and a new one is made.
    super ( mngr, segmentLengths );
  }

  /**
   * Constructor for CDRInputBufferPool.
   * 
   * @param segmentLengths Array of specified segment lengths.
   */
  public CDRInputBufferPool( int[] segmentLengths )
  { // just pass to superclass
    super ( segmentLengths );
  }
}
