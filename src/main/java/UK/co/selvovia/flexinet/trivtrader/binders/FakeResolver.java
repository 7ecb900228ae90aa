package UK.co.selvovia.flexinet.trivtrader.binders;

import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

/**
 * This class serves as a hacked resolver, its purpose is to allow
 * the creation of FakeStubs, or real Stubs when the class is to be
 * respected, for names met during deserialization.<p>
 */

public class FakeResolver implements Resolver
{

    //stores the top of a Binder Chain if required
    private Resolver top;

    //stores the flag of whether to return FakeStubs or real Stubs
    private boolean respectclass;

    /**
     * top may call back into resolveName, which reads respectclass. Holding the lock keeps this
     * caller's flag in force for the whole resolve.
     */
    public synchronized Object resolveFakeName(Name name, Class iface, boolean b) throws BadName
    {
        //sets a flag which indicates what resolve to perform
        respectclass = b;
        //call the top binder to do the resolve
        Object o = top.resolveName(name, iface);
        return o;
    }

    /**
     * When true, a real Stub for iface is built. When false, a FakeStub is returned whatever the
     * name and iface.
     */
    public Object resolveName(Name name, Class iface) throws BadName
    {
        //chooses between real Stub and FakeStub
        if (respectclass)
        {
            try
            {
                Object o = Stub.stub(iface,null,name);
                return o;
            }
            catch (ClassNotFoundException e)
            {
                // A missing stub class is reported as a bad name.
                throw new BadName();
            }
        }
        else
            return new FakeStub();
    }

    public Object resolveName(Name name, Class iface, FlexiProps props) throws BadName
    {
        // props are ignored.
        Object o = resolveName(name,iface);
        return o;
    }

    public Name parseName(String s) throws BadName
    {
        // This resolver never parses names.
        throw new BadName();
    }

    public FakeResolver()
    {
        // With no chain, resolves go straight to this object's own resolveName.
        top=this;
    }

    public FakeResolver(Resolver resolver)
    {
        top=resolver;
    }

}
