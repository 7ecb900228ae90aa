/*
 * Maps Java classes, methods and types to CORBA IDL descriptions and back, keeping each result in
 * paired Hashtables so a lookup in one direction also primes the reverse one. Repository ids come
 * from IDLmappingHelper and are cached in classMap and idMap. Operation names are built from Java
 * method names with _get_/_set_ prefixes and underscore escaping, and are cached in methodNameMap
 * and operationNameMap. methodToIDL builds full OperationDescriptions from a method's parameter,
 * result and exception classes, with determineType choosing and caching a TypeCode per class.
 */
package UK.co.selvovia.flexinet.giop.serialize;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.Method;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBase;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBasic;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeEnum;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeExcept;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeObjRef;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeSequence;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeString;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeStruct;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.omg.CORBA.ExceptionDescription;
import org.omg.CORBA.InterfaceDefPackage.FullInterfaceDescription;
import org.omg.CORBA.OperationDescription;
import org.omg.CORBA.OperationMode;
import org.omg.CORBA.ParameterDescription;
import org.omg.CORBA.ParameterMode;
import org.omg.CORBA.TypeCode;

/** Map Java class and method definitions to and from IDL interface 
  * descriptions.
  */


public final class IDLmapperBasic
	implements IDLmapper
{
	/**
	 * Class to the FullInterfaceDescription recorded by interfaceFromIDL; interfaceToIDL only
	 * reads it.
	 */
	protected Hashtable interfaceMap = new Hashtable();
	/**
	 * methodMap and operationMap are inverse caches between Method and OperationDescription,
	 * always written together.
	 */
	protected Hashtable methodMap = new Hashtable();
	protected Hashtable operationMap = new Hashtable();
	/**
	 * methodNameMap holds Method to IDL operation name; operationNameMap is keyed by declaring
	 * class name, "::" and operation name, e.g. "a.B::_get_size", so equal operation names on
	 * different classes stay apart.
	 */
	protected Hashtable methodNameMap = new Hashtable();
	protected Hashtable operationNameMap = new Hashtable();
	/**
	 * classMap and idMap are inverse caches between classes and repository ids, written together
	 * by both conversion methods.
	 */
	protected Hashtable classMap = new Hashtable();
	protected Hashtable idMap = new Hashtable();
	/**
	 * Class to TypeCode; preloaded with primitives, Any and String in the constructor, then filled
	 * by determineType.
	 */
	protected Hashtable typeCodeMap = new Hashtable();
	
	/**
	 * A Java name starting with "_" and ending in one of these loses the underscore in IDL, and an
	 * IDL name ending in one gets an underscore added.
	 */
	protected final String[] reservedSuffixes = { "Helper", "Holder", "Package" };
	
	// Reserved words
	
	protected final String[] reservedWords = { "abstract", "default", "if", "private", "throw", "boolean", "do", "implements", "protected", "throws", "break", "double", "import", "public", "transient", "byte", "else", "instanceof", "return", "try", "case", "extends", "int", "short", "void", "catch", "final", "interface", "static", "volatile", "char", "finally", "long", "super", "while", "class", "float", "native", "switch", "const", "for", "new", "synchronized", "continue", "goto", "package", "this"  };						  	
					
	/**
	 * Shared instance built when the class is initialised, so its constructor runs before any
	 * other static code here.
	 */
	public static IDLmapperBasic mapper = new IDLmapperBasic();
							  
	public IDLmapperBasic()
	{
		// Make sure that the helper map is loaded
        
		IDLmappingHelper.init();

		// Add basic type mappings

		typeCodeMap.put(Boolean.TYPE, TypeCodeBasic.typeCodeBoolean);
		// Java byte maps to IDL octet, the 8-bit type.
		typeCodeMap.put(Byte.TYPE, TypeCodeBasic.typeCodeOctet);
		typeCodeMap.put(Character.TYPE, TypeCodeBasic.typeCodeChar);
		typeCodeMap.put(Double.TYPE, TypeCodeBasic.typeCodeDouble);
		typeCodeMap.put(Float.TYPE, TypeCodeBasic.typeCodeFloat);
		// Java int, long and short are signed, as the IDL types long, long long and short.
		typeCodeMap.put(Integer.TYPE, TypeCodeBasic.typeCodeLong);
		typeCodeMap.put(Long.TYPE, TypeCodeBasic.typeCodeLongLong);
		typeCodeMap.put(Short.TYPE, TypeCodeBasic.typeCodeShort);
		// The static Class fields are filled lazily: on first use the conditional loads the class
		// through classForName and stores it, so later reads skip the lookup.
		typeCodeMap.put((anyClass != null)? anyClass : (anyClass = classForName("org.omg.CORBA.Any")), TypeCodeBasic.typeCodeAny);
		// String maps to the unbounded IDL string.
		typeCodeMap.put((stringClass != null)? stringClass : (stringClass = classForName("java.lang.String")), TypeCodeString.unboundedString);
	}
	
	//======================================================================
	// Class and interface (i.e. CORBA 'node') services
 
	/** Get the cached interface description for a class, or return null if
	  * none has been recorded.
	  */

	public FullInterfaceDescription interfaceToIDL(Class javaClass)
		throws NoMappingException
	{
		FullInterfaceDescription ifcd;
		
		// Lookup only: a class never passed through interfaceFromIDL yields null, not a
		// NoMappingException.
		ifcd = (FullInterfaceDescription)interfaceMap.get(javaClass);
		
		if (ifcd != null)
		{
			Debug.trace(this, "interface cache hit: " + ifcd);
		}
		
		return ifcd;
	}

	/** Get the class object for an interface description and record the
	  * description for that class.
	  */
	  
	public Class interfaceFromIDL(FullInterfaceDescription ifcd)
		throws NoMappingException, ClassNotFoundException
	{
		Class javaClass;
		
		// The class is resolved (and cached in classMap and idMap) before the description is
		// stored, so a ClassNotFoundException leaves interfaceMap unchanged.
		javaClass = classFromRepositoryId(ifcd.id);
		
		interfaceMap.put(javaClass, ifcd);
		
		return javaClass;
	}

	//======================================================================
	//  Operation (i.e. CORBA 'method') services

	/** Get the operation description for a method in a Java class.
	  */
	  
	public OperationDescription methodToIDL(Method method, Object args[])
		throws NoMappingException
	{
		// The cache key is the method alone, so the args of the first call decide the OUT/INOUT
		// modes that every later call gets back.
		OperationDescription opd = (OperationDescription)methodMap.get(method); 
		  
		if (opd == null)
		{
			Class thisClass = null;
			Class resultClass = null;
			Class[] argsClasses = null;
			Class[] excptClasses = null;
			ParameterDescription[] params;
			ExceptionDescription[] excpts;
			
			// All four lookups share one try, so any ClassNotFoundException aborts the mapping as
			// a NoMappingException before anything is cached.
			try
			{
				thisClass = method.getDeclaringClass();
				resultClass = method.getReturnType();
				argsClasses = method.getParameterTypes();
				excptClasses = method.getExceptionTypes();
			}
			catch (ClassNotFoundException e)
			{
				throw new NoMappingException("methodToIDL failed: " + e);
			}
			
			params = new ParameterDescription[argsClasses.length];

			for (int argN = 0; argN < params.length; argN++)
			{
				TypeCode paramType;
				ParameterMode paramMode;
				Class valueClass;
				
				// A non-null result means the parameter is a Holder; its held type, not the Holder
				// class, becomes the IDL type.
				valueClass = checkValueHolder(null, argsClasses[argN], null);
				
				if (valueClass == null)
				{
					paramType = determineType(null, argsClasses[argN]);
					
					paramMode = ParameterMode.PARAM_IN;
				}
				else
				{
					paramType = determineType(null, valueClass);
					
					try
					{
						// OUT is chosen only when args are supplied and the holder's public value
						// field is null; no args, a non-null value, or any reflection failure (no
						// such field, a null holder, a wrong argument type) gives INOUT.
						Field valueField = argsClasses[argN].getField("value");
						if ((args != null) 
						&&  (valueField.get(args[argN]) == null))
						{
							paramMode = ParameterMode.PARAM_OUT;
						}
						else
						{
							paramMode = ParameterMode.PARAM_INOUT;
						}
					}
					catch (Exception e)
					{
						paramMode = ParameterMode.PARAM_INOUT;
					}
				}
				
				// Positional names: the third parameter becomes "p2".
				params[argN] = new ParameterDescription("p" + argN, paramType, null, paramMode);
			}
			
			excpts = new ExceptionDescription[excptClasses.length];

			for (int argN = 0; argN < excpts.length; argN++)
			{
				// Drops the package, e.g. "a.b.BadThing" becomes "BadThing"; a nested class keeps
				// its "Outer$" part because only the text after the last '.' is kept.
				String exceptionName = excptClasses[argN].getName();
				int classPosition = exceptionName.lastIndexOf('.');
				Class parentClass = excptClasses[argN].getDeclaringClass();
				String parentId = null;

				if (classPosition != -1)
				{
					exceptionName = exceptionName.substring(classPosition + 1);
				}

				// Only nested exception classes have a declaring class; its repository id becomes
				// the description's defined_in, which otherwise stays null.
				if (parentClass != null)
				{
					parentId = classToRepositoryId(parentClass);
				}

				excpts[argN] = new ExceptionDescription(javaNameToIDLName(exceptionName), classToRepositoryId(excptClasses[argN]), parentId, "1.0", determineType(null, excptClasses[argN]));                               
			}
			
			//  New operation for this method...
			
			opd = new OperationDescription(methodToName(method), "<where is this used?>", 
										classToRepositoryId(thisClass), "1.0", 
										determineType(null, resultClass), OperationMode.OP_NORMAL, 
										null, params, excpts); 
			  
			// Both directions are recorded so methodFromIDL on this same description returns the
			// method without reflection.
			methodMap.put(method, opd);
			operationMap.put(opd, method);
		}
		else
		{
			Debug.trace(this, "method cache hit: " + opd);
		}
 
		return opd;
	}

	/** Get the method object associated with an operation.
	  */

	public Method methodFromIDL(OperationDescription opd)
		throws NoMappingException, ClassNotFoundException, 
				NoSuchMethodException
	{
		// On a miss the class comes from defined_in and the method from the operation name; the
		// pair is then cached both ways.
		Method method = (Method)operationMap.get(opd);

		if (method == null)
		{
			Class clazz = classFromRepositoryId(opd.defined_in);
	
			method = methodFromName(clazz, opd.name);
	
			methodMap.put(method, opd);
			operationMap.put(opd, method);
		}
		else
		{
			Debug.trace(this, "operation cache hit: " + method);
		}
		
		return method;
	}

	/** Get an IDL name string for a method.
	  */
	  
	public String methodToName(Method method)
		throws NoMappingException
	{
		String name = (String)methodNameMap.get(method);
		
		if (name == null)
		{
			Class parentClass = null;
			Class[] paramClasses = null;
			Class returnClass = null;
			
			try
			{
				parentClass = method.getDeclaringClass();
				paramClasses = method.getParameterTypes();
				returnClass = method.getReturnType();
			}
			catch (ClassNotFoundException e)
			{
				throw new NoMappingException("methodToName failed: " + e);
			}
			name = javaNameToIDLName(method.getName());

			// With no parameters and a result class other than the one loaded for java.lang.Void,
			// the name gets "_get_", e.g. size() returning int becomes "_get_size".
			if ((paramClasses.length == 0)
			&&  (returnClass != ((voidClass != null)? voidClass : (voidClass = classForName("java.lang.Void")))))
			{
				name = "_get_" + name;
			}
			else if ((paramClasses.length == 1)
			&&       (returnClass == ((voidClass != null)? voidClass : (voidClass = classForName("java.lang.Void"))))
			&&        hasGetter(parentClass, name, paramClasses[0]))
			{
				// Reached for one parameter, that Void result, and a no-argument method of the
				// same IDL name returning the parameter's class: size(int) beside int size()
				// becomes "_set_size".
				name = "_set_" + name;
			}

			methodNameMap.put(method, name);
			// Keyed by the class's full name, so methodFromName on the same class and name hits
			// this entry.
			operationNameMap.put(parentClass.getName() + "::" + name, method);
		}
		else
		{
			Debug.trace(this, "method name cache hit: " + name);
		}
		
		return name;
	}

	/** Find the method corresponding to an operation name.
	  */

	public Method methodFromName(Class clazz, String opName)
		throws NoMappingException, NoSuchMethodException
	{
		Method method = (Method)operationNameMap.get(clazz.getName() + "::" + opName);

		if (method == null)
		{
			String javaName;
			java.lang.reflect.Method javaMethods[];

			javaName = opName;
			// Both prefixes are 5 characters: "_set_size" becomes "size", and javaNameFromIDLName
			// may then re-escape it, e.g. "class" becomes "_class".
			if (opName.startsWith("_set_") || opName.startsWith("_get_"))
			{
				javaName = opName.substring(5);
			}
			javaName = javaNameFromIDLName(javaName);
			
			javaMethods = clazz.getMethods();

			// Matching is by name only: the first public method (inherited ones included) with
			// that name wins, so with overloads, or a getter and setter sharing a name, the one
			// found depends on getMethods order.
			for (int methodN = 0; (methodN < javaMethods.length) && (method == null); methodN++)
			{
				if (javaName.equals(javaMethods[methodN].getName()))
				{
					method = new Method(javaMethods[methodN]);
				}
			}
			
			if (method == null)
			{
				throw new NoMappingException("operation " + opName + " on " + clazz);
			}

			// The reverse entry stores the operation name as given, prefix included.
			operationNameMap.put(clazz.getName() + "::" + opName, method);
			methodNameMap.put(method, opName);
		}
		else
		{
			Debug.trace(this, "operation name cache hit: " + method);
		}
		
		return method;
	}
	
	/** Use a simple methodology to convert Java names to more meaningful
	  * IDL names. For this class, this just involves removing the "_"
	  * prefix from escaped reserved Java names.
	  */

	public String javaNameToIDLName(String name)
	{
		String idlName = null;
		
		// The underscore is dropped only for escaped names: "_class" becomes "class" and
		// "_fooHelper" becomes "fooHelper", while a plain "_foo" stays "_foo". Null passes through
		// unchanged.
		if ((name != null) && name.startsWith("_"))
		{
			boolean reservedWord = false;

			idlName = name.substring(1); 

			for (int reservedN = 0; 
				(reservedN < reservedSuffixes.length) && !reservedWord; 
				reservedN++)
			{
				if (name.endsWith(reservedSuffixes[reservedN]))
				{
					reservedWord = true;
				}
			}
			
			for (int reservedN = 0; 
				(reservedN < reservedWords.length) && !reservedWord; 
				reservedN++)
			{
				if (idlName.equals(reservedWords[reservedN]))
				{
					reservedWord = true;
				}
			}
			
			// Neither rule matched, so the leading underscore belongs to the real name and is
			// kept.
			if (!reservedWord)
			{
				idlName = name;
			}
		}
		else
		{
			idlName = name;
		}
		
		return idlName;
	}

	/**
	 * Inverse of javaNameToIDLName: names ending in a reserved suffix or equal to a reserved word
	 * get a "_" prefix, e.g. "default" becomes "_default" and "fooHolder" becomes "_fooHolder";
	 * anything else is returned as is.
	 */
	public String javaNameFromIDLName(String name)
	{
		String javaName = null;

		for (int reservedN = 0;
		(reservedN < reservedSuffixes.length) && (javaName == null); 
		reservedN++)
		{
			if (name.endsWith(reservedSuffixes[reservedN]))
			{
				javaName = "_" + name;
			}
		}
		
		for (int reservedN = 0; 
		(reservedN < reservedWords.length) && (javaName == null); 
		reservedN++)
		{
			if (name.equals(reservedWords[reservedN]))
			{
				javaName = "_" + name;
			}
		}
		
		if (javaName == null)
		{
			javaName = name;
		}
		
		return javaName;
	}

	/** Does the supplied class have a no-argument method of the supplied
	  * name returning the supplied type.
	  */
	  
	boolean hasGetter(Class parentClass, String methodName, Class valueClass)
	{
		boolean result = false;

		try
		{
			// A null parameter-types array asks for a method with no parameters; the return class
			// must be the identical Class object, and any failure, such as no such method, gives
			// false.
			java.lang.reflect.Method getter = parentClass.getMethod(methodName, null);

			if (getter.getReturnType() == valueClass)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}

	//======================================================================
	//  Helper functions
	
	/** Convert a Java class name into the IDL repository identifier 
	  * used to create interface versions etc.
	  */
	  
	public String classToRepositoryId(Class clazz)
		throws IllegalArgumentException
	{
		String id = null;
		
		Debug.trace(this, "Mapping class: " + clazz);
		id = (String)classMap.get(clazz);
		
		if (id == null)
		{
			// The helper's result is cached both ways, so a later classFromRepositoryId with this
			// id skips the helper.
			id = IDLmappingHelper.classToRepositoryId(clazz);

			classMap.put(clazz, id);
			idMap.put(id, clazz);
		}
		else
		{
			Debug.trace(this, "class cache hit: " + id);
		}
		
		return id;
	}
	  
	/** Convert an IDL repository identifier into a Java class. Classes
	  * are cached once loaded.
	  */
	  
	public Class classFromRepositoryId(String repositoryId)
		throws ClassNotFoundException, IllegalArgumentException
	{
		Class clazz = (Class)idMap.get(repositoryId);
		
		if (clazz == null)
		{
			// Cached both ways, so a later classToRepositoryId for this class returns the same id
			// without the helper.
			clazz = IDLmappingHelper.classFromRepositoryId(repositoryId);
			idMap.put(repositoryId, clazz);
			classMap.put(clazz, repositoryId);
		}
		else
		{
			Debug.trace(this, "id cache hit");
		}
		
		return clazz;
	}

	/** Determine the IDL type for a class or a field in a class.
	  */
	  
	public TypeCode determineType(Object object, Class clazz)
	{ 
		TypeCodeBase typeCode = null;
		// Cached and preloaded types return at once, so primitives, Any and String never reach the
		// checks below.
		TypeCode abstractTypeCode = (TypeCode)typeCodeMap.get(clazz);
		
		if (abstractTypeCode != null)
		{
			return abstractTypeCode;
		}

		// The order of checks matters: interfaces become object references before any superclass
		// test, arrays become sequences, TypeCode and Principal subclasses get fixed codes, any
		// Exception subclass gets an exception code, and other object classes become an enum or a
		// struct as IDLmappingHelper decides.
		if (clazz.isInterface())
		{
			typeCode = new TypeCodeObjRef(clazz, this);
		}
		else if (clazz.isArray())
		{
			typeCode = new TypeCodeSequence(object, clazz, this);
		}
		else if (((typeCodeClass != null)?typeCodeClass : (typeCodeClass = classForName("org.omg.CORBA.TypeCode"))).isAssignableFrom(clazz))
		{
			typeCode = TypeCodeBasic.typeCodeTypeCode;
		}
		else if (((principalClass != null)?principalClass : (principalClass = classForName("org.omg.CORBA.Principal"))).isAssignableFrom(clazz))
		{
			typeCode = TypeCodeBasic.typeCodePrincipal;
		}
		else if (((exceptionClass != null)?exceptionClass : (exceptionClass = classForName("java.lang.Exception"))).isAssignableFrom(clazz))
		{
			typeCode = new TypeCodeExcept(object, clazz, this);                                
		}
		else if (!clazz.isPrimitive())
		{
			if (IDLmappingHelper.isEnumStructOrUnion(object, clazz) == 1)
			{
				typeCode = new TypeCodeEnum(clazz, this);
			}
			else
			{
				typeCode = new TypeCodeStruct(object, clazz, this);
			}
		}
		else
		{
			// Only primitives absent from the map reach here, e.g. void.class, which maps to the
			// IDL void type.
			Debug.trace(this, "Unclassifiable class: " + clazz);
			typeCode = TypeCodeBasic.typeCodeVoid;
		}
		
		// Cached by class alone: the object passed on the first call shapes a sequence, exception
		// or struct code, and later calls for the same class get that code regardless of their
		// object.
		typeCodeMap.put(clazz, typeCode);
										   
		return typeCode;
	}

	/** Check for a Holder class that identifies an IDL out or inout
	  * argument to an operation. Return the type of value held if so,
	  * otherwise return null.
	  */

	public Class checkValueHolder(Object parent, Class check, Object holder[])
	{
		return IDLmappingHelper.checkValueHolder(parent, check, holder);
	}

	/**
	 * Command-line check of the id round trip: each argument is a class name, printed first as its
	 * repository id and then as the class rebuilt from that id.
	 */
	public static void main(String args[])
	{		 
		IDLmapperBasic mapper = new IDLmapperBasic();
		
		try
		{
			for (int argN = 0; argN < args.length; argN++)
			{
				Class clazz = Class.forName(args[argN]);
		
				String repositoryId = mapper.classToRepositoryId(clazz);
		
				System.out.println(repositoryId);
		
				// Dropping the cached id forces classFromRepositoryId through IDLmappingHelper
				// instead of returning the class just cached.
				mapper.idMap.remove(repositoryId);
				
				clazz = mapper.classFromRepositoryId(repositoryId);
				
				System.out.println(clazz.toString());	   
			}
		}
		catch (Exception e)
		{
			// Any failure ends the whole loop, so later arguments are not processed.
			System.out.println("Caught exception: " + e);
			e.printStackTrace();
		}
    }

	// Static class declarations
	
	static Class anyClass;
	/**
	 * These fields have no initializers, which matters: the static mapper above is built first in
	 * textual order and its constructor already fills anyClass and stringClass, so an explicit "=
	 * null" here would reset them.
	 */
	static Class stringClass;
	static Class voidClass;
	static Class typeCodeClass;
	static Class principalClass;
	static Class exceptionClass;
	
    /**
     * Loads a class that must exist at runtime; ClassNotFoundException is rethrown as the
     * unchecked NoClassDefFoundError, so the lazy loads above need no throws clauses.
     */
    static Class classForName(String className)
	{
		Class c;
		try
		{
			c = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
		
		return c;
	}	

}
