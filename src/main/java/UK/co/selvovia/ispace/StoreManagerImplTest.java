/*
 * Command-line test driver for StoreManagerImpl working in the current directory. main initialises
 * ISTest and chooses a mode from the first argument, running the error cases when no argument is
 * given and printing usage for an unknown one. The errors and normal modes first warn and wait for
 * input through danger, then create stores "store" and "store2" with a HexStringMapper, exercise
 * failures, lookups and listings, and remove both stores again; readonly does nothing.
 */
package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.Debug;

import java.io.IOException;

/**
 * Test the StoreManager functionality. 
 */
public class StoreManagerImplTest
{
  public static void main(String[] args)
  throws ISException
  {
     ISTest.init(false);

     // The length check comes first so that args[0] is never read from an empty array; compareTo
     // returning 0 means the strings are equal.
     if (args.length == 0 || args[0].compareTo("errors") == 0)  {
        errors();
     } else if (args[0].compareTo("normal") == 0)  {
        normal();
     } else if (args[0].compareTo("readonly") == 0)  {
        readonly();
     } else {
        System.out.println("Run with argument: normal, errors or readonly");
     }
  }


  /** 
    * Exercises the error cases of StoreManagerImpl: null arguments and
    * unknown store names. The stores it creates are removed afterwards.
    **/
  static public void errors() 
  {
      danger();
      HexStringMapper hexStringMapper = new HexStringMapper();
      StoreManager sman = null;
      try {
        // The manager is bound to ".", so each new store gets its data directory under the current
        // directory, which is why danger warns before running.
        sman = new StoreManagerImpl(".",hexStringMapper);
        sman.newStore("store");
        sman.newStore("store2");
      } catch (ISException exc) {
         Debug.bug("new StoreManagerImpl or StoreImpl(\".\",...)"+
                                    " threw "+exc);
      }
      try {
        // Only a NullPointerException counts as the expected result here; returning normally or
        // throwing ISException is reported through Debug.bug.
        new StoreManagerImpl(null,null);
        Debug.bug("new StoreManagerImpl(null,null) didn't throw ISException");
      } catch (NullPointerException exc) {
         System.out.println("new StoreManagerImpl(null,null) threw "+exc);
      } catch (ISException exc) {
         Debug.bug("lookup(\"nonexistant\") threw unexpected ISException "+exc);
      }
      try {
        sman.newStore(null);
        Debug.bug("newStore(null) didn't throw ISException");
      } catch (NullPointerException exc) {
         System.out.println("newStore(null) threw "+exc);
      } catch (ISException exc) {
         Debug.bug("lookup(\"nonexistant\") threw unexpected ISException "+exc);
      }
      try {
        // lookup passes on the IllegalArgumentException thrown by the data directory lookup when
        // no directory of that name exists.
        sman.lookup("nonexistant");
        Debug.bug("lookup(\"nonexistant\") didn't throw IllegalArgumentException");
      } catch (IllegalArgumentException exc) {
         System.out.println("lookup(\"nonexistant\") threw "+exc);
      } catch (ISException exc) {
         Debug.bug("lookup(\"nonexistant\") threw unexpected ISException "+exc);
      }
      try {
        sman.remove("nonexistant");
        Debug.bug("remove(\"nonexistant\") didn't throw IllegalArgumentException");
      } catch (IllegalArgumentException exc) {
         System.out.println("remove(\"nonexistant\") threw "+exc);
      } catch (ISException exc) {
         Debug.bug("remove(\"nonexistant\") threw unexpected ISException "+exc);
      }
      String[] listing;
      try {
        // remove deletes each root directory entry, then the data directory and the cached store,
        // so the listing printed next reflects what is left on disk.
        sman.remove("store");
        sman.remove("store2");
        listing = sman.listNames();
        System.out.println("Stores: "+DirectoryImpl.stringArrayToString(listing));
      } catch (ISException exc) {
         Debug.bug("remove(\"store\",...) threw "+exc);
      }
  }


  static public void normal() 
  throws ISException
  {
      danger();
      HexStringMapper hexStringMapper = new HexStringMapper();
      String[] listing;
      Store[] storeListing;
      Store a=null;
      String dbtxt;

      StoreManager sman = new StoreManagerImpl(".",hexStringMapper);


      listing = sman.listNames();
      dbtxt = DirectoryImpl.stringArrayToString(listing);
      System.out.println("Stores: "+dbtxt);


      storeListing = sman.listStores();
      for (int i = 0; i < storeListing.length; i++) {
         System.out.println("Store["+i+"]: "+storeListing[i].getName());
      }

      a = sman.newStore("store"); 
      // newStore caches each store in children and lookup returns that cached object, so an
      // identity check holds; the second newStore call returns the existing store.
      Debug.assert_(a == sman.lookup("store"),"inconsistent sman");

      Debug.assert_(a == sman.newStore("store"),"inconsistent sman");


       sman.newStore("store2"); 
       

       a.getRootDirectory().copyInto("data","data");
       

       listing = sman.listNames();
       dbtxt = DirectoryImpl.stringArrayToString(listing);
       System.out.println("Stores: "+dbtxt);


      // This lists the stores again, so store and store2 appear in it.
      storeListing = sman.listStores();
      for (int i = 0; i < storeListing.length; i++) {
         System.out.println("Store["+i+"]: "+storeListing[i].getName());
      }


      // The stores are removed so the working directory ends as it began.
      sman.remove("store");
      sman.remove("store2");

      listing = sman.listNames();
      dbtxt = DirectoryImpl.stringArrayToString(listing);
      System.out.println("Stores: "+dbtxt);
  }


  static public void readonly() 
  {
  }


  static public void danger() 
  {
	System.out.println("DANGER\n======\n\nThis test may delete subdirectories of the current directory.\nControl+C to exit, Enter to continue.");
	// pause reads one byte per call, so two reads are needed before the run goes on.
	pause();
	pause();
  }

   
  static private void pause() 
  {
   	try {
		// An IOException is ignored, so a failed read just lets the test continue.
		System.in.read();
	} catch (IOException exc) {}
   }


}
