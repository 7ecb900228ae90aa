/*
 * Pairs a GlobalID with an underlying Address. The session endpoint is taken from the wrapped
 * address, and equality, hashing and the printed form "(ref)(id)" combine both parts.
 */
package UK.co.selvovia.flexinet.basecomms.layers.gname;

import UK.co.selvovia.flexinet.core.naming.Address;

/**
 * An abstract name (capability) containing a global ID
 * and an address reference.
 */
public class GName implements Address {

    public GlobalID id;
    public Address ref;

    public Object getSessionEndpointIdentifier() {
        return ref.getSessionEndpointIdentifier();
    }

    public GName(Address a, GlobalID p) {
        id = p;
        ref = a;
    }

    /**
     * Leaves id and ref null, so toString, hashCode and equals throw NullPointerException until
     * both fields are set.
     */
    public GName() {}

    public String toString() {
        return new StringBuffer("(").append(ref.toString()).
        append(")(").append(id.toString()).append(")").toString();
    }

    public int hashCode() {
        return (id.hashCode() ^ ref.hashCode());
    }

    public boolean equals(Object o) {
        if (o instanceof GName)
            return equals((GName) o);
        else
            return false;
    }

    public boolean equals(GName m) {
        return id.equals(m.id) && ref.equals(m.ref);
    }
}
