package UK.co.selvovia.flexinet.stub.generator;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.stub.bytecode.ClassData;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.io.File;
import java.io.IOException;

public final class StubWriter {

  /**
   *
   * This class writes a stub class file to a specified place for a
   * specified interface name.
   * It can be run from the command line with an optinal parameter -dir <path>
   * to specificy the location, then each interface name must be specified.
   */

  private String prefix = "";
  /**
   * Separator of the local file system, used both to end the prefix and to replace dots in the
   * stub name.
   */
  private static String fileSep = System.getProperties().getProperty("file.separator") ;

  public StubWriter() { }

  public StubWriter(String loc) {
    // Appends the separator unless loc already ends with it, e.g. "out" becomes "out/" on Unix; an
    // empty loc leaves the prefix empty.
    if (loc.lastIndexOf(fileSep) != loc.length() - fileSep.length()) {
        prefix = loc + fileSep;
    }
    else {
        prefix = loc;
    }
  }

  public final void writeStubForIface(String iFaceName)
      throws ClassNotFoundException, IOException {
    writeStubForIface(ClassRepository.forName(iFaceName));
  }

  public final void writeStubForIface(Class iFace)
      throws ClassNotFoundException, IOException {
    Debug.trace(
        this,
        "Get stubclass for interface " + iFace);
    ClassData stubClass = new FlexiInterface(iFace);
    Debug.trace(
        this,
        "created stub ");
    String path = Stub.stubname(iFace.getName());
    String filename;
    // If this a DOS or Unix system we need to translate all the '.'s
    // in the path
    if (fileSep != ".") {
        StringBuffer fn = new StringBuffer(path);
        char fsc = fileSep.charAt(0);
        char dot = '.';
        if (fileSep.length() == 1) {
            for (int i = 0; i < fn.length(); i++) {
                if (fn.charAt(i) == dot) fn.setCharAt(i, fsc);
            }
        } else {
            // For a separator longer than one character, the first character replaces the dot and
            // the rest is inserted at the same position.
            String rp = fileSep.substring(1);
            for (int i = 0; i < fn.length(); i++) {
                if (fn.charAt(i) == dot) {
                    fn.setCharAt(i, fsc);
                    fn.insert(i, rp);
                }
            }
        }
        filename = prefix + fn.toString() + ".class";
    }
    else {
        filename =  prefix + path + ".class" ;
    }
    Debug.trace(
        this,
        "Create stubclass as " + filename);
    String dirname = filename.substring(0, filename.lastIndexOf(fileSep) + 1);
    Debug.trace(
        this,
        "Create stubclass in dir " + dirname);
    File dir = new File(dirname);
    // The parent directories must exist before the class file is written.
    dir.mkdirs();
    stubClass.toFile(filename);
  }

  public final static void main(String args[]) {
    StubWriter sw = null;
    int arg = 0;
    // -dir is honoured only when at least one interface name follows it.
    if (args.length > 2 && args[0].equals("-dir")) {
        sw = new StubWriter(args[1]);
        arg = 2;
    }
    if (arg == 0) sw = new StubWriter();
    for (int i = arg; i < args.length; i++) {
        // A failure for one interface is reported and the remaining names are still processed.
        try {
            sw.writeStubForIface(args[i]);
        }
        catch(IOException e) {
            System.out.println("Failed to create stub for "
                + args[i]+" (IO Exception)");
            e.printStackTrace();
        }
        catch(ClassNotFoundException e) {
            System.out.println("Failed to create stub for "
                + args[i]+" (ClassNotFound)");
            e.printStackTrace();
        }
    }
  }

}

// end of class StubWriter
