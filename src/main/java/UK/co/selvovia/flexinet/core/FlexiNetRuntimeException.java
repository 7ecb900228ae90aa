package UK.co.selvovia.flexinet.core;

/**
 * The base of the unchecked exceptions of FlexiNet; a call that fails or
 * times out ends in one.
 */

public class FlexiNetRuntimeException extends RuntimeException
{
	public
	FlexiNetRuntimeException()
	{
	}
	
	public
	FlexiNetRuntimeException(String s)
	{
		super(s);
	}
}
