package UK.co.selvovia.flexinet.util.classes;

import UK.co.selvovia.flexinet.core.Debug;

/**
 * The class repository, allows the location
 * of classes from local and non local sources
 * using the Class.forName method. 
 * Any non-local sources must be added as class loaders
 * through the addClassLoader method.
 *
 */

public class ClassRepository {

	/**
	 * The head of the linked list of class loaders
	 * within the class repository.
	 */

	protected static List list = null;

	
	/**
	 * This is the method that allows the fetching of classes.
	 * It is called similarly to Class.forName
	 * <pre>
	 * @param name the name of the class to return
	 * @exception ClassNotFoundException if the class cannot be found locally
	 *                                   or in any of the class namespaces.
	 * </pre>
	 */
	 
	public synchronized static Class forName(String name)
			throws ClassNotFoundException {
		// The default class loader is tried first, so a class it can see always wins over any
		// registered loader.
		Class cls = null;
		List member = null;
		ClassNotFoundException outerexception = null;

		try {
			// try a normal resolve
			cls = Class.forName(name);
			Debug.trace(ClassRepository.class,
					"class " + name + " found by default classloader");
		} catch (ClassNotFoundException e) {
			Debug.trace(ClassRepository.class,
					"class " + name + " not on default");
			// Previous exception
			outerexception = e;
			// if it was not found then do the iterative search.
			member = list;

			// Registered loaders are tried newest first, because addClassLoader inserts at the
			// head. The first loader that succeeds supplies the class.
			while (member != null) {
				try {
					// try the class loader of the current list member
					cls = member.loader.loadClass(name);
					Debug.trace(ClassRepository.class, "class " + name
							+ " found");
					return cls; 
				} catch (ClassNotFoundException e1) {
					// On total failure, the exception rethrown is the one from the last loader
					// tried, which is the oldest one registered.
					Debug.trace(ClassRepository.class, "class " + name
							+ " not found by Classloader " + member.loader);
					// Previous exception
					outerexception = e1;
					// move on to the next member
					member = member.next;
				}
			}

			// rethrow the last exception;
			// if no exception has been saved then make one up.
			if (outerexception == null) {
				outerexception = new ClassNotFoundException("Class " + name
						+ " not found");
			}
			throw outerexception;
		}

		return cls;
	}

	/**
	 * Adds a class loader to the class repository.
	 * to allow a new class loader to be accessed.
	 * <pre>
	 * @param loader the class loader to add.
	 * </pre>
	 */

	public synchronized static void addClassLoader(ClassLoader loader) {
		List member;

		// Its useless to put a null loader in.
		if (loader == null)
			return;

		// scan the list to verify if the loader has
		// already been added.
		member = list;

		while (member != null) {
			// Loaders are compared by identity, so adding the same loader twice has no effect,
			// while two distinct loaders are both kept.
			if (member.loader == loader)
				return; // already present
			member = member.next;
		}
		
		// create a new list element.
		member = new List();

		// insert it at the front as this is then quicker
		member.loader = loader;
		// Putting the new loader at the head means it is searched before all loaders added
		// earlier.
		member.next = list;

		Debug.trace(ClassRepository.class, "ClassLoader " + loader
				+ " added to list");

		// set up list pointer
		list = member;
	}
}
