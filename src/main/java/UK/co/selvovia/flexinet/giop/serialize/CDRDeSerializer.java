package UK.co.selvovia.flexinet.giop.serialize;

import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.core.resource.ResourceTop;
import UK.co.selvovia.flexinet.giop.binders.iiop.IIOPname;
import UK.co.selvovia.flexinet.giop.buffer.CDRInputBuffer;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBasic;
import UK.co.selvovia.flexinet.giop.util.IndirectionTable;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.IOP.IOR;

/**
 * CDRDeSerializer provides the class to handle general deserialization of
 * CORBA data from the CDR format.  This class is not thread safe.
 */
public final class
    CDRDeSerializer
    extends ResourceTop
    implements DeSerializer, CDRSerializeConstants
{

    protected InputStream in;

    protected Resolver resolver;

    protected IDLmapper mapper;

    /**
     * The CORBA typecode of the item currently being read.
     */
    protected TypeCode type;

    /**
     * IndirectionTable is used to avoid repeated retrival of class
     * information associated with the repository-ids encoded in the CDR
     * encoded data.  Once an object has been seen once, it tends to occur
     * multiple times in a single data-stream.  Also, indirection tables
     * can be employed by value types to encode data for see objects.
     */
    protected IndirectionTable indTable = new IndirectionTable();

    static Class objectClass ;
    static Class iorClass ;
    static Class externalizableClass ;
    static Class serializableClass ;

    public 
        CDRDeSerializer
        (
            InputStream ibuf,
            Resolver resolver
        )
    {
        in = ibuf ;
        this.resolver = resolver;
        type = null ;
        mapper = IDLmapperObjByValue.mapper ;
    }

    public void 
        init
        (
            InputStream ibuf,
            Resolver resolver
        )
    {
        in = ibuf ;
        this.resolver = resolver;
        type = null ;
        mapper = IDLmapperObjByValue.mapper ;
    }

    /**
     * Employ the given mapper to perform class to CORBA typecode mapping and thus
     * define the sort of marshalling to use.
     */
    public void 
        setMapper
        (
            IDLmapper amapper
        )
    {
        mapper = amapper ;
    }

    /**
     * Release this object for pooling.
     */
    public void
        free
        ()
    {
        super.free() ;
        mapper = IDLmapperObjByValue.mapper ;
    }

    /**
     * Read a parameter of the given class and type code - provides the
     * additional type information so that the correct sort of mapping can
     * occur.
     */
    public Object
        readParam
        (
            Object obj,
            Class acls,
            TypeCode atype
        )
        throws
            IOException,
            ClassNotFoundException,
            InstantiationException
    {
        TypeCode savetype = type;
        Object obj2 = null;

        try
        {
            type = atype ;
            obj2 = readObject(obj, acls);
        }
        catch(IllegalAccessException e)
        {
            throw new IOException("Illegal Access");
        }
        finally
            {
                type = savetype;
            }
        return obj2;
    }

    /**
     * Read a repository id from the stream and map it to a class.
     */
    public Class
        readClass
        ()
        throws
            IOException,
            ClassNotFoundException
    {
        return mapper.classFromRepositoryId(in.read_string()) ;
    }

    /**
     * Read an object of the given class.
     */
    public Object
        readObject
        (
            Class acls
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        return readObject(null, acls);
    }

    /**
     * This method recursively reads a class as per its CORBA IDL definition.
     */
    public Object
        readObject
        (
            Object obj,
            Class acls
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        Object obj2;
        TypeCode savetype = type;
        obj2 = null;

        try
        {
            // First, check for a value type holder
            obj2 = handleValueHolder(obj, acls);
            if(obj2 != null)
            {
                // Handled the holded operation
                return obj2;
            }

            if(type == null)
                type = mapper.determineType(obj, acls);
            Debug.trace(this, "Reading object of class: " + acls + " CDR type: " + type );
            switch(type.kind().value())
            {
                case TCKind._tk_short:
                case TCKind._tk_ushort:
                    obj2 = new Short(in.read_short());
                    break;

                case TCKind._tk_long:
                case TCKind._tk_ulong:
                    obj2 = new Integer(in.read_long());
                    break;

                case TCKind._tk_float:
                    obj2 = new Float(in.read_float());
                    break;

                case TCKind._tk_double:
                    obj2 = new Double(in.read_double());
                    break;

                case TCKind._tk_boolean:
                    obj2 = new Boolean(in.read_boolean());
                    break;

                case TCKind._tk_char:
                    obj2 = new Character(in.read_char());
                    break;

                case TCKind._tk_octet:
                    obj2 = new Byte(in.read_octet());
                    break;

                case TCKind._tk_any:
                    obj2 = readAny(obj, acls);
                    break;

                case TCKind._tk_string:
                case TCKind._tk_wstring:
                    obj2 = readString();
                    break;

                case TCKind._tk_wchar:
                    obj2 = new Character(in.read_wchar());
                    break;

                case TCKind._tk_array:
                case TCKind._tk_sequence:
                    obj2 = readArray(obj, acls);
                    break;

                case TCKind._tk_longlong:
                case TCKind._tk_ulonglong:
                    obj2 = new Long(in.read_longlong());
                    break;

                case TCKind._tk_value:
                case TCKind._tk_value_box:
                    obj2 = readValue(obj, acls);
                    break;

                case TCKind._tk_objref:
                    obj2 = readObjRef(acls);
                    break;

                case TCKind._tk_fixed:
                    try
                    {
                        obj2 = ((BigDecimal) in.read_fixed()).movePointLeft(type.fixed_scale());
                    }
                    catch(BadKind badkind) {}
                    break;

                case TCKind._tk_struct:
                case TCKind._tk_except:
                    obj2 = readStruct(acls);
                    break;

                case TCKind._tk_union:
                    obj2 = readUnion(acls);
                    break;

                case TCKind._tk_enum:
                    obj2 = readEnum(acls);
                    break;

                default:
                    Debug.trace(this, "Asked to read unknown type: " + type.kind().value());
            }
        }
        finally
        {
            type = savetype;
        }
        return obj2;
    }

    /**
     * This method recursively reads a class as per its CORBA IDL definition.
     * It is used internally to handle the constituent parts of a value.  Note,
     * though, that usually only of marginal benefit over readObject when
     * reading structures
     */
    public Object
        readPartObject
        (
            Class acls,
            Object obj
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        TypeCode savetype = type;
        Object obj2 = obj ;

        try
        {
            int memcount = savetype.member_count() ;

            if( memcount != 0 )
            {
                if(obj2 == null)
                {
                    Debug.trace(this, "Creating instance of class " + acls );
                    
                    obj2 = acls.newInstance() ;
    
                    // ToDo: Should handle the case where no empty constructor
                    // exists
                }
                for(int i = 0 ; i < memcount ; i++)
                {
                    Object obj3;
                    String name = savetype.member_name(i) ;
                    Field field = null ;
                    try
                    {
                        field = acls.getField(name);
                    }
                    catch(NoSuchFieldException nosuch)
                    {
                        // The Java field may carry a leading underscore
                        field = acls.getField("_" + name) ;
                    }
                    
                    type = savetype.member_type(i) ;
                    obj3 = readObject(field.getType());
                    Debug.trace(this, "Set field " + name + " to be " + obj3 );
                    
                    field.set(obj2,obj3);
                }
            }
            else
            {
                // So, we may have a class written with the SUN extensions as
                // it may have no members.  Need to check for and handle
                // such.
                obj2 = readSunSerializable(acls) ;
            }
        }
        catch(Exception ex)
        {
            Debug.trace(this, "readPartObject failed: " + ex);
            ex.printStackTrace();
            throw new IOException("readPartObject failed: " + ex);
        }
        finally
        {
            type = savetype;
        }
        return obj2;
    }

    /**
     * Read an object, treating it as a <code>java.lang.Object</code>.
     */
    public Object
        readObject
        ()
        throws
            IOException,
            ClassNotFoundException
    {
        try
        {
            return readObject(null, (objectClass != null?objectClass:(objectClass = loadClass("java.lang.Object"))));
        }
        catch(IllegalAccessException e)
        {
            throw new IOException("Illegal Access");
        }
        catch(InstantiationException e)
        {
            throw new IOException("Instantiation problem");
        }
    }

    /**
     * Generic read octet from the stream.
     */
    public int
        read
        ()
        throws
            IOException
    {
        return (int) in.read_octet();
    }

    public int
        read
        (
            byte b[]
        )
        throws
            IOException
    {
        return read(b, 0, b.length);
    }

    public int
        read
        (
            byte b[],
            int off,
            int len
        )
        throws
            IOException
    {
        int ptr = ((CDRInputBuffer)in).get_offset() ;
        
        try
        {
            in.read_octet_array(b, off, len);
        }
        catch(Throwable ex)
        {
            // No throw symantics to handle...
        }
            
        int count = ((CDRInputBuffer)in).get_offset() - ptr ;
        
        return count ==0?-1:count;
    }

    public int
        available
        ()
        throws
            IOException
    {
        throw new IOException("available not implemented");
    }

    public long
        skip
        (
            long l
        )
        throws
            IOException
    {
        int ptr = ((CDRInputBuffer)in).get_offset() ;
        byte[] tmp = new byte[(int) l];
        try
        {
            in.read_octet_array(tmp, 0, (int) l);
        }
        catch(Throwable ex)
        {
             // No throw symantics to handle...
        }
        
        return ((CDRInputBuffer)in).get_offset() - ptr ;
    }

    public void
        close
        ()
        throws
            IOException
    {
    }

    public boolean
        readBoolean
        ()
        throws
            IOException
    {
        return in.read_boolean();
    }

    public byte
        readByte
        ()
        throws
            IOException
    {
        return (byte) in.read_octet();
    }

    public short
        readShort
        ()
        throws
            IOException
    {
        return (short) in.read_short();
    }
    
    public char
        readChar
        ()
        throws
            IOException
    {
        if(type == null || type.kind() == TCKind.tk_wchar)
            return (char) in.read_wchar();
        else
            return (char) in.read_char();
    }
    

    public int
        readInt
        ()
        throws
            IOException
    {
        return (int) in.read_long();
    }
    

    public long
        readLong
        ()
        throws
            IOException
    {
        return (long) in.read_longlong();
    }
    
    public float
        readFloat
        ()
        throws
            IOException
    {
        return (float) in.read_float();
    }

    public double
        readDouble
        ()
        throws
            IOException
    {
        return (double) in.read_double();
    }

    public void
        readFully
        (
            byte b[]
        )
        throws
            IOException
    {
        readFully(b, 0, b.length);
    }

    public void
        readFully(
            byte b[],
            int off,
            int len
        )
        throws
            IOException
    {
        if(read(b, off, len) == -1)
            throw new EOFException();
        else
            return;
    }


    public String
        readLine
        ()
        throws
            IOException
    {
        throw new IOException("CDR input stream is not line oriented");
    }

    public int
        skipBytes
        (
            int i
        )
        throws
            IOException
    {
        return  (int) skip(i);
    }


    public int
        readUnsignedByte
        ()
        throws
            IOException
    {
        return in.read_octet() & 255;
    }

    public int
        readUnsignedShort
        ()
        throws
            IOException
    {
        return in.read_ushort() & 65535;
    }

    /**
     * Read a utf string from the buffer.
     * Reads strings encoded Java style
     * where first int is length, followed by only utf encoded
     * characters.
     */
    public String
        readUTF
        ()
        throws
            IOException
    {
        // Note, UTF strings pretend to be octet sequences even thought
        // they more likely strings.

        int len = (int) in.read_long();
        byte bytes[] = new byte[len] ;

        in.read_octet_array(bytes, 0,len);
        return new String(bytes, "UTF8");
    }

    /**
     * Handle reading value holder types.  By having this handled out of a
     * case statement in readObject, it deals with some of the nasty looking
     * boolean logic.
     */
    protected Object
        handleValueHolder
        (
            Object aval,
            Class achild
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        Object obj = aval ;

        // Try and get the CORBA data class that "class" holds.
        Object[] resObj = new Object[1] ;
        Class rClass = mapper.checkValueHolder(aval, achild, resObj);
        
        if(rClass == null)
            return null ;
        
        // First, construct our value (or that provided)
        if(obj == null)
            obj = achild.newInstance();
                        
        // Just read the object of the CORBA wrapped data class.
        Object held = readObject(resObj[0], rClass);
        
        // Having got an interesting value back, assign it to the right
        // field.  Note, this assumes the holder field is the first public
        // field of the class.
        achild.getFields()[0].set(obj, held);
        return obj ;
    }

    /**
     * readAny implementation: takes the typecode from the stream and then
     * does the appropriate unmarshalling for whatever the any has been 
     * set up to hold.
     */
    protected Object
        readAny
        (
            Object aval,
            Class achild
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        TypeCode saveTC = in.read_TypeCode();
        Object obj = null;
        if(!saveTC.equals(TypeCodeBasic.typeCodeNull))
        {
            TypeCode savetype = type;
            try
            {
                type = saveTC;
                
                obj = readObject(aval, achild);
            }
            finally
            {
                type = savetype;
            }
        }
        return obj ;
    }

    /**
     * Handle reading both sequences and array types
     */
    protected Object
        readArray
        (
            Object aval,
            Class achild
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        Object obj = aval ;
        int arraysize = 0;
        try
        {
            arraysize = type.length();
        }
        catch(BadKind badkind) {}
        
        Class child = achild.getComponentType();
        int lim = arraysize;
        if(type.kind() == TCKind.tk_sequence)
        {
            lim = (int) in.read_ulong();
            // Each element takes at least one octet, so no more elements than octets remain.
            if(lim < 0)
                throw new org.omg.CORBA.MARSHAL("Sequence longer than the data");
            ((CDRInputBuffer)in).ensureAvailable(lim);
        }
        
        if(obj == null || Array.getLength(obj) < lim)
        {
            obj = Array.newInstance(achild.getComponentType(), lim);
        }
        if(!child.isPrimitive())
        {
            TypeCode savetype = type;
            try
            {
                try
                {
                    type = type.content_type();
                }
                catch(BadKind badkind2)
                {}
                for(int i = 0; i < lim; i++ )
                {
                    Array.set(obj, i, readObject(child));
                }
            }
            finally
            {
                type = savetype;
            }
        }
        else
        {
            // Can fill the array directly
            if(child == Boolean.TYPE)
                in.read_boolean_array((boolean[])obj, 0, lim);
            else if(child == Byte.TYPE)
                in.read_octet_array((byte[])obj, 0, lim);
            else if(child == Character.TYPE)
                readCharArray((char[])obj, 0, lim);
            else if(child == Double.TYPE)
                in.read_double_array((double[])obj, 0, lim);
            else if(child == Float.TYPE)
                in.read_float_array((float[])obj, 0, lim);
            else if(child == Integer.TYPE)
                in.read_long_array((int[])obj, 0, lim);
            else if(child == Long.TYPE)
                in.read_longlong_array((long[])obj, 0, lim);
            else if(child == Short.TYPE)
                in.read_short_array((short[])obj, 0, lim);
            else if(child == Void.TYPE)
            {
                // Underlying type was void, no-op
            }
            else
            {
                Debug.trace(this, "Unrecognised primitive element: " + child);
            }
        }
        
        return obj ;
    }

    /**
     * Fill up a character array appropriately as chars are special!
     */
    protected void
        readCharArray
        (
            char[] buffer,
            int start,
            int lim
        )
        throws
            IOException
    {
        try
        {
            if(type.content_type().kind() == TCKind.tk_wchar)
                in.read_wchar_array(buffer, start, lim);
            else
                in.read_char_array(buffer, start, lim);
        }
        catch(BadKind bk)
        {
            // Shouldn't end up here...
            Debug.trace(this, "Unexpected BadKind: " + bk);
        }
    }

    /**
     * The CORBA enum typemapped classes expose a "from_int" method and so invoke
     * this to read up the int and do the corresponding conversion to the right class
     * element.
     */
    protected Object
        readEnum
        (
            Class achild
        )
        throws
            IOException
    {
        Object obj = null ;
        try
        {
            Class params[] = {Integer.TYPE,};
            Method meth = achild.getMethod("from_int", params);
            if(meth.getReturnType() != achild)
                throw new IOException("Non-enum passed to readEnum");
            
            Object params2[] = {new Integer(in.read_long()),};
            obj = meth.invoke(null, params2);
        }
        catch(Exception ex)
        {
            Debug.trace(this, "Exception on readEnum: " + ex);
            ex.printStackTrace();
            throw new IOException("readEnum failed: " + ex);
        }
        
        return obj ;
    }

    /**
     * Read an IOR and resolve it into an object reference of class achild.
     */
    protected Object
        readObjRef
        (
            Class achild
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        TypeCode savetype = type ;
        Object ret = null;

        try
        {
            // First, marshall an IOR
            type = IDLmapperBasic.mapper.determineType(null, (iorClass != null?iorClass:(iorClass = loadClass("org.omg.IOP.IOR"))) );
            IOR ior = (IOR)readStruct((iorClass != null?iorClass:(iorClass = loadClass("org.omg.IOP.IOR"))));

            if(ior.profiles.length == 0)
            {
                // No profiles: a null reference
                ret = null;
            }
            else
            {
                // Get the resolver to do the right thing with the IOR wrapped as a name
                ret = resolver.resolveName(new IIOPname(ior, mapper), achild);
            }
        }
        catch(BadName bn)
        {
            throw new InstantiationException("Bad Name!");
        }
        finally
            {
                // Restore things
                type = savetype ;
            }
        
        return ret;
    }

    /**
     * Handle reading both string and wide string type members.
     */
    protected String
        readString
        ()
        throws
            IOException
    {
        if(type.kind() == TCKind.tk_wstring)
            return in.read_wstring();
        else
            return in.read_string();
    }

    /**
     * Read the contents of the struct into a new instance of the given class.
     */
    protected Object
        readStruct
        (
            Class acls
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        return readPartObject(acls, null) ;
    }

    /**
     * This method is used to read clases that implement either the 
     * <code>java.io.Externalizable</code> of <code>java.io.Sesializable</code>
     * interfaces.  In the former case, we can call the externalize method with 
     * ourselves (<code>this</code>), as we implement
     * <code>java.io.ObjectInput</code>  In the latter case, we will literally
     * have to employ a <code>java.io.ObjectInputStream</code> to read the data
     * we don't know about.
     */
    protected Object
        readSunSerializable
        (
            Class achild
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        Object obj = null ;

        if((externalizableClass != null?externalizableClass:(externalizableClass = loadClass("java.io.Externalizable")))
                                .isAssignableFrom(achild))
        {
            obj = achild.newInstance();
            ((Externalizable)obj).readExternal(this) ;
        }
        else if((serializableClass!=null?serializableClass:(serializableClass = loadClass("java.io.Serializable")))
                                .isAssignableFrom(achild))
            {
                int len = (int) in.read_ulong();
                byte[] data = new byte[len] ;
                in.read_octet_array(data, 0, len) ;
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // The stream must hold an object of the expected class; any other class is refused
                // before it is made. The rest is left to the filter the JVM is given, if any.
                final ObjectInputFilter jvmFilter = ObjectInputFilter.Config.getSerialFilter();
                ois.setObjectInputFilter(new ObjectInputFilter() {
                    public Status checkInput(FilterInfo info) {
                        if (info.depth() == 1 && info.serialClass() != null
                            && !achild.isAssignableFrom(info.serialClass()))
                            return Status.REJECTED;
                        return jvmFilter == null ? Status.UNDECIDED : jvmFilter.checkInput(info);
                    }
                });
                obj = ois.readObject() ;
            }

        // Otherwise it returns null - OK fails, but at least it fails gracefully
        return obj ;
    }

    /**
     * Currently not implemented
     */
    protected Object
        readUnion
        (
            Class achild
        )
        throws
            IOException
    {
        throw new IOException("Can't be bothered with unions");
    }

    /**
     * Read a value type, handling codebase and indirection tags and
     * recording repository ids and values in the indirection table.
     */
    protected Object
        readValue
        (
            Object value,
            Class achild
        )
        throws
            IOException,
            IllegalAccessException,
            ClassNotFoundException,
            InstantiationException
    {
        Object obj = null;
        int current = ((CDRInputBuffer)in).get_offset() ;

        switch(in.read_long())
        {
            case VALUE_NULL_TAG:
                return obj ;

            case VALUE_VALUE_TAG:
                // Do nothing for the moment
                break;

            case VALUE_CODEBASE_TAG:
                String codebase = null ;
                int codebasepos = ((CDRInputBuffer)in).get_offset();
                try
                {
                    codebase = in.read_string() ;
                }
                catch(Throwable ex)
                {
                    // Throws symantics, treat everything as a string
                    // resolve the pointer...
                }
                if(codebase!=null)
                    indTable.addObject(codebase, codebasepos) ;
                else
                    in.read_long() ;
                break ;

            case VALUE_INDIRECTION_TAG:
                // Resolve the pointer now...
                return indTable.getObject(in.read_long(), current);

            default:
                return obj ;
        }
        
        String repid = null ;
        int repidpos = ((CDRInputBuffer)in).get_offset() ;
        try
        {
            repid = in.read_string();
        }
        catch(Throwable ex) // Curious exception handling!to make compiler happy
        {}

        if(repid != null)
        {
            indTable.addObject(repid, repidpos) ;
        }
        else
        {
            int indirection = in.read_long();
            repid = (String) indTable.getObject(indirection, repidpos);
        }
        
        // Test is the right class
        Class oclass = mapper.classFromRepositoryId(repid) ;
        if(achild.isAssignableFrom(oclass))
        {
            // Correct class
            // Create the record of the value in the indirection table to handle recursion
            if(value != null)
                obj = value ;
            else // Just try to create an instance
                try
                {
                    obj = oclass.newInstance();    
                }
                catch(Throwable ex) {} // No throw semantics, treat all exceptions the same

            if(obj != null)
                indTable.addObject(obj, current) ;
        }
        else
            throw new IOException("Encoded object of wrong class") ;

        
        in.read_octet() ;
        TypeCode savetype = type ;

        try
        {
            ((CDRInputBuffer)in).start_block();
            if(savetype.kind() == TCKind.tk_value_box)
            {
                // Get the read_Object method to perform the unmarshalling of the data
                type = savetype.content_type() ;
                obj = readObject(oclass) ;
            }
            else
            {
                if(achild != oclass)
                {
                    // Was marshalled as a different type, recalculate the typecode
                    type = mapper.determineType(null, oclass);
                }  
                obj = readPartObject(oclass, obj) ;
            }

            ((CDRInputBuffer)in).end_block();
        }
        catch(BadKind badkind)
        {
            // Handle no typecode info...
        }
        finally
        {
                // Restore things
            type = savetype ;        
            indTable.addObject(obj, current) ;
        }
        
        return obj ;
    }


    /**
     * Wrapper function on <code>java.lang.Class.forName</code>
     * that catches the "must be caught, or defined..." error.
     */
    static Class
        loadClass
        (
            String clsname
        )
    {
        try
        {
            return Class.forName(clsname)      ;
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
