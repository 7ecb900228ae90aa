package UK.co.selvovia.flexinet.core;

/**
 * The base of the checked exceptions of FlexiNet.
 */

public class FlexiNetException extends Exception
{
	public
	FlexiNetException()
	{
	}
	
	public
	FlexiNetException(String s)
	{
		super(s);
	}
}
