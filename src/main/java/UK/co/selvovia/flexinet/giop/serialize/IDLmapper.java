package UK.co.selvovia.flexinet.giop.serialize;

import UK.co.selvovia.flexinet.core.call.Method;

import org.omg.CORBA.InterfaceDefPackage.FullInterfaceDescription;
import org.omg.CORBA.OperationDescription;
import org.omg.CORBA.TypeCode;

/**
 * This interface represents an entity that can provide a mapping from
 * java classes to IDL names.
 */
public interface IDLmapper {

  /**
   * Get the IDL description equivalent to the given java interface.
   * @param javaInterface The java interface class.
   * @return The IDL-equivalent description of the interface.
   */
  public FullInterfaceDescription interfaceToIDL(
        Class javaInterface )
    throws NoMappingException;

  /**
   * Get the Java interface class corresponding to the given
   * IDL description.
   * @param def The IDL description of the interface.
   * @return The corresponding java inteface class.
   */
  public Class interfaceFromIDL( FullInterfaceDescription def )
    throws NoMappingException, ClassNotFoundException;

  /*
   * Get the IDL description of a method.
   * @param method The java interface-method
   * @return The IDL-equivalent interface-method
   */
  public OperationDescription methodToIDL( Method method, Object args[] )
    throws NoMappingException;

  /**
   * Get the java method corresponding to the IDL method.
   * @param def The IDL description of the method.
   * @return The Java Method for this method.
   */
  public Method methodFromIDL( OperationDescription def )
    throws NoMappingException, ClassNotFoundException,
           NoSuchMethodException;

  /**
   * Get the IDL method name (String) equivalent of the given java
   * interface-method.
   * @param method The java interface-method
   * @return The IDL-equivalent name for the method
   */
  public String methodToName( Method method )
    throws NoMappingException;

  /**
   * Get the java method corresponding to the IDL method.
   * @param interfaceClass The Java interface class.
   * @param methodName The name of the method in IDL.
   * @return The Java Method for this method.
   */
  public Method methodFromName( Class interfaceClass,
                                String methodName )
    throws NoMappingException, NoSuchMethodException;

  /**
   * Return an IDL name from a Java name
   */
  public String javaNameToIDLName( String javaName );

  /**
   * Return a Java name from an IDL name
   */
  public String javaNameFromIDLName( String idlName );

  /**
   * Return a repository Id from a Java class
   */
  public String classToRepositoryId( Class cls )
    throws IllegalArgumentException;

  /**
   * Return a Java class from a repository Id.
   */
  public Class classFromRepositoryId( String id )
    throws ClassNotFoundException, IllegalArgumentException;

  /**
   * Given a Java object and class, determine the appropriate
   * CORBA type
   */
  public TypeCode determineType( Object param, Class cls );

  /**
    * Check for the Value Holder paradigm.
    * @param obj Receives the held value.
    * @return If we are normalising a value holder class
    * the class of the value in the holder otherwise null.
    */
  public Class checkValueHolder( Object param, Class cls, Object[] obj );
}
