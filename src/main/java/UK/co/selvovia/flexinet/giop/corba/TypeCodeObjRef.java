/*
 * Type code for object references, carrying a repository id and a name. The id comes from the
 * caller or from a stream, or the IDLmapper builds it from a Java class on first use, after which
 * it is cached. write_parameters() and read_parameters() move the id and then the name. The
 * accessors for members, unions, sequences and fixed types throw BadKind.
 */
package UK.co.selvovia.flexinet.giop.corba;

import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class TypeCodeObjRef extends TypeCodeBase{
  protected String   myRepId;
  protected String   myName;

  protected Class     lazyClass;
  protected IDLmapper lazyMapper;

  public TypeCodeObjRef(){}

  public TypeCodeObjRef(String repId, String name){
    myRepId=repId;
    myName=name;

    lazyClass = null;
  }

  /**
   * The repository id is resolved lazily from the class.
   */
  public TypeCodeObjRef(Class cls, IDLmapper mapper){
    myRepId=null;
    // Unlike the struct-like type codes, the whole class name is kept, so a.b.Printer stays
    // a.b.Printer.
    myName=cls.getName();

    lazyClass = cls;
    lazyMapper = mapper;
  }

  public String toString(){
    try{
      // Called only so that a lazy instance fills myRepId before it is printed.
      id();
    }
    catch(BadKind ex){}
    StringBuffer sb = 
      new StringBuffer("tk_objref<")
      .append("\"")
      .append(myRepId)
      .append("\",\"")
      .append(myName)
      .append("\">");
    return sb.toString();
  }

  public boolean equal(TypeCode tc){
    boolean equal = false;
    try{
      // Needs kind tk_objref and matching repository ids only. The name is ignored, and any
      // exception gives false.
      if (tc.kind()==TCKind.tk_objref && id().equals(tc.id()))
        equal = true;
    }
    catch(Exception ex){}
    return equal;
  }

  public TCKind kind(){
    return TCKind.tk_objref;
  }

  public String id() throws BadKind{
    if (myRepId == null)
      myRepId = lazyMapper.classToRepositoryId(lazyClass);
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
    throw new BadKind();
  }

  public short fixed_digits() throws BadKind{
    throw new BadKind();
  }
  
  public short fixed_scale() throws BadKind{
    throw new BadKind();
  }

  public void write_parameters(OutputStream output) throws BadKind{
    output.write_string(id());
    output.write_string(myName); 
  }

  public void read_parameters(InputStream input) throws BadKind{
    myRepId = input.read_string();
    myName = input.read_string();
  }
}
