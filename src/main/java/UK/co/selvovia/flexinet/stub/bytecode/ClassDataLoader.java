/*
 * A class loader that defines classes from ClassData held in memory, falling back to a class
 * repository for names it has no data for. Loaded classes are cached by name, and each ClassData
 * is defined at most once by binding the resulting Class back onto it.
 */
package UK.co.selvovia.flexinet.stub.bytecode;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.io.IOException;
import java.util.Hashtable;

public class ClassDataLoader extends ClassLoader
{
  /**
   * Maps names to ClassData waiting to be defined.
   */
  Hashtable classData = new Hashtable(2);
  /**
   * Maps names to classes already returned, checked first on every load.
   */
  Hashtable cache = new Hashtable(2);

  /**
   * Reads and caches the class file for a dotted name on first request; a read failure becomes
   * ClassNotFoundException with the IO message.
   */
  public ClassData classData(String name) throws ClassNotFoundException
  {
    ClassData result = (ClassData) classData.get(name);

    if(result == null)
    {
      try
      {
        result = new ClassData(name);
      }
      catch(IOException exc)
      {
        throw new ClassNotFoundException(exc.getMessage());
      }
      classData.put(name, result);
    }
    return result;
  }

  /**
   * Keyed by className(), the name as held in the pool.
   */
  public void addClass(ClassData data)
  {
    classData.put(data.className(), data);
  }

  public void addClass(Class c) { cache.put(c.getName(), c); }

  /**
   * Defines the class only the first time. The binding in ClassData, or a class of that name
   * already defined here, prevents a second defineClass, which would throw LinkageError.
   */
  private synchronized Class getClass(ClassData data) throws ClassNotFoundException
  {
    addClass(data);
    Class result = data.theClass();
    // Reuses a class this loader already defined under the dotted name, so a second defineClass is
    // not attempted.
    if(result == null) result = findLoadedClass(data.className(true));

    if(result == null)
    {
      try
      {
        // toByteArray may also overwrite the matching class file on the class path.
        byte[] classBytes = data.toByteArray();
        Debug.trace(this, "Defining class " + data.className(true));
        result = defineClass(data.className(true),
                             classBytes, 0, classBytes.length);
        data.theClass(result);
        Debug.trace(this, "Definied class " + data.className(true));
      }
      catch(IOException exc)
      {
        Debug.trace(this, "Exception during defineClass()", exc);
        throw new ClassNotFoundException("Error in transcription");
      }
    }

    return result;
  }

  protected synchronized Class loadClass(String name, boolean resolve)
                                               throws ClassNotFoundException
  {
    // see if the class is in the cache..
    Class result = (Class) cache.get(name);
    // if not in cache, then check if loaded in this VM
    if(result == null) result = findLoadedClass(name);
    // if not there, check this loader's class data, then the repository
    if(result == null)
    {
      ClassData classData = (ClassData) this.classData.get(name);
      if(classData == null)
      {
        // No in-memory data for the name, so lookup is delegated to the repository.
        result = ClassRepository.forName(name);
      }
      else result = getClass(classData);
    }

    // The result is cached so later loads of the same name skip every lookup above.
    cache.put(name, result);
    if(resolve)
    {
      Debug.trace(this, "resolve class " + name);
      if (result == null)
        Debug.trace(this, "warning null class");
      // Any failure during resolution, including errors, is reported as ClassNotFoundException for
      // this name.
      try
      {
        resolveClass(result);
      }
      catch(Throwable t)
      {
        throw new ClassNotFoundException(name);
      }
    }

    return result;
  }

  public Class classFor(String name, boolean resolve)
                                      throws ClassNotFoundException
  {
    return loadClass(name, resolve);
  }

  /**
   * Defines from raw bytes starting at offset 0, then loads by the defined class's own name so the
   * result is cached and optionally resolved.
   */
  public Class classFor(String name,
                        byte[] classBytes, int length, boolean resolve)
                                               throws ClassNotFoundException
  {
    String className = defineClass(name, classBytes,0, length).
                                                                      getName();
    return loadClass(className, resolve);
  }

  /**
   * Defines or reuses the class for cd, then goes through loadClass so it is cached under its
   * runtime name.
   */
  public Class classFor(ClassData cd, boolean resolve)
                                               throws ClassNotFoundException
  {
    String className = getClass(cd).getName();
    Class result = loadClass(className, resolve);
    return result;
  }

}
