package UK.co.selvovia.flexinet.core.call;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A call that failed. Subclasses can be carried back to the caller: they are
 * written as their class name (and what serialize adds), and read back by the
 * public static do_deserialize(DataInput) of that class.
 */

public class BadCallException extends FlexiNetRuntimeException
{
	public
	BadCallException()
	{
	}
	
	public
	BadCallException(String s)
	{
		super(s);
	}
	
	public
	BadCallException(Throwable t)
	{
		super(String.valueOf(t));
		initCause(t);
	}
	
	/** Writes this exception; false if that fails. */
	public boolean
	serialize(DataOutput out)
	{
		return serializeClass(out);
	}
	
	protected boolean
	serializeClass(DataOutput out)
	{
		try
		{
			out.writeUTF(getClass().getName());
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/** Reads an exception written by serialize; never null. */
	public static BadCallException
	deserialize(DataInput in)
	{
		String name = null;
		try
		{
			name = in.readUTF();
			Class c = ClassRepository.forName(name);
			return (BadCallException) c.getMethod("do_deserialize", new Class[] { DataInput.class }).invoke(null, new Object[] { in });
		}
		catch (Exception e)
		{
			Debug.trace(BadCallException.class, "deserialize " + name, e);
			return new BadCallException("Remote exception not readable: " + name);
		}
	}
	
	public static BadCallException
	do_deserialize(DataInput in)
	{
		return new BadCallException();
	}
}
