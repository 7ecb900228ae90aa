/*
 * Declares an empty BadName subclass, so any handler catching BadName also catches it.
 */
package UK.co.selvovia.flexinet.core.naming;

public class UnCachedName extends BadName
{
}
