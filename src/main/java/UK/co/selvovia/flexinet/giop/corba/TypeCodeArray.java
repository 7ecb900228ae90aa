/*
 * Describes a fixed-length IDL array by its element type and length. These are encoded as the
 * element TypeCode followed by the length as a ulong, and decoded in that same order.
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
 * TypeCode for a fixed-length IDL array.
 */
public class TypeCodeArray extends TypeCodeBase{
  protected TypeCode myContentType;
  protected int length;

  public TypeCodeArray(){}

  public TypeCodeArray(TypeCode content, int length){
    myContentType=content;
    this.length=length;
  }

  public String toString(){
    return
      new StringBuffer("tk_array<")
      .append(myContentType)
      .append(",")
      .append(length)
      .append(">")
      .toString();
  }

  /**
   * Matches only when kind, length and element type all agree, with the element type compared
   * recursively through equal. An exception from tc counts as not equal.
   */
  public boolean equal(TypeCode tc){
    boolean equal=false;
    try{
      if (tc.kind()==TCKind.tk_array &&
        tc.length()==length &&
        myContentType.equal(tc.content_type()))
        equal=true;
    }
    catch(Exception ex){}
    return equal;
  }

  public TCKind kind(){
    return TCKind.tk_array;
  }

  public int length() throws BadKind{
    return length;
  }

  public TypeCode content_type() throws BadKind{
    return myContentType;
  }

  public void write_parameters(OutputStream output) throws BadKind{
    output.write_TypeCode(myContentType);
    output.write_ulong(length);
  }

  public void read_parameters(InputStream input) throws BadKind{
    myContentType = input.read_TypeCode();
    // read_ulong returns a Java int, so a length above 2147483647 on the wire comes back negative.
    length = input.read_ulong();
  }
}
