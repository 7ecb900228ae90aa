/*
 * Parses a Java class file into memory, lets callers add names, interfaces, fields, methods and
 * attributes, and writes the result back out as class-file bytes. Reading and writing walk the
 * same fixed order: magic, version, constant pool, access flags, this and super class, interfaces,
 * fields, methods, attributes. Every name is held as an index into the shared pool, which the
 * nested elements and the attribute lists also use. After bytes are produced, a loader can bind
 * the resulting Class through theClass so it is defined only once.
 */
package UK.co.selvovia.flexinet.stub.bytecode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

//** The ClassData class represents a Java .class file.
//
// Used to read in a class file and all associated attributes and objects
// using the constructors. Also used to write out an up-dated set of such
// data using the write() methods.
//
// The add<x> methods are used to add elements into the class.
//

public class ClassData
{
  /**
   * The value exceeds Integer.MAX_VALUE, so it is stored as a negative int; readInt returns the
   * same signed value, so the equality test in readMagic still works.
   */
  final static int magic = 0xcafebabe;


  //** Each class consists of fields and methods. Both are held as
  // instances of this element class.
  //
  final class ClassElement
  {
    /**
     * Name and descriptor are pool indexes, not strings; print resolves them through the enclosing
     * pool.
     */
    int accessFlags;
    int nameRef;
    int descriptorRef;
    /**
     * Uses the enclosing ClassData's pool, so every attribute index refers to the same constant
     * table as the class itself.
     */
    Attributes attributes = new Attributes(pool);

    ClassElement() { }

    ClassElement(int a, int n, int d)
    {
      accessFlags = a;
      nameRef = n;
      descriptorRef = d;
    }

    /**
     * Reads the three unsigned shorts and the attribute table in class-file order, advancing the
     * stream past the whole field or method entry.
     */
    ClassElement(DataInputStream is) throws IOException
    {
      accessFlags = is.readUnsignedShort();
      nameRef = is.readUnsignedShort();
      descriptorRef = is.readUnsignedShort();
      attributes.read(is);
    }

    void write(DataOutputStream os) throws IOException
    {
      os.writeShort(accessFlags);
      os.writeShort(nameRef);
      os.writeShort(descriptorRef);
      attributes.write(os);
    }

    void print(PrintWriter pp, int indent)
    {
      indent(pp, indent);
      String modifiers = Modifier.toString(accessFlags);
      if(!modifiers.equals("")) modifiers += " ";
      // The descriptor is printed as stored in the pool, not decoded into a Java type.
      pp.println(modifiers + pool.deRef(descriptorRef) + " " +
                 pool.deRef(nameRef));
      attributes.print(pp, indent+1);
    }
  }



  // ClassFile: magic, rest follows, after version, pool; flags class names,
  //  interfaces, fields, methods, attributes

  protected int	minorVersion;
  /**
   * Written back unchanged; an instance built with the no-argument constructor writes version 0.0
   * unless these are set.
   */
  protected int	majorVersion;
  /**
   * Must stay declared before the Attributes field below: field initializers run in textual order,
   * and those constructors receive this pool.
   */
  protected Pool pool = new Pool();
  /**
   * These match the JVM access-flag bits, but one bit can mean different things by context, e.g.
   * 32 is ACC_SUPER on a class and 64 is also a method bridge flag.
   */
  public final static int PUBLIC		= 1;
  public final static int PRIVATE		= 2;
  public final static int PROTECTED		= 4;
  public final static int STATIC		= 8;
  public final static int FINAL			= 16;
  public final static int SYNCHRONIZED		= 32;
  public final static int VOLATILE		= 64;
  public final static int TRANSIENT		= 128;
  public final static int NATIVE		= 256;
  public final static int INTERFACE		= 512;
  public final static int ABSTRACT		= 1024;
  protected int		accessFlags;
  private int		thisClass;
  // The class name pool entry, decodes to a pool class entry.
  //
  public String className() { return pool.deRef(thisClass).className(); }
  /**
   * Converts the internal slash form to dotted form, e.g. "a/b/C" becomes "a.b.C".
   */
  public String className(boolean asDots)
  {
    if(asDots) return convertSeparators(className(), "/", ".");
    else return className();
  }
  /**
   * Stores the pool index returned for n, not the string, so the pool must hold that entry when
   * the class is written.
   */
  public void setClassName(String n) { thisClass = pool.classData(n); }
  private int		superClass;
  // The super class name pool entry, decodes to a pool class entry.
  //
  public String superClassName() { return pool.deRef(superClass).className(); }
  public String superClassName(boolean asDots)
  {
    if(asDots) return convertSeparators(superClassName(), "/", ".");
    else return superClassName();
  }
  public void setSuperClassName(String n) { superClass = pool.classData(n); }
  private Vector	interfaces = new Vector();
  // Each of these entries is a class name entry, each decodes to a pool class
  // entry.
  //
  public void addInterface(String i) { interfaces.addElement(new Integer(pool.classData(i))); }
  /**
   * ClassElement entries kept in declaration order; writeFields emits them in this same order.
   */
  private Vector fields = new Vector();
  /**
   * Returns the new element's attribute list so the caller can fill it in after the field is
   * registered.
   */
  public Attributes addField(int accessFlags, String name, String descriptor)
  {
    ClassElement e = new ClassElement(accessFlags, pool.utf8Data(name), pool.utf8Data(descriptor));
    fields.addElement(e);
    return e.attributes;
  }
  final Vector methods = new Vector();
  public Attributes addMethod(int accessFlags, String name, String descriptor)
  {
    ClassElement e = new ClassElement(accessFlags, pool.utf8Data(name), pool.utf8Data(descriptor));
    methods.addElement(e);
    return e.attributes;
  }
  private Attributes attributes = new Attributes(pool);
  public Attributes attributes() { return attributes; }
  private Class myClass;  // The class loaded from this data structure.


  //** Constructors. Read/write the classes from disk
  //
  public ClassData() { }
  /**
   * filePath is a dotted class name, e.g. "a.b.C", looked up as a/b/C.class on the class path.
   */
  public ClassData(String filePath) throws IOException
  {
    this(readClassFile(locateClass(filePath, ".")));
  }
  public ClassData(String filePath, String dirSep) throws IOException
  {
    this(readClassFile(locateClass(filePath, dirSep)));
  }
  public ClassData(File newFile) throws IOException
  {
    this(readClassFile(newFile));
  }
  /**
   * Copies the whole file into memory and closes it before parsing, so a parse failure never
   * leaves the file open.
   */
  private static DataInputStream readClassFile(File f) throws IOException
  {
    FileInputStream fis = new FileInputStream(f);
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while((n = fis.read(buf)) > 0) baos.write(buf, 0, n);
      return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
    }
    finally
    {
      fis.close();
    }
  }
  /**
   * The stream is neither buffered nor closed here; the caller still owns it.
   */
  public ClassData(FileInputStream fis) throws IOException
  {
    this(new DataInputStream(fis));
  }
  /**
   * Each step reads from where the previous one stopped, so the order must match the class-file
   * layout exactly; the pool comes first because later sections hold indexes into it.
   */
  public ClassData(DataInputStream is) throws IOException
  {
    readMagic(is);
    readVersion(is);
    readPool(is);
    readFlags(is);
    readClassNames(is);
    readInterfaces(is);
    readFields(is);
    readMethods(is);
    readAttributes(is);
  }

  private void readMagic(DataInputStream is) throws IOException
  {
    if(is.readInt() != magic)
      throw new IOException("Not a class file");
  }

  private void readVersion(DataInputStream is) throws IOException
  {
    minorVersion = is.readUnsignedShort();
    majorVersion = is.readUnsignedShort();
  }

  private void readPool(DataInputStream is) throws IOException
  {
    pool.read(is);
  }

  private void readFlags(DataInputStream is) throws IOException
  {
    accessFlags = is.readUnsignedShort();
  }

  /**
   * Both are pool indexes; a superClass of 0 means no superclass, which print checks.
   */
  private void readClassNames(DataInputStream is) throws IOException
  {
    thisClass = is.readUnsignedShort();
    superClass = is.readUnsignedShort();
  }

  private void readInterfaces(DataInputStream is) throws IOException
  {
    int nInterfaces = is.readUnsignedShort();
    for(int i = 0; i < nInterfaces; ++i) readInterface(is);
  }

  private void readInterface(DataInputStream is) throws IOException
  {
    interfaces.addElement(new Integer(is.readUnsignedShort()));
  }

  private void readFields(DataInputStream is) throws IOException
  {
    int nFields = is.readUnsignedShort();
    for(int i = 0; i < nFields; ++i) readField(is);
  }

  private void readField(DataInputStream is) throws IOException
  {
    fields.addElement(new ClassElement(is));
  }

  private void readMethods(DataInputStream is) throws IOException
  {
    int nMethods = is.readUnsignedShort();
    for(int i = 0; i < nMethods; ++i) readMethod(is);
  }

  private void readMethod(DataInputStream is) throws IOException
  {
    methods.addElement(new ClassElement(is));
  }

  private void readAttributes(DataInputStream is) throws IOException
  {
    attributes.read(is);
  }

  /**
   * The file is closed even when writing fails.
   */
  public void write(String fileName) throws IOException
  {
    FileOutputStream fos = new FileOutputStream(fileName);
    try { write(fos); } finally { fos.close(); }
  }
  public void write(File newFile) throws IOException
  {
    FileOutputStream fos = new FileOutputStream(newFile);
    try { write(fos); } finally { fos.close(); }
  }
  /**
   * DataOutputStream has no buffer of its own, so nothing needs flushing before the caller closes
   * fos.
   */
  public void write(FileOutputStream fos) throws IOException
  {
    write(new DataOutputStream(fos));
  }
  /**
   * Must mirror the constructor's read order exactly, or the output will not parse as a class
   * file.
   */
  public void write(DataOutputStream ds) throws IOException
  {
    writeMagic(ds);
    writeVersion(ds);
    writePool(ds);
    writeFlags(ds);
    writeClassNames(ds);
    writeInterfaces(ds);
    writeFields(ds);
    writeMethods(ds);
    writeAttributes(ds);
  }

  private void writeMagic(DataOutputStream ds) throws IOException
  {
    ds.writeInt(magic);
  }

  private void writeVersion(DataOutputStream ds) throws IOException
  {
    ds.writeShort(minorVersion);
    ds.writeShort(majorVersion);
  }

  private void writePool(DataOutputStream ds) throws IOException
  {
    pool.write(ds);
  }

  private void writeFlags(DataOutputStream ds) throws IOException
  {
    ds.writeShort(accessFlags);
  }

  private void writeClassNames(DataOutputStream ds) throws IOException
  {
    ds.writeShort(thisClass);
    ds.writeShort(superClass);
  }

  private void writeInterfaces(DataOutputStream ds) throws IOException
  {
    ds.writeShort(interfaces.size());
    Enumeration i = interfaces.elements();
    while(i.hasMoreElements()) ds.writeShort(((Integer) i.nextElement()).intValue());
  }
  
  private void writeFields(DataOutputStream ds) throws IOException
  {
    writeClassElements(fields, ds);
  }

  private void writeMethods(DataOutputStream ds) throws IOException
  {
    writeClassElements(methods, ds);
  }

  /**
   * Writes the count, then each element; writeShort keeps only the low 16 bits, so more than 65535
   * elements would not round-trip.
   */
  private void writeClassElements(Vector cev, DataOutputStream ds) throws IOException
  {
    ds.writeShort(cev.size());
    Enumeration i = cev.elements();
    while(i.hasMoreElements()) ((ClassElement) i.nextElement()).write(ds);
  }

  private void writeAttributes(DataOutputStream ds) throws IOException
  {
    attributes.write(ds);
  }


  //** Utility functions.
  //

  //** Translate the separator only of a string
  //
  protected static String convertSeparators(String name, String from, String to)
  {
    // Trace for ("a/b/c", "/", "."): result grows "a", "a.", "a.b", then the final remainder gives
    // "a.b.c"; with no match the name is returned unchanged.
    int position = name.indexOf(from);
    String result =  position >= 0 ? "" : name;
    int fl = from.length();
    while(position >= 0)
    {
      result += name.substring(0, position);
      name = name.substring(position+fl);
      if((position = name.indexOf(from)) >= 0) result += to;
      else result += to+name;
    }
    return result;
  }

  //** Find a class in a class path.
  // Locate the .class file for a class with a given name by checking
  // each entry of the class path in turn.
  //
  public static File locateClass(String name, String inputSep)
                 throws IOException
  {
    // Searches each class-path entry in order and returns the first existing file, e.g. with
    // entries "lib" and "classes", "a.B" is tried as lib/a/B.class and then classes/a/B.class.
    Properties p = System.getProperties();
    String path = p.getProperty("java.class.path");
    String sep = p.getProperty("path.separator");
    String fileSep = p.getProperty("file.separator");
    name = convertSeparators(name, inputSep, fileSep) + ".class";
    int sepLen = sep.length();
    while(path.length () > 0)
    {
      int position = path.indexOf(sep);
      // A leading or doubled separator yields an empty entry, which is skipped rather than tested
      // as a directory.
      if(position == 0)
      {
	path = path.substring(sepLen);;
	continue;
      }
      String pathElement;
      if(position > 0)
      {
	pathElement = path.substring(0, position);
	path = path.substring(position+sepLen);
      }
      else
      {
	pathElement = path;
	path = "";
      }
      // Each entry is treated as a directory and joined with the relative file name.
      File currentDir = new File(pathElement + fileSep + name);
      if(currentDir.exists()) return currentDir;
    }
    throw new IOException("Class " + name + " not found on path");
  }


  //** dynamic actions, link the data to the Class instance in the VM.
  //
  public Class theClass() { return myClass; }
  /**
   * Only the first non-null class is kept; later calls return that binding, so a ClassData links
   * to at most one Class.
   */
  public Class theClass(Class c)
  {
    if(myClass == null)
    {
      myClass = c;
    }

    return myClass;
  }


  //** Output the class to a byte array, also writing it over the class
  // file found on the class path, if any.
  //
  public byte[] toByteArray() throws IOException
  {
    byte[] classBytes = null;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    write(dos);
    // Closing flushes the stream before the buffer is copied out.
    dos.close();
    classBytes = baos.toByteArray();

    try
    {
      // An IOException while locating or overwriting the class file is swallowed, so the bytes are
      // returned even when no file on the path was updated.
      File classFile = locateClass(className(true), ".");
      DataOutputStream os = new DataOutputStream(new FileOutputStream(classFile));
      try { os.write(classBytes); } finally { os.close(); }
    }
    catch(IOException exc) { }

    return classBytes;
  }


  //** Write the class to the named file.
  //
  public void toFile(String fileName) throws IOException
  {
    DataOutputStream os = new DataOutputStream(new FileOutputStream(fileName));
    write(os);
    os.flush();
    os.close();
  }


  //** Debug stuff.
  //
  public void print() throws IOException
  {
    // The writer is flushed but not closed, so System.out stays open.
    print(new PrintWriter(System.out));
  }
  public void print(String fileName) throws IOException
  {
    PrintWriter pw = new PrintWriter(new FileOutputStream(fileName));
    try { print(pw); } finally { pw.close(); }
  }

  private void print(PrintWriter pp)
  {
    pp.println("Version " + majorVersion + "." + minorVersion);
    pp.flush();
    // Numbering counts enumerated entries, starting at 1 to match class-file pool indexing.
    int poolIndex = 1;	// in pool indexes start with 1
    Enumeration poolElements = pool.elements();
    pp.println("Pool");
    while(poolElements.hasMoreElements())
    {
      pp.println(" " + poolIndex++ + ": " +
                 (Pool.Element) poolElements.nextElement());
    }
    pp.flush();

    // Bit 32 is ACC_SUPER on a class, so it is masked out to stop Modifier.toString printing it as
    // "synchronized".
    pp.print(Modifier.toString(accessFlags & ~Modifier.SYNCHRONIZED));
    pp.println(" " + className(true));

    if(superClass != 0) pp.println("  extends " + superClassName(true));
    pp.flush();
    Enumeration interfaceElements = interfaces.elements();
    // The first interface is prefixed with "implements", later ones with a comma.
    String op = "  implements ";
    while(interfaceElements.hasMoreElements())
    {
      int index = ((Integer) interfaceElements.nextElement()).intValue();
      pp.print(op + pool.deRef(index));
      op = ", ";
    }
    pp.println();
    pp.flush();

    pp.println(" { Fields:");
    Enumeration fe = fields.elements();
    while(fe.hasMoreElements()) ((ClassElement) fe.nextElement()).print(pp, 3);
    pp.flush();

    pp.println("   Methods:");
    Enumeration me = methods.elements();
    while(me.hasMoreElements()) ((ClassElement) me.nextElement()).print(pp, 3);
    pp.flush();

    attributes.print(pp, 3);
    pp.flush();

    pp.println("}");

    pp.flush();
  }

  /**
   * Prints one space per level, not a tab.
   */
  private void indent(PrintWriter pp, int tab)
  {
    for(int i = 0; i < tab; ++i) pp.print(' ');
  }
}
