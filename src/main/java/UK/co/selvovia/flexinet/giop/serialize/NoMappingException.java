package UK.co.selvovia.flexinet.giop.serialize;

import UK.co.selvovia.flexinet.core.FlexiNetException;

/**
 *  
 *  This class is used to denote a qualitative problem with a mapping -
 *  basically, we can create these to denote things like illegal formats
 *  of entities, missing entities that should have been present, things like
 *  that. These are no problem when creating at runtime, do not indicate
 *  a "logical" problem with a class or interface or method, just an attempt
 *  to do something with the mappers that failed due to invariant failure.
 *
 * @see	IDLmapper
*/

public class NoMappingException extends FlexiNetException
{

    public NoMappingException()
    {
        super();
    }

    public NoMappingException(String t)
    {
        super(t);
    }
}
