package UK.co.selvovia.flexinet.giop.serialize;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.Method;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBase;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBasic;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeEnum;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeExcept;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeFixed;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeObjRef;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeSequence;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeValue;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeValueBox;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.omg.CORBA.ExceptionDescription;
import org.omg.CORBA.InterfaceDefPackage.FullInterfaceDescription;
import org.omg.CORBA.OperationDescription;
import org.omg.CORBA.OperationMode;
import org.omg.CORBA.ParameterDescription;
import org.omg.CORBA.ParameterMode;
import org.omg.CORBA.TypeCode;

public final class IDLmapperObjByValue
    implements IDLmapper
{
    // Caches for the mappings in both directions.

    protected Hashtable interfaceMap   = new Hashtable();
    protected Hashtable methodMap      = new Hashtable();
    protected Hashtable operationMap   = new Hashtable();
    protected Hashtable methodNameMap  = new Hashtable();
    protected Hashtable operationNameMap= new Hashtable();
    protected Hashtable javaNameMap    = new Hashtable();
    protected Hashtable idlNameMap     = new Hashtable();
    protected Hashtable classMap       = new Hashtable();
    protected Hashtable idMap          = new Hashtable();
    protected Hashtable embeddedClassMap= new Hashtable();
    protected Hashtable embeddedNameMap = new Hashtable();
    protected Hashtable typeCodeMap    = new Hashtable();

    // A list of basic data types, which we don't need to do any real
    // work to deal with, and their corresponding IDL forms.
    // We use them for initialisation by pre-stuffing the caches.
    // Note that the table of mappings to TypeCode objects has to be done
    // manually, as there is not a 1:1 relationship between data types and
    // IDL types (e.g. char --> IDL wchar, but not all wchars are chars).

    protected static final Object[] basicTypes = {
      boolean.class,"boolean",
      byte.class,"octet",
      char.class,"wchar",
      double.class,"double",
      float.class,"float",
      int.class,"long",
      long.class,"long_long",
      short.class,"short",

      IDLmapperObjByValue.objectClass != null ? IDLmapperObjByValue.objectClass
		: (IDLmapperObjByValue.objectClass = classForName("java.lang.Object")), "any",
      IDLmapperObjByValue.bigDecimalClass != null ? IDLmapperObjByValue.bigDecimalClass
		: (IDLmapperObjByValue.bigDecimalClass = classForName("java.math.BigDecimal")), "fixed"
    };

    public static IDLmapperObjByValue mapper = new IDLmapperObjByValue();

    static Class objectClass;
    static Class bigDecimalClass;
    static Class stringClass;
    static Class typeCodeClass;
    static Class principalClass;
    static Class exceptionClass;

    /**
     *  Initialise and stuff the cache
     */

    public IDLmapperObjByValue()
    {
	super();
	Debug.trace(this,"initialising");
	IDLmappingHelper.init();

	// Pre-stuff the cache with some basic types which would
	// be recognisable to any ORB, and a few more again which are
	// certainly recognisable to FlexiNet. This is only an ease-of-use
	// cheat.

	Debug.trace(this,"stuff the cache");

	for(int i = 0; i < basicTypes.length; i+=2) {
	    classMap.put(basicTypes[i],basicTypes[i+1]);
	    embeddedClassMap.put(basicTypes[i],basicTypes[i+1]);
	    idMap.put(basicTypes[i+1],basicTypes[i]);
	    embeddedNameMap.put(basicTypes[i+1],basicTypes[i]);
        }

	// Map String class to CORBA::WStringValue and vice versa,
	// and also map the StringValue repository IDs to String

	classMap.put(stringClass != null ? stringClass
		     : (stringClass = classForName("java.lang.String")),
		     "IDL:omg.org/CORBA/WStringValue:1.0");

	embeddedClassMap.put(stringClass != null ? stringClass
			     : (stringClass = classForName("java.lang.String")),
			     "CORBA_WStringValue");

	idMap.put("IDL:omg.org/CORBA/WStringValue:1.0",
		  stringClass != null ? stringClass
		  : (stringClass = classForName("java.lang.String")));

	embeddedNameMap.put("CORBA_WStringValue",
			    stringClass != null ? stringClass
			    : (stringClass
			       = classForName("java.lang.String")));

	idMap.put("IDL:omg.org/CORBA/StringValue:1.0",
		  stringClass != null ? stringClass
		  : (stringClass = classForName("java.lang.String")));

	idMap.put("CORBA_StringValue",
		  stringClass != null ? stringClass
		  : (stringClass = classForName("java.lang.String")));

	// can't tell the difference between basic type char and wchar,
	// so assume wchar for going to Java

	idMap.put("char",char.class);
	embeddedNameMap.put("char",char.class);

	// need to define some unsigned mappings to go both ways

	idMap.put("unsigned_long",int.class);
	embeddedNameMap.put("unsigned_long",int.class);
	idMap.put("unsigned_long_long",long.class);
	embeddedNameMap.put("unsigned_long_long",long.class);
	idMap.put("unsigned_short",short.class);
	embeddedNameMap.put("unsigned_short",short.class);

	// pregenerate static typecodes for the basic types

	typeCodeMap.put(boolean.class,TypeCodeBasic.typeCodeBoolean);
	typeCodeMap.put(byte.class,TypeCodeBasic.typeCodeOctet);
	typeCodeMap.put(char.class,TypeCodeBasic.typeCodeWChar);
	typeCodeMap.put(double.class,TypeCodeBasic.typeCodeDouble);
	typeCodeMap.put(float.class,TypeCodeBasic.typeCodeFloat);
	typeCodeMap.put(int.class,TypeCodeBasic.typeCodeLong);
	typeCodeMap.put(long.class,TypeCodeBasic.typeCodeLongLong);
	typeCodeMap.put(short.class,TypeCodeBasic.typeCodeShort);
	
	typeCodeMap.put(objectClass != null ? objectClass
			: (objectClass
			   = classForName("java.lang.Object")),
			TypeCodeBasic.typeCodeAny);

	typeCodeMap.put(stringClass != null ? stringClass
			: (stringClass
			   = classForName("java.lang.String")),
			TypeCodeValueBox.unboundedWString);

	Debug.trace(this,"initialisation done");
    }

    /**
     *  Given an interface class, map to an IDL InterfaceDef
     */

    public FullInterfaceDescription interfaceToIDL(Class iface)
        throws NoMappingException
    {
        FullInterfaceDescription result
	    = (FullInterfaceDescription) interfaceMap.get(iface);
	if(result != null)
	    Debug.trace(this,"interface cache hit: "+result);
	return result;
    }

    /**
     *  Take an IDL InterfaceDef, return a FlexiNet class object or interface
     */

    public Class interfaceFromIDL(FullInterfaceDescription iface)
        throws NoMappingException, ClassNotFoundException
    {
	Class result = classFromRepositoryId(iface.id);
	interfaceMap.put(result,iface);
	return result;
    }

    /**
     *  Take an RPCmethod object, return the OperationDef 
     */

    public OperationDescription methodToIDL(Method m, Object[] realValues)
        throws NoMappingException
    {
	OperationDescription result
	    = (OperationDescription) methodMap.get(m);

	if(result == null) {

	    Class       srcClass       = null;
	    Class       retType        = null;
	    Class[]     paramTypes     = null;
	    Class[]     exceptionTypes = null;

	    try {
		srcClass       = m.getDeclaringClass();
		retType        = m.getReturnType();
		paramTypes     = m.getParameterTypes();
		exceptionTypes = m.getExceptionTypes();
	    } catch (ClassNotFoundException e) {
		throw new NoMappingException("methodToIDL failed: "+e);
	    }

	    // step through and build the param list

	    ParameterDescription[] paramList
		= new ParameterDescription[paramTypes.length];

	    for(int i = 0; i < paramList.length; i++) {

		// the type held by a value holder, or null for a plain
		// IN parameter

		Class type = checkValueHolder(null,paramTypes[i],null);

		TypeCode typ;

		ParameterMode paramMode;

		if(type == null) {
		    typ = determineType(null,paramTypes[i]);
		    paramMode = ParameterMode.PARAM_IN;
		} else {
		    typ = determineType(null,type);
		    paramMode = ParameterMode.PARAM_INOUT;
		}

		paramList[i] = new ParameterDescription("p"+i,typ,
							null,paramMode);
	    }

	    // and step through builing the exception lists

	    ExceptionDescription[] exceptList
		= new ExceptionDescription[exceptionTypes.length];

	    for(int i = 0; i < exceptList.length; i++) {

		String baseName = exceptionTypes[i].getName();
		String containerName = null;
		int dotPos = baseName.lastIndexOf('.');
		Class embClass = exceptionTypes[i].getDeclaringClass();
		if(embClass == null) containerName = null;
		else containerName = classToRepositoryId(embClass);
		if(dotPos != -1)
		    baseName = baseName.substring(dotPos+1);

		exceptList[i]
		    = new ExceptionDescription(javaNameToIDLName(baseName),
					      classToRepositoryId(exceptionTypes
								  [i]),
					      containerName,
					      "1.0",
					      determineType(null,
							      exceptionTypes[i]));
	    }

	    // and make up the whole operation definition

	    result = new OperationDescription(methodToName(m),
					      "<where is this used?>",
					      classToRepositoryId(srcClass),
					      "1.0",
					      determineType(null,retType),
					      OperationMode.OP_NORMAL,
					      null,
					      paramList,
					      exceptList);

	    methodMap.put(m,result);
	    operationMap.put(result,m);

	} else {
	    Debug.trace(this,"method cache hit: "+result);
	}

	return result;
    }

    /**
     *  Take an OperationDef, return a FlexiNet RPCmethod
     */

    public Method methodFromIDL(OperationDescription meth)
        throws NoMappingException, ClassNotFoundException, NoSuchMethodException
    {
	Method result = (Method) operationMap.get(meth);

	if(result == null) {
	    result = methodFromName(classFromRepositoryId(meth.defined_in),
				    meth.name);
	    methodMap.put(result,meth);
	    operationMap.put(meth,result);
	} else {
	    Debug.trace(this,"operation cache hit: "+result);
	}

	return result;
    }

    /**
     *  Change the Java method name to an IDL-type name; this will be
     *  unique within an interface, but may have to be moderately ugly
     *  to achieve this
     */

    public String methodToName(Method m)
        throws NoMappingException
    {
	String name = (String) methodNameMap.get(m);

	if(name == null) {

	    String  id           = m.getName();
	    Class   declarer     = null;
	    Class[] parameters   = null;

	    try {
		declarer   = m.getDeclaringClass();
		parameters = m.getParameterTypes();
	    } catch (ClassNotFoundException e) {
		throw new NoMappingException("methodToName failed: "+e);
	    }

	    // make a java-style IDL name and get a list of all the
	    // methods that might match

	    name = javaNameToIDLName(id);

	    java.lang.reflect.Method[] methods = declarer.getMethods();

	    int nsub  = 0, nsuper = 0;
	    for(int i = 0; i < methods.length; i++) {
		if(id.equalsIgnoreCase(methods[i].getName()))
		    nsub++;
		if(id.equals(methods[i].getName()))
		    nsuper++;
	    }

	    if(nsub > 1) {
		if(nsuper > 1) {

		    // There are overloaded methods, so make full
		    // argument signatures and append them all after
		    // the method name

		    StringBuffer fullname = new StringBuffer(name+"__");

		    for(int i = 0; i < parameters.length; i++) {
		    	if(i != 0)
			    fullname.append("__");
			fullname.append(convertToEmbeddedTypeName(parameters[i]));
		    }

		    name = fullname.toString();
		}
		else {

		    // Names differing only in case: append the positions of
		    // the upper-case characters, so that java methods like
		    // aBc and abC can be distinguished

		    StringBuffer buffer = new StringBuffer(name);

		    for(int i = 0; i < id.length(); i++) {
			char achar = id.charAt(i);
			if(Character.isUpperCase(achar))
			    buffer.append("_"+i);
		    }
		    if(buffer.length() == name.length())
			buffer.append("_");
		    name = buffer.toString();
		}
	    }

	    methodNameMap.put(m,name);
	    operationNameMap.put(declarer.getName()+"::"+name,m);

	} else {
	    Debug.trace(this,"method name cache hit: "+name);
	}

	return name;
    }

    /**
     *  Redetermine the Java method, given its IDL name; it would be 
     *  nice if this could be done without encountering a lot of reflective
     *  conversions, but at the moment, every single one involves some; 
     *  we'd have to add methods to the Java class wrappers to help, but
     *  let's get it working first.
     */

    public Method methodFromName(Class iface, String name)
        throws NoMappingException, NoSuchMethodException
    {

	Method result
	    = (Method) operationNameMap.get(iface.getName()+"::"+name);

	if(result == null) {

	    String id = name;
	    int sign = id.indexOf("__");

	    if(sign >= 0)
		id = id.substring(0,sign);
    
	    id = javaNameFromIDLName(id);

	    // reflect around for the method; overloaded names are checked
	    // against their full mangled signature

	    java.lang.reflect.Method[] methods = iface.getMethods();
    
	    for(int i = 0; i < methods.length && result == null; i++)
		if(id.equals(methods[i].getName())) {
		    result = new Method(methods[i]);
		    if(sign >= 0)
			if(!name.equals(methodToName(result)))
			    result = null;
		}

	    if(result == null)
		throw new NoMappingException("operation "+name+" on "+iface);

	    operationNameMap.put(iface.getName()+"::"+name,result);
	    methodNameMap.put(result,name);
	} else {
	    Debug.trace(this,"operation name cache hit: "+result);
	}

	return result;
    }

    /**
     *  Take a java name, mangle it to an IDL compatible version.
     */

    public String javaNameToIDLName(String orig)
    {
	String iname = (String)javaNameMap.get(orig);
	if(iname == null) {
	    iname = IDLmappingHelper.mangleJavaName(orig);
	    javaNameMap.put(orig,iname);
	    idlNameMap.put(iname,orig);
	} else {
	    Debug.trace(this,"java name cache hit: "+iname);
	}
	return iname;
    }

    /**
     *  Take an IDL name, mangle it back to a Java version.
     */

    public String javaNameFromIDLName(String orig)
    {
	String jname = (String)idlNameMap.get(orig);
	if(jname == null) {
	    jname = IDLmappingHelper.unmangleJavaName(orig);
	    idlNameMap.put(orig,jname);
	    javaNameMap.put(jname,orig);
	} else {
	    Debug.trace(this,"IDL name cache hit: "+jname);
	}
	return jname;
    }

    /**
     *  Take a class, return an IDL repository ID, or fail
     */

    public String classToRepositoryId(Class type)
        throws IllegalArgumentException
    {
	Debug.trace(this,"Mapping class: "+type);

	String repID = (String)classMap.get(type);
	if(repID == null) {
	    if((repID = specialClassToRepositoryId(type)) == null)
		repID = IDLmappingHelper.classToRepositoryId(type);
	    classMap.put(type,repID);
	    idMap.put(repID,type);
	} else {
	    Debug.trace(this,"class cache hit: "+repID);
	}
	return repID;
    }

    protected String specialClassToRepositoryId(Class type)
    {
	String repID = null;

	// arrays map to CORBA sequences
	
	if(type.isArray()) {

	    // drop the "CORBA_sequences_" prefix of the embedded name
	    String result = convertToEmbeddedTypeName(type);

	    repID = "IDL:omg.org/CORBA/sequences/"+result.substring(16)+":1.0";
	}

	return repID;
    }

    /**
     *  Take a class, return an IDL embedded name, or fail
     */

    protected String convertToEmbeddedTypeName(Class type)
    {
	Debug.trace(this,"Converting to embedded: "+type);

	String iname = (String)embeddedClassMap.get(type);

	if(iname == null) {	    

	    // see if it's an array, and embed if it is

	    if(type.isArray()) {   

		StringBuffer result = new StringBuffer(1000);  // more than enough

		result.append("CORBA_sequences_sequence_of_");

		// might be more dimensions too

		Class baseType = type.getComponentType();

		while(baseType.isArray()) {
		    result.append("sequence_of_");
		    baseType = baseType.getComponentType();
		}

		// make sure we get the human version of the result

		result.append(convertToEmbeddedTypeName(baseType));
		iname = result.toString();

	    } else {

		// get the name and remove any spurious prefixes

		String base = type.getName();

		if(base.regionMatches(true,0,"org.omg.",0,8))
		    base = base.substring(8);

		// now tokenise following the java rules

		StringTokenizer tk = new StringTokenizer(base,".");

		StringBuffer result
		    = new StringBuffer(javaNameToIDLName(tk.nextToken()));

		while(tk.hasMoreTokens()) {
		    result.append("_"+javaNameToIDLName(tk.nextToken()));
		}
		iname = result.toString();
	    }

	    embeddedClassMap.put(type, iname);
	    embeddedNameMap.put(iname, type);
	}

	Debug.trace(this,"Embedded version: "+iname);
	return iname;
    }

    /**
     *  Take an IDL repository ID, return a class, or throw an exception
     */

    public Class classFromRepositoryId(String id)
        throws ClassNotFoundException, IllegalArgumentException
    {
	Class result = (Class)idMap.get(id);

	if(result == null) {   // not cached; try the special cases first

	    if((result = specialClassFromRepositoryId(id)) == null)
		result = IDLmappingHelper.classFromRepositoryId(id);
       	    idMap.put(id, result);    // stuff it for later runs
	    classMap.put(result, id);
	} else {
	    Debug.trace(this,"id cache hit");
	}

	return result;
    }

    protected Class specialClassFromRepositoryId(String id)
        throws ClassNotFoundException, IllegalArgumentException
    {
	Class result = null;

	// see if it's a flat sequence

	if(id.startsWith("IDL:omg.org/CORBA/sequences/")
	   || id.startsWith("IDL:CORBA/sequences/")) {

	    // massage back to non-prefixed version and take everything
	    // up to the colon

	    String seq     = "CORBA/sequences/";
	    String tail    = id.substring(id.indexOf(seq)+seq.length());
	    String elements= tail.substring(0,tail.indexOf(':'));

	    result = convertFromEmbeddedTypeName("CORBA_sequences_"+elements);
	}

	return result;
    }

    /**
     *  Take an IDL embedded name, return a class, or throw an exception
     *
     *  This is a right bear for mangling java class and package names in
     *  a somewhat bozo-proof manner.
     */

    protected Class convertFromEmbeddedTypeName(String name)
        throws ClassNotFoundException, IllegalArgumentException
    {
	Debug.trace(this,"Converting from embedded: "+name);

	Class result = (Class)embeddedNameMap.get(name);

	if(result == null) {  // first get fails

	    // see if it's an array, and separate it out if it is

	    if(name.startsWith("CORBA_sequences_")) {   

		final String seqOf = "sequence_of_";
		final int    seqLn = seqOf.length();
		StringBuffer sig   = new StringBuffer(1000);  // bit over the top
		int          ix    = 16;

		// one array dimension for each "sequence_of_"

		while(name.regionMatches(ix,seqOf,0,seqLn)) {
		    ix += seqLn;
		    sig.append("[");
		}

		// Recurse with the element type

		sig.append(convertToInternalClassName(
				    convertFromEmbeddedTypeName(
						name.substring(ix))));

		// Basic test versus class lookup should get the class OK,
		// so exceptions are thrown as required.

		result = Class.forName(sig.toString());

	    } else {

		int nParts = 1;

		// Break it down into parts and step through them.

		int offset = 0, index = 0;
		int boundaries[] = new int[63];
		boundaries[0] = 0;
		while(true) {

		    index = name.indexOf('_',offset);
		    if(index >= 0) {

			index ++;  // skip the actual _ character

			// skip over double __

			if(index < name.length() && name.charAt(index) == '_')
			    index ++;

			if(index == 0 || name.charAt(index-1) != 'J') {
			    if(nParts >= 62) {
				throw new IllegalArgumentException("Too many parts in embedded name");
			    }
			    boundaries[nParts++] 
				= offset = index;
			} else {
			    offset = index;
			}
		    } else {
			break;
		    }
		}

		// boundaries[0] is the start of the first part and
		// boundaries[nParts-1] the start of the final one; an extra
		// boundary marks one past the end of the string.

		boundaries[nParts] = name.length()+1;

		// create internal list of sub-names, and try all possible
		// combinations of . and _ to try and figure out what
		// the heck that _ really should have been.

		String[] parts = new String[nParts];

		// slice up the parts into a name array.

		for(int i = 0; i < nParts; i++)
		    {parts[i] = name.substring(boundaries[i],
					       boundaries[i+1]-1);
		}

		for(long i = 0, n = 1L<<(nParts-1);
		    i < n && result == null;
		    i++) {

		    // each bit of i chooses "." (clear) or "_" (set) between
		    // two neighbouring parts. We don't expect to do this very
		    // often, so we grind away here quite happily.

		    StringBuffer sb = new StringBuffer();
		    sb.append(javaNameFromIDLName(parts[0]));
		    for(int bitMask = 0; bitMask < nParts-1; bitMask++) {
			if((i & (1L<<bitMask)) == 0)
			    sb.append(".");
			else
			    sb.append("_");
			sb.append(javaNameFromIDLName(parts[bitMask+1]));
		    }
		
		    String className = sb.toString();

		    try {
			result = Class.forName(className);
		    } catch (ClassNotFoundException cnf) {
			try {
			    result = Class.forName("org.omg."+className);
			} catch (ClassNotFoundException cnf2) {
			}
		    }
		}

		if(result == null) {
		    throw new ClassNotFoundException(name);
		}
	    }

	    embeddedNameMap.put(name,result);   // stuff it for later runs
	    embeddedClassMap.put(result, name);
	}

	Debug.trace(this, "Embedded class: "+result);
	return result;
    }

    protected String convertToInternalClassName(Class type)
    {
	String repName;

	if(type == byte.class)         repName = "B";
	else if(type == char.class)    repName = "C";
	else if(type == double.class)  repName = "D";
	else if(type == float.class)   repName = "F";
	else if(type == int.class)     repName = "I";
	else if(type == long.class)    repName = "J";
	else if(type == short.class)   repName = "S";
	else if(type == void.class)    repName = "V";
	else if(type == boolean.class) repName = "Z";
	else repName = "L"+type.getName()+";";

	return repName;
    }

    /**
     *  Do the big one, take a java value, determine the
     *  exact IDL type, and return an appropriate typeCode object.
     */

    public TypeCode determineType(Object object, Class type)
    {
	// try the cache first

	TypeCode result = (TypeCode) typeCodeMap.get(type);

	if(result != null)
	    return result;

	// otherwise, try for some more exotic ones

	TypeCodeBase base;
	
	if(type.isInterface()) {
	    base = new TypeCodeObjRef(type, this);
	}
	else if(type.isArray()) {

	    base = new TypeCodeValueBox(classToRepositoryId(type),"",
					new TypeCodeSequence(object,
							     type,
							     this));
	
	} else if((typeCodeClass != null ? typeCodeClass
		   : (typeCodeClass
		      = classForName("org.omg.CORBA.TypeCode")))
		  .isAssignableFrom(type)) {

	    base = TypeCodeBasic.typeCodeTypeCode;

	} else if((principalClass != null ? principalClass
		   : (principalClass
		      = classForName("org.omg.CORBA.Principal")))
		  .isAssignableFrom(type)) {
	    
	    base = TypeCodeBasic.typeCodePrincipal;

	} else if((exceptionClass != null ? exceptionClass
		   : (exceptionClass
		      = classForName("java.lang.Exception")))
		  .isAssignableFrom(type)) {

	    base = new TypeCodeExcept(object,type,this);

	} else if(!type.isPrimitive()) {

            // distinguish BigDecimal from enum, struct and union, as these
	    // will be the remaining possible types when we get here.

            if((bigDecimalClass != null ? bigDecimalClass
		: (bigDecimalClass = classForName("java.math.BigDecimal")))
	       .isAssignableFrom(type)) {
		if(object == null) {
		    base = TypeCodeFixed.standardCurrency;
		} else {
		    base = new TypeCodeFixed((java.math.BigDecimal) object);
		}
	    }
	    else {
		
		switch (IDLmappingHelper.isEnumStructOrUnion(object,type)) {
		case 1:     // IDL enum
		    base = new TypeCodeEnum(type,this);
		    break;
		case 100:   // FlexiNet compound types.
		default:
		    base = new TypeCodeValue(object,type,this);
		}
	    }
	} else {

	    // a basic type, and therefore should have been caught
	    Debug.trace(this,"Unclassifiable class: "+type);
	    base = TypeCodeBasic.typeCodeVoid;
	}

	// fixed typecodes depend on the value, so don't cache them

	final String strname = "java.math.BigDecimal";
	if(type.getName().indexOf(strname) < 0)
	    typeCodeMap.put(type, base);

	return base;
    }

    /**
     *  Concession to basic Java type-holding; this allows us to un-hide
     *  inout values by returning the real underlying class.
     */

    public Class checkValueHolder(Object o, Class cls, Object[] realValue)
    {
	return IDLmappingHelper.checkValueHolder(o,cls,realValue);
    }

    /**************************************************************************
     *  This is a little test stub for the mappings - a handy little utility
     *  for debugging the class/IDL mappings.
     *************************************************************************/

    public static void main(String args[])
    {
	IDLmapperObjByValue mapper = new IDLmapperObjByValue();

	try {

	    String idlType;

	    for(int i = 0; i < args.length; i++) {

		idlType = mapper.classToRepositoryId(Class.forName(args[i]));
		System.out.println(idlType);
		// A fresh mapper knows only the pre-stuffed ids, so other ids are really mapped back
		System.out.println(new IDLmapperObjByValue().classFromRepositoryId(idlType).toString());
	    }
	} catch(Exception e) {
	    System.out.println("Caught exception: "+e);
	    e.printStackTrace();
	}
    }

    /**********************************************************************
     * Do "Class.forName" and turn the "not found" exception into a
     * <code>NoClassDefFoundError</code>.
     */

    static Class classForName(String className)
    {
	try {
	    return Class.forName(className);
	}
	catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
    }
}
