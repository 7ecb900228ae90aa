package UK.co.selvovia.flexinet.basecomms.buffer;

import UK.co.selvovia.flexinet.core.buffer.AbstractBasicBuffer;
import UK.co.selvovia.flexinet.core.buffer.BufferOutputStream;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  A simple output buffer implementation
 *
 */
public final class BasicOutputBuffer
        extends AbstractBasicBuffer
        implements OutputBuffer
{
    /** This links the buffer to the DataOutputStream */
    private DataOutputStream cheat;


    /** The unique signature of a stream of this subclass */
    public static final int STREAM_SIGNATURE = 0x464E4242;


    /**
     *  Constructor
     */
    public BasicOutputBuffer( final int[] defs )
    {
        super( defs );

    }// end constructor( defs )


    /**
     *  This method returns an OutputStream for this OutputBuffer
     *
     *  @return A stream to write from the OutputBuffer
     */
    public OutputStream getOutputStream( )
    {
        return new BufferOutputStream( this );

    }// end getOutputStream( )


    /**
     *  This method returns an InputBuffer that contains the same data from
     *  this OutputBuffer.
     *  The data is clipped according to the 'filled' lengths of the
     *  segments.
     *
     *  @param  clip    States whether ti clip off unused bytes (ie right of
     *                  the highest non-null byte in the segement), if false,
     *                  all bytes are copied and no parsing is done.
     *  @return An InputBuffer from this OutputBuffer
     */
    public InputBuffer getInputBuffer( final boolean clip )
    {
        // The new InputBuffer is built from this buffer's state; clip is passed on to the
        // superclass unchanged.
        return new BasicInputBuffer( this, clip );

    }// end getInputBuffer( clip )


    /**
     *  Writes this buffer to the output stream.  This allows an InputBuffer to
     *  be created from the stream using the InputBuffer( int[], InputStream )
     *  constructor.  This method firstly writes an 8 byte length descriptor
     *  for the stream.  The first 4 bytes of this are the output buffer
     *  signature and the next 4 bytes are the length of the data.  The rest of
     *  the stream is the data of the OutputBuffer.
     *
     *  @param  outStream   The stream to write the OutputBuffer onto
     *
     */
    public void writeToStream( OutputStream outStream )
            throws IOException
    {
        DataOutputStream dStream = new DataOutputStream( outStream );
        // The stream carries 8 header bytes plus this length: 100 bytes of data give 108 bytes on
        // the stream.
        int byteLength = get_totalLength( );


        dStream.writeInt( STREAM_SIGNATURE );
        dStream.writeInt( byteLength );

        // Writes from data[ 0 ], so the first byteLength bytes of data must hold the whole
        // content.
        dStream.write( data, 0, byteLength );

    }// end writeToStream( OutputStream )


    /**
     * Set the byte array to the given value.
     *
     */
    public void set_data( byte[] inData )
    {
        super.set_data( inData );
        // Runs after the array is replaced, so it works on the new data.
        setIndexToUsed( );

    }// end set_data( inData )


    /**
    *   Write an array of bytes to the buffer
    *   @param  bytes   The bytes to write
    *   @param  offset  The offset in the array of where to begin copying bytes
    *   @param  len     The number of bytes ot write
    */
    public void write( final byte[] bytes,
                       final int offset,
                       final int len )
            throws IOException
    {
        // The copy writes straight into data[ index .. index + len ), so extend( ) must leave that
        // much room; fixed-size writes below rely on the same rule.
        if ( index + len > limit )
        {
            extend( len );

        }// end if( index + len > limit )

        System.arraycopy( bytes, offset, data, index, len );

        index += len;

        return;

    }// end write( bytes, offset, len )


    /**
    *   Write an array of bytes to the buffer
    *   @param  bytes   The bytes to write
    */
    public void write( final byte[] bytes )
            throws IOException
    {
        write( bytes, 0, bytes.length );

    }// end write( bytes )


    public void write( final int b )
            throws IOException
    {
        if ( index >= limit )
        {
            extend( 1 );

        }// end if( index >= limit )

        data[ index++ ] = ( byte )b;

        return;

    }// end write( b )


    /**
    *   Write an int to the buffer
    *   @param  i   The int to write
    */
    public void writeInt( final int i )
            throws IOException
    {
        if ( index + 4 > limit )
        {
            extend( 4 );

        }// end if( index + 4 > limit )

        // Big-endian, most significant byte first: 0x12345678 is written 12 34 56 78, the order
        // BasicInputBuffer.readInt expects.
        data[ index ]     = ( byte )( ( i >>> 24 ) & 0xFF );
        data[ index + 1 ] = ( byte )( ( i >>> 16 ) & 0xFF );
        data[ index + 2 ] = ( byte )( ( i >>>  8 ) & 0xFF );
        data[ index + 3 ] = ( byte )( i & 0xFF );

        index += 4;

        return;

    }// end writeInt( i )


    /**
    *   Write a short to the buffer
    *   @param  s   The short to write
    */
    public void writeShort( final int s )
            throws IOException
    {
        if ( index + 2 > limit )
        {
            extend( 2 );

        }// end if( index + 2 > limit )

        // Only the low 16 bits are kept: 70000 (0x11170) is written as 11 70 (hex).
        data[ index ]     = ( byte )( ( s >>>  8 ) & 0xFF );
        data[ index + 1 ] = ( byte )( s & 0xFF );

        index += 2;

        return;

    }// end writeShort( s )


    /**
    *   Write a long to the buffer
    *   @param  l   The long to write
    */
    public void writeLong( final long l )
            throws IOException
    {
        if ( index + 8 > limit )
        {
            extend( 8 );

        }// end if( index + 8 > limit )

        data[ index ]     = ( byte )( ( l >>> 56 )& 0xFF );
        data[ index + 1 ] = ( byte )( ( l >>> 48 )& 0xFF );
        data[ index + 2 ] = ( byte )( ( l >>> 40 )& 0xFF );
        data[ index + 3 ] = ( byte )( ( l >>> 32 )& 0xFF );
        data[ index + 4 ] = ( byte )( ( l >>> 24 )& 0xFF );
        data[ index + 5 ] = ( byte )( ( l >>> 16 )& 0xFF );
        data[ index + 6 ] = ( byte )( ( l >>>  8 )& 0xFF );
        data[ index + 7 ] = ( byte )( l & 0xFF );

        index += 8;

        return;

    }// end writeLong( l )


    /**
    *   Write a boolean to the buffer
    *   @param  v   The boolean to write
    */
    public void writeBoolean( final boolean v )
            throws IOException
    {
        if ( index + 1 > limit )
        {
            extend( 1 );

        }// end if( index + 1 > limit )

        if ( v )
        {
            data[ index ] = ( byte )1;
        }// end if( v )
        else
        {
            data[ index ] = ( byte )0;

        }// end else( v )

        ++index;

        return;

    }// end writeBoolean( v )


    /**
    *   Write a byte to the buffer
    *   @param  v   The byte to write
    */
    public void writeByte( final int v )
            throws IOException
    {
        if ( index + 1 > limit )
        {
            extend( 1 );

        }// end if( index + 1 > limit )

        // Only the low 8 bits of v are stored.
        data[ index ] = ( byte )v;
        ++index;

        return;

    }// end writeByte( v )


    /**
    *   Write a string to the buffer.  Throws away the high byte of each
    *   character.
    *   @param  str   The String to write
    */
    public void writeBytes( final String str )
            throws IOException
    {
        int len     = str.length( );

        if ( index + len > limit )
        {
            extend( len );

        }// end if( index + len > limit )

        char c;
        for ( int i = 0; i < len; ++i )
        {
            c = str.charAt( i );
            data[ index + i ] = ( byte )( c & 0xFF );

        }// end for( len )

        index += len;

        return;

    }// end writeBytes( str )


    /**
    *   Write a String of characters to the sream
    *
    *   @param  v   The String to conver to bytes
    */
    public void writeChars( final String v )
            throws IOException
    {
        int len     = v.length( );

        // Room for two bytes per char is checked once; unlike writeBytes, index moves inside the
        // loop.
        if ( index + len * 2 > limit )
        {
            extend( len * 2 );

        }// end if( index + len * 2 > limit )

        char c;
        for ( int i = 0; i < len; ++i )
        {
            c = v.charAt( i );
            data[ index ]        = ( byte )( ( c >>> 8 ) & 0xFF );
            data[ index + 1 ]    = ( byte )( c & 0xFF );
            index += 2;

        }// end for( len )

        return;

    }// end writeChars( v )


    /**
    *   Write a 16 bit character to the buffer
    *   @param  c   The character to write
    */
    public void writeChar( final int c )
            throws IOException
    {
        if ( index + 2 > limit )
        {
            extend( 2 );

        }// end if( index + 2 > limit )

        data[ index ]        = ( byte )( ( c >>> 8 ) & 0xFF );
        data[ index + 1 ]    = ( byte )( c & 0xFF );

        index += 2;

        return;

    }// end writeChar( c )


    /**
    *   Write a float to the buffer
    *   @param  f   The float to write
    */
    public void writeFloat( final float f )
            throws IOException
    {
        writeInt( Float.floatToIntBits( f ) );

    }// end writeFloat( f )


    /**
    *   Write a double to the buffer
    *   @param  d   The double to write
    */
    public void writeDouble(  final double d )
            throws IOException
    {
        writeLong( Double.doubleToLongBits( d ) );

    }// end writeDouble( d )


    /**
    *   Write a String to the buffer in UTF format
    *   @param  str   The String to write
    */
    public void writeUTF( final String str )
            throws IOException
    {
        // Created on first use and reused; writes pass through getOutputStream( ) into this
        // buffer.
        if ( cheat == null )
        {
            cheat = new DataOutputStream( getOutputStream( ) );
        }// end if( cheat == null )

        // DataOutputStream writes a 2 byte length then modified UTF-8, and throws
        // UTFDataFormatException if the encoding exceeds 65535 bytes.
        cheat.writeUTF( str );

    }// end writeUTF( str )


}// end public final class BasicOutputBuffer extend AbstractBasicBuffer
