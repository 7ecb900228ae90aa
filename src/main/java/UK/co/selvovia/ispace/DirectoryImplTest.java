/*
 * Exercises DirectoryImpl over FSDirectory in a scratch directory "root" under the working
 * directory, with names turned into disk names by HexStringMapper. errors checks that each misuse
 * fails with the expected exception, printing the exception when it matches and calling Debug.bug
 * when it does not, and twice stops for the operator to delete a directory on disk by hand. normal
 * builds a small tree, stores and reads back strings, and checks parent, root and lookup
 * identities. main picks the scenario from the first argument, and both errors and normal end by
 * removing "root".
 */
package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.Debug;

import java.io.File;
import java.io.IOException;

public class DirectoryImplTest {
  /**
   * Blocks until one byte arrives on standard input; a read error is ignored and the wait simply
   * ends.
   */
  private static void pause() {
    try {
      System.in.read();
    } catch (IOException exc) {}
  }

  public static void errors() {
    Directory root=null;
    Directory dir=null;
    Directory dir2=null;

    StringMapper names=new HexStringMapper();
    try {
      // Wraps the working directory and creates "root" in it, then opens a second FSDirectory on
      // the disk name the mapper gives "root", so dir works inside that directory while root works
      // in its parent.
      FSDirectory db=new FSDirectory(".",null,null,null,null,names);
      root=new DirectoryImpl(db,null,null,null);
      root.newDirectory("root");
      db=new FSDirectory("."+File.separatorChar+names.mapStringToFSName("root"),null,null,null,null,names);
      dir=new DirectoryImpl(db,null,null,null);
    } catch (ISException isex) {
      Debug.bug("new FSDirectory or DirectoryImpl(\".\",...) threw "+isex);
    }
    try {
      // Seeds dir with a copy "a" and a directory "b", which the checks below use as names already
      // taken by the other kind.
      dir.copyInto("a", "data");
    } catch (ISException isex) {
      Debug.bug("copyInto(\"a\",...) threw "+isex);
    }
    try {
      DirectoryImpl child=(DirectoryImpl)dir.newDirectory("b");
    } catch (ISException isex) {
      Debug.bug("newDirectory(\"b\",...) threw "+isex);
    }
// add same name
    try {
      // A name held by a copy must not be reused for a directory, nor a directory's name for a
      // copy; both attempts are expected to fail with ISException.
      dir2=(DirectoryImpl)dir.newDirectory("a");
      Debug.bug("newDirectory(\"a\",...) didn't throw ISException");
    } catch (ISException isex) {
      System.out.println("newDirectory(\"a\",...) threw "+isex);
    }
    try {
      dir.copyInto("b", "data");
      Debug.bug("copyInto(\"b\",...) didn't throw ISException");
    } catch (ISException isex) {
      System.out.println("copyInto(\"b\",...) threw "+isex);
    }
// lookup non-existant copy
    try {
      // Lookups of an unused name, or of a name that holds the wrong kind, are all expected to
      // fail with IllegalArgumentException rather than ISException.
      dir.lookupCopy("nonexistant");
      Debug.bug("lookupCopy(\"nonexistant\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("lookupCopy(\"nonexistant\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("lookupCopy(\"nonexistant\") threw unexpected ISException "+isex);
    }
// lookup directory as copy
    try {
      dir.lookupCopy("b");
      Debug.bug("lookupCopy(\"b\") didn't throw ISException");
    } catch (IllegalArgumentException illex) {
      System.out.println("lookupCopy(\"b\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("lookupCopy(\"b\") threw unexpected ISException "+isex);
    }
// lookup non-existant dir
    try {
      dir.lookupDirectory("nonexistant");
      Debug.bug("lookupDirectory(\"nonexistant\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("lookupDirectory(\"nonexistant\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("lookupDirectory(\"nonexistant\") threw unexpected ISException "+isex);
    }
// lookup copy as dir
    try {
      dir.lookupDirectory("a");
      Debug.bug("lookupDirectory(\"a\") didn't throw ISException");
    } catch (IllegalArgumentException illex) {
      System.out.println("lookupDirectory(\"a\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("lookupDirectory(\"a\") threw unexpected ISException "+isex);
    }
// create a directory, then have it removed on disk by hand
    try {
      // Directory "c" is created through the API and then deleted on disk by the operator, so the
      // lookups below check how DirectoryImpl reports a directory that vanished outside it.
      dir2=(DirectoryImpl)dir.newDirectory("c");
    } catch (ISException isex) {
      Debug.bug("newDirectory(\"c\",...) threw ISException "+isex);
    }
    System.out.println("Now manually remove directory '"+names.mapStringToFSName("root")+File.separatorChar+names.mapStringToFSName("c")+"'");
    // Two reads wait for two bytes of input, such as the two characters of a CR LF line end or two
    // presses of Enter.
    pause();
    pause();
    try {
      dir.lookupDirectory("c");
      Debug.bug("lookupDirectory(\"c\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("lookupDirectory(\"c\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("lookupDirectory(\"c\") threw unexpected ISException "+isex);
    }
    try {
      // A second lookup of the same vanished name is expected to fail the same way.
      dir.lookupDirectory("c");
      Debug.bug("lookupDirectory(\"c\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("lookupDirectory(\"c\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("lookupDirectory(\"c\") threw unexpected ISException "+isex);
    }
// remove non-existant directory
    try {
      dir.remove("nonexistant");
      Debug.bug("remove(\"nonexistant\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("remove(\"nonexistant\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("remove(\"nonexistant\") threw unexpected ISException "+isex);
    }
    try {
      // After the manual deletion, creating "c" again is expected to fail with ISException, while
      // removing it, here and once more below, is expected to fail with IllegalArgumentException.
      dir2=(DirectoryImpl)dir.newDirectory("c");
      Debug.bug("newDirectory(\"c\",...) didn't throw ISException");
    } catch (ISException isex) {
      System.out.println("newDirectory(\"c\") threw "+isex);
    }
    try {
      dir.remove("c",false);
      Debug.bug("remove(\"c\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("remove(\"c\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("remove(\"c\") threw unexpected ISException "+isex);
    }
// try to remove again
    try {
      dir.remove("c",false);
      Debug.bug("remove(\"c\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("remove(\"c\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("remove(\"c\") threw unexpected ISException "+isex);
    }
// make a directory with a directory under it
    try {
      // Builds "c" with a child "d" so that a non-recursive remove of "c" meets a non-empty
      // directory and must fail with ISException.
      dir2=(DirectoryImpl)dir.newDirectory("c");
    } catch (ISException isex) {
      Debug.bug("newDirectory(\"c\",...) threw ISException "+isex);
    }
    try {
      DirectoryImpl child=(DirectoryImpl)dir2.newDirectory("d");
    } catch (ISException isex) {
      Debug.bug("newDirectory(\"c\",...) threw ISException "+isex);
    }
// now try to delete the directory that is not empty
    try {
      dir.remove("c",false);
      Debug.bug("remove(\"c\") didn't throw ISException");
    } catch (IllegalArgumentException illex) {
      Debug.bug("remove(\"c\") threw unexpected IllegalArgumentException "+illex);
    } catch (ISException isex) {
      System.out.println("remove(\"c\") threw "+isex);
    }
// now delete the inner directory
    try {
      // Removing the now empty inner directory must succeed, and removing it a second time is
      // expected to fail with IllegalArgumentException.
      dir2.remove("d",false);
    } catch (IllegalArgumentException illex) {
      Debug.bug("remove(\"c\") threw unexpected IllegalArgumentException "+illex);
    } catch (ISException isex) {
      Debug.bug("remove(\"c\") threw unexpected ISException "+isex);
    }
// remove the inner directory again
    try {
      dir2.remove("d",false);
      Debug.bug("remove(\"d\") didn't throw ISException");
    } catch (IllegalArgumentException illex) {
      System.out.println("remove(\"c\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("remove(\"c\") threw unexpected ISException "+isex);
    }
    // The operator deletes "c" on disk again; removing it through dir, twice, is then expected to
    // fail with IllegalArgumentException.
    System.out.println("Now manually remove directory '"+names.mapStringToFSName("root")+File.separatorChar+names.mapStringToFSName("c")+"'");
    pause();
    pause();
// now try to delete a directory already removed on disk
    try {
      dir.remove("c");
      Debug.bug("remove(\"c\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("remove(\"c\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("remove(\"c\") threw unexpected ISException "+isex);
    }
    try {
      dir.remove("c");
      Debug.bug("remove(\"c\") didn't throw IllegalArgumentException");
    } catch (IllegalArgumentException illex) {
      System.out.println("remove(\"c\") threw "+illex);
    } catch (ISException isex) {
      Debug.bug("remove(\"c\") threw unexpected ISException "+isex);
    }
    try {
      // Clean-up: with "c" gone, "a" and "b" are the last entries made in dir, so removing them
      // empties "root" before root removes it.
      dir.remove("a");	
    } catch (ISException isex) {
      Debug.bug("remove(\"a\",...) threw "+isex);
    }
    try {
      dir.remove("b");	
    } catch (ISException isex) {
      Debug.bug("remove(\"b\",...) threw "+isex);
    }
    try {
      root.remove("root");
    } catch (ISException isex) {
      Debug.bug("remove(\"root\",...) threw "+isex);
    }
  }

  /**
   * Unlike errors, catches nothing, so the first ISException ends the scenario and propagates out
   * of main.
   */
  public static void normal()
  throws ISException {
    String data="data";
    String data2="datadata";
    String data3;
    Object[] dl;
    Directory dir2,dir3;

    StringMapper names=new HexStringMapper();
    // Sets up root and dir1 the same way errors does, with dir1 working inside the mapped "root"
    // directory.
    FSDirectory db=new FSDirectory(".",null,null,null,null,names);
    Directory root=new DirectoryImpl(db,null,null,null);
    root.newDirectory("root");
    db=new FSDirectory("."+File.separatorChar+names.mapStringToFSName("root"),null,null,null,null,names);
    Directory dir1=new DirectoryImpl(db,null,null,null);
    System.out.println("di toString: "+dir1.toString());
    ((DirectoryImpl)dir1).traceMemory();

    System.out.println("di listNames: "+DirectoryImpl.stringArrayToString(dir1.listNames()));
    ((DirectoryImpl)dir1).traceMemory();
    System.out.println("di listDirectoryNames: "+DirectoryImpl.stringArrayToString(dir1.listDirectoryNames()));
    ((DirectoryImpl)dir1).traceMemory();
    // Asking for an existing directory name again must return the very same object, as the ==
    // check verifies.
    dir2=(DirectoryImpl)dir1.newDirectory("child");
    Debug.assert_(dir2==(DirectoryImpl)dir1.newDirectory("child"),"clone isn't child");
    dir3=(DirectoryImpl)dir2.newDirectory("grandchild");
    System.out.println(dir1.toString());
    System.out.println(dir2.toString());
    System.out.println(dir3.toString());
    Debug.assert_((DirectoryImpl)dir3.getParent()==dir2,"grandparent's parent is not child");
    Debug.assert_((DirectoryImpl)dir2.getParent()==dir1,"child's parent is not di");
    // The checks expect dir1, built directly from an FSDirectory, to have no parent and to be the
    // root of every directory made under it.
    Debug.assert_((DirectoryImpl)dir1.getParent()==null,"child's parent is not di");
    Debug.assert_((DirectoryImpl)dir2.lookupDirectory("grandchild")==dir3,"child's child is not grandchild");
    Debug.assert_((DirectoryImpl)dir1.lookupDirectory("child")==dir2,"di's child is not child");
    Debug.assert_((DirectoryImpl)dir3.getRootDirectory()==dir1,"grandparent's root is not di");
    Debug.assert_((DirectoryImpl)dir2.getRootDirectory()==dir1,"parent's root is not di");
    Debug.assert_((DirectoryImpl)dir1.getRootDirectory()==dir1,"di's root is not di");
    // Stores two strings as copies in child; the listings that follow print every kind of name at
    // each of the three levels.
    dir2.copyInto("data", data);
    dir2.copyInto("d2", data2);
    System.out.println("names in di");
    System.out.println(DirectoryImpl.stringArrayToString(dir1.listNames()));
    System.out.println("names in child");
    System.out.println(DirectoryImpl.stringArrayToString(dir2.listNames()));
    System.out.println("names in grandchild");
    System.out.println(DirectoryImpl.stringArrayToString(dir3.listNames()));
    System.out.println("object names in di");
    System.out.println(DirectoryImpl.stringArrayToString(dir1.listObjectNames()));
    System.out.println("object names in child");
    System.out.println(DirectoryImpl.stringArrayToString(dir2.listObjectNames()));
    System.out.println("object names in grandchild");
    System.out.println(DirectoryImpl.stringArrayToString(dir3.listObjectNames()));
    System.out.println("copy names in di");
    System.out.println(DirectoryImpl.stringArrayToString(dir1.listCopyNames()));
    System.out.println("copy names in child");
    System.out.println(DirectoryImpl.stringArrayToString(dir2.listCopyNames()));
    System.out.println("copy names in grandchild");
    System.out.println(DirectoryImpl.stringArrayToString(dir3.listCopyNames()));
    System.out.println("storable names in di");
    System.out.println(DirectoryImpl.stringArrayToString(dir1.listStorableNames()));
    System.out.println("storable names in child");
    System.out.println(DirectoryImpl.stringArrayToString(dir2.listStorableNames()));
    System.out.println("storable names in grandchild");
    System.out.println(DirectoryImpl.stringArrayToString(dir3.listStorableNames()));
    System.out.println("directory names in di");
    System.out.println(DirectoryImpl.stringArrayToString(dir1.listDirectoryNames()));
    System.out.println("directory names in child");
    System.out.println(DirectoryImpl.stringArrayToString(dir2.listDirectoryNames()));
    System.out.println("directory names in grandchild");
    System.out.println(DirectoryImpl.stringArrayToString(dir3.listDirectoryNames()));
    System.out.println("data in data");
    // lookupCopy returns an Object that is cast back to String; the content of "d2" is compared
    // with what was written, and a mismatch exits with status 1.
    data3=(String)dir2.lookupCopy("data");
    System.out.println(data3);
    System.out.println("data in d2");
    data3=(String)dir2.lookupCopy("d2");
    System.out.println(data3);
    if (data3.compareTo(data2)!=0) {
      System.out.println("looked up copy not equal to written data");
      System.exit(1);
    }
    System.out.println("all data");
    dl=dir2.listCopies();
    for (int i=0;i<dl.length;i++) {
      System.out.println((String)dl[i]);
      System.out.println("--");
    }
    // Creates "a", "b" and "c" nested under child in one call and gets "c" back; the assert checks
    // that the full path from dir1 leads to that same object.
    dir3=dir2.newDirectories(new String[]{"a","b","c"});
    System.out.println(dir3.toString());
    ((DirectoryImpl)dir1).trace();
    Debug.assert_(dir1.lookupDirectories(new String[]{"child","a","b","c"})==dir3,"progeny mismatch");
    Directory dl2[]=dir2.listDirectories();
    for (int i=0;i<dl2.length;i++)
      System.out.println(dl2[i].toString());

    System.out.println("removing");
    // Removes "c" through its parent "b", then removes child recursively, which takes grandchild,
    // "a", "b" and both copies with it.
    dir3.getParent().remove("c");
    dir1.remove("child",true);
    ((FSDirectory)db).trace();
    ((DirectoryImpl)dir1).traceMemory();
    ((DirectoryImpl)dir1).trace();
    // With child gone, "root" holds nothing made by this scenario, and root removes it.
    root.remove("root");
  } 

  public static void readonly() {
  }

  public static void main(String[] args)
  throws ISException {
    ISTest.init(false);
    // Runs errors when no argument is given or the first is "errors"; compareTo returning 0 means
    // an exact match, and readonly does nothing.
    if((args.length==0)||(args[0].compareTo("errors")==0))
      DirectoryImplTest.errors();
    else if(args[0].compareTo("normal")==0)
      DirectoryImplTest.normal();
    else if(args[0].compareTo("readonly")==0)
      DirectoryImplTest.readonly();
    else
      System.out.println("Run with argument: normal, errors or readonly");
  }
}
