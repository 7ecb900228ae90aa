package UK.co.selvovia.flexinet.giop.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * TypeCode for an IDL typedef; content_type() is the original type.
 */
public class TypeCodeAlias extends TypeCodeBase{
  protected String   myRepId;
  protected String   myName;
  protected TypeCode myOriginalType;

  public TypeCodeAlias(){}

  public TypeCodeAlias(String repId, String name, TypeCode original){
    myRepId=repId;
    myName=name;
    myOriginalType=original;
  }

  public String toString(){
    return
      new StringBuffer("tk_alias<\"")
      .append(myRepId)
      .append("\",\"")
      .append(myName)
      .append("\",")
      .append(myOriginalType)
      .append(">")
      .toString();
  }

  public boolean equal(TypeCode tc){
    boolean equal = false;
    try{
      if (tc.kind()==TCKind.tk_alias && myRepId.equals(tc.id()))
        equal = true;
    }
    catch(Exception ex){}
    return equal;
  }

  public TCKind kind(){
    return TCKind.tk_alias;
  }

  public String id() throws BadKind{
    return myRepId;
  }

  public String name() throws BadKind{
    return myName;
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
    return myOriginalType;
  }

  public short fixed_digits() throws BadKind{
    throw new BadKind();
  }

  public short fixed_scale() throws BadKind{
    throw new BadKind();
  }

  public void write_parameters(OutputStream output) throws BadKind{
    output.write_string(myRepId);
    output.write_string(myName);
    output.write_TypeCode(myOriginalType);
  }

  public void read_parameters(InputStream input) throws BadKind{
    myRepId = input.read_string();
    myName = input.read_string();
    myOriginalType = input.read_TypeCode();
  }
}
