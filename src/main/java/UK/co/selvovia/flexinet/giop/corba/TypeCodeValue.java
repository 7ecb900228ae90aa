/*
 * Gives the CORBA value type its TypeCode by reusing the member-list handling of
 * TypeCodeExceptStructValue and overriding only kind() to report tk_value; the constructors pass
 * their arguments straight to the superclass, either explicit names and member types or a typedef,
 * target class and IDLmapper.
 */
package UK.co.selvovia.flexinet.giop.corba;

import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

// ************************************************************
//
// Class	: TypeCodeValue
// 
// Description	: TypeCode for CORBA value data type, implements
//                the org.omg.CORBA.TypeCode interface
//
// ************************************************************

public class TypeCodeValue extends TypeCodeExceptStructValue
{
    public TypeCodeValue()
    {
   	super();
    }

    public TypeCodeValue(String aRepositoryId,
			 String aName,
			 String[] aMemberNames,
			 org.omg.CORBA.TypeCode[] aMemberTypes)
    {
	super(aRepositoryId,aName,aMemberNames,
	      aMemberTypes);
    }

    public TypeCodeValue(Object typedef, 
			Class targetClass, 
			IDLmapper idlMapper)
    {
	super(typedef,targetClass,idlMapper);
    }

    public org.omg.CORBA.TCKind kind()
    {
        return TCKind.tk_value;
    }
}
