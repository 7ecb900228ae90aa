/*
 * Maps Java classes to and from IDL repository ids of the form IDL:prefix/path/Name:1.0, and
 * checks by reflection whether a class has the shape of a value holder, enum, union or struct.
 * classToRepositoryId splits the class name on dots, moves a leading domain or two-letter
 * component (with the components after it) into a reversed dotted prefix, and escapes each
 * component with mangleJavaName. classFromRepositoryId parses such an id with a small state
 * machine, reverses the prefix back, unescapes each part with unmangleJavaName and loads the
 * class. Keyword escaping depends on the shared idlIdTable, which stays empty until init() has
 * run.
 */
package UK.co.selvovia.flexinet.giop.serialize;

import UK.co.selvovia.flexinet.core.Debug;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.omg.CORBA.BAD_OPERATION;

public final class IDLmappingHelper {

/**
 * States of the classFromRepositoryId parser; ERROR is negative so it can end the loop, and END is
 * the only accepting state.
 */
private static final int
    BEGIN = 0, BEGIN_SEP = 1, PREFIX = 2, PREFIX_SEP = 3,
    NAME = 4, NAME_SEP = 5, MAJOR_VER = 6, VER_SEP = 7,
    MINOR_VER = 8, END = 9, ERROR = -1;
    
/**
 * The tokenizer returns each separator as its own token, so the parser can tell '.', '/' and ':'
 * apart.
 */
private static final String
    IDL_PREFIX = "IDL", SEPARATORS = "./:";
    
/**
 * Version written into every id classToRepositoryId builds; parsing accepts any integer
 * major.minor pair.
 */
private static final String
    DEFAULT_VER = "1.0";

/**
 * A first package component equal to one of these, ignoring case, counts as a one-component
 * prefix, so com.example.X starts IDL:example.com/...
 */
private static final String[]
    domains =
        { "com", "edu", "gov", "mil", "net", "org" };
    
/**
 * IDL keywords; a Java name equal to one of these, case included, gets a trailing underscore from
 * mangleJavaName once init() has loaded them into idlIdTable.
 */
private static final String[]
    idlIds = 
        { "any", "attribute", "context", "enum", "exception", "FALSE",
        "fixed", "in", "inout", "module", "Object", "octet", "oneway",
        "out", "raises", "readonly", "sequence", "string", "struct",
        "TRUE", "typedef", "union", "unsigned", "wchar", "wstring" };

/**
 * Used as a set of keywords: each key maps to the same string.
 */
protected static final Hashtable
    idlIdTable = new Hashtable();
    
/**
 * Indexed by character code 0 to 255; mangleJavaName escapes any character above 255 or marked
 * false here.
 */
protected static final boolean[]
    legalIdlChar = new boolean[256];

static {
    // Digits, letters, underscore and the ISO Latin-1 letters
    // (0xD7 and 0xF7 are the multiplication and division signs).
    for (int c='0'; c<='9'; c++)
        legalIdlChar[c] = true;
    for (int c='A'; c<='Z'; c++)
        legalIdlChar[c] = true;
    for (int c='a'; c<='z'; c++)
        legalIdlChar[c] = true;
    legalIdlChar['_'] = true;
    for (int c=0xC0; c<=0xFF; c++)
        legalIdlChar[c] = (c != 0xD7 && c != 0xF7);
}

/**
 * Suffix a class name must end with for checkValueHolder to accept it.
 */
private static final String
    holderTag = "Holder";
    
protected static boolean
    initialised = false;
    
/**
 * Results of isEnumStructOrUnion.
 */
public static final int
    SPECIAL_MAPPING_NONE = 0,
    SPECIAL_MAPPING_ENUM = 1,
    SPECIAL_MAPPING_STRUCT = 2,
    SPECIAL_MAPPING_UNION = 3;


/**
 * Synchronized and idempotent, so repeated or concurrent calls fill the keyword table once; until
 * it runs, mangleJavaName adds no keyword suffixes.
 */
public static final synchronized void init() {
    if (initialised)
        return;
    
    for (int i=0; i<idlIds.length; i++) {
        idlIdTable.put(idlIds[i], idlIds[i]);
    }
    initialised = true;
}


public static String classToRepositoryId(Class clazz)
throws IllegalArgumentException {
    Debug.trace(
        IDLmappingHelper.class, "Mapping class: "+clazz);

    // Only named reference types have a dotted class name to map, so arrays and primitives are
    // refused.
    if (clazz.isPrimitive() || clazz.isArray())
        throw new IllegalArgumentException(clazz.toString()
            + " is an array or primitive type");
            
    String className = clazz.getName(); 
    StringBuffer signature =
        new StringBuffer(className.length()*5);
    signature.append("IDL:");
    
    StringTokenizer tkn = new StringTokenizer(className, ".");
    int  prefixCount = 0;
    int  prefixIndex = signature.length();
    int  depC = tkn.countTokens();
    String token = tkn.nextToken();
    
    // Prefix length is 1 for a known top-level domain, 2 for a two-letter first component, else 0.
    for (int i=0; i<domains.length; i++)
        if (token.equalsIgnoreCase(domains[i])) {
            prefixCount = 1; break;
        }
    if (prefixCount == 0 && token.length() == 2)
        prefixCount = 2;
    
    // The prefix must leave at least one component for the path; for a top-level class ab,
    // prefixCount 2 >= depC 1 resets it to 0, giving IDL:ab:1.0.
    if (prefixCount >= depC)
        prefixCount = 0;
        
    // The first component goes right after IDL:, and each later prefix component is inserted
    // before it with a dot, which reverses the prefix order.
    signature.insert(prefixIndex, mangleJavaName(token));
    
    // Trace for com.example.app.Main: IDL:com, then example inserted giving IDL:example.com, then
    // /app and /Main appended, ending as IDL:example.com/app/Main:1.0.
    while (tkn.hasMoreTokens()) {
        token = mangleJavaName(tkn.nextToken());
        
        if (prefixCount > 0) {
            signature.insert(
                prefixIndex, token+"."); prefixCount--;
        } else
            signature.append("/"+token);
    }

    signature.append(":"+DEFAULT_VER);

    return signature.toString();
}


public static Class classFromRepositoryId(String repid)
throws ClassNotFoundException, IllegalArgumentException {
    // Prefix parts are inserted at the front of name, so IDL:example.com/app/Main:1.0 builds
    // com.example and then appends .app.Main.
    StringBuffer name = new StringBuffer(repid.length());
    int begin = -1;
    int end = -1;
    StringTokenizer tkn = new StringTokenizer(repid, SEPARATORS, true);
    String token;
    
    int state = BEGIN;
    int newState;
    
    // Each token moves the parser to a new state or to ERROR; a token after END also leads to
    // ERROR because END has no case, so trailing text is rejected.
    while (tkn.hasMoreTokens() && state != ERROR) {
        token = tkn.nextToken();
        newState = ERROR;
        switch (state) {
        case BEGIN:
            if (token.equals(IDL_PREFIX)) {
                newState = BEGIN_SEP;
            }
            break;
        case BEGIN_SEP:
            if (token.equals(":")) {
                newState = PREFIX;
            }
            break;
        case PREFIX:
            // A token holding any non-separator character is a name part; separator tokens arrive
            // one character at a time.
            if (firstNonMatching(token, SEPARATORS) != -1) {
                name.insert(0, unmangleJavaName(token));
                newState = PREFIX_SEP;
            }
            break;
        // ':' straight after the prefix ends the name, so IDL:Foo:1.0 maps to the class Foo.
        case PREFIX_SEP:
            if (token.equals(".")) {
                newState = PREFIX;
                name.insert(0, ".");
            } else if (token.equals("/")) {
                newState = NAME;
                name.append(".");
            } else if (token.equals(":"))
                newState = MAJOR_VER;
            break;
        case NAME:
            if (firstNonMatching(token, SEPARATORS) != -1) {
                newState = NAME_SEP;
                name.append(unmangleJavaName(token));
            }
            break;
        case NAME_SEP:
            if (token.equals("/")) {
                newState = NAME;
                name.append(".");
            } else if (token.equals(":"))
                newState = MAJOR_VER;
            break;
        // Version numbers are only checked to be integers; their values are not kept.
        case MAJOR_VER:
            try {
                Integer.parseInt(token);
                newState = VER_SEP;
            } catch (Throwable t) { }
            break;
        case VER_SEP:
            if (token.equals(".")) {
                newState = MINOR_VER;
            }
            break;
        case MINOR_VER:
            try {
                Integer.parseInt(token);
                newState = END;
            } catch (Throwable t) { }
            break;
        }
        
        state = newState;
    }
    
    // An empty id, or one that stops before the minor version, also leaves the state short of END.
    if (state != END) {
        throw new IllegalArgumentException(
            "Cannot parse \""+repid+"\" as a repository id");
    }
    
    String classname = name.toString();
    // Ids in the CORBA module, such as IDL:CORBA/Object:1.0, are loaded from the org.omg package.
    if (classname.startsWith("CORBA."))
        classname = "org.omg."+classname;
    
    return Class.forName(classname);
}

/**
 * Escapes one name component: '$' becomes two underscores, characters that are not legal IDL
 * characters become U plus four upper-case hex digits, and a keyword gets a trailing underscore;
 * unmangleJavaName reverses these. The name must not be empty, since charAt(0) is read.
 */
public static String mangleJavaName(String name) {
    int    sIndex = 0;
    int    r;
    String subst;
    int    length = name.length();
    StringBuffer buf = new StringBuffer(length*5);
    
    if (name.charAt(0) == '_')
        buf.append("J"); // Initial _ not allowed in IDL name.

    for (r=0; r<length; r++) {
        subst = null;
        // Example: Outer$Inner becomes Outer__Inner.
        if (name.charAt(r) == '$')
            subst = "__";
        else if (name.charAt(r) == '_' && r > 0 && firstNonMatching(name, r,
                     name.indexOf('$', r) == -1 ? length : name.indexOf('$', r), "_0123456789") == -1)
            // Followed only by digits and underscores, unmangleJavaName would take it for a list
            // of upper-case positions, so it is written as a Unicode escape
            subst = "U005F";
        else {
            char ch = name.charAt(r);
            // Example: '-' (code 0x2D) becomes U002D; characters above 255 are always escaped,
            // which also keeps the array index in range.
            if (ch > 255 || !legalIdlChar[ch])
                subst = 
                    "U"
                    +Character.toUpperCase(
                        Character.forDigit((ch >> 12) & 0xf, 16))
                    +Character.toUpperCase(
                        Character.forDigit((ch >>  8) & 0xf, 16))
                    +Character.toUpperCase(
                        Character.forDigit((ch >>  4) & 0xf, 16))
                    +Character.toUpperCase(
                        Character.forDigit(ch & 0xf, 16));
        }
        // Unchanged characters since the last substitution are copied as one substring before the
        // replacement.
        if (subst != null) {
            if (sIndex < r)
                buf.append(name.substring(sIndex, r));
            buf.append(subst);
            sIndex = r+1;
        }
    }
    if (sIndex < length)
        buf.append(name.substring(sIndex,length));
        
    // The keyword check uses the unescaped name, so module becomes module_, and unmangleJavaName
    // drops that trailing underscore again.
    if (idlIdTable.get(name) != null)
        buf.append("_");
    return buf.toString();
}

/**
 * Reverses mangleJavaName by scanning for the next 'U' or '_', whichever comes first; text between
 * escapes is copied from lastIdx, and base marks where the text after the last decoded '$' starts
 * in buf.
 */
public static String unmangleJavaName(String name) {
    int  index = 0;
    int  uIndex;
    int  uLindex;
    int  lastIdx = 0;
    int  base = 0;
    int  i, j, llen;
    int  length = name.length();
    StringBuffer buf = new StringBuffer(length);

    // A leading J_ stands for an initial underscore.
    if (name.startsWith("J_")) {
        buf.append("_");
        lastIdx = 2;
        index = 2;
    }
    
    while (index != -1) {
        uLindex = name.indexOf('_', index);
        uIndex  = name.indexOf('U', index);

        // A 'U' is only an escape when followed by four upper-case hex digits; otherwise it stays
        // as text, as in UK.
        if ((uIndex) >= 0 && (uIndex < uLindex || uLindex == -1)) {
            if (uIndex > length-5) {
                // Not enough characters.  Keep searching.
                index = uIndex+1;
                continue;
            }

            i = firstNonMatching(name, uIndex+1, uIndex+5, "0123456789ABCDEF");
            if (i == -1) {
                buf.append(name.substring(lastIdx, uIndex));
                // Example: aU005F1 copies a, decodes 005F to an underscore and resumes after the
                // four digits, giving a_1.
                buf.append((char)Integer.parseInt(
                    name.substring(uIndex+1, uIndex+5), 16));
                i = uIndex+5;
                lastIdx = i;
                index = i;
            } else
                index = uIndex+1;
        } else if (uLindex >= 0) {
            // uCount becomes the length of the underscore run, or -1 when the run reaches the end
            // of the name.
            int uCount = firstNonMatching(name, uLindex, length, "_");
            if (uCount != -1)
                uCount = uCount-uLindex;
            switch (uCount) {
            case -1:
                // Only underscores up to the end: drop them.
                buf.append(name.substring(lastIdx, uLindex));
                lastIdx = length;
                index = length;
                break;
            case 1:
                // _n_m... lists positions (after the last $) to upper-case.
                i = name.indexOf("__",uLindex+1);
                if (i == -1)
                    i = length;
                llen = i;
                if (firstNonMatching(name,uLindex,llen,"_0123456789") != -1) {
                    // Not only digits, so not a position list.
                    index = uLindex+1;
                } else {
                    buf.append(name.substring(lastIdx, uLindex));
                    StringTokenizer tkn = 
                        new StringTokenizer(name.substring(uLindex, llen),
                        "_");
                    while (tkn.hasMoreTokens()) {
                        // Positions count from base, the start of the text after the last '$', and
                        // index into the output built so far.
                        j = Integer.parseInt(tkn.nextToken())+base;
                        buf.setCharAt(j, Character.toUpperCase(
                            buf.charAt(j)));
                    }
                    index = llen;
                    lastIdx = index;
                }
                break;
            case 2:    // Two underscores indicate a $
            case 3:    // Three underscores indicate a $ followed by an _
                // Example: a___b gives a, then $, then resumes at the third underscore, which is
                // kept as text, yielding a$_b; Outer__Inner gives Outer$Inner.
                buf.append(name.substring(lastIdx, uLindex));
                buf.append("$");
                base = buf.length();
                i = uLindex+2;
                lastIdx = i;
                index = i;
                break;
            default:
                // Four or more underscores stay as text: the search resumes at the next 'U', or
                // ends when there is none, and the rest is copied after the loop.
                index = uIndex;
                break;
            }
        } else {
            break;
        }
    }
    // Copies whatever follows the last consumed escape.
    if (lastIdx < length)
        buf.append(name.substring(lastIdx, length));
    return buf.toString();
}

protected static int firstNonMatching(String str, String pattern) {
    return firstNonMatching(str, 0, str.length(), pattern);
}

/**
 * Returns the index of the first character in [start, end) that is not in pattern, or -1 when
 * every character matches or the range is empty; end is clamped to the string length, start is
 * not.
 */
protected static int firstNonMatching(
    String str, int start, int end, String pattern) {
    int  result = -1;
    char strC;
    if (end > str.length())
        end = str.length();

    for (int i=start; i<end && result==-1; i++) {
        strC = str.charAt(i);
        if (pattern.indexOf(strC) == -1)
            result = i;
    }
    
    return result;
}

/**
 * Returns the type of the value field when clazz is a final ...Holder class with exactly one
 * public field, named value, else null. When obj is given it must be exactly of clazz, and its
 * field value is stored in values[0], so values then needs at least one slot.
 */
public static Class checkValueHolder(Object obj, Class clazz, Object[] values) {
    Debug.trace(IDLmappingHelper.class, 
        "checking "+clazz+" for value holder");
    Class result = null;
    try {
        if ((obj != null && obj.getClass() != clazz)
            || !Modifier.isFinal(clazz.getModifiers())) {
            Debug.trace(IDLmappingHelper.class, 
                "not final so not value holder");
        } else {
            String name = clazz.getName();
            // getFields lists public fields, inherited ones included.
            Field[] flist = clazz.getFields();
            
            if (!name.endsWith(holderTag)
                || flist.length != 1 || !flist[0].getName().equals("value")) {
                Debug.trace(IDLmappingHelper.class,
                    "not called "+holderTag+" or no value member");
            } else {
                // The type is assigned before the value is read, so a failure in that read is
                // traced but the type is still returned.
                result = flist[0].getType();
                if (obj != null)
                    values[0] = flist[0].get(obj);
            }
        }
    } catch (Throwable t) {
        Debug.trace(IDLmappingHelper.class, "not a value holder; exception thrown: "+t);
    }
    
    return result;
}

/**
 * Tests for an enum, then a union, then a struct, and returns the first match, so a class fitting
 * several shapes gets the earliest. It needs a final class and, if obj is given, obj of exactly
 * that class; any reflection failure leaves SPECIAL_MAPPING_NONE.
 */
public static int isEnumStructOrUnion(Object obj, Class clazz) {
    Debug.trace(IDLmappingHelper.class, 
        "checking "+clazz+" for enum, struct or union");
    int result = SPECIAL_MAPPING_NONE; 
    Method valueM = null;
    Method fromARG = null;
    Method discrm = null;
    try {
        if ((obj != null && obj.getClass() != clazz)
            || !Modifier.isFinal(clazz.getModifiers())) {
            Debug.trace(IDLmappingHelper.class, "not final so not special");
        } else {
            try {
                // Enum shape: a public instance value() and a public static from_int(int); a null
                // parameter array means no parameters.
                valueM = clazz.getMethod("value", null);
                Class[] argTypes = new Class[1];
                argTypes[0] = Integer.TYPE;
                fromARG = clazz.getMethod("from_int", argTypes);
                if (!Modifier.isStatic(valueM.getModifiers())
                    && Modifier.isStatic(fromARG.getModifiers()))
                    result = SPECIAL_MAPPING_ENUM;
                else
                    Debug.trace(IDLmappingHelper.class, "not an enum - wrong modifiers");
            } catch (Exception e) {
                Debug.trace(IDLmappingHelper.class, "not an enum - wrong methods");
            }

            if (result == SPECIAL_MAPPING_NONE) {
                try {
                    // Union shape: a public discriminator() whose throws clause declares
                    // BAD_OPERATION and nothing else.
                    discrm = clazz.getMethod("discriminator", null);
                    Class[] throwables = discrm.getExceptionTypes();
                    if (throwables.length == 1 
                        && throwables[0] == BAD_OPERATION.class)
                    result = SPECIAL_MAPPING_UNION;
                    else
                        Debug.trace(IDLmappingHelper.class, "not a union - invalid discriminator");
                } catch (Exception e) {
                    Debug.trace(IDLmappingHelper.class, "not a union - no discriminator");
                }
            }
            
            if (result == SPECIAL_MAPPING_NONE) {
                // Struct shape: a public no-argument constructor; getConstructor throws
                // NoSuchMethodException when there is none, and the outer catch then keeps
                // SPECIAL_MAPPING_NONE.
                Constructor constructor = clazz.getConstructor(null);
                if (constructor != null)
                    result = SPECIAL_MAPPING_STRUCT;
                else
                    Debug.trace(IDLmappingHelper.class, "not a struct - no null constructor");
            }
        }
    } catch (Throwable t) {
        Debug.trace(IDLmappingHelper.class, "not a struct, union or enum; exception thrown: "+t);
    }
    
    return result;
}


/**
 * Round-trips each class name argument through classToRepositoryId and classFromRepositoryId and
 * prints both results; init() is not called, so keyword names get no suffix here.
 */
public static void main(String[] args) {
    try {
        for (int i=0; i<args.length; i++) {
            String dataM = classToRepositoryId(Class.forName(args[i]));
            System.out.println(dataM);
            System.out.println(classFromRepositoryId(dataM).toString());
        }
    } catch (Exception e) {
        System.out.println("Caught exception: "+e);
        e.printStackTrace();
    }
}

} // End IDLmappingHelper
