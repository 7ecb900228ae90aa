/*
 * Type code for fixed-point decimals, holding a digit count and a scale that fixed_digits() and
 * fixed_scale() report. Every other accessor throws BadKind, as do write_parameters() and
 * read_parameters().
 */
package UK.co.selvovia.flexinet.giop.corba;

import java.math.BigDecimal;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class TypeCodeFixed extends TypeCodeBase{
  /**
   * Shared constant with 31 digits, 2 of them after the decimal point.
   */
  final public static TypeCodeFixed standardCurrency = new TypeCodeFixed((short)31,(short)2);
 
  protected short    digits;
  protected short    scale;

  public TypeCodeFixed(short digits, short scale){
    this.digits=digits;
    this.scale=scale;
  }

  public TypeCodeFixed(java.math.BigDecimal decimal){
    // Digits are always 31 rather than measured from the value; only the scale comes from the
    // BigDecimal, so 12.345 gives tk_fixed<31,3>.
    digits=31;
    scale=(short)decimal.scale();
  }

  public String toString(){
    return 
      new StringBuffer("tk_fixed<")
      .append(digits)
      .append(",")
      .append(scale)
      .append(">")
      .toString();
  }

  /**
   * Matches only another tk_fixed with the same digits and scale; a type code that throws while
   * being queried counts as unequal.
   */
  public boolean equal(TypeCode tc){
    boolean equal = false;
    try{
      if (tc.kind()==TCKind.tk_fixed &&
        tc.fixed_digits()==digits &&
        tc.fixed_scale()==scale)
        equal = true;
    }
    catch(Exception ex){}
    return equal;
  }

  public TCKind kind(){
    return TCKind.tk_fixed;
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
    throw new BadKind();
  }

  public TypeCode content_type() throws BadKind{
    throw new BadKind();
  }

  public short fixed_digits() throws BadKind{
    return digits;
  }

  public short fixed_scale() throws BadKind{
    return scale;
  }

  /**
   * Parameters are neither written nor read by this class; callers get BadKind.
   */
  public void write_parameters(OutputStream output) throws BadKind{
    throw new BadKind();
  }

  public void read_parameters(InputStream input) throws BadKind{
      throw new BadKind();
  }

}
