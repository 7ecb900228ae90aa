/*
 * Short tag values marking special-cased objects and expected classes.
 */
package UK.co.selvovia.flexinet.serialize.engine;

final public class Serial
{
    public final static int SPECIAL = 9999;
    public final static int EXPECTEDCLASS = 8888;
}
