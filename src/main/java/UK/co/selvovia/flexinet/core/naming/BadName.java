package UK.co.selvovia.flexinet.core.naming;

import UK.co.selvovia.flexinet.core.FlexiNetException;

/**
 * This exception is thrown by routines which encounter names which are invalid because they cannot be parsed.
 */

public class BadName extends FlexiNetException
{
}
