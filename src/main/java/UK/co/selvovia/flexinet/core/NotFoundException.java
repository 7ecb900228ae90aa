package UK.co.selvovia.flexinet.core;

/**
 * Thrown when a method, name or object that is looked for is not there.
 */

public class NotFoundException extends FlexiNetException
{
}
