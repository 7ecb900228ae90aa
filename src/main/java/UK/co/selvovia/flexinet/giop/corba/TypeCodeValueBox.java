package UK.co.selvovia.flexinet.giop.corba;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

// ************************************************************
//
// Class	: TypeCodeValueBox
// 
// Description	: TypeCode for CORBA valuebox data type, implements
//                the org.omg.CORBA.TypeCode interface
//
//                Contrary to the TypeCode interface equality test, this
//                implementation checks only that the Repository Id of the
//                other TypeCode is the same; we assume nobody is trying
//                to fool us by using the same Repository Id for different 
//                types of data
//
// ************************************************************

public class TypeCodeValueBox extends TypeCodeBase
{
    protected String myRepId;
    protected String myName;
    
    protected TypeCode myBoxedType;

    public TypeCodeValueBox()
    {
	super();
    }

    public TypeCodeValueBox(String aRepositoryId,
			    String aName,
			    TypeCode aBoxedType)
    {
	myRepId = aRepositoryId;
	myName = aName;
	myBoxedType = aBoxedType;
    }
    
    // this method is merely to allow easy debugging
    // of programs using this class, as it will
    // return something meaningful to display instead
    // of a reference to the object's address
    public String toString()
    {
	return "tk_value_box<\"" + myRepId + "\",\"" + myName
	    + "\"," + myBoxedType + ">";
    }

    /**
     * As in the union, only the kind and repository id are compared; a null argument or any
     * exception means not equal.
     */
    public boolean equal(TypeCode other)
    {
	try {
	    if ((other.kind() != TCKind.tk_value_box) ||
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
        return TCKind.tk_value_box;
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
	// A value box has no members, labels, discriminator or length, so every such query raises
	// BadKind.
	throw new BadKind();
    }

    public String member_name(int anIndex)
        throws BadKind, Bounds
    {
	throw new BadKind();
    }

    public org.omg.CORBA.TypeCode member_type(int anIndex)
        throws BadKind, Bounds
    {
	throw new BadKind();
    }

    public org.omg.CORBA.Any member_label(int anIndex)
        throws BadKind, Bounds
    {
	throw new BadKind();
    }

    public org.omg.CORBA.TypeCode discriminator_type()
        throws BadKind
    {
	throw new BadKind();
    }

    public int default_index()
        throws BadKind
    {
	throw new BadKind();
    }

    public int length()
        throws BadKind
    {
	throw new BadKind();
    }

    public org.omg.CORBA.TypeCode content_type()
        throws BadKind
    {
	// The boxed type is reported as the content type, the one component a value box carries.
	return myBoxedType;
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

    public void write_parameters(OutputStream os)
        throws BadKind
    {
	// The order here (id, name, boxed type) must match read_parameters.
	os.write_string(myRepId);
	os.write_string(myName);

	os.write_TypeCode(myBoxedType);
    }

    public void read_parameters(InputStream is)
        throws BadKind
    {
	myRepId = is.read_string();
	myName = is.read_string();

	myBoxedType = is.read_TypeCode();
    }

    // create predefined beast - TypeCode for value box of unbounded string
    public static final TypeCodeValueBox unboundedWString =
	new TypeCodeValueBox("IDL:omg.org/CORBA/WStringValue:1.0",
			     "WStringValue",
			     TypeCodeString.unboundedWString);
}
