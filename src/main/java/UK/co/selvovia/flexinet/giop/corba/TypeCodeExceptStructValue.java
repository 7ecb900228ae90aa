/*
 * Base type code for struct-like kinds, holding a repository id, a name and parallel arrays of
 * member names and member types; subclasses supply only kind(). One constructor takes everything
 * up front. The other keeps a Java object, its class and an IDLmapper, and fills the id and
 * members on first use by id(), member_count(), member_name(), member_type(), toString() or
 * write_parameters(). read_parameters() overwrites the descriptive fields in the order
 * write_parameters() emits them.
 */
package UK.co.selvovia.flexinet.giop.corba;

import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Shared type code for exceptions, structs and values. Member names and
 * types may be resolved lazily from a Java class and object.
 */
abstract class TypeCodeExceptStructValue extends TypeCodeBase{
  protected String   myRepId;
  protected String   myName;
  protected String[] myMemberNames;
  protected TypeCode[] myMemberTypes;
  protected int      myMemberCount;

  /**
   * Set only by the lazy constructor: the class supplies the public fields, the object supplies
   * field values as type hints, and the mapper converts names and builds ids and types.
   */
  protected Object   lazyObject;
  protected Class    lazyClass;
  protected IDLmapper lazyMapper;

  public TypeCodeExceptStructValue(){}

  public TypeCodeExceptStructValue(String repId, String name, String[] memberNames, TypeCode[] memberTypes){
    myRepId=repId;
    myName=name;
    myMemberNames = memberNames;
    myMemberTypes = memberTypes;
    myMemberCount = memberNames.length;

    lazyObject = null;
    lazyClass = null;
  }

  protected boolean stringifying=false; // gard against excess nesting recursion

  public TypeCodeExceptStructValue(Object obj, Class cls, IDLmapper mapper){
    myName = cls.getName();
    // Keeps only the simple class name, so a.b.Point becomes Point, and a class with no package
    // keeps its whole name.
    int index = myName.lastIndexOf('.');
    if (index>=0)
      myName = myName.substring(index+1);

    myRepId=null;
    myMemberNames = null;
    myMemberTypes = null;
    myMemberCount = 0;

    lazyObject = obj;
    lazyClass = cls;
    lazyMapper = mapper;
  }

  public synchronized String toString(){
    // Re-entry happens when a member type leads back to this same type code; the short form prints
    // only the kind and repository id and stops.
    if(stringifying)
      return 
        new StringBuffer(String.valueOf(stringifyTCKind(kind())))
        .append("<\"")
        .append(myRepId)
        .append("\",...nested...>")
        .toString();
    else
      stringifying=true;

    StringBuffer sb = 
      new StringBuffer(
        new StringBuffer(String.valueOf(stringifyTCKind(kind())))
        .append("<\"")
        .toString());

    try{
      sb.append(
        new StringBuffer(String.valueOf(id()))
        .append("\",\"")
        .append(myName)
        .append("\",{")
        .toString());
      // Members are resolved first, so a lazy instance also prints its members. Any failure while
      // resolving or printing is swallowed, and the output closes with what was built so far.
      if (myMemberNames == null)
        resolveMemberNames();
      if (myMemberTypes == null)
        resolveMemberTypes();
      for (int i=0;i<myMemberCount;i++)
        sb.append(new StringBuffer("{\"")
        .append(myMemberNames[i])
        .append("\",")
        .append(myMemberTypes[i])
        .append("}")
        .toString());
    }
    catch(BadKind ex){}
    catch(Throwable ex){}
    sb.append("}>");
    stringifying=false;
    return sb.toString();
  }

  public boolean equal(TypeCode tc){
    // Only the kind and repository id are compared, not the members; BadKind or any other failure
    // while fetching an id yields false.
    boolean equal = tc.kind()==kind();
    try{
      if(equal)
        equal = id().equals(tc.id());
    }
    catch(Exception ex){
      equal = false;
    }
    return equal;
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
    if (myMemberNames == null)
      resolveMemberNames();
    return myMemberCount;
  }

  public String member_name(int index) throws BadKind, Bounds{
    if (myMemberNames == null)
      resolveMemberNames();
    // The check uses myMemberCount rather than the array length, because lazily resolved arrays
    // may have unused trailing slots.
    if (index<0 || index>=myMemberCount)
      throw new Bounds();
    else
      return myMemberNames[index];
  }

  public TypeCode member_type(int index) throws BadKind, Bounds{
    if (myMemberTypes == null)
      resolveMemberTypes();
    if (index<0 || index>=myMemberCount)
      throw new Bounds();
    else
      return myMemberTypes[index];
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
    if (myMemberNames == null)
      resolveMemberNames();
    if (myMemberTypes == null)
      resolveMemberTypes();
    // Wire order is repository id, name, member count, then one name and one type code per member,
    // which read_parameters() reads back in the same order.
    output.write_string(id());
    output.write_string(myName);
    output.write_ulong(myMemberCount);
    for (int i=0;i<myMemberCount;i++){
      output.write_string(myMemberNames[i]);
      output.write_TypeCode(myMemberTypes[i]);
    }
  }

  public void read_parameters(InputStream input) throws BadKind{
    myRepId = input.read_string();
    myName = input.read_string();
    int count = input.read_ulong();
    // read_ulong yields a Java int, so counts above 2147483647 arrive negative; the mask reports
    // the unsigned value, e.g. wire 0x80000000 reads as -2147483648 and is reported as 2147483648.
    if (count < 0)
      throw new MARSHAL("invalid member count: " + (count & 0xffffffffL));
    ArrayList names = new ArrayList();
    ArrayList types = new ArrayList();
    for (int i=0;i<count;i++){
      names.add(input.read_string());
      types.add(input.read_TypeCode());
    }
    myMemberNames = (String[])names.toArray(new String[names.size()]);
    myMemberTypes = (TypeCode[])types.toArray(new TypeCode[types.size()]);
    myMemberCount = count;
  }

  /**
   * Java member names may not match equivalent IDL names, so they are
   * mapped. Transient and static fields are skipped.
   */
  private void resolveMemberNames(){
    // getFields returns public fields, including inherited ones. For public int a, public static
    // int B and public transient int c, the array gets three slots but only a is kept, so
    // myMemberCount becomes 1.
    Field[] fields = lazyClass.getFields();
    myMemberNames = new String[fields.length];
    myMemberCount = 0;
    for (int i=0;i<fields.length;i++){
      int modifers = fields[i].getModifiers();
      if (!Modifier.isTransient(modifers) && !Modifier.isStatic(modifers))
        myMemberNames[myMemberCount++]=lazyMapper.javaNameToIDLName(fields[i].getName());
    }
  }

  private void resolveMemberTypes(){
    Field[] fields = lazyClass.getFields();
    myMemberTypes = new TypeCode[fields.length];
    myMemberCount = 0;
    for (int i=0;i<fields.length;i++){
      Object obj = null;
      int modifers = fields[i].getModifiers();
      if (!Modifier.isTransient(modifers) && !Modifier.isStatic(modifers)){
        // If reading the field fails, the value stays null and the mapper receives only the
        // declared field class.
        try{obj = fields[i].get(lazyObject);}catch(Exception ex){}
        myMemberTypes[myMemberCount++]=
          lazyMapper.determineType(obj, fields[i].getType());
      }
    }
  }
}
