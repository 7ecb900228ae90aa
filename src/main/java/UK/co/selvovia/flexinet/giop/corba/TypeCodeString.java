/*
 * Type code for both narrow and wide strings, with the kind chosen by the caller and a bound where
 * 0 means unbounded, as in the two shared constants. Only kind() and length() answer; the other
 * accessors, and reading and writing parameters, throw BadKind.
 */
package UK.co.selvovia.flexinet.giop.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class TypeCodeString extends TypeCodeBase{
  final public static TypeCodeString unboundedString = new TypeCodeString(TCKind.tk_string,0);
  final public static TypeCodeString unboundedWString = new TypeCodeString(TCKind.tk_wstring,0);

  /**
   * Expected to be tk_string or tk_wstring; the constructor takes whatever kind it is given.
   */
  protected TCKind myKind;
  protected int bound;
  
  public TypeCodeString(TCKind kind, int bound){
    myKind=kind;
    this.bound=bound;
  }

  public String toString(){
    return 
      new StringBuffer(String.valueOf(stringifyTCKind(kind())))
      .append("<")
      .append(bound)
      .append(">")
      .toString();
  }

  public boolean equal(TypeCode tc){
    boolean equal=false;
    try{
      // Two string type codes match only when both kind and bound match, so a bounded string
      // differs from an unbounded one; a type code that throws from length() gives false.
      if (tc.kind()==myKind && tc.length()==bound)
        equal=true;
    }
    catch(Exception ex){}
    return equal;
  }

  public TCKind kind(){
    return myKind;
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
    throw new BadKind();
  }

  public short fixed_digits() throws BadKind{
    throw new BadKind();
  }
  
  public short fixed_scale() throws BadKind{
    throw new BadKind();
  }

  public void write_parameters(OutputStream output) throws BadKind{
    throw new BadKind();
  }

  public void read_parameters(InputStream input) throws BadKind{
    throw new BadKind();
  }
}
