/*
 * Type code for IDL sequences, pairing an element type code with a bound, where 0 marks an
 * unbounded sequence. The element type is given directly, read from a stream, or built on the
 * first call to content_type() from a Java array class and a sample element through the IDLmapper.
 * toString(), equal() and write_parameters() all go through content_type(), so each of them can
 * trigger that lazy step. Only length() and content_type() answer; the other accessors throw
 * BadKind.
 */
package UK.co.selvovia.flexinet.giop.corba;

import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;

import java.lang.reflect.Array;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class TypeCodeSequence extends TypeCodeBase{
  /**
   * Ready-made unbounded sequences of the basic, string, TypeCode, Any and Principal element
   * types, all with bound 0.
   */
  final public static TypeCodeSequence unboundedBoolean = new TypeCodeSequence(TypeCodeBasic.typeCodeBoolean,0);
  final public static TypeCodeSequence unboundedChar = new TypeCodeSequence(TypeCodeBasic.typeCodeChar,0);
  final public static TypeCodeSequence unboundedDouble = new TypeCodeSequence(TypeCodeBasic.typeCodeDouble,0);
  final public static TypeCodeSequence unboundedFloat = new TypeCodeSequence(TypeCodeBasic.typeCodeFloat,0);
  final public static TypeCodeSequence unboundedLong = new TypeCodeSequence(TypeCodeBasic.typeCodeLong,0);
  final public static TypeCodeSequence unboundedLongDouble = new TypeCodeSequence(TypeCodeBasic.typeCodeLongDouble,0);
  final public static TypeCodeSequence unboundedLongLong = new TypeCodeSequence(TypeCodeBasic.typeCodeLongLong,0);
  final public static TypeCodeSequence unboundedOctet = new TypeCodeSequence(TypeCodeBasic.typeCodeOctet,0);
  final public static TypeCodeSequence unboundedShort = new TypeCodeSequence(TypeCodeBasic.typeCodeShort,0);
  final public static TypeCodeSequence unboundedString = new TypeCodeSequence(TypeCodeString.unboundedString,0);
  final public static TypeCodeSequence unboundedULong = new TypeCodeSequence(TypeCodeBasic.typeCodeULong,0);
  final public static TypeCodeSequence unboundedULongLong = new TypeCodeSequence(TypeCodeBasic.typeCodeULongLong,0);
  final public static TypeCodeSequence unboundedUShort = new TypeCodeSequence(TypeCodeBasic.typeCodeUShort,0);
  final public static TypeCodeSequence unboundedWChar = new TypeCodeSequence(TypeCodeBasic.typeCodeWChar,0);
  final public static TypeCodeSequence unboundedWString = new TypeCodeSequence(TypeCodeString.unboundedWString,0);
  final public static TypeCodeSequence unboundedTypeCode = new TypeCodeSequence(TypeCodeBasic.typeCodeTypeCode,0);
  final public static TypeCodeSequence unboundedAny = new TypeCodeSequence(TypeCodeBasic.typeCodeAny,0);
  final public static TypeCodeSequence unboundedPrincipal = new TypeCodeSequence(TypeCodeBasic.typeCodePrincipal,0);

  protected TypeCode myMemberType;
  protected int bound;

  protected Object   lazyObject;
  protected Class    lazyClass;
  protected IDLmapper lazyMapper;

  public TypeCodeSequence(){}

  public TypeCodeSequence(TypeCode memberType, int bound){
    myMemberType=memberType;
    this.bound=bound;

    lazyObject = null;
    lazyClass = null;
  }

  /**
   * The member type is resolved lazily from the array class and object.
   */
  public TypeCodeSequence(Object obj, Class cls, IDLmapper mapper){
    myMemberType = null;
    // A Java array class carries no size limit, so a lazily built sequence is always unbounded.
    bound = 0;

    lazyObject = obj;
    lazyClass = cls;
    lazyMapper = mapper;
  }

  public String toString(){
    try{
      return 
        new StringBuffer("tk_sequence<")
        .append(content_type())
        .append(",")
        .append(bound)
        .append(">")
        .toString();
    }
    catch(BadKind ex){
      return
        new StringBuffer("tk_sequence<")
        .append("this-should-never-happen,")
        .append(bound)
        .append(">")
        .toString();
    }
  }

  public boolean equal(TypeCode tc){
    boolean equal=false;
    try{
      // Needs kind tk_sequence, the same bound, and element type codes that are themselves equal,
      // which recurses through nested sequences. Any exception, such as BadKind from a
      // non-sequence, makes the result false.
      if (tc.kind()==TCKind.tk_sequence && 
       tc.length()==bound &&
        content_type().equal(tc.content_type()))
        equal=true;
    }
    catch(Exception ex){}
    return equal;
  }

  public TCKind kind(){
    return TCKind.tk_sequence;
  }

  public String id() throws BadKind{
    throw new BadKind();
  }

  public String name() throws BadKind{
    throw new BadKind();
  }
  
  public int member_count() throws BadKind{
    throw new BadKind();
  }

   public String member_name(int index) throws BadKind, Bounds{
    throw new BadKind();
  }
 
  public TypeCode member_type(int index) throws BadKind, Bounds{
    throw new BadKind();
  }

  public Any member_label(int index) throws BadKind, Bounds{
    throw new BadKind();
  }

  public TypeCode discriminator_type() throws BadKind{
    throw new BadKind();
  }
  
 public int default_index() throws BadKind{
    throw new BadKind();
  }

  public int length() throws BadKind{
    return bound;
  }
  
  public TypeCode content_type() throws BadKind{
    if (myMemberType == null){
      // The component class gives the declared element type, and element 0 serves as a sample
      // value for the mapper. For an empty array or a null object Array.get throws; the error is
      // swallowed and the mapper receives null together with the class.
      Class cls = lazyClass.getComponentType();
      Object element = null;
      try{element = Array.get(lazyObject, 0);}catch(Throwable ex){}
      myMemberType =
        lazyMapper.determineType(element, cls);
    }
    return myMemberType;
  }

  public short fixed_digits() throws BadKind{
    throw new BadKind();
  }
  
  public short fixed_scale() throws BadKind{
    throw new BadKind();
  }

  public void write_parameters(OutputStream output) throws BadKind{
    // The element type code goes first, then the bound as a signed long; read_parameters() reads
    // them back in this order.
    output.write_TypeCode(content_type());
    output.write_long(bound);
  }

  public void read_parameters(InputStream input) throws BadKind{
    myMemberType = input.read_TypeCode();
    bound = input.read_long();
  }
}
