/*
 * Writes object graphs to a DataOutput so that each object goes out once and later references
 * write only its int id. writeObject looks the object up by its declared type in an IfacetoIDDict
 * and gives subclasses a chance through special. It then folds ids onto the object's runtime class
 * with remap, and only for a truly new object writes the id, a class tag from a ClassDict, and the
 * contents through writePartObject. writePartObject handles arrays, wrappers, strings, addresses,
 * classes and methods directly, and otherwise writes superclass fields first and then this class's
 * public fields, recursing into writeObject for references. Both dictionaries live as long as the
 * instance, so ids carry across every call on it.
 */
package UK.co.selvovia.flexinet.serialize.engine;

import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.resource.ResourceTop;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;

/**
 * Writes objects to a <tt>DataOutput</tt>. Each object, as seen through a
 * given class, gets an id; later references to it write only that id.
 * The id zero stands for a null reference. Only public, non-final,
 * non-static and non-transient fields are written.
 */
public class BasicSerializer extends ResourceTop implements Serializer
{
  /**
   * Object ids keyed by the object and the class it was seen through; the first id allocated is 1,
   * and 0 is kept for null.
   */
  private IfacetoIDDict dict = new IfacetoIDDict();
  /**
   * Class ids handed out from 1 upward; a class name is written only with the first use of its id.
   */
  private ClassDict cdict = new ClassDict();
  protected DataOutput out;
  /**
   * Id of the object currently inside writeObject, kept so that markSpecial, called from an
   * override of special, can write it ahead of its tag.
   */
  private int pendingId;
  /** Mark a special case. No return value. */
  protected final void markSpecial(int special)
    throws IOException
  {
    Debug.trace(this, "mark special (case="+special+")");
    // Writes the pending id and then the short Serial.SPECIAL plus the case number, e.g. case 2
    // gives 10001; pendingId is set just before special is called, so this belongs inside that
    // call.
    out.writeInt(pendingId);
    out.writeShort(Serial.SPECIAL+special);
  }
  /** Count the number of special cases. During write */
  protected static int noSpecialCases()
  {
    // Subclasses that add special cases report their count here; the base class has none.
    return(0);
  }
  /**
   * Returns true if the object has been handled as a special case.
   * None here.
   */
  protected boolean special(Object o, Class cls)
      throws IOException, IllegalAccessException
  {
    // Hook for subclasses: returning true means the override wrote the whole object, and
    // writeObject writes nothing more for it.
    return(false);
  }
  /**
   * Returns true if this slice of the object has been handled as a
   * special case. None here.
   */
  protected boolean specialSlice(Object o)
      throws IOException, IllegalAccessException
  {
    // Hook run at the start of every writePartObject call, including each superclass slice;
    // returning true skips that slice.
    return(false);
  }
  public final void writeClass(Class cls)
    throws IOException
  {
    // Null as the expected class never equals cls, so the full class id is always written.
    writeClass(cls,null);
  }
  protected void writeClass(Class cls,Class next)
    throws IOException
  {
    // Example: with cls String and no expected class, the first call writes short 1 and then
    // "java.lang.String" as UTF; later calls write only short 1. When cls equals the expected
    // class, only Serial.EXPECTEDCLASS is written and no id is used.
    if(cls != next)
    {
      int classid = cdict.getid(cls);
      out.writeShort(classid);
      if(cdict.first)
      {
        Debug.trace(this, "write new class");
        writeUTF(cls.getName());
        return;
      }
      Debug.trace(this, "write class");
      return;
    }
    Debug.trace(this, "expected class");
    out.writeShort(Serial.EXPECTEDCLASS);
  }
  /** Serialize an object. 
   */
  public final void writeObject(Object o) throws IOException
  {
    try
    {
      writeObject(o,null);
    }
    catch(IllegalAccessException ex)
    {
      // The IllegalAccessException from reflective field reads is rethrown as an IOException with
      // a fixed message.
      throw(new IOException("Illegal Access"));
    }
  }
  /** Serialize an object. 
   */
  public final void writeObject(Object o,Class cls)
    throws IOException,IllegalAccessException
  {
    Debug.trace(this, "--writeObject("+o+","+cls+")");
    // A primitive declared class means o is the matching wrapper, and only its raw value is
    // written, with no id; a null o here throws NullPointerException on unboxing.
    if(cls != null && cls.isPrimitive())
    {
      if(cls == boolean.class)
        out.writeBoolean(((Boolean)o).booleanValue());
      else if(cls == char.class)
        out.writeChar(((Character)o).charValue());
      else if(cls == byte.class)
        out.writeByte(((Byte)o).byteValue());
      else if(cls == short.class)
        out.writeShort(((Short)o).shortValue());
      else if(cls == int.class)
        out.writeInt(((Integer)o).intValue());
      else if(cls == long.class)
        out.writeLong(((Long)o).longValue());
      else if(cls == float.class)
        out.writeFloat(((Float)o).floatValue());
      else if(cls == double.class)
        out.writeDouble(((Double)o).doubleValue());
      Debug.trace(this, "-- done primative");
      return;
    }
    // Null writes id 0 and nothing else, whatever the declared class.
    if(o == null)
    {
      Debug.trace(this, "null object");
      out.writeInt(0);
      Debug.trace(this, "-- done null object");
      return;
    }
    int id = dict.getid(o,cls);
    Debug.trace(this, "lookup(object,class) id = "+id);
    pendingId = id;
    // An id already known for this object and declared class means the object was written before,
    // so only the id goes out.
    if(dict.first == false)
    {
      Debug.trace(this, "ref to previous interface");
      out.writeInt(id);
      Debug.trace(this, "-- done (id="+id+")");
      return;
    }
    Debug.trace(this, "new way of refering to this object");
    if(special(o,cls))
    {
      Debug.trace(this, "finished special");
      Debug.trace(this, "-- done (id="+id+") (special)");
      return;
    }
    Debug.trace(this, "not special");
    // Worked case: writing s as String gives id 1; writing s later as Object makes getid allocate
    // 2, then remap finds the String entry, moves the Object entry to 1, takes 2 back and clears
    // first, so only 1 is written. In the opposite order, remap adds a String entry under the new
    // id and leaves first set.
    int newid = dict.remap(id,o);
    if(newid != pendingId)
    {
      Debug.trace(this, "Object remapped from "+pendingId+
                        " to "+newid);
    }
    out.writeInt(newid);
    // first is cleared by remap when the object was already written under its runtime class.
    if(dict.first == false)
    {
      Debug.trace(this, "ref to previous object");
      Debug.trace(this, "-- done (id="+newid+") (remapped)");
      return;
    }
    Debug.trace(this, "is a new object id="+newid+")");
    Class objcls = o.getClass();
    // Passing the declared class lets writeClass send only Serial.EXPECTEDCLASS when the runtime
    // class matches it.
    writeClass(objcls,cls);
    writePartObject(o,objcls);
    Debug.trace(this, "-- done (id="+newid+") (normal)");
  }
  /**
   * Fails with an unchecked NoClassDefFoundError, so it can be used inside expressions without a
   * try block.
   */
  static Class loadClass(String name)
  {
    try
    {
      return(Class.forName(name));
    }
    catch(ClassNotFoundException ex)
    {
      throw(new NoClassDefFoundError(ex.getMessage()));
    }
  }
  /**
   * Filled lazily on the first comparison in writePartObject and reused after that.
   */
  static Class cachedClassClass = null;
  static Class cachedMethodClass = null;
  /** Serialize an object. 
   */
  public final void writePartObject(Object o,Class cls)
    throws IOException,IllegalAccessException
  {
    Debug.trace(this, "writePartObject("+o+","+cls+")");
    // A subclass may write this slice itself and skip the generic handling.
    if(specialSlice(o))
      return;
    if(cls.isArray())
    {
      Debug.trace(this, "is array");
      // The length comes first so the reader knows how many elements follow; reference elements go
      // through writeObject with the component type as declared class, so they get ids and null
      // becomes 0, while primitive elements are written raw.
      int size = Array.getLength(o);
      out.writeInt(size);
      Class ccls = cls.getComponentType();
      if(ccls.isPrimitive() == false)
      {
        for(int i = 0;i < size;i++)
        {
          Object next = Array.get(o,i);
          writeObject(next,ccls);
        }
      }
      else if(ccls == boolean.class)
      {
        for(int i = 0;i < size;i++)
        {
          out.writeBoolean(Array.getBoolean(o,i));
        }
      }
      else if(ccls == char.class)
      {
        for(int i = 0;i < size;i++)
        {
          out.writeChar(Array.getChar(o,i));
        }
      }
      else if(ccls == byte.class)
      {
        for(int i = 0;i < size;i++)
        {
          out.writeByte(Array.getByte(o,i));
        }
      }
      else if(ccls == short.class)
      {
        for(int i = 0;i < size;i++)
        {
          out.writeShort(Array.getShort(o,i));
        }
      }
      else if(ccls == int.class)
      {
        for(int i = 0;i < size;i++)
        {
          out.writeInt(Array.getInt(o,i));
        }
      }
      else if(ccls == long.class)
      {
        for(int i = 0;i < size;i++)
        {
          out.writeLong(Array.getLong(o,i));
        }
      }
      else if(ccls == float.class)
      {
        for(int i = 0;i < size;i++)
        {
          out.writeFloat(Array.getFloat(o,i));
        }
      }
      else if(ccls == double.class)
      {
        for(int i = 0;i < size;i++)
        {
          out.writeDouble(Array.getDouble(o,i));
        }
      }
      return;
    }
    else if(cls == ClassDict.StringTYPE)
    {
      Debug.trace(this, "is string");
      String str = (String)o;
      // writeUTF throws UTFDataFormatException when the encoded string is longer than 65535 bytes.
      out.writeUTF((String)o);
    }
    else if(cls == ClassDict.BooleanTYPE)
    {
      Debug.trace(this, "is boolean");
      out.writeBoolean(((Boolean)o).booleanValue());
    }
    else if(cls == ClassDict.CharacterTYPE)
    {
      Debug.trace(this, "is character");
      out.writeChar(((Character)o).charValue());
    }
    else if(cls == ClassDict.ByteTYPE)
    {
      Debug.trace(this, "is byte");
      out.writeByte(((Byte)o).byteValue());
    }
    else if(cls == ClassDict.ShortTYPE)
    {
      Debug.trace(this, "is short");
      out.writeShort(((Short)o).shortValue());
    }
    else if(cls == ClassDict.IntegerTYPE)
    {
      Debug.trace(this, "is integer");
      out.writeInt(((Integer)o).intValue());
    }
    else if(cls == ClassDict.LongTYPE)
    {
      Debug.trace(this, "is long");
      out.writeLong(((Long)o).longValue());
    }
    else if(cls == ClassDict.FloatTYPE)
    {
      Debug.trace(this, "is float");
      out.writeFloat(((Float)o).floatValue());
    }
    else if(cls == ClassDict.DoubleTYPE)
    {
      Debug.trace(this, "is double");
      out.writeDouble(((Double)o).doubleValue());
    }
    else if(cls == ClassDict.InetTYPE)
    {
      Debug.trace(this, "inet address");
      // Only the first four raw address bytes are written
      byte[] address = ((InetAddress)o).getAddress();
      out.write(address,0,4);
    }
    else if(cls == (cachedClassClass != null ? cachedClassClass :
                     (cachedClassClass = loadClass("java.lang.Class"))))
    {
      Debug.trace(this, "is Class");
      // The class object is written as a class id, plus its name on first use, not as an object
      // with fields.
      writeClass((Class)o);
    }
    else if(cls == (cachedMethodClass != null ? cachedMethodClass :
                     (cachedMethodClass =
                      loadClass("java.lang.reflect.Method"))))
    {
      Debug.trace(this, "is Method");
      // Declaring class, method name (as UTF), then the number of
      // parameters followed by each parameter class.
      Method method = (Method)o;
      writeClass(method.getDeclaringClass());
      out.writeUTF(method.getName());
      Class[] parameters = method.getParameterTypes();
      out.writeShort(parameters.length);
      for(int i = 0;i < parameters.length;i++)
      {
        writeClass(parameters[i]);
      }
    }
    else
    {
      // Superclass slices are written before this class's own fields, so fields go out from the
      // top of the hierarchy down; the recursion stops after Object, whose superclass is null.
      Class is_super = cls.getSuperclass();
      // Now write all parent infomation
      if(is_super != null)
        writePartObject(o,is_super);
      // Now add all this classes fields
      Field[] fields = cls.getDeclaredFields();
      // Fields go out in the order getDeclaredFields returns them, and the reader has to use the
      // same order to read them back.
      for(int i = 0;i < fields.length;i++)
      {
        int mod = fields[i].getModifiers();
        if(Modifier.isFinal(mod) || Modifier.isStatic(mod)
            || Modifier.isTransient(mod))
        {
          Debug.trace(this, cls+"field{"+i+"} ignore");
          continue;
        }
        if(Modifier.isPublic(mod) == false)
        {
          // Non-public fields are reported through Debug.help and left out of the stream, so their
          // values do not reach the reader.
          Debug.help("Cannot serialize "+cls.getName()+
                             "."+fields[i].getName()+
                             " as it is not public"+
                             " (ignored)");
          Debug.trace(this, cls+" field{"+i+"} is not public, ignore");
          continue;
        }
        Class fcls = fields[i].getType();
        Debug.trace(this, cls+" field{"+i+"} = "+fcls);
        // Primitive fields are written raw; reference fields go through writeObject with the field
        // type as declared class, so they get ids and class tags.
        if(fcls.isPrimitive())
        {
          if(fcls == boolean.class)
            out.writeBoolean(fields[i].getBoolean(o));
          else if(fcls == char.class)
            out.writeChar(fields[i].getChar(o));
          else if(fcls == byte.class)
            out.writeByte(fields[i].getByte(o));
          else if(fcls == short.class)
            out.writeShort(fields[i].getShort(o));
          else if(fcls == int.class)
            out.writeInt(fields[i].getInt(o));
          else if(fcls == long.class)
            out.writeLong(fields[i].getLong(o));
          else if(fcls == float.class)
            out.writeFloat(fields[i].getFloat(o));
          else if(fcls == double.class)
            out.writeDouble(fields[i].getDouble(o));
        }
        else
        {
          Object next = fields[i].get(o);
          writeObject(next,fcls);
        }
      }
    }
  }
  /**
   * Nothing is released here; the output is neither flushed nor closed.
   */
  public void close() throws IOException
  {
  }
  /**
   * These write methods pass raw values straight to the output with no id or class tag, so the
   * reader must expect the same sequence.
   */
  public void writeBoolean(boolean ob)
      throws IOException
  {
    out.writeBoolean(ob);
  }
  public void writeByte(int ob)
      throws IOException
  {
    out.writeByte(ob);
  }
  public void writeFloat(float ob)
      throws IOException
  {
    out.writeFloat(ob);
  }
  public void writeLong(long ob)
      throws IOException
  {
    out.writeLong(ob);
  }
  public void writeShort(int ob)
      throws IOException
  {
    out.writeShort(ob);
  }
  public void writeDouble(double ob)
      throws IOException
  {
    out.writeDouble(ob);
  }
  public void writeBytes(String ob)
      throws IOException
  {
    out.writeBytes(ob);
  }
  public void write(int ob)
      throws IOException
  {
    out.write(ob);
  }
  public void write(byte[] ob)
      throws IOException
  {
    out.write(ob);
  }
  public void write(byte[] ob,int pos,int acount)
      throws IOException
  {
    out.write(ob,pos,acount);
  }
  public void writeChars(String ob)
      throws IOException
  {
    out.writeChars(ob);
  }
  public void writeChar(int ob)
      throws IOException
  {
    out.writeChar(ob);
  }
  public void writeUTF(String ob)
      throws IOException
  {
    out.writeUTF(ob);
  }
  /**
   * Does nothing; any buffering is left to the output.
   */
  public void flush()
      throws IOException
  {
  }
  public void writeInt(int ob)
      throws IOException
  {
    out.writeInt(ob);
  }
  /** Create a serializer writing to the given output.
   */
  public BasicSerializer(DataOutput out)
  {
    // Each serializer starts with empty dictionaries, so ids begin again at 1 for a new instance.
    this.out = out;
  }
}
