package UK.co.selvovia.flexinet.util.classes;

/**
 * An internal class for use in constructing the linked list
 * of ClassLoaders that are in the namespace of the JVM.
 */

 class List {
	/**
	 * The class loader defining a class namespace
	 * containing a class.
	 */
	 
	ClassLoader loader;
	
	/**
	 * A pointer to the next element in the list.
	 */
	 
	List next;
}
