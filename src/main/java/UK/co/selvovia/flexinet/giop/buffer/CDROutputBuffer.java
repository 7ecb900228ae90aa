package UK.co.selvovia.flexinet.giop.buffer;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.BasicBuffer;
import UK.co.selvovia.flexinet.core.buffer.BufferOutputStream;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.Resource;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBase;
import UK.co.selvovia.flexinet.giop.util.IndirectionTable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Stack;

import org.omg.CORBA.Any;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Principal;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
** Class to handle output of data from GIOP bodies, performing translation
** between Java and common data representation (CDR) as it does so.
*/
public class    CDROutputBuffer
extends     OutputStream
implements  OutputBuffer
{
/***************************************************************************/ {}
/***       data members                                                  ***/
/***************************************************************************/ {}

    final BasicBuffer       buf;                // output buffer

    private static final int TYPECODE_INDIRECTION_TAG = 0xFFFFFFFF;

    IndirectionTable        indTable = new IndirectionTable();

    int                     typeCodeNesting;    // nestings in typecodes

    int                     encapsulationBase;  // indent and alignment base

    Stack                   blockStarts         // offset of block starts
                                =   new Stack();

    int                     lastEndOffset       // offset of last end_block
                                =   -1;

    int                     blocksClosed;       // number of blocks closed

    String                  charEncoding;       // character std for Java String

    String                  wcharEncoding;      // wchar std for Java String

    int                     wcharSize = 2;      // size of wchars in encoding

    public Resource         link;               // for use by pool

                                                /** containing pool **/

    protected Pool          pool;

/***************************************************************************/ {}
/***       construction                                                  ***/
/***************************************************************************/ {}

    /**
    ** Create a buffer with segments of the specified lengths.
    **
    ** @param segments    array of segment sizes
    */

    public CDROutputBuffer(int[] segments)
    {
        buf = new BasicBuffer(segments);

        init();
    }

    /**
    ** Initialise internal data.
    **
    ** This is called both by the constructor and by reset().
    */

    protected void init()
    {
        indTable.clear();
        typeCodeNesting     = 0;
        encapsulationBase   = 0;
        blockStarts.removeAllElements();
        lastEndOffset       = -1;
        blocksClosed        = 0;
    }
    
    /**
    ** OutputBuffer support
    **
    ** Return an OutputStream for this buffer.
    **
    ** @return buffer output stream
    */

    public java.io.OutputStream getOutputStream()
    {
        return      new BufferOutputStream(this);
    }
    
    /**
    ** OutputBuffer support
    **
    ** Write contents of buffer to stream.
    **
    ** @param os    stream to write to
    **
    ** @throws IOException writing to stream failed
    */

    public void writeToStream(java.io.OutputStream os)
                throws IOException
    {
        new DataOutputStream(os).write(buf.data, 0, buf.get_totalLength());
    }

    /**
    ** Write an endian flag (big endian).
    */

    public void writeEndianFlag()
    {
        write_boolean(false);
    }

    /**
    ** OutputBuffer support
    **
    ** Return an InputBuffer containing the contents of this buffer.
    **
    ** @param isShared the new input buffer shares this buffer's data
    **                 instead of copying it
    **
    ** @return buffer input stream
    */

    public InputBuffer getInputBuffer(boolean isShared)
    {
        return      new CDRInputBuffer(this, isShared);
    }

    /**
    ** Resource support
    **
    ** Release buffer to its pool.
    */

    public void free()
    {
        buf.free();

        if  (pool != null) pool.put(this);
        else Debug.trace(this, "Buffer free - pool=null");
    }

    /**
    ** Resource support
    **
    ** Record the containing pool
    **
    ** @param pool    pool holding this resource
    */

    public void setPool(Pool pool)
    {
        this.pool   = pool;
    }

    /**
    ** Resource support
    **
    ** Save a general purpose link
    **
    ** @param link   link to be saved
    */

    public void setLink(Resource link)
    {
        this.link   = link;
    }

    /**
    ** Resource support
    **
    ** Retrieve a general purpose link
    **
    ** @return link previously saved
    */

    public Resource getLink()
    {
        return link;
    }

    /**
    ** Return a String describing the buffer.
    **
    ** @return buffer String representation
    */

    public String toString()
    {
        return buf.toString();
    }

    /**
    ** Dump a limited amount of buffer contents in hex.
    **
    ** @param limit   maximum number of bytes to dump
    **
    ** @return formatted buffer contents
    */

    public String dump(int limit)
    {
        return buf.dump(limit);
    }

    /**
    ** Reset the buffer.
    */

    public void reset()
    {
        buf.reset();

        init();
    }

    /**
    ** Reset the buffer to new segment lengths.
    **
    ** @param lengths array of segment lengths
    */

    public void reset(int[] lengths)
    {
        buf.reset(lengths);

        init();
    }

/***************************************************************************/ {}
/***       BasicBuffer delegates                                         ***/
/***************************************************************************/ {}

    /**
    ** Set current buffer segment.
    **
    ** @param index   index of segment to select
    **
    ** @return resulting buffer index
    **
    ** @see BasicBuffer#set_segment
    */

    public int set_segment(int index)
    {
        return buf.set_segment(index);
    }

    /**
    ** Set next buffer segment.
    **
    ** @return resulting buffer index
    **
    ** @see BasicBuffer#next_segment
    */

    public int next_segment()
    {
        return buf.next_segment();
    }

    /**
    ** Return current buffer.
    **
    ** @return current buffer
    **
    ** @see BasicBuffer#get_data
    */

    public byte[] get_data()
    {
        return buf.get_data();
    }

    /**
    ** Set new buffer.
    **
    ** @param data    new buffer
    **
    ** @see BasicBuffer#set_data
    */

    public void set_data(byte[] data)
    {
        buf.set_data(data);

        buf.setIndexToUsed();

        init();
    }

    /**
    ** Return current buffer positon.
    **
    ** @return buffer position (index into current buffer)
    **
    ** @see BasicBuffer#get_offset
    */

    public int get_offset()
    {
        return buf.get_offset();
    }

    /**
    ** Return total buffer length.
    **
    ** @return total buffer length
    **
    ** @see BasicBuffer#get_totalLength
    */

    public int get_totalLength()
    {
        return buf.get_totalLength();
    }

    /**
    ** Return buffer position at start of current segment.
    **
    ** @return current segment start position
    **
    ** @see BasicBuffer#get_segmentStart
    */

    public int get_segmentStart()
    {
        return buf.get_segmentStart();
    }

    /**
    ** Return length of current segment.
    **
    ** @return current segment length
    **
    ** @see BasicBuffer#get_segmentLength
    */

    public int get_segmentLength()
    {
        return buf.get_segmentLength();
    }

    /**
    ** Rewind to the start of the current segment
    */

    public void rewind_segment()
    {
        buf.rewind_segment();
    }

    /**
    ** Grow buffer.
    **
    ** @param length  number of bytes to grow the buffer by
    **
    ** @throws IOException extending buffer failed
    */

    public void extend(int length)
    throws IOException
    {
        buf.extend(length);
    }

/***************************************************************************/ {}
/***       non OutputStream methods required for interface completeness  ***/
/***************************************************************************/ {}

    public void write(byte[] data, int offset, int length)
    throws IOException
    {
        write_octet_array(data, offset, length);
    }
    
    public void write(byte[] data)
    throws IOException
    {
        write_octet_array(data, 0, data.length);
    }
    
    public void write(int data)
    throws IOException
    {
        write_octet((byte)data);
    }

    public void writeInt(int data)
    throws IOException
    {
        write_long(data);
    }

    public void writeShort(int drop) // NB: throws away high 16 bits of data!!!!
    throws IOException
    {
        write_short((short)drop);
    }

    public void writeLong(long data)
    throws IOException
    {
        write_longlong(data);
    }

    public void writeBoolean(boolean data)
    throws IOException
    {
        write_boolean(data);
    }

    public void writeByte(int data)
    throws IOException
    {
        write_octet((byte)data);
    }
    
    public void writeBytes(String data)
    throws IOException
    {
        String  save;                           // saved char encoding

        save    = charEncoding;
        
        try
        {
            charEncoding    = null;

            convertAndWriteString(data, false);
        }

        catch (Exception ex)
        {
            throw new IOException("writeBytes failed: " + ex);
        }
        
        finally
        {
            charEncoding    = save;
        }
    }

    public void writeChars(String data)
    throws IOException
    {
        try
        {
            convertAndWriteWString(data, false);
        }

        catch (Exception ex)
        {
            throw new IOException("writeChars failed: " + ex);
        }
    }
    
    public void writeChar(int data)
    throws IOException
    {
        try
        {
            write_wchar((char)data);
        }

        catch (Exception ex)
        {
            throw new IOException("writeChar failed: " + ex);
        }
    }
    
    public void writeFloat(float data)
    throws IOException
    {
        write_float(data);
    }

    public void writeDouble(double data)
    throws IOException
    {
        write_double(data);
    }

    public void writeUTF(String data)
    throws IOException
    {
        try
        {
            write_wstring(data);
        }

        catch (Exception ex)
        {
            throw new IOException("writeUTF failed: " + ex);
        }
    }

/***************************************************************************/ {}
/***       OutputStream methods                                          ***/
/***************************************************************************/ {}

    /**
    ** OutputStream support
    **
    ** Create an input stream reading from the contents of this buffer.
    **
    ** @return input stream for this buffer
    */

    public InputStream create_input_stream()
    {
        return new CDRInputBuffer(this, true);
    }

    public void write_boolean(boolean b)
    {
        ensureAvailable(1);

        if  (b) buf.data[buf.index++] = (byte)1;
        else    buf.data[buf.index++] = (byte)0;
    }
    
    public void write_char(char c)
    {
        char    ca[]    = new char[1];
        
        ca[0]   = c;

        convertAndWriteString(new String(ca), false);
    }

    public void write_wchar(char c)
    {
        char    ca[]    = new char[1];
        
        ca[0]   = c;

        convertAndWriteWString(new String(ca), false);
    }

    public void write_octet(byte o)
    {
        ensureAvailable(1);

        buf.data[buf.index++] = o;
    }

    public void write_short(short s)
    {
        alignTo(2);

        ensureAvailable(2);

        buf.data[buf.index++] = (byte)(s >>> 8 & 0xFF);
        buf.data[buf.index++] = (byte)(s       & 0xFF);
    }

    public void write_ushort(short s)
    {
        write_short(s);
    }
    
    public void write_long(int l)
    {
        alignTo(4);

        ensureAvailable(4);

        buf.data[buf.index++] = (byte)(l >>> 24  & 0xFF);
        buf.data[buf.index++] = (byte)(l >>> 16  & 0xFF);
        buf.data[buf.index++] = (byte)(l >>> 8   & 0xFF);
        buf.data[buf.index++] = (byte)(l         & 0xFF);
    }

    public void write_ulong(int l)
    {
        write_long(l);
    }

    public void write_longlong(long l)
    {
        alignTo(8);

        ensureAvailable(8);

        buf.data[buf.index++] = (byte)(l >>> 56  & 0xFF);
        buf.data[buf.index++] = (byte)(l >>> 48  & 0xFF);
        buf.data[buf.index++] = (byte)(l >>> 40  & 0xFF);
        buf.data[buf.index++] = (byte)(l >>> 32  & 0xFF);
        buf.data[buf.index++] = (byte)(l >>> 24  & 0xFF);
        buf.data[buf.index++] = (byte)(l >>> 16  & 0xFF);
        buf.data[buf.index++] = (byte)(l >>> 8   & 0xFF);
        buf.data[buf.index++] = (byte)(l         & 0xFF);
    }

    public void write_ulonglong(long l)
    {
        write_longlong(l);
    }

    public void write_fixed(Number n)
    {
        if  (!(n instanceof BigDecimal))
            throw new DATA_CONVERSION("fixed value not BigDecimal");

        BigDecimal  bd  = (BigDecimal)n;
        byte        nib = (byte)((bd.signum() == -1) ? 0xD : 0xC);

        String      p   = bd.movePointRight(bd.scale()).abs().toString();

        int         len = p.length();

        if  (len > 31) throw new DATA_CONVERSION("BigDecimal to big for fixed");

        ensureAvailable((len + 2) / 2);         // ensure capacity

        int         i   = 0;

        if  (len % 2 == 0)
            buf.data[buf.index++] =
                (byte)Character.digit(p.charAt(i++), 10);
        
        for (; i < len - 1; i+=2)
            buf.data[buf.index++]   =
                (byte)(((byte)Character.digit(p.charAt(i), 10) << 4)
              | (byte)Character.digit(p.charAt(i+1), 10));

        buf.data[buf.index++]       =
                (byte)( (byte)Character.digit(p.charAt(len-1), 10) << 4
              |         nib);
    }

    /**
     * Overrides the OMG stream's write_fixed, which throws NO_IMPLEMENT.
     */
    public void write_fixed(BigDecimal n)
    {
        write_fixed((Number)n);
    }

    public void write_float(float f)
    {
        write_long(Float.floatToIntBits(f));
    }

    public void write_double(double d)
    {
        write_longlong(Double.doubleToLongBits(d));
    }

    public void write_string(String s)
    {
        convertAndWriteString(s, true);
    }
    
    public void write_wstring(String s)
    {
        convertAndWriteWString(s, true);
    }
    
    public void write_boolean_array(
        boolean[]   b,
        int         offset,
        int         length)
    {
        ensureAvailable(length);

        for (int i = offset; i < offset + length; i++)
        {
            if  (b[i])  buf.data[buf.index++] = (byte)1;
            else        buf.data[buf.index++] = (byte)0;
        }
    }

    public void write_char_array(
        char[]      c,
        int         offset,
        int         length)
    {
        convertAndWriteString(new String(c, offset, length), false);
    }

    public void write_wchar_array(
        char[]      c,
        int         offset,
        int         length)
    {
        convertAndWriteWString(new String(c, offset, length), false);
    }

    public void write_octet_array(
        byte[]      b,
        int         offset,
        int         length)
    {
        ensureAvailable(length);

        System.arraycopy(b, offset, buf.data, buf.index, length);

        buf.index   += length;
    }

    public void write_short_array(
        short[]     s,
        int         offset,
        int         length)
    {
        alignTo(2);

        ensureAvailable(2*length);

        for (int i = offset; i < offset + length; i++)
        {
            buf.data[buf.index++] = (byte)(s[i] >>> 8 & 0xFF);
            buf.data[buf.index++] = (byte)(s[i]       & 0xFF);
        }
    }

    public void write_ushort_array(
        short[]     s,
        int         offset,
        int         length)
    {
        write_short_array(s, offset, length);
    }

    public void write_long_array(
        int[]       l,
        int         offset,
        int         length)
    {
        alignTo(4);

        ensureAvailable(4*length);

        for (int i = offset; i < offset + length; i++)
        {
            buf.data[buf.index++] = (byte)(l[i] >>> 24 & 0xFF);
            buf.data[buf.index++] = (byte)(l[i] >>> 16 & 0xFF);
            buf.data[buf.index++] = (byte)(l[i] >>> 8  & 0xFF);
            buf.data[buf.index++] = (byte)(l[i]        & 0xFF);
        }
    }

    public void write_ulong_array(
        int[]       l,
        int         offset,
        int         length)
    {
        write_long_array(l, offset, length);
    }

    public void write_longlong_array(
        long[]      l,
        int         offset,
        int         length)
    {
        alignTo(8);

        ensureAvailable(8*length);

        for (int i = offset; i < offset + length; i++)
        {
            buf.data[buf.index++] = (byte)(l[i] >>> 56 & 0xFF);
            buf.data[buf.index++] = (byte)(l[i] >>> 48 & 0xFF);
            buf.data[buf.index++] = (byte)(l[i] >>> 40 & 0xFF);
            buf.data[buf.index++] = (byte)(l[i] >>> 32 & 0xFF);
            buf.data[buf.index++] = (byte)(l[i] >>> 24 & 0xFF);
            buf.data[buf.index++] = (byte)(l[i] >>> 16 & 0xFF);
            buf.data[buf.index++] = (byte)(l[i] >>> 8  & 0xFF);
            buf.data[buf.index++] = (byte)(l[i]        & 0xFF);
        }
    }

    public void write_ulonglong_array(
        long[]      l,
        int         offset,
        int         length)
    {
        write_longlong_array(l, offset, length);
    }

    public void write_fixed_array(
        Number[]    n,
        int         offset,
        int         length)
    {
        for (int i = offset; i < offset + length; i++)
        {
            write_fixed(n[i]);
        }
    }

    public void write_float_array(
        float[]     f,
        int         offset,
        int         length)
    {
        int[]       ts  = new int[length];      // temporary stream

        for (int i = offset, t = 0; i < offset + length; i++, t++)
        {
            ts[t]   = Float.floatToIntBits(f[i]);
        }

        write_long_array(ts, 0, length);
    }

    public void write_double_array(
        double[]    d,
        int         offset,
        int         length)
    {
        long[]      ts  = new long[length];     // temporary stream

        for (int i = offset, t = 0; i < offset + length; i++, t++)
        {
            ts[t]   = Double.doubleToLongBits(d[i]);
        }

        write_longlong_array(ts, 0, length);
    }

    public void write_Object(org.omg.CORBA.Object o)
    {
        Debug.trace("CDROutputBuffer", "write_Object called!");

        throw new NO_IMPLEMENT("Should never be called");
    }

    public void write_TypeCode(TypeCode tc)
    {
        int     offset;                         // table offset of tc

        offset  = indTable.findOrAdd(tc, buf.index);

        if  (offset != 0)
        {
            write_long(TYPECODE_INDIRECTION_TAG);
            write_long(offset);

            return;                         // all done - get out
        }

        try
        {
            typeCodeNesting++;

            int     kind    = tc.kind().value();

            write_long(kind);

            switch  (kind)
            {
                case    15:
                case    16:
                case    14:
                case    17:
                case    22:
                case    29:
                case    30:
                case    21:
                case    19:
                case    20:
                {
                    int indentSave  = buf.index;    // deferred length
                                                    // encaps. start offset
                    write_long(TYPECODE_INDIRECTION_TAG);

                    int encapsSave  = encapsulationBase;

                    try
                    {
                        encapsulationBase   = buf.index;

                        writeEndianFlag();

                        ((TypeCodeBase)tc).write_parameters(this);
                    }

                    finally
                    {
                        int indentTo        = buf.index;

                        int length =
                                indentTo - encapsulationBase;

                        encapsulationBase   = encapsSave;

                        buf.index           = indentSave;

                        write_long(length);     // correct the length

                        buf.index           = indentTo;
                    }

                    break;
                }

                case    18:                     // String
                case    27:                     // WString
                {
                    write_long((int)tc.length());

                    break;
                }

                case    28:                     // Fixed
                {
                    write_ushort((short)tc.fixed_digits());
                    write_short((short)tc.fixed_scale());

                    break;
                }
            }
        }

        catch (BadKind ex)
        {
        }

        finally
        {
            if  (--typeCodeNesting == 0)        // nesting unwinding
            {
                indTable.clear();               // clear indirection table
            }
        }

    }

    public void write_any(Any a)
    {
        Debug.trace("CDROutputBuffer", "write_any called!");

        throw new NO_IMPLEMENT("Should never be called");
    }

    public void write_Principal(Principal p)
    {
        byte[]  data    = p.name();
    
        write_long(data.length);

        write_octet_array(data, 0, data.length);
    }

/***************************************************************************/ {}
/***       CDR specific extensions to the OutputStream interface         ***/
/***************************************************************************/ {}

    /**
    ** Start a block of data within the CDR stream.
    **
    ** A block's data representation can be skipped over when unmarshalling by
    ** reading its length and skipping forward by that many bytes. This can be
    ** used as an aid to forward compatibility when new fields have been added
    ** to a block in later versions.
    */

    public void start_block()
    {
        write_long(-1);                         // flag for deferred length
        
        blockStarts.push(new Integer(buf.index));
    }

    /**
    ** Close a block of data within the CDR stream.
    **
    */

    public void end_block()
    {
        int     endOffset;                      // final buffer position
        int     startOffset;                    // initial buffer position

        if  (lastEndOffset != buf.index)        // not a true end block?
        {
            blocksClosed    = -1;
        }

        else                                    // true end block
        {
            buf.index       -= 4;               // back up

            blocksClosed--;                     // consumes a block
        }

        endOffset   = buf.index;                // record end offset

        write_long(blocksClosed);               // block nesting level

        if  (blocksClosed == 0)
        {                                       // top level end block

            blocksClosed    = -1;               // set next end block

            write_long(blocksClosed);           // output end block 
        }

        lastEndOffset   = buf.index;            // save new end offset

        startOffset     =
                (int)((Integer)blockStarts.pop());
                                                // initial offset
        try
        {
            buf.index       = startOffset - 4;  // back up
            
            write_long(endOffset - startOffset);
        }
        
        finally
        {
            buf.index       = lastEndOffset;    // restore end offset
        }
    }

/***************************************************************************/ {}
/***       support methods                                               ***/
/***************************************************************************/ {}

    /**
    ** Convert Java String to run length prefixed encoded byte array.
    **
    ** @param string  corba string to be converted and written
    ** @param runLength write run length
    */

    protected void convertAndWriteString(String string, boolean runLength)
    {
        if  (runLength)
        {
            string  += "\u0000";                // add null for length calc
        }
        
        byte[] output;                          // encoded form of string

        if  (charEncoding == null)              // null implies ISO8859-1
        {                                       // compress unicode directly
            output      = new byte[string.length()];

            for (int i = 0; i < output.length; i++)
            {
                short   c   = (short)string.charAt(i);
                
                if  (c < 0 || c > 255)
                {
                        throw new DATA_CONVERSION(
                            "Cannot encode char '" + (char)c + "' in ISO8859-1");
                }
                
                output[i]   = (byte)c;
            }
        }

        else                                    // specific encoding required
        {
            try
            {
                output  = string.getBytes(charEncoding);
            }

            catch   (UnsupportedEncodingException ex)
            {
                throw new DATA_CONVERSION(
                        "Bogus char encoding specified: " + charEncoding);
            }
        }

        if  (runLength)
        {
            write_long(output.length);          // write run length prefix
        }

        ensureAvailable(output.length);         // ensure buffer has capacity

        System.arraycopy(output, 0, buf.data, buf.index, output.length);

        buf.index       += output.length;       // bump index
    }

    /**
    ** Convert Java String to run length prefixed wide encoded byte array.
    **
    ** @param string  corba wstring to be converted and written
    ** @param runLength write run length
    */

    protected  void convertAndWriteWString(
        String          string,
        boolean         runLength)
    {
        if  (runLength)
        {
            string  += "\u0000";               // add null for length calc
        }
        
        byte[] output;                          // encoded form of string

        if  (wcharEncoding == null)             // null implies two byte big endian
        {                                       // copy unicode directly
            output      = new byte[string.length() * 2];

            short   c;

            for (int i = 0; i < output.length; i+= 2)
            {
                c                   = (short)string.charAt(i/2);
                
                output[i]           = (byte)(c >>> 8 & 0xFF);
                output[i + 1]       = (byte)(c       & 0xFF);
            }

            wcharSize           = 2;
        }

        else                                    // specific encoding required
        {
            try
            {
                output          = string.getBytes(wcharEncoding);
            }

            catch   (UnsupportedEncodingException ex)
            {
                throw new DATA_CONVERSION(
                        "Bogus wchar encoding specified: " + wcharEncoding);
            }
        }

        if  (runLength)
        {
            write_long(output.length / wcharSize);
                                                // write run length prefix
        }

        alignTo(wcharSize);                     // adjust index for alignment

        ensureAvailable(output.length);         // ensure buffer has capacity

        System.arraycopy(output, 0, buf.data, buf.index, output.length);

        buf.index       += output.length;       // bump index
    }

    /**
    ** Bump buffer index to ensure next octet written lies at an
    ** alinement boundary.
    **
    ** @param alignment   the next data to be written is to be aligned on
    **                    this byte multiple boundary
    */

    protected void alignTo(int alignment)
    {
        int     relative    =
                buf.index - encapsulationBase;  // offset

        buf.index   =
                encapsulationBase
            +   relative
            +   (alignment - 1) - (relative + alignment - 1) % alignment;
    }

    /**
    ** Ensure sufficient capacity is available for specified
    ** number of additional bytes.
    **
    ** @param bytes   number of prospective new bytes
    **
    ** @throws MARSHAL failure to ensure capacity available
    */

    protected void ensureAvailable(int bytes)
    {
        try
        {
            if  (buf.index + bytes <= buf.limit)
            {
                return;
            }

            buf.extend(buf.index + bytes - buf.limit);
        }

        catch   (IOException ex)
        {
            throw new MARSHAL("Failed to extend buffer: " + ex);
        }
    }

} // end CDROutputBuffer
