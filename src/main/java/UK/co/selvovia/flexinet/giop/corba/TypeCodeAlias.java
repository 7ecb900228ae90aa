/*
 * Describes an IDL typedef by repository id, name and the aliased type. write_parameters and
 * read_parameters move these three in the same order, so what one writes the other reads back.
 * Equality goes only by kind and repository id.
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
 * TypeCode for an IDL typedef; content_type() is the original type.
 */
public class TypeCodeAlias extends TypeCodeBase{
  protected String   myRepId;
  protected String   myName;
  protected TypeCode myOriginalType;

  /**
   * This form leaves every field null until read_parameters fills them.
   */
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
      // Name and original type are not compared. Any exception from tc, such as BadKind from id(),
      // makes the answer false.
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

  public TypeCode content_type() throws BadKind{
    return myOriginalType;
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
