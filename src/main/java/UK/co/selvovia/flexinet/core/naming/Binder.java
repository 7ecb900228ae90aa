package UK.co.selvovia.flexinet.core.naming;

/**
 * ,  An interface for a class which can map from Name to proxy and from proxy to Name.  A "Stream" of binders would perform
 * this mapping for a particular TA scheme (such as IPv4).
 */

public interface Binder extends Resolver, Generator
{
}
