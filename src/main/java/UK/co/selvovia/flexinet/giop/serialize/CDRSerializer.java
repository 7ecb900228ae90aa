package UK.co.selvovia.flexinet.giop.serialize;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.giop.buffer.CDROutputBuffer;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBasic;
import UK.co.selvovia.flexinet.giop.util.IndirectionTable;

import java.io.IOException;
import java.lang.reflect.Field;

public final class CDRSerializer
    extends UK.co.selvovia.flexinet.core.resource.ResourceTop
    implements UK.co.selvovia.flexinet.basecomms.serialize.Serializer,
               UK.co.selvovia.flexinet.giop.serialize.CDRSerializeConstants
{

    protected org.omg.CORBA.portable.OutputStream out;
    protected UK.co.selvovia.flexinet.core.naming.Generator namer;
    protected org.omg.CORBA.TypeCode type;
    protected IDLmapper mapper;

    /**
     * Records the stream offsets of values and repository ids already written through this
     * serializer, so repeats can be written as indirections.
     */
    protected IndirectionTable indTable = new IndirectionTable();
    private static final Object[] emptyArray = new Object[0];

    public CDRSerializer( org.omg.CORBA.portable.OutputStream out,
                          UK.co.selvovia.flexinet.core.naming.Generator namer )
    {
      this.out = out;
      this.namer = namer;
      this.type = null;
      // The mapper starts as the shared IDLmapperObjByValue instance until setMapper replaces it.
      this.mapper = IDLmapperObjByValue.mapper;
    }

  public void setMapper( IDLmapper mapper )
  {
    this.mapper = mapper;
  }

  public void free()
  {
    super.free();
    // Reset to the default mapper so a reused serializer does not keep a mapper chosen by
    // setMapper for an earlier use.
    this.mapper = IDLmapperObjByValue.mapper;
  }

  public void writeParam( Object param, Class cls,
                           org.omg.CORBA.TypeCode type )
    throws java.io.IOException
  {
    // The context type is saved and restored so a nested write cannot leave its type behind for
    // the caller's later writes.
    org.omg.CORBA.TypeCode priorType = this.type;
    try
    {
      this.type = type;
      this.writeObject( param, cls );
    }
    catch ( IllegalAccessException ex )
    {
      throw new java.io.IOException("Illegal Access");
    }
    finally{
      this.type = priorType;
    }
  }

  public void writeClass( Class cls )
    throws java.io.IOException
  {
    out.write_string( mapper.classToRepositoryId( cls ) );
  }

  /**
   * Write any object.
   * The type is taken from the current working context if there is one,
   * otherwise it is determined by the mapper from the value and its
   * declared class. The working context is restored afterwards.
   */
  public void writeObject( Object param, Class cls )
    throws java.io.IOException, IllegalAccessException
  {
    org.omg.CORBA.TypeCode priorType = this.type;
    try{

      /* Check for the Value Holder paradigm */
      if( handleValueHolder( param, cls ) )
        return;

      /* If the context type is null use the declared type */
      if( this.type == null )
        this.type = mapper.determineType( param, cls );

      Debug.trace(this, "Writing object: "+param+" of class: "+cls+
                       " CDR type: "+this.type );

      switch( this.type.kind().value() )
      {
        case org.omg.CORBA.TCKind._tk_boolean:
          out.write_boolean( ((Boolean)param).booleanValue() );
          break;
        case org.omg.CORBA.TCKind._tk_char:
          out.write_char( ((Character)param).charValue() );
          break;
        case org.omg.CORBA.TCKind._tk_wchar:
          out.write_wchar( ((Character)param).charValue() );
          break;
        case org.omg.CORBA.TCKind._tk_octet:
          out.write_octet( ((Byte)param).byteValue() );
          break;
        // Unsigned kinds share the signed writers because the wire bits are the same, so an
        // unsigned value must arrive as the same-width signed Java wrapper.
        case org.omg.CORBA.TCKind._tk_short:
        case org.omg.CORBA.TCKind._tk_ushort:
          out.write_short( ((Short)param).shortValue() );
          break;
        case org.omg.CORBA.TCKind._tk_long:
        case org.omg.CORBA.TCKind._tk_ulong:
          out.write_long( ((Integer)param).intValue() );
          break;
        case org.omg.CORBA.TCKind._tk_float:
          out.write_float( ((Float)param).floatValue() );
          break;
        case org.omg.CORBA.TCKind._tk_double:
          out.write_double( ((Double)param).doubleValue() );
          break;
        case org.omg.CORBA.TCKind._tk_longlong:
        case org.omg.CORBA.TCKind._tk_ulonglong:
          out.write_longlong( ((Long)param).longValue() );
          break;
        case org.omg.CORBA.TCKind._tk_any:
          writeAny( param );
          break;
        case org.omg.CORBA.TCKind._tk_fixed:
          out.write_fixed( (java.math.BigDecimal)param );
          break;
        case org.omg.CORBA.TCKind._tk_value:
        case org.omg.CORBA.TCKind._tk_value_box:
          writeValue( param, cls );
          break;
        case org.omg.CORBA.TCKind._tk_struct:
        case org.omg.CORBA.TCKind._tk_except:
          writeStruct( param, cls );
          break;
        case org.omg.CORBA.TCKind._tk_union:
          writeUnion( param, cls );
          break;
        case org.omg.CORBA.TCKind._tk_enum:
          writeEnum( param, cls );
          break;
        case org.omg.CORBA.TCKind._tk_objref:
          writeObjRef( param, cls );
          break;
        case org.omg.CORBA.TCKind._tk_string:
        case org.omg.CORBA.TCKind._tk_wstring:
          writeString( (String)param );
          break;
        case org.omg.CORBA.TCKind._tk_array:
        case org.omg.CORBA.TCKind._tk_sequence:
          writeArray( param );
          break;
        default :
          Debug.trace( this, "Asked to write unknown type: "+
                       this.type.kind().value() );
      }
    }
    finally{
      this.type = priorType;
    }

  }

  /**
   * Write the 'part' of an object - the public fields named by the
   * members of the current type. If the type has no members the object
   * is written using Java serialization instead.
   */
  public void writePartObject( Object param, Class cls )
    throws java.io.IOException, IllegalAccessException
  {
    org.omg.CORBA.TypeCode priorType = this.type;
    try{
      // The members come from the context type at entry; each member write below replaces
      // this.type, so priorType is the struct's type.
      int count = priorType.member_count();
      if( count == 0 )
      {
        /* No members: fall back to Java serialization. */
        writeSunSerializable( param, cls );
      }
      else {
        /* Get the named public field. If the field can't be found it
         * might be prepended with an underscore to avoid a keyword
         * clash. */
        for( int i = 0; i < count; i++ )
        {
          String name = priorType.member_name(i);
          Field field = null;
          Debug.trace( this, "Serializing field "+name );
          try{ field = cls.getField( name ); }
          catch( NoSuchFieldException ex )
          {
            // If the underscored name is missing too, the NoSuchFieldException reaches the outer
            // catch and becomes an IOException.
            field = cls.getField( "_"+name ); }
          // Each field is written with its member type as context; the finally block puts the
          // struct type back.
          this.type = priorType.member_type(i);
          writeObject( field.get( param ), field.getType() );
        }
      }
    }
    catch( Exception ex ){
      Debug.trace( this, "writePartObject failed: "+ex );
      ex.printStackTrace();
      throw new java.io.IOException("writePartObject failed: "+ex);
    }
    finally{
      this.type = priorType;
    }
  }

  /**
    * Write an object using its runtime class, or Object if it is null.
    */
  public void writeObject( Object param )
    throws java.io.IOException
  {
    try{
      if( param == null )
        writeObject( param,
            (objectClass != null) ? objectClass :
            (objectClass = loadClass("java.lang.Object") ) );
      else
        writeObject( param, param.getClass() );
    }
    catch( IllegalAccessException ex ) {
      throw new java.io.IOException("Illegal Access");
    }
  }

  public void flush() throws IOException {}
  public void close() throws IOException {}

  public void write(int val) throws IOException
  {
    out.write_octet((byte)val);
  }

  public void write(byte[] buf) throws IOException
  {
    out.write_octet_array(buf,0,buf.length);
  }

  public void write(byte[] buf, int off, int len)
        throws IOException
  {
    out.write_octet_array(buf,off,len);
  }

  public void writeBoolean(boolean val) throws IOException
  {
    out.write_boolean(val);
  }

  public void writeByte(int val) throws IOException
  {
    out.write_octet((byte)val);
  }

  public void writeShort(int val) throws IOException
  {
    out.write_short((short)val);
  }

  public void writeChar(int val) throws IOException
  {
    // With no context type, a char is written as wchar.
    if( type == null || type.kind() == org.omg.CORBA.TCKind.tk_wchar )
      out.write_wchar((char)val);
    else
      out.write_char((char)val);
  }

  public void writeInt(int val) throws IOException
  {
    out.write_long(val);
  }

  public void writeLong(long val) throws IOException
  {
    out.write_longlong(val);
  }

  public void writeFloat(float val) throws IOException
  {
    out.write_float(val);
  }

  public void writeDouble(double val) throws IOException
  {
    out.write_double(val);
  }

  public void writeBytes(String str) throws IOException
  {
    // Each char is written as its low-order octet, one octet per char.
    byte[] b = new byte[str.length()];
    for( int i = 0; i < b.length; i++ )
      b[i] = (byte)str.charAt(i);
    out.write_octet_array(b,0,b.length);
  }

  public void writeChars(String str) throws IOException
  {
    char[] c = str.toCharArray();
    writeCharArray(c,0,str.length());
  }

  protected void writeCharArray( char[] array, int offset, int length )
    throws java.io.IOException
  {
    try{
    // The element width comes from the content type of the current array or sequence type; if that
    // lookup throws BadKind, it is traced and each character is written as writeChar writes it.
    if( type.content_type().kind() == org.omg.CORBA.TCKind.tk_wchar )
      out.write_wchar_array(array,offset,length);
    else
      out.write_char_array(array,offset,length);
    }
    catch( org.omg.CORBA.TypeCodePackage.BadKind ex )
    {
      Debug.trace( this, "Unexpected BadKind: "+ex );
      for( int i = offset; i < offset + length; i++ )
        writeChar( array[i] );
    }
  }

  public void writeUTF(String str) throws IOException
  {
    // The length prefix counts encoded bytes, not characters: "é" is one char but two UTF-8 bytes,
    // so 2 is written.
    byte[] b = str.getBytes("UTF8");
    /* First write the length */
    out.write_long(b.length);
    /* Now the data */
    out.write_octet_array(b,0,b.length);
  }

  /**
    * Special handling for Java Value Holders.
    * If the mapper reports a held value, that value is written
    * with the class it returns.
    */
  protected boolean handleValueHolder( Object param, Class cls )
    throws java.io.IOException, IllegalAccessException
  {
    Object obj[] = new Object[1];
    Class actCls = mapper.checkValueHolder( param, cls, obj );
    if( actCls == null ) return false;
    writeObject( obj[0], actCls );
    return true;
  }

  /**
    * Handle CORBA type Any.
    */
  protected void writeAny( Object param )
    throws java.io.IOException, IllegalAccessException
  {
    /* Handle Null Any */
    if( param == null )
    {
      // A null Any is written as just the null TypeCode, with no value after it.
      out.write_TypeCode( TypeCodeBasic.typeCodeNull );
      return;
    }
    /* Find the actual type of the Any. */
    Class actCls = param.getClass();
    org.omg.CORBA.TypeCode priorType = this.type;
    try{
      // The TypeCode is taken from the runtime class and written ahead of the value, and the value
      // is then written under that same type.
      this.type = mapper.determineType( param, param.getClass() );
      /* Write the type and the object */
      out.write_TypeCode( this.type );
      writeObject( param, actCls );
    }
    finally{
      this.type = priorType;
    }
  }

  /**
    * Write an array of any kind of element type.
    * For CORBA type arrays no allowance is made for
    * Java arrays that are too small.
    */
  protected void writeArray( Object param )
    throws java.io.IOException, IllegalAccessException
  {
    if( param == null )
      param = emptyArray;
      /* The length of the actual array */
    int len = java.lang.reflect.Array.getLength(param);

    /* If we have a CORBA array, it's length is just those elements
     * that get written but the Java array might have more
     * elements which are ignored. If it has less than that it
     * is an error. */
    int alen = 0;
    // alen is the bound of the current type, or 0 if it has none. Example: array bound 3 with 5
    // Java elements writes 3; with 2 elements it throws. Sequence bound 3 with 5 elements writes
    // 3; bound 10 with 4 elements writes 4; unbounded writes them all.
    try{ alen = type.length(); }
    catch( org.omg.CORBA.TypeCodePackage.BadKind ex ) {}
    if( type.kind() == org.omg.CORBA.TCKind.tk_array
               && alen > len )
      throw new java.io.IOException(
                             "Array has too few elements" );
    else if( alen == 0 || alen >= len )
      alen = len;

    /* If we have a sequence we must write the length. */
    if( type.kind() == org.omg.CORBA.TCKind.tk_sequence )
      out.write_ulong( alen );

    // Object elements are written one by one under the content type; primitive elements go through
    // the bulk writers below.
    Class cls = param.getClass().getComponentType();
    if( !cls.isPrimitive() )
    {
      org.omg.CORBA.TypeCode priorType = this.type;
      try{
        try{ this.type = this.type.content_type(); }
        catch( org.omg.CORBA.TypeCodePackage.BadKind ex ){}
        for( int i = 0; i < alen; i++ ) {
          /* Allow any errors to float through as exceptions. */
          writeObject( java.lang.reflect.Array.get(param,i),
                       cls );
        }
      }
      finally{
        this.type = priorType;
      }
      return;
    }

    /* Do special casing for optimised arrays */
    if( cls == boolean.class )
      out.write_boolean_array( (boolean[])param, 0, alen );
    else if( cls == byte.class )
      out.write_octet_array( (byte[])param, 0, alen );
    else if( cls == char.class )
      writeCharArray( (char[])param, 0, alen );
    else if( cls == double.class )
      out.write_double_array( (double[])param, 0, alen );
    else if( cls == float.class )
      out.write_float_array( (float[])param, 0, alen );
    else if( cls == int.class )
      out.write_long_array( (int[])param, 0, alen );
    else if( cls == long.class )
      out.write_longlong_array( (long[])param, 0, alen );
    else if( cls == short.class )
      out.write_short_array( (short[])param, 0, alen );
    else if( cls != void.class ) /* Nothing is written */
      Debug.trace( this, "Unrecognised primitive element: "+cls );
  }

  /**
    * Write enumerated value, this handles both the basic and
    * generic Java to IDL mappings.
    */
  protected void writeEnum( Object param, Class cls )
    throws java.io.IOException
  {
    try{
      /* Fetch the int to write using the "value" method that
       * should be defined.
       */
      java.lang.reflect.Method meth = cls.getMethod("value",null);
      // Only classes whose no-argument value() method returns int are accepted; the int is written
      // as a CDR long.
      if( meth.getReturnType() != int.class )
        throw new java.io.IOException("Non-enum passed to writeEnum");
      out.write_long( ((Integer)meth.invoke(param,null)).intValue() );
    }
    catch( Exception ex ) {
      Debug.trace( this, "Exception on writeEnum: "+ex );
      ex.printStackTrace();
      throw new java.io.IOException("writeEnum failed: "+ex);
    }
  }

  /**
    * Write object reference to CORBA object.
    * The reference is written as an IOR struct; a null object gets an
    * IOR with no profiles.
    */
  protected void writeObjRef( Object param, Class cls )
    throws java.io.IOException, IllegalAccessException
  {
    UK.co.selvovia.flexinet.giop.binders.giop.GIOPname name= null;
    org.omg.IOP.IOR ior;

    if( param == null ) {
      // A null reference is written as an IOR carrying the declared class's repository id and no
      // profiles.
      ior = new org.omg.IOP.IOR( mapper.classToRepositoryId(cls),
               new org.omg.IOP.TaggedProfile[0] );
    }
    else {
      name = (UK.co.selvovia.flexinet.giop.binders.giop.GIOPname)
                 namer.generateName( param, cls );
      ior = name.getIOR();
    }

    org.omg.CORBA.TypeCode priorType = this.type;
    try{
      // The IOR struct type always comes from IDLmapperBasic, whatever mapper is set on this
      // serializer.
      this.type = IDLmapperBasic.mapper.determineType( null,
          (iorClass != null) ? iorClass :
          (iorClass = loadClass("org.omg.IOP.IOR") ) );
      writeStruct( ior,
          (iorClass != null) ? iorClass :
          (iorClass = loadClass("org.omg.IOP.IOR") ) );
    }
    finally{
      this.type = priorType;
    }
  }

  /**
    * Write a String.
    */
  protected void writeString( String param )
    throws java.io.IOException
  {
    // Null is written as the empty string.
    if( param == null ) param = "";
    int len = 0;

    /* If this is a bounded string, write only what fits */
    try{ len = type.length(); }
    catch( org.omg.CORBA.TypeCodePackage.BadKind ex ) {}
    // A bounded string is cut to its bound, e.g. bound 5 turns "abcdefg" into "abcde"; length 0
    // means unbounded.
    if( len != 0 && len < param.length() )
      param = param.substring(0,len);

    if( type.kind() ==  org.omg.CORBA.TCKind.tk_wstring )
      out.write_wstring( param );
    else
      out.write_string( param );
  }

  /**
    * Composite type Struct writer.
    */
  protected void writeStruct( Object param, Class cls )
    throws java.io.IOException, IllegalAccessException
  {
    writePartObject(  param, cls );
  }

  /**
    * Write a Java Serializable or Externalizable class.
    */
  protected void writeSunSerializable( Object param, Class cls )
    throws java.io.IOException, IllegalAccessException
   {
     // Externalizable is tested first because it extends Serializable; a class that is neither
     // writes nothing.
     if( (externalizableClass != null ? externalizableClass :
          (externalizableClass = loadClass("java.io.Externalizable") ) ).
                               isAssignableFrom( cls ) )
       ((java.io.Externalizable)param).writeExternal( this );
     else if( (serializableClass != null ? serializableClass :
               (serializableClass = loadClass("java.io.Serializable") ) ).
                                         isAssignableFrom( cls ) ) {
       java.io.ByteArrayOutputStream baop =
                               new java.io.ByteArrayOutputStream();
       java.io.ObjectOutputStream op = new java.io.ObjectOutputStream(baop);
       op.writeObject( param );
       op.close();

       /* Write the data as an octet array, not a CORBA array */
       byte[] data = baop.toByteArray();
       // The serialized bytes are preceded by their count as a ulong.
       out.write_ulong(data.length);
       out.write_octet_array( data, 0, data.length );
     }
   }

  /**
    * Handle CORBA type Union.
    * <em>IN PROGRESS</em>.
    */
  protected void writeUnion( Object param, Class cls )
    throws java.io.IOException
  {
    org.omg.CORBA.TypeCode priorType = this.type;
    try{
      java.lang.reflect.Method meth =
          cls.getMethod( "discriminator", null );
      /* Fall back to an underscore-prefixed discriminator method. */
      if( meth == null )
        meth = cls.getMethod( "_discriminator", null );
      Object disc = meth.invoke( param, null );
      // The discriminator is written under the union's discriminator type, with the Java return
      // type of its accessor.
      this.type = type.discriminator_type();
      writeObject( disc, meth.getReturnType() );
      /* For the time being don't bother
       * with [non-default] union bodies. */
      throw new java.io.IOException("Can't be bothered with unions");
    }
    catch( Exception ex ) {
      Debug.trace( this, "writeUnion failed: "+ex );
      ex.printStackTrace();
      throw new java.io.IOException("writeUnion failed: "+ex);
    }
    finally{
      this.type = priorType;
    }
  }

  /**
    * Write a Value Type.
    */
  protected void writeValue( Object param, Class cls )
    throws java.io.IOException, IllegalAccessException
   {
     Debug.trace( this, "Writing value: "+param );
    /* Get the value tag, or indirection tag if it was a previous value */
    if( param == null )
    {
      // A null value is written as a single long 0.
      out.write_long( 0 );
      return;
    }
    // A nonzero tag means this value was already written; it is written as -1 followed by that tag
    // instead of a second copy.
    int tag = indTable.findOrAddUnique( param, ((CDROutputBuffer)out).get_offset() );
    if( tag != 0 )
    {
      Debug.trace( this, "Value is a duplicate" );
      out.write_long( -1 );
      out.write_long( tag );
      return;
    }
    // A value written for the first time starts with 1.
    out.write_long( 1 );

    /* Write any type data */
    String id = mapper.classToRepositoryId(param.getClass());
    // Repeated repository ids are also replaced by -1 and the tag recorded for the first copy.
    tag = indTable.findOrAdd( id, ((CDROutputBuffer)out).get_offset() );
    if( tag == 0 )
      out.write_string( id );
    else {
      out.write_long( -1 );
      out.write_long( tag );
    }

    /* A zero octet precedes the value body. */
    out.write_octet( (byte)0 );

    org.omg.CORBA.TypeCode priorType = this.type;
    try{
      // The value body is written inside a start_block/end_block pair.
      ((CDROutputBuffer)out).start_block();
      if( type.kind() == org.omg.CORBA.TCKind.tk_value_box )
      {
        /* Write contents of box */
        this.type = type.content_type();
        writeObject( param, cls );
      }
      else {
        Debug.trace( this, "Writing value "+param+" of formal type "+this.type );
        /* If the actual repository id differs from the formal type,
         * write the value using its actual class and type. */
        if( !id.equals( this.type.id() ) )
        {
          cls = param.getClass();
          this.type = mapper.determineType( param, cls );
          Debug.trace( this, "Actual type "+this.type );
        }
        writePartObject( param, cls );
      }
      ((CDROutputBuffer)out).end_block();
    }
    catch( org.omg.CORBA.TypeCodePackage.BadKind ex ) {}
    finally{
      this.type = priorType;
    }
  }

  /**
   * A missing class is turned into an unchecked NoClassDefFoundError so callers need not declare
   * ClassNotFoundException.
   */
  static Class loadClass( String name )
  {
    try{ return Class.forName( name ); }
    catch( ClassNotFoundException ex )
      {throw new NoClassDefFoundError( ex.getMessage() ); }
  }

  /**
   * These classes are loaded on first use and cached.
   */
  private static Class objectClass;
  private static Class iorClass;
  private static Class externalizableClass;
  private static Class serializableClass;
}
