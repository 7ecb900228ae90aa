/*
 * Holds a TypeCode and value pair for union labels without any CDR encoding. Each insert_ method
 * records the matching shared TypeCode together with a boxed value through set, and each extract_
 * method unboxes myValue by a cast. The four stream methods throw NO_IMPLEMENT, so an instance is
 * never written to or read from a stream. equal and toString work only from the held pair.
 */
package UK.co.selvovia.flexinet.giop.corba;

import java.io.Serializable;

import org.omg.CORBA.Any;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * A minimal Any that only holds a TypeCode and a value; used for union
 * labels. It cannot marshal itself.
 */
public class BogusAny extends Any{
  /**
   * Starts as the null kind with no value, so two fresh instances compare equal.
   */
  protected TypeCode myType = TypeCodeBasic.typeCodeNull;
  protected Object   myValue;

  public BogusAny(){}

  public String toString(){
    return String.valueOf(myValue);
  }

  /**
   * Needs another BogusAny whose TypeCode is equal and whose value is equal by equals, or where
   * both values are null. A standard Any of the same type and value is never equal to this one.
   */
  public boolean equal(Any a){
    return a instanceof BogusAny && myType.equal(a.type())
      && (myValue==null ? ((BogusAny)a).myValue==null : myValue.equals(((BogusAny)a).myValue));
  }

  public TypeCode type(){
    return myType;
  }

  /**
   * Clears the value, since the old value need not fit the new type.
   */
  public void type(TypeCode t){
    myType=t;
    myValue=null;
  }

  public void read_value(InputStream is, TypeCode t){
    throw new NO_IMPLEMENT();
  }

  public void write_value(OutputStream os){
    throw new NO_IMPLEMENT();
  }

  public OutputStream create_output_stream(){
    throw new NO_IMPLEMENT();
  }

  public InputStream create_input_stream(){
    throw new NO_IMPLEMENT();
  }

  /**
   * Every typed insert_ goes through here, so type and value always change together.
   */
  protected void set(TypeCode t, Object v){
    myType=t;
    myValue=v;
  }

  /**
   * Extract casts without checking the kind. Calling the wrong one throws ClassCastException, and
   * calling one with no value throws NullPointerException.
   */
  public short extract_short(){ return ((Short)myValue).shortValue(); }
  public void insert_short(short s){ set(TypeCodeBasic.typeCodeShort, Short.valueOf(s)); }

  public int extract_long(){ return ((Integer)myValue).intValue(); }
  public void insert_long(int i){ set(TypeCodeBasic.typeCodeLong, Integer.valueOf(i)); }

  public long extract_longlong(){ return ((Long)myValue).longValue(); }
  public void insert_longlong(long l){ set(TypeCodeBasic.typeCodeLongLong, Long.valueOf(l)); }

  /**
   * Unsigned kinds share the signed boxes: insert_ushort((short)-1) stores -1 under tk_ushort, and
   * extract_ushort gives back -1, leaving the unsigned reading to the caller.
   */
  public short extract_ushort(){ return ((Short)myValue).shortValue(); }
  public void insert_ushort(short s){ set(TypeCodeBasic.typeCodeUShort, Short.valueOf(s)); }

  public int extract_ulong(){ return ((Integer)myValue).intValue(); }
  public void insert_ulong(int i){ set(TypeCodeBasic.typeCodeULong, Integer.valueOf(i)); }

  public long extract_ulonglong(){ return ((Long)myValue).longValue(); }
  public void insert_ulonglong(long l){ set(TypeCodeBasic.typeCodeULongLong, Long.valueOf(l)); }

  public float extract_float(){ return ((Float)myValue).floatValue(); }
  public void insert_float(float f){ set(TypeCodeBasic.typeCodeFloat, Float.valueOf(f)); }

  public double extract_double(){ return ((Double)myValue).doubleValue(); }
  public void insert_double(double d){ set(TypeCodeBasic.typeCodeDouble, Double.valueOf(d)); }

  public boolean extract_boolean(){ return ((Boolean)myValue).booleanValue(); }
  public void insert_boolean(boolean b){ set(TypeCodeBasic.typeCodeBoolean, Boolean.valueOf(b)); }

  public char extract_char(){ return ((Character)myValue).charValue(); }
  public void insert_char(char c){ set(TypeCodeBasic.typeCodeChar, Character.valueOf(c)); }

  public char extract_wchar(){ return ((Character)myValue).charValue(); }
  public void insert_wchar(char c){ set(TypeCodeBasic.typeCodeWChar, Character.valueOf(c)); }

  public byte extract_octet(){ return ((Byte)myValue).byteValue(); }
  public void insert_octet(byte b){ set(TypeCodeBasic.typeCodeOctet, Byte.valueOf(b)); }

  public Any extract_any(){ return (Any)myValue; }
  public void insert_any(Any a){ set(TypeCodeBasic.typeCodeAny, a); }

  public org.omg.CORBA.Object extract_Object(){ return (org.omg.CORBA.Object)myValue; }
  /**
   * With no type code given, a generic object reference TypeCode is built afresh on each call.
   */
  public void insert_Object(org.omg.CORBA.Object o){
    set(new TypeCodeObjRef("IDL:omg.org/CORBA/Object:1.0", "Object"), o);
  }
  public void insert_Object(org.omg.CORBA.Object o, TypeCode t){ set(t, o); }

  public Serializable extract_Value(){ return (Serializable)myValue; }
  /** Keeps the type already set, as a value has no TypeCode of its own here. */
  public void insert_Value(Serializable v){ myValue=v; }
  public void insert_Value(Serializable v, TypeCode t){ set(t, v); }

  public String extract_string(){ return (String)myValue; }
  /**
   * Strings are filed under the unbounded string type codes, and no bound is checked.
   */
  public void insert_string(String s){ set(TypeCodeString.unboundedString, s); }

  public String extract_wstring(){ return (String)myValue; }
  public void insert_wstring(String s){ set(TypeCodeString.unboundedWString, s); }

  public TypeCode extract_TypeCode(){ return (TypeCode)myValue; }
  public void insert_TypeCode(TypeCode t){ set(TypeCodeBasic.typeCodeTypeCode, t); }
}
