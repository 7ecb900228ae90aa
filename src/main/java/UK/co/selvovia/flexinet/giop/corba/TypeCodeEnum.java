/*
 * Describes an IDL enum in one of two ways. From the wire, read_parameters fills the id, name and
 * member names. From a Java class plus IDLmapper, id() and member_count() resolve those on first
 * use and cache them. The other methods that need the id or members go through id() or
 * member_count(), so each lazy step runs once. write_parameters sends id, name, count and each
 * member name in the order read_parameters expects.
 */
package UK.co.selvovia.flexinet.giop.corba;

import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * TypeCode for an enum. The repository id and member names may be resolved
 * lazily from a Java class mapped from IDL (value() and from_int(int)).
 */
public class TypeCodeEnum extends TypeCodeBase{
  protected String   myRepId;
  protected String   myName;
  protected String[] myMemberNames;

  protected Class     lazyClass;
  protected IDLmapper lazyMapper;

  public TypeCodeEnum(){}

  /**
   * The name is the simple class name: a class a.b.Color gives Color, and a class in no package
   * keeps its whole name.
   */
  public TypeCodeEnum(Class cls, IDLmapper mapper){
    myName = cls.getName();
    int index = myName.lastIndexOf('.');
    if (index>=0)
      myName = myName.substring(index+1);

    lazyClass = cls;
    lazyMapper = mapper;
  }

  public String toString(){
    StringBuffer sb = new StringBuffer("tk_enum<\"");
    // A failure while resolving stops the listing, but the text is still closed with "}>".
    try{
      sb.append(id()).append("\",\"").append(myName).append("\",{");
      for (int i=0;i<member_count();i++)
        sb.append(i==0 ? "" : ",").append(myMemberNames[i]);
    }
    catch(Exception ex){}
    return sb.append("}>").toString();
  }

  public boolean equal(TypeCode tc){
    boolean equal = false;
    try{
      if (tc.kind()==TCKind.tk_enum && id().equals(tc.id()))
        equal = true;
    }
    catch(Exception ex){}
    return equal;
  }

  public TCKind kind(){
    return TCKind.tk_enum;
  }

  /**
   * For a type code read from the wire myRepId is already set, so the mapper is not consulted.
   */
  public String id() throws BadKind{
    if (myRepId == null)
      myRepId = lazyMapper.classToRepositoryId(lazyClass);
    return myRepId;
  }

  public String name() throws BadKind{
    return myName;
  }

  public int member_count() throws BadKind{
    if (myMemberNames == null)
      resolveMemberNames();
    return myMemberNames.length;
  }

  public String member_name(int index) throws BadKind, Bounds{
    if (index<0 || index>=member_count())
      throw new Bounds();
    return myMemberNames[index];
  }

  public void write_parameters(OutputStream output) throws BadKind{
    output.write_string(id());
    output.write_string(myName);
    // member_count() runs before the loop, so myMemberNames is resolved before the loop reads it.
    output.write_ulong(member_count());
    for (int i=0;i<myMemberNames.length;i++)
      output.write_string(myMemberNames[i]);
  }

  public void read_parameters(InputStream input) throws BadKind{
    myRepId = input.read_string();
    myName = input.read_string();
    int count = input.read_ulong();
    // read_ulong returns a signed int, so a count above 2147483647 shows as negative. The mask
    // prints it unsigned, so -1 is reported as 4294967295.
    if (count < 0)
      throw new MARSHAL("invalid member count: " + (count & 0xffffffffL));
    myMemberNames = new String[count];
    for (int i=0;i<count;i++)
      myMemberNames[i] = input.read_string();
  }

  /**
   * The members are the public static fields of the enum's own type, placed
   * by their value(); the order of getFields() is not relied on.
   */
  private void resolveMemberNames(){
    Field[] fields = lazyClass.getFields();
    String[] names = new String[fields.length];
    int count = 0;
    for (int i=0;i<fields.length;i++){
      // Only static fields typed as the enum class itself count as members, which leaves out other
      // public statics such as int constants.
      if (fields[i].getType()==lazyClass && Modifier.isStatic(fields[i].getModifiers())){
        try{
          Object member = fields[i].get(null);
          // Each member's value() picks its slot, so a field RED whose value() is 0 lands in
          // names[0]. A field whose read or call throws is skipped and not counted.
          int value = ((Integer)lazyClass.getMethod("value").invoke(member)).intValue();
          names[value] = fields[i].getName();
          count++;
        }
        catch(Exception ex){}
      }
    }
    // The first count slots are kept, which gives the members in value order when their values run
    // from 0 upward without gaps.
    myMemberNames = new String[count];
    System.arraycopy(names, 0, myMemberNames, 0, count);
  }
}
