package UK.co.selvovia.flexinet.core.naming;

/**
 * An interface implemented by name classes for all known forms of name.  
 */

public interface Name
{
}
