package UK.co.selvovia.flexinet.stub.generator;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.stub.bytecode.ClassDataLoader;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.util.Hashtable;

/**
 * The StubCreator is used to build custom stub classes on demand. The same
 * class may be requested multiple times, these are cached.
 * 
 * This class uses the ClassDataLoader to perform the 
 * loading of the class.
 */
public final class StubCreator {
  
  // the Hashtable is used to cache stub classes so that they do not
  // need to be recreated once they have been created. The hashtable 
  // is keyed by interface names using their Strings.
  
  private static Hashtable classCache;
    
  // the classloader is used to load the class bytes into a Class object.
  
  private static ClassDataLoader loader;
  
  // Cached Class objects, looked up by name the first time they are
  // needed so that each class is only loaded once.
  
    
  static Class callDataClass,
               callDownClass,
               flexiStubClass,
               standardStubClass,
               stubCreatorClass;
  
  // The class cannot be instantiated.
  
  private StubCreator() {};
  
  /**
   * Used internally during the creation of a custom stub class, 
   * the class pre-loads classes. 
   *
   * @param cLass     The class to pre-load.
   */
  private static void preload(Class cLass) throws ClassNotFoundException {
    loader.addClass(cLass);
  }
  
  /**
   * Used internally during the creation of a custom stub class, 
   * loads the class with the specified class name (a fully qualified 
   * class name in the normal way).
   *
   * @param className The name of the class to pre-load.
   */
  private static void preload(String className) throws ClassNotFoundException {
    preload(ClassRepository.forName(className));
  }
  
  /**
   * Create a stub class for the specified interface. Stub classes
   * are cached by interface name, so a stub class that has already
   * been created is reused.
   *
   * @param iFace     The interface for which a stub is to be generated.
   *
   * @throws ClassNotFoundException if the stub class cannot be loaded,
   *                  or if any of the sub-classes used in the 
   *                  construction of the stub class cannot be loaded.
   */
  public final static synchronized Class getStubClass(Class iFace) 
                                       throws ClassNotFoundException {
    // The cache is created lazily on the first request.
    if (classCache == null) {
      classCache = new Hashtable(10);
    }
    
    // Runs only on the first call, when the loader is created; the interface preloaded is the one
    // passed on that call.
    if (loader == null) {
      
      loader = new ClassDataLoader();
      
      // preload the interface class and the classes the generated
      // stub code refers to into the ClassDataLoader.
      
      preload(iFace);
      
      // Each Class is looked up once and then kept in its static field.
      preload(callDataClass != null ? callDataClass : 
              (callDataClass = classLiteral(
                  "UK.co.selvovia.flexinet.core.call.CallData")));
      preload(callDownClass != null ? callDownClass :
              (callDownClass = classLiteral(
                  "UK.co.selvovia.flexinet.core.call.CallDown")));

      preload(flexiStubClass != null ? flexiStubClass :
              (flexiStubClass = classLiteral(
                  "UK.co.selvovia.flexinet.stub.FlexiStub")));
      
      preload(standardStubClass != null ? standardStubClass :
              (standardStubClass = classLiteral(
                  "UK.co.selvovia.flexinet.stub.StandardStub")));
      
    }
    
    Debug.trace(
      stubCreatorClass != null ? stubCreatorClass : 
      (stubCreatorClass = classLiteral(
        "UK.co.selvovia.flexinet.stub.generator.StubCreator")),
      "Get stubclass for interface " + iFace);
    
    // The cache is keyed by interface name, not by Class object.
    Class stubClass = (Class)(classCache.get(iFace.getName()));
    
    if (stubClass == null) {
      
      Debug.trace(
        stubCreatorClass != null ? stubCreatorClass : 
        (stubCreatorClass = classLiteral(
          "UK.co.selvovia.flexinet.stub.generator.StubCreator")),
        "stubclass not in cache");
      
      stubClass = loader.classFor(
                    new FlexiInterface(iFace),
                    true
                  );
      
      Debug.trace(
        stubCreatorClass != null ? stubCreatorClass : 
        (stubCreatorClass = classLiteral(
          "UK.co.selvovia.flexinet.stub.generator.StubCreator")),
        "created stub " + stubClass);
        
      // Later requests for the same interface name return this Class without generating it again.
      classCache.put(iFace.getName(), stubClass);
      
    }
    
    return stubClass;
    
  }
  
  /**
   * Used internally by the implementation in order to return a Class
   * literal for the specified class name.
   */
  static Class classLiteral(String className) {
    try {
      // Turns the checked ClassNotFoundException into an Error so the lookup can be used inside
      // expressions without a throws clause.
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
}
