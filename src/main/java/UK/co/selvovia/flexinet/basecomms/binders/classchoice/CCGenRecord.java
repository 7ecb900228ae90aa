/*
 * Holds a generator together with the prefix it is registered under; the constructor sets both.
 */
package UK.co.selvovia.flexinet.basecomms.binders.classchoice;

import UK.co.selvovia.flexinet.core.naming.Generator;

class CCGenRecord
    {
    Generator generator;
    String prefix;
    
    public CCGenRecord(Generator g, String prefix)
	{
	generator = g;
	this.prefix = prefix;
	}
    }
