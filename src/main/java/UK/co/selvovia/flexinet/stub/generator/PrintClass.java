package UK.co.selvovia.flexinet.stub.generator;

import UK.co.selvovia.flexinet.stub.bytecode.ClassData;

/**
 * The PrintClass class prints the contents of a class file.
 */
class PrintClass {
  
  public static void main(String[] args) throws Throwable {
    try {
      // args[0] names the class file whose contents are printed.
      new ClassData(args[0]).print();
    } 
    catch (Exception ex) {
      ex.printStackTrace(System.out);
    }
  }
}
