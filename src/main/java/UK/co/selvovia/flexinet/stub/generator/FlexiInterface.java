package UK.co.selvovia.flexinet.stub.generator;

import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.stub.bytecode.Attributes;
import UK.co.selvovia.flexinet.stub.bytecode.ByteCode;
import UK.co.selvovia.flexinet.stub.bytecode.ClassData;
import UK.co.selvovia.flexinet.stub.bytecode.CodeException;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The FlexiInterface class constructs a stub class for an interface. The stub
 * class extends FlexiStub and implements the interface. It is constructed by 
 * 
 *  -adding a method of the right name and signature to the class
 *  -writing the method code (ie a stub method) that passes the call on
 *    through the StandardStub held by the FlexiStub.
 * 
 * This relies heavily on the byte-code module.
 */
class FlexiInterface extends ClassData {
  
  /**
   * Mangled names for several of the classes used in the construction
   * of the stub.
   */
  private static String stubType,
                        
  /*
   * This exception is thrown by a stub when the call fails with an
   * exception that the interface method does not declare.
   */
  flexiExType = "UK/co/selvovia/flexinet/core/FlexiException",
                        argType = "UK/co/selvovia/flexinet/core/call/CallData",
                        methType = "UK/co/selvovia/flexinet/core/call/Method",
                        flexiStubType = "UK/co/selvovia/flexinet/stub/FlexiStub",
                        stubArgType = "UK/co/selvovia/flexinet/stub/StubCallData",
                        stdStubType = "UK/co/selvovia/flexinet/stub/StandardStub",
                        wrapType = "java/lang/reflect/InvocationTargetException",
                        objType = "java/lang/Object",
                        classType = "java/lang/Class";
  
  /**
   * Descriptors for several classes used in the generated code.
   */
  private static String stubDescr,
                        flexiExDescr = "LUK/co/selvovia/flexinet/core/FlexiException;",
                        methDescr = "LUK/co/selvovia/flexinet/core/call/Method;",
                        stdStubDescr = "LUK/co/selvovia/flexinet/stub/StandardStub;",
                        stubArgDescr = "LUK/co/selvovia/flexinet/stub/StubCallData;",
                        wrapDescr = "Ljava/lang/reflect/InvocationTargetException;",
                        throwDescr = "Ljava/lang/Throwable;",
                        objDescr = "Ljava/lang/Object;",
                        objArray = "[Ljava/lang/Object;",
                        methArray = "[LUK/co/selvovia/flexinet/core/call/Method;",
                        startDescr = "(LUK/co/selvovia/flexinet/stub/FlexiStub;I)LUK/co/selvovia/flexinet/stub/StubCallData;",
                        flexiExInitDescr = "(Ljava/lang/Throwable;)V",
                        mInitDescr = "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;)V",
                        mForNameDescr = "(Ljava/lang/String;)Ljava/lang/Class;",
                        wrapCallDescr = "()Ljava/lang/Throwable;";
  
  /**
   * Given a fully qualified name of an interface class a flexinet
   * stub is created. The constructed stub class will
   * extend FlexiStub and implement the interface.
   * 
   * @param className     the fully qualified name of the interface for which
   *                      a stub is to be created.
   * @throws ClassNotFoundException if the interface class is not found.
   */
  public FlexiInterface(String className) throws ClassNotFoundException {
    this(ClassRepository.forName(className));
  }
  
  /**
   * Given an interface class a flexinet stub is created.
   * The constructed stub class will
   * extend FlexiStub and implement the interface.
   * 
   * @param iface         the interface for which a stub is to be created.
   * @throws ClassNotFoundException if the interface class is not found.
   */
  public FlexiInterface(Class iface) throws ClassNotFoundException {
    
    // each of these arrays has the same number of entries as the 
    // interfaces methods, and the entry values are the parameter types,
    // exception types, return type, and identifier strings for each method
    
    String name = iface.getName();                       
    
    // Only interfaces can be stubbed; a class argument fails here with an unchecked exception
    // rather than ClassNotFoundException.
    if (!iface.isInterface()) {
      throw new RuntimeException("class " +name+ " is not an interface");
    }
    
    // Every array below follows this method order, and the same index is built into both the
    // constructor and each stub method, so all of them must come from this one array.
    Method[] methods = iface.getMethods();
    int numMethods = methods.length;
    
    Class[][] args = new Class[numMethods][],
              execs = new Class[numMethods][];
              
    Class[] rets = new Class[numMethods];     
    // Column 0 holds the method name and column 1 its JVM descriptor.
    String[][] identifiers = new String[numMethods][2];
    
    // populate the arrays with the interfaces metadata...
    for (int x = 0; x < numMethods; x++) {
      Method meth = methods[x];
      
      args[x] = meth.getParameterTypes();
      execs[x] = meth.getExceptionTypes();
      rets[x] = meth.getReturnType();
      
      identifiers[x][0] = meth.getName();
      identifiers[x][1] = descriptorFor(args[x], rets[x]);
    }
    
    // now create the stub class
    
    majorVersion = 45;
    // With the major version this selects class file format 45.3; the access flags below are 0x01
    // + 0x10 + 0x20 = 49.
    minorVersion = 3;
    // public, final, super
    accessFlags = 49;
    
    // Internal class names use '/' instead of '.', which is the form every name passed to the
    // bytecode module takes here.
    stubType = Stub.stubname(name).replace('.', '/');
    stubDescr = "L"+ stubType + ";";
    
    setClassName(stubType);
    setSuperClassName(flexiStubType);
    addInterface(name.replace('.', '/'));
    // private
    addField(2, "methods", methArray);
    
    // The constructor declares only ClassNotFoundException, so failures while generating code are
    // rethrown unchecked, keeping only the message.
    try {
      addInitMethod(name, identifiers, args);
      insertInterfaceMethods(identifiers, args, rets, execs);
    }
    catch (CodeException ex) {
      throw new RuntimeException(ex.getMessage());
    }
    catch (NoClassDefFoundError er) {
      throw new RuntimeException(er.getMessage());
    }
    catch (IOException ex) {
      throw new RuntimeException(ex.getMessage());
    }
  }
  
  /**
   * Given a classname, affected arrays and methods the init method for 
   * the class will be created.
   */
  private void addInitMethod(String className,
                             String[][] identifiers,
                             Class[][] args) 
                             throws IOException, CodeException {
    
    // The generated constructor takes no parameters.
    String[] argNames = new String[0];
    // public
    ByteCode code = addMethod(
      1,
      "<init>",
      "()V"
    ).code(argNames, "()V", stubDescr);
    
    int numMethods = identifiers.length;
    
    // this.<methods> = new Method[numMethods]
    code.load_i("this");
    // The superclass constructor must run on this before any field is stored.
    code.invokespecial_i(flexiStubType, "<init>", "()V");
    code.load_i("this");
    code.constant_i(numMethods);
    code.new_i(methArray);
    code.putfield_i(stubType, "methods", methArray);
    
    for (int x = 0; x < numMethods; x++) {
      
      // this.<methods>[x] = new Method(Class.forName(className), name, descriptor);
      code.load_i("this");
      code.getfield_i(stubType, "methods", methArray);     // ref,ref
      code.constant_i(x);                                  // ref,ref,num
      code.new_i(methDescr);                               // ref,ref,num,ref
      code.dup_i();                                        // ref,ref,num,ref,ref
      code.constant_i(className);                          // ref,ref,num,ref,ref,str
      // className is the dotted Java name, which is the form Class.forName expects.
      code.invokestatic_i(classType, "forName", mForNameDescr); // ref,ref,num,ref,ref,c
      code.constant_i(identifiers[x][0]);                  // ref,ref,num,ref,ref,c,str
      code.constant_i(identifiers[x][1]);                  // ref,ref,num,ref,ref,c,str,str
      // Leaves the new Method on the stack for aastore into methods[x]; slot x must match the
      // index later passed to insertInterfaceMethodStub.
      code.invokespecial_i(methType, "<init>", mInitDescr); // ref,ref,num,ref
      code.aastore_i();
                    
    }
    
    code.return_i();
    code.complete();                   
  }
  
  /**
   * Writes methods into the stub class that match, and essentially just wrap
   * calls to, the methods in the interface.
   */
  private void insertInterfaceMethods(String[][] identifiers,
                                      Class[][] args,
                                      Class[] results,
                                      Class[][] execs) 
                                      throws IOException, CodeException {
    
    for (int x = 0; x < identifiers.length; x++) {
      
      insertInterfaceMethodStub(x,                // which method
                                identifiers[x][0],// name
                                identifiers[x][1],// descriptor
                                argNames(args[x]),// arg names
                                args[x],          // args
                                results[x],       // return type
                                execs[x]);        // exceptions
      
    }
  
  }
  
  private String[] argNames(Class[] args) {
    
    int num = args.length;
    String[] names = new String[num];
    
    for (int x = 0; x < num; x++) {
      
      names[x] = "arg_" + x;
      
    }
    
    return names;
    
  }
  
  private void insertInterfaceMethodStub(int index,
                                         String methodName,
                                         String descriptor,
                                         String[] argNames,
                                         Class[] argTypes,
                                         Class returnType,
                                         Class[] execTypes)
                                         throws IOException, CodeException {
    // public
    Attributes method = addMethod(
      1,
      methodName,
      descriptor
    );
    ByteCode code = method.code(argNames, descriptor, stubDescr);
    
    int numArgs = argNames.length;
    // Reorders execTypes in place; the exceptions attribute and the rethrow tests below both use
    // this order.
    sortClasses(execTypes);
    
    int numExecp = execTypes.length;
    String[] exceptions = new String[numExecp];
    
    for (int x = 0; x < numExecp; x++) {
        
        exceptions[x] = execTypes[x].getName().replace('.', '/');
      
    }
    
    if (numExecp > 0) {
      
      // Declares the interface method's exceptions on the generated method, beside its Code.
      method.exceptions(exceptions, numExecp);
      
    }
    
    // StubCallData data = this.std.start(this, numArgs)
    code.load_i("this");                   // ref
    code.getfield_i(flexiStubType,
                    "std",
                    stdStubDescr);         // ref,ref
    code.load_i("this");                   // ref,ref,ref
    code.constant_i(argNames.length);      // ref,ref,ref,i
    code.invokevirtual_i(stdStubType,
                         "start",
                         startDescr);      // ref,ref,ref
    code.newVar("data", stubArgDescr);     // ref,ref
    code.store_i("data");                  // ref,
    
    // data.method = this.<methods>[index]
    code.load_i("data");                   // ref,ref
    code.load_i("this");                   // ref,ref,ref
    code.getfield_i(stubType,
                    "methods",
                    methArray);            // ref,ref,ref,ref
    // This is the same index the constructor used when filling methods.
    code.constant_i(index);                // ref,ref,ref,i
    code.aaload_i();                       // ref,ref,ref
    code.putfield_i(argType,
                    "method",
                    methDescr);            // ref
    
    // With no arguments data.arg is never read.
    if (numArgs > 0) {
    
      // Object[] argList = data.arg;
      code.load_i("data");                   // ref
      code.getfield_i(argType,
                      "arg",
                      objArray);           // ref,ref
      code.newVar("argList", objArray);      // ref
      code.store_i("argList");               // 
    
      
      
      for (int x = 0; x < numArgs; x++) {
      
        Class arg = argTypes[x];

        // argList[index] = <arg> (with any necessary re-boxings)
        code.load_i("argList");              // ref
        code.constant_i(x);                  // ref,i
        
        // The argument array holds Objects, so primitives are wrapped, e.g. an int argument
        // becomes a new Integer.
        if (arg.isPrimitive()) {

          int clinum = primitiveClassNumber(arg);
          String cname = container(clinum);
          String ctype = initDescr (clinum);

          code.new_i("L"+ cname + ";");      // ref,ref,ref
          code.dup_i();                      // ref,ref,ref,ref
          code.load_i(argNames[x]);          // ref,ref,ref,ref,prim
          code.invokespecial_i(cname,
                               "<init>",
                               ctype);       // ref,ref
          
        }
        else {
          
          code.load_i(argNames[x]);          // ref,ref,ref
          
        }
        
        code.aastore_i();                    // ref
        
      }
      
      code.closeVar("argList");
    
    }
    
    code.newVar("result", objDescr);         // ref,lv
    
    // Only the invoke call and the store are guarded, and only InvocationTargetException is
    // caught; any other exception from invoke propagates unchanged.
    int startPos = code.start_try(wrapType); // start_try
    code.load_i("data");                     // start_try,ref
    code.invokevirtual_i(stubArgType,        // start_try,
                         "invoke",
                         "()Ljava/lang/Object;");
    code.store_i("result");
    code.end_try(startPos);

    // For void the result is discarded. For other primitives the result must be the matching
    // wrapper; a null result makes the unwrapping call throw NullPointerException.
    if (returnType.isPrimitive()) {
      
      if (returnType == void.class) {
        
        // return void (no real result)

        code.return_i();
        
      }
      else {

        int clinum = primitiveClassNumber(returnType);
        String cname = container(clinum),
               decnam = destructor(clinum),
               decsig = destructorDescr(clinum);

        // return (<type>)result

        code.load_i("result");               // ref
        code.checkcast_i("L"+ cname + ";");  // ref

        code.invokevirtual_i(cname,
                             decnam,
                             decsig);        // prim
        code.return_i();
        
      }
    }
    else {
     
      // return (<type>)result
      
      code.load_i("result");                 // ref
      
      String dType = returnType.getName().replace('.', '/');
      
      // For arrays getName is already in descriptor form, e.g. String[] gives
      // "[Ljava/lang/String;" after the replacement, so it is not wrapped in L...;.
      if (returnType.isArray()) {
        
        code.checkcast_i(dType);
        
      }
      else if (!returnType.getName().equals(objType)) {
        
        code.checkcast_i("L" + dType + ";");
        
      }
      
      code.return_i();
    }
    
    code.closeVar("result");
    // Handler for the try above; the InvocationTargetException arrives on the stack and is stored
    // in a local.
    code.start_catch(startPos);
    code.newVar("exception", wrapDescr);
    code.store_i("exception");
    
    // unwrap the exception thrown by the invoked call
    
    code.load_i("exception");
    code.invokevirtual_i(wrapType,
                         "getTargetException",
                         wrapCallDescr);
    code.newVar("throwable", throwDescr);
    code.store_i("throwable");
    
    // now throw the excecption being careful to observe the interface exception
    // types
    
    for (int x = 0; x < numExecp; x++) {
      
      // Each declared exception type is tested in sorted order, and a match is rethrown unchanged.
      String excType = "L" + exceptions[x] + ";";
      
      code.load_i("throwable");              // throwable
      code.instanceof_i(excType);            // int
      // Branches past the rethrow when instanceof yields 0; setBranch points it at the next test.
      int test = code.ifeq_i();
      
      code.load_i("throwable");                // throwable
      code.checkcast_i(excType);               // exception
      code.athrow_i();
      
      code.setBranch(test);
      
    }

    // throw new FlexiException(throwable);
    
    code.new_i(flexiExDescr);             // exception
    // Reached when no declared type matched, including unchecked exceptions missing from the
    // throws clause; the cause is wrapped in a FlexiException.
    code.dup_i();                         // exception
    code.load_i("throwable");             // exception,exception,throwable
    code.invokespecial_i(flexiExType,
                         "<init>",
                         flexiExInitDescr);                  // exception
    code.athrow_i();                      // exception 
    
    code.complete();
    
  }
  
  /**
   * One row per primitive: wrapper class, its constructor descriptor, unwrapping method and that
   * method's descriptor. Row order must match the numbers returned by primitiveClassNumber.
   */
  private final static String[][] classStrings = {
    {"java/lang/Byte",      "(B)V",  "byteValue",   "()B"},
    {"java/lang/Character", "(C)V",  "charValue",   "()C"},
    {"java/lang/Double",    "(D)V",  "doubleValue", "()D"},
    {"java/lang/Float",     "(F)V",  "floatValue",  "()F"},
    {"java/lang/Integer",   "(I)V",  "intValue",    "()I"},
    {"java/lang/Long",      "(J)V",  "longValue",   "()J"},
    {"java/lang/Short",     "(S)V",  "shortValue",  "()S"},
    {"java/lang/Boolean",   "(Z)V",  "booleanValue","()Z"}
  };
  
  /**
   * void has no row, so callers must handle it first; here it ends in the CodeException.
   */
  private int primitiveClassNumber(Class cLass) throws CodeException {
    if (cLass == byte.class) return 0;
    else if (cLass == char.class) return 1;
    else if (cLass == double.class) return 2;
    else if (cLass == float.class) return 3;
    else if (cLass == int.class) return 4;
    else if (cLass == long.class) return 5;
    else if (cLass == short.class) return 6;
    else if (cLass == boolean.class) return 7;
    else throw new CodeException("Unexpected primitive class: "+ cLass);
  }
  
  private String container(int clinum) {
    return classStrings[clinum][0];
  }
  
  private String initDescr(int clinum) {
    return classStrings[clinum][1];
  }
  
  private String destructor(int clinum) {
    return classStrings[clinum][2];
  }
  
  private String destructorDescr(int clinum) {
    return classStrings[clinum][3];
  }
  
  /**
   * Sort an array of classes so that the subclasses are located before
   * their parents.
   * @param classes the classes to sort
   */
  private static void sortClasses(Class[] classes) {
    // Special cases
    if (classes.length <= 1){
        return;
    }
    // General case is complex
    boolean[] truths = new boolean[classes.length - 1];
    // The first class splits the rest: classes it is assignable to (its supertypes) go after it,
    // all others go before it, and each group is sorted recursively. Example: [IOException,
    // FileNotFoundException] becomes [FileNotFoundException, IOException].
    Class survivor = classes[0];
    // Cache the test results into truths and count them
    int current = 0, superCount = 0, subCount = 0;
    for (int i = 0; i < truths.length; i++) {
        // The assignment is intended; truths[i] records the test for classes[i + 1].
        if (truths[i] = classes[i + 1].isAssignableFrom(survivor)) {
            superCount++;
        } else {
            subCount++;
        }
    }
    Class[] supers = new Class[superCount];
    Class[] subs = new Class[subCount];
    // Copy in the classes
    current = 0;
    for (int i = 0; i < superCount; i++) {
        while (!truths[current++]) ;
        // current has already moved past the matching flag, so it indexes classes, which is offset
        // by one from truths.
        supers[i] = classes[current];
    }
    // Recursive sort of the groups
    sortClasses(supers);
    current = 0;
    for (int i = 0; i < subCount; i++) {
        while (truths[current++]) ;
        subs[i] = classes[current];
    }
    sortClasses(subs);
    // Final output
    current = 0;
    for (int i = 0; i < subCount; i++) {
        classes[current++] = subs[i];
    }
    classes[current++] = survivor;
    for (int i = 0; i < superCount; i++) {
        classes[current++] = supers[i];
    }
  }
  
  /**
   * Example: parameters (int, String[]) with return type long give "(I[Ljava/lang/String;)J".
   */
  private String descriptorFor(Class[] args, Class rtype) {
    String descriptor = "(";
    for (int x = 0; x < args.length; x++) {
      descriptor += descriptorFor(args[x]);
    }
    descriptor += ")" + descriptorFor(rtype);
    return descriptor;
  }
  
  private String descriptorFor(Class cLass) {
    
    if (cLass.isPrimitive()) {
    
      if (cLass == byte.class) return "B";
      else if (cLass == char.class) return "C";
      else if (cLass == double.class) return "D";
      else if (cLass == float.class) return "F";
      else if (cLass == int.class) return "I";
      else if (cLass == long.class) return "J";
      else if (cLass == short.class) return "S";
      else if (cLass == boolean.class) return "Z";
      else if (cLass == void.class) return "V";
      
    }
    
    if (cLass.isArray()) {
      
      // Arrays recurse on the component type, adding one "[" per dimension.
      return "[" + descriptorFor(cLass.getComponentType());
      
    }
    
    return "L" + cLass.getName().replace('.', '/') + ";";
    
  }
}
