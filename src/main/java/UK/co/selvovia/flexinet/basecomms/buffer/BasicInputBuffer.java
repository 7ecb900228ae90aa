package UK.co.selvovia.flexinet.basecomms.buffer;

import UK.co.selvovia.flexinet.core.buffer.AbstractBasicBuffer;
import UK.co.selvovia.flexinet.core.buffer.BufferInputStream;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 *  A simple input buffer implementation
 *
 **/
public final class BasicInputBuffer
        extends AbstractBasicBuffer
        implements InputBuffer
{
    /** This binds it to the DataInputStream */
    private DataInputStream cheat;

    private static final boolean debugReads = false;

    /** The number of bytes first set aside when a stream's data outgrows the buffer */
    private static final int STREAM_CHUNK_SIZE = 8192;

    /**
    *  Creates a BasicInputBuffer for use by sub classes
    */
    BasicInputBuffer()
    {
        super();

    }// end constructor( )


    /**
     *  Constructor
     *
     *  @param  defs    The sizes to use for segments in this buffer.
     */
    public BasicInputBuffer( final int[] defs )
    {
        super( defs );

    }// end constructor( defs )


    /**
     *  Creates an InputBuffer from an InputStream.  The InputStream should
     *  contain data from an OutputBuffer that was written to the stream using
     *  its writeToStream( ) method.  The stream must start with the 8 byte
     *  signature of the OutbutStream data.
     *
     *  @param  defs    The segment sizes to use.
     *  @param inStream The InputStream which should contain a written
     *                  OutputBuffer.
     */
    public BasicInputBuffer( final int[] defs,
                             final InputStream inStream )
            throws IOException
    {
        super( defs );
        // Must follow super( defs ): initFromStream reads data.length, so data has to exist
        // already.
        initFromStream( inStream );

    }// end constructor( defs, inStream )


    /**
     *  Creates an InputBuffer from the contents of a byte[].  The InputStream
     *  should use the same segment sizes as the OutputBufer, otherwise bits
     *  will jump between array entries.
     *
     *  @param  defs    The segment sizes, should be same as OutputBuffer
     *  @param  data    The data used to fill this buffer
     *  @param  offset  The offset in data to begin using data
     *  @param  length  The number of bytes to use
     */
    public BasicInputBuffer( final int[] defs,
                             final byte[] data,
                             final int offset,
                             final int length )
    {
        super( defs );
        initFromData( data, offset, length );

    }// end constructor( defs, data, offset, length )


    /**
     *  Constructor for non-stream parsing.
     *  In this case, the output buffer I passed in and we can use it's
     *  data.
     *
     *  @param  outBuf  The output buffer to use data from.
     *  @param  clip    Should data be clipped or not.
     */
    public BasicInputBuffer( final BasicOutputBuffer outBuf,
                             final boolean clip )
    {
        super( outBuf, clip );


    }// end constructor( outBuf, clip )


    /**
     *  This method returns an InputStream to read from this InputBuffer
     *  @return A stream to read from the InputBuffer
     */
    public InputStream getInputStream( )
    {
        return new BufferInputStream( this );

    }// end getInputStream( )


    public void reset( InputStream inStream )
            throws IOException
    {
        // reset( ) runs first so it cannot undo the data and filled length loaded by the next
        // call.
        reset( );
        initFromStream( inStream );

    }// end reset( InputStream )


    public void reset( byte[] data,
                       int offset,
                       int length )
    {
        reset( );
        initFromData( data, offset, length );

    }// end reset( byte[] )


    /**
     *  Fills this Buffer with the data in inStream
     *
     *  @param  inStream    The data from which this buffer is initialised.
     */
    protected void initFromStream( InputStream inStream )
            throws IOException
    {
        // Header order must match BasicOutputBuffer.writeToStream: a 4 byte signature, then a 4
        // byte length, both big-endian; a stream shorter than 8 bytes ends in EOFException here.
        DataInputStream dStream = new DataInputStream( inStream );
        int signature   = dStream.readInt( );
        int byteLength  = dStream.readInt( );

        // Both header ints are consumed before the signature is checked, so on this error the
        // stream has already moved 8 bytes on.
        if ( signature != BasicOutputBuffer.STREAM_SIGNATURE )
        {
            throw new IOException( "Invalid input stream signature" );

        }// end if( signature != STREAM_SIGNATURE )

        // Rejected before any array is sized from the length, so a negative count never reaches an
        // allocation.
        if ( byteLength < 0 )
        {
            throw new IOException( "Invalid input stream length" );

        }// end if( byteLength < 0 )

        // dataLength is set before the read, so on a failed read it already holds the new length
        // while data may still hold old bytes.
        this.dataLength = byteLength;

        // When the declared length outgrows the current array, memory is taken only as bytes
        // actually arrive, not all at once from the header.
        if ( data.length < byteLength )
        {
            data = readGrowing( dStream, byteLength );

        }// end if( data.length < byteLength )
        else
        {
            // Reuses the existing array; only the first dataLength bytes are overwritten and any
            // bytes after them keep their earlier values.
            dStream.readFully( data, 0, dataLength );

        }// end else( data.length >= byteLength )

        // Called only after data holds the full payload, so the filled length never covers bytes
        // that were not read.
        set_filled_length( dataLength );

    }// end initFromStream( InputStream )


    /**
     *  Reads byteLength bytes from the stream into a new array that grows
     *  only as the data actually arrives.
     */
    private static byte[] readGrowing( DataInputStream dStream,
                                       int byteLength )
            throws IOException
    {
        // The first array is at most STREAM_CHUNK_SIZE bytes; a byteLength of 0 gives an empty
        // array and the loop returns on its first pass.
        byte[] buf = new byte[ Math.min( byteLength, STREAM_CHUNK_SIZE ) ];
        int read = 0;

        while ( true )
        {
            // Fills only the tail not yet read; readFully throws EOFException if the stream ends
            // early, so a partial array is never returned.
            dStream.readFully( buf, read, buf.length - read );
            read = buf.length;

            if ( read >= byteLength )
            {
                return buf;
            }

            // Doubles the array, capped at byteLength, so the array returned is exactly byteLength
            // long: 20000 bytes grow 8192, 16384, 20000. The long cast keeps read * 2 from
            // overflowing int.
            byte[] grown = new byte[ ( int )Math.min( ( long )read * 2, byteLength ) ];
            System.arraycopy( buf, 0, grown, 0, read );
            buf = grown;
        }

    }// end readGrowing( dStream, byteLength )


    /**
     *  Fills this Buffer with the data in Data
     *
     *  @param  data    The data from which this buffer is initialised.
     */
    protected void initFromData( byte[] inData,
                                 int offset,
                                 int length )
    {
        // With offset 0 the caller's array is adopted, not copied, so later changes to inData show
        // up in this buffer.
        if ( offset == 0 )
        {
            data = inData;
        }
        else
        {
            // Need to create a new array and copy data into it.  Make this as
            // efficient as possible, may not be best implemented in practice:
            if ( data.length < length )
            {
                // The private array is replaced only when too small; a larger one is reused and
                // keeps any bytes past length.
                data = new byte[ length ];

            }// end if( data.length < length )

            System.arraycopy( inData, offset, data, 0, length );

        }// end else( offset != 0 )

        this.dataLength = length;

        set_filled_length( dataLength );

    }// end initFromData( byte[], offset, length  )


    /**
    *   Read the next byte from the buffer
    *   @exception  EOFException    End of file reached
    */
    public byte readByte( ) throws EOFException
    {
        // Reads are bounded by limit, not by data.length, so they stop at the end of the current
        // segment.
        if ( index >= limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }// end if( at limit of buffer segment )

        return data[ index++ ];

    }// end readByte()


    /**
    *   Read a 64 bit long from the buffer
    *   @return     The long value
    *   @exception  EOFException    End of file reached
    */
    public long readLong( ) throws EOFException
    {

        // The whole 8 bytes are checked before index moves, so a read that throws leaves index
        // unchanged; the other fixed-size reads follow the same rule.
        if ( index + 8 > limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }// end if( index + 8 > limit )

        index += 8;

        // Big-endian: bytes 00 00 00 00 00 00 01 02 give 258. Masking with 0xFF before widening
        // stops a negative byte from sign-extending over the higher bytes.
        long value = ( long )( data[ index - 8 ] & 0xFF ) << 56 |
                ( long )( data[ index - 7 ] & 0xFF ) << 48 |
                ( long )( data[ index - 6 ] & 0xFF ) << 40 |
                ( long )( data[ index - 5 ] & 0xFF ) << 32 |
                ( long )( data[ index - 4 ] & 0xFF ) << 24 |
                ( long )( data[ index - 3 ] & 0xFF ) << 16 |
                ( long )( data[ index - 2 ] & 0xFF ) << 8 |
                ( long )( data[ index - 1 ] & 0xFF );

        return value;

    }// end readLong( )


    /**
    *   Read a 32 bit integer from the buffer
    *   @return     The int value
    *   @exception  EOFException    End of file reached
    */
    public int readInt( ) throws EOFException
    {
        if ( index + 4 > limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }// end if( index + 4 > limit )

        index += 4;

        // Bytes 12 34 56 78 (hex) give 0x12345678, the order BasicOutputBuffer.writeInt writes.
        int value = ( data[ index - 4 ] & 0xFF ) << 24 |
                ( data[ index - 3 ] & 0xFF ) << 16 |
                ( data[ index - 2 ] & 0xFF ) << 8 |
                ( data[ index - 1 ] & 0xFF );

        return value;

    }// end readInt( )


    /**
    *   Read a 16 bit signed short from the buffer
    *   @return     The short value
    *   @exception  EOFException    End of file reached
    */
    public short readShort( ) throws EOFException
    {
        if ( index + 2 > limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }// end if( index + 2 > limit )

        index += 2;

        // The short cast keeps the sign: bytes FF FE give -2, where readUnsignedShort gives 65534.
        short value = ( short )( ( data[ index - 2 ] & 0xFF ) << 8 |
                ( data[ index - 1 ] & 0xFF ) );

        return value;

    }// end readShort( )


    /**
    *   Reads a 16 bit character from the buffer
    *   @return     The character
    *   @exception  EOFException    End of file reached
    */
    public char readChar( ) throws EOFException
    {
        if ( index + 2 > limit )
        {
            throw new EOFException( " end of Buffer segment " + segment );

        }// end if( index + 2 > limit )

        index += 2;

        char value = ( char )( ( data[ index - 2 ] & 0xFF ) << 8 |
                ( data[ index - 1 ] & 0xFF ) );

        return value;

    }// end readChar( )


    /**
    *   Reads an unsigned 16 bit short from the buffer
    *   @return     The short value
    *   @exception  EOFException    End of file reached
    */
    public int readUnsignedShort( ) throws EOFException
    {
        if ( index + 2 > limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }

        index += 2;

        int value = ( data[ index - 2 ] & 0xFF ) << 8 |
                ( data[ index - 1 ] & 0xFF );

        return value;

    }// end readUnsignedShort( )


    /**
    *   Read a boolean value from this buffer
    *   @return     The boolean value
    *   @exception  EOFException    End of file reached
    */
    public boolean readBoolean( ) throws EOFException
    {
        if ( index + 1 > limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }// end if( index + 1 > limit )

        ++index;

        // Any non-zero byte reads as true; BasicOutputBuffer.writeBoolean writes only 0 or 1.
        return ( data[ index - 1 ] != 0 );

    }// end readBoolean( )


    /**
    *   Read an unsigned 8 bit byte from the buffer
    *   @return     The unsigned byte read
    *   @exception  EOFException    End of file reached
    */
    public int readUnsignedByte( ) throws EOFException
    {
        if ( index + 1 > limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }// end if( index + 1 > limit )

        int value = data[ index++ ] & 0xFF;

        return value;

    }// end readUnsignedByte( )


    /**
    *   Read a 32 bit float from the buffer
    *   @return     The float value
    *   @exception  EOFException    End of file reached
    */
    public float readFloat( ) throws EOFException
    {
        // Takes its bounds check and byte order from readInt.
        return Float.intBitsToFloat( readInt( ) );

    }// end readFloat( )


    /**
    *   Read a 64 bit double from the buffer
    *   @return     The double value
    *   @exception  EOFException    End of file reached
    */
    public double readDouble( ) throws EOFException
    {
        return Double.longBitsToDouble( readLong( ) );

    }// end readDouble( )


    /**
    *   Reads a line of text from the buffer
    *   @return     The next line of text in the buffer
    *   @exception  EOFException    End of file reached
    *   @exception  IOException     IO error in connection
    */
    public String readLine( ) throws EOFException, IOException
    {
        // Created on first use and kept, so readLine and readUTF share one DataInputStream over
        // this buffer.
        if ( cheat == null )
        {
            cheat = new DataInputStream( getInputStream( ) );
        }// end if( cheat == null )

        return cheat.readLine( );

    }// end readLine( )


    /**
    *   Read a String that has been written in UTF format from the buffer
    *   @return     The next String that is in the buffer
    *   @exception  EOFException    End of file reached
    *   @exception  IOException     IO error in connection
    */
    public String readUTF( ) throws EOFException, IOException
    {
        if ( cheat == null )
        {
            cheat = new DataInputStream( getInputStream( ) );
        }// end if( cheat == null )

        // Expects a 2 byte length then modified UTF-8, the form BasicOutputBuffer.writeUTF
        // produces.
        return cheat.readUTF( );

    }// end readUTF

    /***********************************
    *           Skippers
    ***********************************/

    /**
    *   Skips n bytes
    *   @param  n   The number of bytes to skip
    *   @return     The number of bytes skipped
    *   @exception  EOFException    End of file reached
    */
    public int skipBytes( final int n ) throws EOFException
    {
        // Either skips exactly n bytes or throws with index unchanged; it never skips fewer.
        if ( index + n > limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }// end if( index + n > limit )

        index += n;

        return n;

    }// end skipBytes( )


    /**
    *   Read bytes from the buffer until array is full
    *   @param  array   The array to fill with bytes
    *   @exception  EOFException    End of file reached
    */
    public void readFully( final byte[] array ) throws EOFException
    {
        readFully( array, 0, array.length );

    }// end readFully( )


    /**
    *   Read len bytes from the buffer and writes them into array
    *   @param  array   The array to fill with bytes
    *   @param  offset  The position in the array to start writing bytes into
    *   @param  len     The number of bytes to read
    *   @exception  EOFException    End of file reached
    */
    public void readFully( final byte[] array,
                           final int offset,
                           final int len )
            throws EOFException
    {
        // A null array is ignored: nothing is read and index does not move.
        if ( array == null )
        {
            return;

        }// end if ( array == null)

        // Checked before copying, so an EOFException leaves both index and array untouched.
        if ( index + len > limit )
        {
            throw new EOFException( "end of Buffer segment " + segment );

        }// end if( index + len > limit )

        System.arraycopy( data, index, array, offset, len );
        index += len;

    }// end readFully( )

}// end public final class BasicInputBuffer implements InputBuffer
