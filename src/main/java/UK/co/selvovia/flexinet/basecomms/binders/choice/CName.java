/*
 * A name that pairs a string prefix with an inner name and prints as "prefix:inner". Equality and
 * hashing combine both parts, so two CNames match only when both the prefix and the inner name
 * match.
 */
package UK.co.selvovia.flexinet.basecomms.binders.choice;

import UK.co.selvovia.flexinet.core.naming.Name;

public class CName implements Name
    {
    public String prefix;
    public Name name;

    public CName()
	{
	}
    public CName(String prefix, Name name)
	{
	this.prefix = prefix;
	this.name = name;
	}

    public int hashCode()
	{
	return prefix.hashCode()  ^ name.hashCode(); 
	}

    public String toString()
	{
        return prefix + ":" + name.toString(); 
	}

    public boolean equals(Object n)
	{
	if(n instanceof CName)
	    {
	    CName c = (CName) n;
	    if(prefix.equals(c.prefix) && name.equals(c.name)) 
		{
     		return true;
		}
	    }	
    	return false;
	}

    /**
     * This overload is picked when the argument's static type is CName.
     */
    public boolean equals(CName c)
	{
	if(prefix.equals(c.prefix) && name.equals(c.name)) 
	    {
     	    return true;
	    }
	return false;
	}
    }
