/*
 * Gives each class a small number, starting at 1, so BasicSerializer can write a class as a short
 * and send its name only once. getid sets first to say whether the number was just allocated, and
 * callers must read first before the next lookup. Static Class constants for String, the wrapper
 * types, InetAddress and Object are compared by identity in BasicSerializer to choose how a value
 * is written.
 */
package UK.co.selvovia.flexinet.serialize.engine;

import java.util.Hashtable;

/** A dictionary for the class types. Holds the classes that have previously
 * been specified and the number that represents it.
 */
public class ClassDict
{
  /**
   * Maps Class to Integer id; entries are never removed.
   */
  private Hashtable htable;
  private int latest_id;
  /**
   * True after getid allocated a new id, false after it found an existing one; only the latest
   * call counts.
   */
  boolean first;
  int getid(Class cls)
  {
    Integer id = (Integer)htable.get(cls);
    if(id == null)
    {
      // Example: the first class seen gets 1 and the second 2; asking for the first again returns
      // 1 with first false.
      latest_id++;
      first = true;
      htable.put(cls,new Integer(latest_id));
      return(latest_id);
    }
    first = false;
    return(id.intValue());
  }
  ClassDict()
  {
    htable = new Hashtable();
    // Ids are incremented before use, so 0 is never handed out.
    latest_id = 0;
  }
  /** class "String" */
  final static Class StringTYPE = (ClassDict.cachedStringClass != null ?
                                   ClassDict.cachedStringClass :
                                   (ClassDict.cachedStringClass =
                                    loadClass("java.lang.String")));
  /** Boolean class "Boolean" */
  static Class BooleanTYPE = (ClassDict.cachedBooleanClass != null ?
                                   ClassDict.cachedBooleanClass :
                                   (ClassDict.cachedBooleanClass =
                                    loadClass("java.lang.Boolean")));
  /** Character class "Character" */
  static Class CharacterTYPE = (ClassDict.cachedCharacterClass != null ?
                                   ClassDict.cachedCharacterClass :
                                   (ClassDict.cachedCharacterClass =
                                    loadClass("java.lang.Character")));
  /** Byte class "Byte" */
  static Class ByteTYPE = (ClassDict.cachedByteClass != null ?
                                   ClassDict.cachedByteClass :
                                   (ClassDict.cachedByteClass =
                                    loadClass("java.lang.Byte")));

  /** Short class "Short" */
  static Class ShortTYPE = (ClassDict.cachedShortClass != null ?
                                   ClassDict.cachedShortClass :
                                   (ClassDict.cachedShortClass =
                                    loadClass("java.lang.Short")));

  /** Integer class "Integer" */
  static Class IntegerTYPE = (ClassDict.cachedIntegerClass != null ?
                                   ClassDict.cachedIntegerClass :
                                   (ClassDict.cachedIntegerClass =
                                    loadClass("java.lang.Integer")));

  /** Long class "Long" */
  static Class LongTYPE = (ClassDict.cachedLongClass != null ?
                                   ClassDict.cachedLongClass :
                                   (ClassDict.cachedLongClass =
                                    loadClass("java.lang.Long")));

  /** Float class "Float" */
  static Class FloatTYPE = (ClassDict.cachedFloatClass != null ?
                                   ClassDict.cachedFloatClass :
                                   (ClassDict.cachedFloatClass =
                                    loadClass("java.lang.Float")));

  /** Double class "Double" */
  static Class DoubleTYPE = (ClassDict.cachedDoubleClass != null ?
                                   ClassDict.cachedDoubleClass :
                                   (ClassDict.cachedDoubleClass =
                                    loadClass("java.lang.Double")));

  /** Inet address */
  static Class InetTYPE = (ClassDict.cachedInetAddressClass != null ?
                                   ClassDict.cachedInetAddressClass :
                                   (ClassDict.cachedInetAddressClass =
                                    loadClass("java.net.InetAddress")));

  /** Object class "Object" */
  static Class ObjectTYPE = (ClassDict.cachedObjectClass != null ?
                                   ClassDict.cachedObjectClass :
                                   (ClassDict.cachedObjectClass =
                                    loadClass("java.lang.Object")));

  /**
   * The cache fields have no initialiser, so class initialisation does not reset them after the
   * constants above have assigned them.
   */
  static Class cachedStringClass;
  static Class cachedBooleanClass;
  static Class cachedCharacterClass;
  static Class cachedByteClass;
  static Class cachedShortClass;
  static Class cachedIntegerClass;
  static Class cachedLongClass;
  static Class cachedFloatClass;
  static Class cachedDoubleClass;
  static Class cachedInetAddressClass;
  static Class cachedObjectClass;


  /**
   * Turns a missing class into NoClassDefFoundError so it can be used inside the static field
   * initialisers, where checked exceptions are not allowed.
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
}
