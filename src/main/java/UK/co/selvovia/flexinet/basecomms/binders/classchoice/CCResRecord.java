/*
 * Holds a resolver together with the prefix it is registered under; the constructor sets both.
 */
package UK.co.selvovia.flexinet.basecomms.binders.classchoice;

import UK.co.selvovia.flexinet.core.naming.Resolver;

class CCResRecord
    {
    Resolver resolver;
    String prefix;
    
    public CCResRecord(Resolver r, String prefix)
	{
	resolver = r;
	this.prefix = prefix;
	}
    }
