/*
 * Names an object by an int id relative to an underlying Address, in the same shape as GName: the
 * endpoint comes from ref, and equals and hashCode combine id with ref. The no-argument
 * constructor leaves ref null, so those methods need ref set first.
 */
package UK.co.selvovia.flexinet.basecomms.layers.trivname;

import UK.co.selvovia.flexinet.core.naming.Address;

/**
 * Trivial name for simple comms test programs.  No type, but just
 * a counter.  */
public class TrivName implements Address {

    public int id;
    public Address ref;

    public Object getSessionEndpointIdentifier() {
        return ref.getSessionEndpointIdentifier();
    }

    public TrivName(Address a, int p) {
        id = p;
        ref = a;
    }

    public TrivName() {}

    public String toString() {
        return new StringBuffer("(").append(ref.toString()).append(")(").append(id).append(")").toString();
    }

    public int hashCode() {
        // For example, id 5 with a ref hash of 12 gives 5 ^ 12 = 9.
        return (id ^ ref.hashCode());
    }

    public boolean equals(Object o) {
        if (o instanceof TrivName) {
            TrivName m = (TrivName) o;
            return (id == m.id && ref.equals(m.ref));
        } else
            return false;
    }
}
