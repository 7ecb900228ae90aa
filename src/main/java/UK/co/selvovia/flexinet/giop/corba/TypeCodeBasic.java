/*
 * Describes the parameterless kinds by a single TCKind. The static fields offer one shared
 * instance per kind, as BogusAny's insert_ methods use. Equality, hashing and toString all go by
 * the kind. The parameter methods throw BadKind, as these kinds have nothing to encode.
 */
package UK.co.selvovia.flexinet.giop.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * TypeCode for the kinds that carry no parameters; only the kind is held.
 */
public class TypeCodeBasic extends TypeCodeBase{
  final public static TypeCodeBasic typeCodeNull = new TypeCodeBasic(TCKind.tk_null);
  final public static TypeCodeBasic typeCodeVoid = new TypeCodeBasic(TCKind.tk_void);
  final public static TypeCodeBasic typeCodeShort = new TypeCodeBasic(TCKind.tk_short);
  final public static TypeCodeBasic typeCodeLong = new TypeCodeBasic(TCKind.tk_long);
  final public static TypeCodeBasic typeCodeUShort = new TypeCodeBasic(TCKind.tk_ushort);
  final public static TypeCodeBasic typeCodeULong = new TypeCodeBasic(TCKind.tk_ulong);
  final public static TypeCodeBasic typeCodeFloat = new TypeCodeBasic(TCKind.tk_float);
  final public static TypeCodeBasic typeCodeDouble = new TypeCodeBasic(TCKind.tk_double);
  final public static TypeCodeBasic typeCodeBoolean = new TypeCodeBasic(TCKind.tk_boolean);
  final public static TypeCodeBasic typeCodeChar = new TypeCodeBasic(TCKind.tk_char);
  final public static TypeCodeBasic typeCodeOctet = new TypeCodeBasic(TCKind.tk_octet);
  final public static TypeCodeBasic typeCodeAny = new TypeCodeBasic(TCKind.tk_any);
  final public static TypeCodeBasic typeCodeTypeCode = new TypeCodeBasic(TCKind.tk_TypeCode);
  final public static TypeCodeBasic typeCodePrincipal = new TypeCodeBasic(TCKind.tk_Principal);
  final public static TypeCodeBasic typeCodeLongLong = new TypeCodeBasic(TCKind.tk_longlong);
  final public static TypeCodeBasic typeCodeULongLong = new TypeCodeBasic(TCKind.tk_ulonglong);
  final public static TypeCodeBasic typeCodeLongDouble = new TypeCodeBasic(TCKind.tk_longdouble);
  final public static TypeCodeBasic typeCodeWChar = new TypeCodeBasic(TCKind.tk_wchar);

  protected TCKind myKind;

  /**
   * Any TCKind is accepted, including kinds that do carry parameters.
   */
  public TypeCodeBasic(TCKind kind){
    myKind=kind;
  }

  public String toString(){
    return stringifyTCKind(myKind);
  }

  /**
   * Compares kind only, so this also matches a type code of another class with the same kind.
   */
  public boolean equal(TypeCode tc){
    return tc.kind()==myKind;
  }

  /**
   * Equal by kind, so a type code read off the wire matches the shared instances.
   */
  public boolean equals(Object o){
    return o instanceof TypeCodeBasic && ((TypeCodeBasic)o).myKind==myKind;
  }

  /**
   * Uses the kind's value so equal kinds hash alike; tk_long gives 3.
   */
  public int hashCode(){
    return myKind.value();
  }

  public TCKind kind(){
    return myKind;
  }

  /**
   * These kinds have no parameters, so any request to write or read them is answered with BadKind.
   */
  public void write_parameters(OutputStream output) throws BadKind{
    throw new BadKind();
  }

  public void read_parameters(InputStream input) throws BadKind{
    throw new BadKind();
  }
}
