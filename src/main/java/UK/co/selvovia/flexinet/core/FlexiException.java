package UK.co.selvovia.flexinet.core;

/**
 * Wraps an exception that a remote call raised and that the caller did
 * not declare. It must be unchecked.
 */

public class FlexiException extends FlexiNetRuntimeException
{
	public
	FlexiException(Throwable t)
	{
		super(String.valueOf(t));
		initCause(t);
	}
}
