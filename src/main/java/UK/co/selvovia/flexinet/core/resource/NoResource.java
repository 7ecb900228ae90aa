package UK.co.selvovia.flexinet.core.resource;

/**
 * An exception when no resource of a given type can be allocated.
 */

public class NoResource extends Exception
{
}
