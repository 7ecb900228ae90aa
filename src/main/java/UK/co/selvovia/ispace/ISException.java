package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.FlexiNetException;

/**
 * A superclass for exceptions in classes implementing the InformationSpace
 * interfaces.
 */

public class ISException extends FlexiNetException
{
	public ISException()
	{
	}

        /**
         * The message may be a single character; HexStringMapper reads it back from the end of
         * toString().
         */
        public ISException(String message)
        {
                super(message);
        }
}
