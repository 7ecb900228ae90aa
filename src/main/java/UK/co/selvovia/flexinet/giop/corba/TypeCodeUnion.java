/*
 * Describes a CORBA union type as a TypeCode: the repository id, name, discriminator TypeCode,
 * default member index and three parallel per-member arrays of label, name and type, all indexed
 * up to myMemberCount. Values come either from the full constructor or from read_parameters, which
 * rebuilds every field from a CDR stream in exactly the order write_parameters emits them. The
 * member accessors check indexes against myMemberCount, the queries meant for other kinds throw
 * BadKind, and equal compares only kind and repository id.
 */
package UK.co.selvovia.flexinet.giop.corba;

import UK.co.selvovia.flexinet.core.Debug;

import java.util.ArrayList;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

// ************************************************************
//
// Class	: TypeCodeUnion
// 
// Description	: TypeCode for CORBA union data type, implements
//                the org.omg.CORBA.TypeCode interface
//
//                Contrary to the TypeCode interface equality test, this
//                implementation checks only that the Repository Id of the
//                other TypeCode is the same; we assume nobody is trying
//                to fool us by using the same Repository Id for different 
//                types of data
//
// ************************************************************

public class TypeCodeUnion extends TypeCodeBase
{
    protected String myRepId;
    protected String myName;
    
    protected TypeCode myDiscriminantType;

    /**
     * Index of the default member, kept as a signed int so a negative value survives the
     * write_long and read_long round trip.
     */
    protected int myDefault;

    protected Any[] myLabelValues;

    protected String[] myMemberNames;
    protected TypeCode[] myMemberTypes;

    /**
     * Bound for every per-member array access; it comes from the names array or the stream, not
     * from the label or type arrays, so those must be at least this long.
     */
    protected int myMemberCount;

    /**
     * Set only while toString runs on this object; a member type that refers back to this union
     * re-enters toString on the same thread, since synchronized is reentrant, and gets the short
     * form instead of recursing forever.
     */
    protected boolean stringifying = false;

    public TypeCodeUnion()
    {
        super();
    }

    public TypeCodeUnion(String aRepId,
			 String aName,
			 org.omg.CORBA.TypeCode aDiscriminantType,
                         int aDefaultIndex,
			 Any[] aLabelValues,
			 String[] aMemberNames,
			 org.omg.CORBA.TypeCode[] aMemberTypes)
    {
        myRepId = aRepId;
        myName = aName;

        myDiscriminantType = aDiscriminantType;

        myDefault = aDefaultIndex;

        myLabelValues = aLabelValues; 
        myMemberNames = aMemberNames;
        myMemberTypes = aMemberTypes;
        
	// The count is taken from aMemberNames alone; aLabelValues and aMemberTypes are indexed with
	// the same bound, so with 3 names each of them needs at least 3 entries.
	myMemberCount = aMemberNames.length;
    }
    
    // this method is merely to allow easy debugging
    // of programs using this class, as it will
    // return something meaningful to display instead
    // of a reference to the object's address
    // NOTE: to avoid infinite recursion, if this
    // method is called while still in the middle of
    // a previous call it returns a shortened form
    public synchronized String toString()
    {
	if (stringifying == true)
	    return "tk_union<\"" + myRepId + "\",...nested...>";
	stringifying = true;

	StringBuffer tmpStr = 
	    new StringBuffer("tk_union<\"");
	tmpStr.append(myRepId + "\",\"" + myName + "\",");
	tmpStr.append(myDiscriminantType+",");
	tmpStr.append(myDefault+",{");
	// recursively add members
	for (int i = 0; i < myMemberCount; i ++)
	    tmpStr.append("{" + myLabelValues[i] + ",\"" +
			  myMemberNames[i] + "\"," +
			  myMemberTypes[i] + "}");
	tmpStr.append("}>");
	
	// Cleared before returning so the next top-level call prints the full form again.
	stringifying = false;
	return tmpStr.toString();
    }

    public boolean equal(TypeCode other)
    {
	try {
	    // Kind is tested first so id() is only asked of other union TypeCodes; any exception while
	    // querying other, including one from a null myRepId, ends in false rather than
	    // propagating.
	    if ((other.kind() != TCKind.tk_union) ||
		(myRepId.equals(other.id()) == false))
		return false;
	}
	catch (Exception exc) {
	    return false;
	}
	return true;
    }

    public TCKind kind()
    {
        return TCKind.tk_union;
    }

    public String id()
        throws BadKind
    {
        return myRepId;
    }

    public String name()
        throws BadKind
    {
        return myName;
    }

    public int member_count()
        throws BadKind
    {
        return myMemberCount;
    }

    public String member_name(int anIndex)
        throws BadKind, Bounds
    {
        // Valid indexes run from 0 to myMemberCount - 1; with 3 members, index 3 or -1 raises
        // Bounds.
        if ((anIndex < 0) || (anIndex >= myMemberCount))
        {
            throw new Bounds();
        }
        else
        {
            return myMemberNames[anIndex];
        }
    }

    public org.omg.CORBA.TypeCode member_type(int anIndex)
        throws BadKind, Bounds
    {
        if ((anIndex < 0) || (anIndex >= myMemberCount))
        {
            throw new Bounds();
        }
        else
        {
            return myMemberTypes[anIndex];
        }
    }

    public Any member_label(int anIndex)
        throws BadKind, Bounds
    {
        if ((anIndex < 0) || (anIndex >= myMemberCount))
        {
            throw new Bounds();
        }
        else
        {
            return myLabelValues[anIndex];
        }
    }

    public org.omg.CORBA.TypeCode discriminator_type()
        throws BadKind
    {
        return myDiscriminantType;
    }

    public int default_index()
        throws BadKind
    {
        return myDefault;
    }

    public int length()
        throws BadKind
    {
        // Length applies only to string, sequence and array kinds, so a union rejects it.
        throw new BadKind();
    }

    public org.omg.CORBA.TypeCode content_type()
        throws BadKind
    {
        throw new BadKind();
    }

    public short fixed_digits()
        throws BadKind
    {
        throw new BadKind();
    }

    public short fixed_scale()
        throws BadKind
    {
        throw new BadKind();
    }

    public void write_parameters(OutputStream anOutputStream)
        throws BadKind
    {
        anOutputStream.write_string(myRepId);
        anOutputStream.write_string(myName);

        anOutputStream.write_TypeCode(myDiscriminantType);
        // The stream order here is repository id, name, discriminator, default index, member
        // count, then label, name and type per member; read_parameters must read in the same
        // order.
        anOutputStream.write_long(myDefault);
       	anOutputStream.write_ulong(myMemberCount);

        for (int i = 0; i < myMemberCount; i++)
        {
	    // write label values
	    switch(myDiscriminantType.kind().value()) {
	    // Each label is extracted with the accessor matching the discriminator's kind, so a label
	    // Any holding a different type makes the extract call fail.
	    case TCKind._tk_short:
		anOutputStream.write_short(myLabelValues[i].extract_short());
		break;
	    case TCKind._tk_long:
		anOutputStream.write_long(myLabelValues[i].extract_long());
		break;
	    case TCKind._tk_ushort:
		anOutputStream.write_ushort(myLabelValues[i].extract_ushort());
		break;
	    case TCKind._tk_ulong:
	    // Enum discriminators share the ulong case, so enum labels travel as unsigned ordinals.
	    case TCKind._tk_enum:
		anOutputStream.write_ulong(myLabelValues[i].extract_ulong());
		break;
	    case TCKind._tk_double:
		anOutputStream.write_double(myLabelValues[i].extract_double());
		break;
	    case TCKind._tk_boolean:
		anOutputStream.write_boolean(myLabelValues[i].extract_boolean());
		break;
	    case TCKind._tk_char:
		anOutputStream.write_char(myLabelValues[i].extract_char());
		break;
	    case TCKind._tk_longlong:
		anOutputStream.write_longlong(myLabelValues[i].extract_longlong());
		break;
	    case TCKind._tk_ulonglong:
		anOutputStream.write_ulonglong(myLabelValues[i].extract_ulonglong());
		break;
	    case TCKind._tk_wchar:
		anOutputStream.write_wchar(myLabelValues[i].extract_wchar());
		break;
	    // For any other discriminator kind only a trace is emitted, and no label bytes precede
	    // that member's name and type.
	    default:
		Debug.trace("TypeCodeUnion","Invalid type for discriminator: " +
			    myDiscriminantType.kind().value());
		break;
	    } // switch 
            anOutputStream.write_string(myMemberNames[i]);
            anOutputStream.write_TypeCode(myMemberTypes[i]);
        }
    }

    public void read_parameters(InputStream anInputStream)
        throws BadKind
    {
        myRepId = anInputStream.read_string();
        myName = anInputStream.read_string();

        myDiscriminantType = anInputStream.read_TypeCode();
        myDefault = anInputStream.read_long();
        myMemberCount = anInputStream.read_ulong();
        // read_ulong yields a Java int, so a count above Integer.MAX_VALUE arrives negative; for
        // example 0xFFFFFFFF reads as -1 and raises MARSHAL before any member is read.
        if (myMemberCount < 0)
        {
            throw new MARSHAL("Invalid union member count: " + myMemberCount);
        }

        // grow the member lists as members are actually read, so the
        // allocation follows the data present in the stream
        ArrayList labels = new ArrayList();
        ArrayList names = new ArrayList();
        ArrayList types = new ArrayList();

        for (int i = 0; i < myMemberCount; i++)
        {
	    // A fresh label per member, filled by the switch below from the stream according to the
	    // discriminator's kind.
	    Any label = new BogusAny();

	    // read label values
	    switch(myDiscriminantType.kind().value()) {
	    case TCKind._tk_short:
		label.insert_short(anInputStream.read_short());
		break;
	    case TCKind._tk_long:
		label.insert_long(anInputStream.read_long());
		break;
	    case TCKind._tk_ushort:
		label.insert_ushort(anInputStream.read_ushort());
		break;
	    case TCKind._tk_ulong:
	    case TCKind._tk_enum:
		label.insert_ulong(anInputStream.read_ulong());
		break;
	    case TCKind._tk_double:
		label.insert_double(anInputStream.read_double());
		break;
	    case TCKind._tk_boolean:
		label.insert_boolean(anInputStream.read_boolean());
		break;
	    case TCKind._tk_char:
		label.insert_char(anInputStream.read_char());
		break;
	    case TCKind._tk_longlong:
		label.insert_longlong(anInputStream.read_longlong());
		break;
	    case TCKind._tk_ulonglong:
		label.insert_ulonglong(anInputStream.read_ulonglong());
		break;
	    case TCKind._tk_wchar:
		label.insert_wchar(anInputStream.read_wchar());
		break;
	    // For other kinds nothing is read for the label, yet it is still added as created so the
	    // label, name and type lists stay aligned by index.
	    default:
		Debug.trace("TypeCodeUnion","Invalid type for discriminator: " +
			    myDiscriminantType.kind().value());
		break;
	    }
            labels.add(label);
            // read member names and types
            names.add(anInputStream.read_string());
            types.add(anInputStream.read_TypeCode());
        }

        // The fields are replaced only after the loop completes, so each array's length then
        // equals myMemberCount.
        myLabelValues = (Any[]) labels.toArray(new Any[labels.size()]);
        myMemberNames = (String[]) names.toArray(new String[names.size()]);
        myMemberTypes = (org.omg.CORBA.TypeCode[])
            types.toArray(new org.omg.CORBA.TypeCode[types.size()]);
    }

}
