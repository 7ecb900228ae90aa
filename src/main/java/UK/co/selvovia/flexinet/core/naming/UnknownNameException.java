package UK.co.selvovia.flexinet.core.naming;

import UK.co.selvovia.flexinet.core.call.BadCallException;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * This exception is thrown by routines which encounter names which are invalid because they cannot be resolved.
 */


public class UnknownNameException extends BadCallException
{
    
    /* Exceptions must be suitable for carriage by any call layer.  For simplicity, they have a static serialisation routine. */
	
    public static BadCallException
    do_deserialize(DataInput in)
    {
        // The exception carries no fields, so nothing is read from the input.
        return new UnknownNameException();
    }

    /* Writes only the exception class; returns false if that fails. */
	
    public boolean
    serialize(DataOutput out)
    {
        // Only the class tag is written, matching do_deserialize, which reads nothing further.
        if (!serializeClass(out)) return false;
        return true;
    }
}
