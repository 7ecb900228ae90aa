package UK.co.selvovia.flexinet.stub.generator;

/**
 * The CompileClass class generates stub bytecode.
 */
class CompileClass {
  
  public static void main(String[] args) throws Throwable {
    try {
      // args[0] is the interface name and args[1] the output class file.
      new FlexiInterface(args[0]).toFile(args[1]);
    } 
    catch (Exception ex) {
      // Exceptions are printed to standard output and the program ends with an error status.
      ex.printStackTrace(System.out);
      System.exit(1);
    }
  }
}
