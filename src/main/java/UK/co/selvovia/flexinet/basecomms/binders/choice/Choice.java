/*
 * Joins several naming generators and resolvers into one binder by tagging each name with a string
 * prefix inside a CName. setGenerator and setResolver fill two linked lists: generators in
 * registration order, resolvers newest first. Resolving and parsing look up the prefix to pick a
 * resolver and pass it the inner part. The single-generator operations use only the first
 * generator registered.
 */
package UK.co.selvovia.flexinet.basecomms.binders.choice;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

public class Choice implements Binder
    {
    private GeneratorRecord	generator;
    private ResolverRecord	resolver;

    /**
     * Walks from the newest entry, so a later setResolver with the same prefix hides earlier ones;
     * returns null when nothing matches.
     */
    private Resolver lookupResolver(String prefix)
	{
	ResolverRecord r = resolver;
	while(r != null)
	    {
	    if(r.prefix.equals(prefix))
		{
		return r.resolver;
		}
	    r = r.next;
	    }
	return null;
	}

    public void associateName(Object target, Class type, Name name)
	throws BadName
	{
	generator.generator.associateName(target, type, name);
	}

    public boolean grantName(Object target, Class type, Name name)
	{
	if(name instanceof CName)
	    {
	    CName cname = (CName) name;
	    // The reference comparison lets a null prefix match a generator registered with null,
	    // which the equals call alone cannot do.
	    if(cname.prefix == generator.prefix
		|| (cname.prefix != null && cname.prefix.equals(generator.prefix)))
		{
		return generator.generator.grantName(target, type, cname.name);
		}
	    }
	return false;
	}

    public Name generateName(Object target, Class type)
	{
	Name n = generator.generator.generateName(target, type);
	return new CName(generator.prefix, n);	
	}


    /**
     * Tries each generator in registration order and keeps the first non-null name, so a generator
     * that declines these hints passes the request on; returns null if all decline.
     */
    public Name generateName(Object target, Class type, FlexiProps hints)
	{
	GeneratorRecord g = generator;
	while(g != null)
	    {
	    Name n = g.generator.generateName(target, type, hints);
	    if(n != null)
		{
		return new CName(g.prefix, n);
		}
	    g = g.next;
	    }
	return null;
	}

    public Object resolveName(Name name, Class type) throws BadName
	{
	if(name instanceof CName)
	    {
	    CName cname = (CName) name;

	    Resolver r = lookupResolver(cname.prefix);
	    if(r != null)
		{
		return r.resolveName(cname.name, type);
		}
	    }
	throw new BadName();
	}

    public Object resolveName(Name name, Class type, FlexiProps hints) throws BadName
	{
	if(name instanceof CName)
	    {
	    CName cname = (CName) name;

	    Resolver r = lookupResolver(cname.prefix);
	    if(r != null)
		{
		return r.resolveName(cname.name, type, hints);
		}
	    }
	throw new BadName();
	}

    public Name parseName(String str) throws BadName
	{
	Debug.trace(this, "Parse " + str);
	// Splits at the first colon and needs a non-empty prefix: "a:b:c" gives prefix "a" and inner
	// text "b:c", while ":b" or text without a colon is rejected.
	int part = str.indexOf(':');
	if(part > 0)
	    {
	    String prefix = str.substring(0, part);
	    Resolver r = lookupResolver(prefix);
	    if(r == null)
		{
		Debug.trace(this, "parsing name, no resolver for '" + prefix + "'");
		}
	    if(r != null)
		{
		Name n = r.parseName(str.substring(part + 1));
		return new CName(prefix, n);	
		}
	    }
	throw new BadName();
	}

    public void dropNames(Object target, Class type)
	{
	GeneratorRecord g = generator;
	while(g != null)
	    {
	    g.generator.dropNames(target, type);
	    g = g.next;
	    }
	}

    public String stringifyName(Name name) throws BadName
	{
	if(name instanceof CName)
	    {
	    CName cname = (CName) name;
	    // Only names carrying the first generator's prefix can be turned into text; the result is
	    // the form that parseName splits back apart.
	    if(cname.prefix.equals(generator.prefix))
		{
		String s = generator.generator.stringifyName(cname.name);
		return generator.prefix + ":" + s;
		}
	    }
	throw new BadName();
	}

    /**
     * Appends at the tail so the first generator registered stays the head that the
     * single-generator methods use.
     */
    public void setGenerator(String prefix, Generator gen)
	{
	if(generator == null)
	    {
	    generator = new GeneratorRecord();
	    generator.generator = gen;
	    generator.prefix = prefix;
	    generator.next = null;
	    }
	else	
	    {
	    GeneratorRecord g = generator;
	    while(g.next != null)
		{
		g = g.next;
		}
	    g.next = new GeneratorRecord();
	    g.next.generator = gen;
	    g.next.prefix = prefix;
	    g.next.next = null;
	    }
	}

    public void setResolver(String prefix, Resolver rslv)
	{
	ResolverRecord n = new ResolverRecord();
	n.prefix = prefix;
	n.resolver = rslv;
	n.next = resolver;
	resolver = n;
	}

    }
