package UK.co.selvovia.flexinet.serialize.engine;

import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.resource.ResourceTop;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads objects from a <tt>DataInput</tt>, as written by BasicSerializer.
 * Each new object id is entered in a table, so later references to it
 * give back the same instance. The id zero stands for a null reference.
 */
public class BasicDeSerializer extends ResourceTop implements DeSerializer
{
  /**
   * Objects by id; element 0 is the null reference. Ids and class ids belong to one stream, so
   * init starts both tables again.
   */
  private Vector objects = new Vector();
  private Hashtable classes = new Hashtable();
  protected DataInput in;
  /**
   * Id of the object being read, entered by readPartObject as soon as the object exists, so
   * references back to it from its own fields (cycles) find it.
   */
  private int pendingId;
  /** Names a primitive class is written under, mapped back by readClass. */
  private static final Class[] primitives = {boolean.class, char.class, byte.class,
      short.class, int.class, long.class, float.class, double.class, void.class};
  /** Count the number of special cases. During read */
  protected static int noSpecialCases()
  {
    return(0);
  }
  /**
   * Reads a special case written by the serializer's special(); the id is entered by the caller.
   * None here.
   */
  protected Object special(Class expected, int which)
      throws IOException, IllegalAccessException, ClassNotFoundException, InstantiationException
  {
    throw(new IOException("unknown special case "+which));
  }
  public final Class readClass()
    throws IOException, ClassNotFoundException
  {
    return(readClass(null));
  }
  protected Class readClass(Class expected)
    throws IOException, ClassNotFoundException
  {
    return(readClass(in.readShort(),expected));
  }
  /**
   * EXPECTEDCLASS gives back expected; a class id seen for the first time is followed by the
   * class name.
   */
  private Class readClass(int classid,Class expected)
    throws IOException, ClassNotFoundException
  {
    if(classid == Serial.EXPECTEDCLASS)
    {
      Debug.trace(this, "expected class");
      return(expected);
    }
    Integer key = Integer.valueOf(classid);
    Class cls = (Class)classes.get(key);
    if(cls != null)
    {
      Debug.trace(this, "read class");
      return(cls);
    }
    String name = in.readUTF();
    Debug.trace(this, "read new class "+name);
    for(int i = 0;i < primitives.length;i++)
    {
      if(primitives[i].getName().equals(name))
        cls = primitives[i];
    }
    if(cls == null)
      cls = ClassRepository.forName(name);
    classes.put(key,cls);
    return(cls);
  }
  /** Deserialize an object. 
   */
  public final Object readObject()
    throws IOException, ClassNotFoundException
  {
    try
    {
      return(readObject(null));
    }
    catch(IllegalAccessException ex)
    {
      throw(new IOException("Illegal Access"));
    }
    catch(InstantiationException ex)
    {
      throw(new IOException("Instantiation "+ex.getMessage()));
    }
  }
  /** Deserialize an object written through the declared class expected.
   */
  public final Object readObject(Class expected)
    throws IOException, IllegalAccessException, ClassNotFoundException, InstantiationException
  {
    Debug.trace(this, "--readObject("+expected+")");
    // A primitive declared type reads just the value, given back in its wrapper.
    if(expected != null && expected.isPrimitive())
    {
      if(expected == boolean.class)
        return(Boolean.valueOf(in.readBoolean()));
      else if(expected == char.class)
        return(Character.valueOf(in.readChar()));
      else if(expected == byte.class)
        return(Byte.valueOf(in.readByte()));
      else if(expected == short.class)
        return(Short.valueOf(in.readShort()));
      else if(expected == int.class)
        return(Integer.valueOf(in.readInt()));
      else if(expected == long.class)
        return(Long.valueOf(in.readLong()));
      else if(expected == float.class)
        return(Float.valueOf(in.readFloat()));
      else if(expected == double.class)
        return(Double.valueOf(in.readDouble()));
      // void: the writer wrote nothing
      return(null);
    }
    int id = in.readInt();
    // Writer ids for new objects count up from 1, so an id inside the table was read before (or
    // is 0, null).
    if(id < objects.size())
    {
      Debug.trace(this, "-- done (id="+id+") (previous)");
      return(objects.elementAt(id));
    }
    int classid = in.readShort();
    if(classid >= Serial.SPECIAL)
    {
      Object o = special(expected,classid-Serial.SPECIAL);
      enter(id,o);
      Debug.trace(this, "-- done (id="+id+") (special)");
      return(o);
    }
    Class cls = readClass(classid,expected);
    pendingId = id;
    Object o = readPartObject(cls,null);
    Debug.trace(this, "-- done (id="+id+") (normal)");
    return(o);
  }
  private void enter(int id,Object o)
  {
    if(id >= objects.size())
      objects.setSize(id+1);
    objects.setElementAt(o,id);
  }
  /** Enters o under the pending id, if readObject left one. */
  private Object enter(Object o)
  {
    if(pendingId != 0)
    {
      enter(pendingId,o);
      pendingId = 0;
    }
    return(o);
  }
  /**
   * Deserialize an object, or the slice of it for class cls, into into. A null into makes a new
   * object of cls. Gives back the object.
   */
  public final Object readPartObject(Class cls,Object into)
    throws IOException, IllegalAccessException, ClassNotFoundException, InstantiationException
  {
    Debug.trace(this, "readPartObject("+cls+")");
    // Arrays: length, then each element; readObject reads primitive elements raw.
    if(cls.isArray())
    {
      int size = in.readInt();
      Class ccls = cls.getComponentType();
      if(into == null)
        into = Array.newInstance(ccls,size);
      enter(into);
      for(int i = 0;i < size;i++)
        Array.set(into,i,readObject(ccls));
      return(into);
    }
    else if(cls == ClassDict.StringTYPE)
      return(enter(in.readUTF()));
    else if(cls == ClassDict.BooleanTYPE)
      return(enter(Boolean.valueOf(in.readBoolean())));
    else if(cls == ClassDict.CharacterTYPE)
      return(enter(Character.valueOf(in.readChar())));
    else if(cls == ClassDict.ByteTYPE)
      return(enter(Byte.valueOf(in.readByte())));
    else if(cls == ClassDict.ShortTYPE)
      return(enter(Short.valueOf(in.readShort())));
    else if(cls == ClassDict.IntegerTYPE)
      return(enter(Integer.valueOf(in.readInt())));
    else if(cls == ClassDict.LongTYPE)
      return(enter(Long.valueOf(in.readLong())));
    else if(cls == ClassDict.FloatTYPE)
      return(enter(Float.valueOf(in.readFloat())));
    else if(cls == ClassDict.DoubleTYPE)
      return(enter(Double.valueOf(in.readDouble())));
    else if(ClassDict.InetTYPE.isAssignableFrom(cls))
    {
      // The runtime class is a subclass (Inet4Address) whose fields the writer skips; its
      // InetAddress slice is the four raw address bytes.
      byte[] address = new byte[4];
      in.readFully(address);
      return(enter(InetAddress.getByAddress(address)));
    }
    else if(cls == Class.class)
      return(enter(readClass()));
    else if(cls == Method.class)
    {
      // Declaring class, method name, then the number of parameters and each parameter class.
      Class declaring = readClass();
      String name = in.readUTF();
      Class[] parameters = new Class[in.readShort()];
      for(int i = 0;i < parameters.length;i++)
        parameters[i] = readClass();
      try
      {
        return(enter(declaring.getDeclaredMethod(name,parameters)));
      }
      catch(NoSuchMethodException ex)
      {
        throw(new IOException("No method "+declaring.getName()+"."+name));
      }
    }
    if(into == null)
      into = cls.newInstance();
    enter(into);
    // Superclass slices first, then this class's fields in declared order, as the writer does.
    Class is_super = cls.getSuperclass();
    if(is_super != null)
      readPartObject(is_super,into);
    Field[] fields = cls.getDeclaredFields();
    for(int i = 0;i < fields.length;i++)
    {
      int mod = fields[i].getModifiers();
      if(Modifier.isFinal(mod) || Modifier.isStatic(mod)
          || Modifier.isTransient(mod) || Modifier.isPublic(mod) == false)
      {
        Debug.trace(this, cls+" field{"+i+"} ignore");
        continue;
      }
      // readObject gives primitive fields their raw value, reference fields an object read
      // through the field's declared type.
      fields[i].set(into,readObject(fields[i].getType()));
    }
    return(into);
  }
  /**
   * Read from a new input; object and class ids start again.
   */
  public void init(DataInput in)
  {
    this.in = in;
    objects.setSize(1);
    classes.clear();
    pendingId = 0;
  }
  /**
   * close leaves the underlying input untouched; whoever supplied it closes it.
   */
  public void close() throws IOException
  {
  }
  /** Gives -1 at the end of the input. */
  public int read()
      throws IOException
  {
    try
    {
      return(in.readUnsignedByte());
    }
    catch(EOFException ex)
    {
      return(-1);
    }
  }
  /** Fills b; a DataInput cannot read less. */
  public int read(byte[] b)
      throws IOException
  {
    in.readFully(b);
    return(b.length);
  }
  public int read(byte[] b,int pos,int acount)
      throws IOException
  {
    in.readFully(b,pos,acount);
    return(acount);
  }
  public long skip(long n)
      throws IOException
  {
    return(in.skipBytes((int)n));
  }
  /** A DataInput cannot tell; always 0. */
  public int available()
      throws IOException
  {
    return(0);
  }
  public void readFully(byte[] b)
      throws IOException
  {
    in.readFully(b);
  }
  public void readFully(byte[] b,int pos,int acount)
      throws IOException
  {
    in.readFully(b,pos,acount);
  }
  public int skipBytes(int n)
      throws IOException
  {
    return(in.skipBytes(n));
  }
  public boolean readBoolean()
      throws IOException
  {
    return(in.readBoolean());
  }
  public byte readByte()
      throws IOException
  {
    return(in.readByte());
  }
  public int readUnsignedByte()
      throws IOException
  {
    return(in.readUnsignedByte());
  }
  public short readShort()
      throws IOException
  {
    return(in.readShort());
  }
  public int readUnsignedShort()
      throws IOException
  {
    return(in.readUnsignedShort());
  }
  public char readChar()
      throws IOException
  {
    return(in.readChar());
  }
  public int readInt()
      throws IOException
  {
    return(in.readInt());
  }
  public long readLong()
      throws IOException
  {
    return(in.readLong());
  }
  public float readFloat()
      throws IOException
  {
    return(in.readFloat());
  }
  public double readDouble()
      throws IOException
  {
    return(in.readDouble());
  }
  public String readLine()
      throws IOException
  {
    return(in.readLine());
  }
  public String readUTF()
      throws IOException
  {
    return(in.readUTF());
  }
  /** Create a deserializer reading from the given input.
   */
  public BasicDeSerializer(DataInput in)
  {
    init(in);
  }
}
