package UK.co.selvovia.flexinet.basecomms.layers.gname;

import UK.co.selvovia.flexinet.core.Debug;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;

/**
 * A 128 bit global ID, built from a per-process base value and a
 * random value.
 */

public class GlobalID {

    //state
    /** First half of 128 bit ID */
    public long id1;

    /** Second half of 128 bit ID */
    public long id2;

    /** Base ID values */
    private static long g_id1, g_id2;

    /** every global ID is 2 * size of long (128 bits) */
    public static final int BYTESIZE = 16;

    /** Source of the unpredictable parts of each ID */
    private static final SecureRandom rng = new SecureRandom();

    static { 
	SecureRandom r = rng;
	// First id is ip address of local host and random.
	// The second half of each new id is drawn from a secure random
	// source.  The static id2 tracks ids parsed during a session and
	// starts at a point depending on the current time.
	try {
	    byte host[] = InetAddress.getLocalHost().getAddress();
	    g_id1 = (host[3]&0xFF)<<24 | (host[2]&0xFF)<<16 |
		(host[1]&0xFF)<<8 | (host[0]&0xFF);
	    g_id1 <<= 32;
	    g_id1 += r.nextInt();
	} catch (Throwable t) {
	    // Any failure, including an address shorter than four bytes, falls back to a fully random
	    // base.
	    g_id1 = r.nextLong();
	}
		
	// The counter starts at the current time times four. It is raised only by parsed or read ids
	// whose first half equals the base.
	g_id2 = System.currentTimeMillis() << 2;
    }

    /** Randomise the base ID value. */
    public static void UnClash() {
	synchronized (rng) {
	    // Only ids created afterwards use the new base; existing ids keep their first half.
	    g_id1 ^= rng.nextInt();
	}
    }
    
    /** create a new global id
     */
    public GlobalID() {
	// Every id made in this process shares the same first half, so uniqueness rests on the random
	// second half.
	id1 = g_id1;
	synchronized (rng) {
	    id2 = rng.nextLong();
	}
    }

    /** Create a globalID from a pair of longs (perhaps produced by the read
     * method or parse).  */
    public GlobalID(long id1,long id2 ) {
	this.id1 = id1;
	this.id2 = id2;
	// Ids carrying this process's base push g_id2 above their own second half.
	if (this.id1 == g_id1){
	    if (this.id2 > g_id2) {
		g_id2 = this.id2 + 1;
	    }
	}
	    
    }

    /** This function parses an "external" string representation of a GlobalId
     * and returns a GID built from this parsed representation.
     *
     * Note: this is to be used to reconstruct any GID that has for any reason
     * been transformed into a (serialisable) string to persist.
     *
     * @param st is a printable repersentation of a global Id, confirming to the form
     * produced by the toString method.
     *
     * @returns a GID which has a value specified by parsing st.
     */

    public static GlobalID parse(String st)
    {
	return new GlobalID(st);
    }

    /** This constructor creates a gid based on an external string representation
     * of same.  The inbuilt counter is adjusted to ensure that the same id will 
     * not be produced for a new gid generated on this open endpoint.
     *
     * @param st is a printable repersentation of a global Id, confirming to
     * the form produced by the toString method.
     */
    public GlobalID(String st) {
	// Expects the toString form: 16 hex digits, one separator at index 16, then 16 more. A shorter
	// string throws StringIndexOutOfBoundsException. A character outside the lowercase digits adds
	// -1 and does not throw.
	String h = "0123456789abcdef";
	id1 = 0;
	for (int i = 0;i<16;i++) {
	    id1 = (id1 << 4) + h.indexOf(st.charAt(i));
	}
	id2 = 0;
	for (int i = 0;i<16;i++) {
	    id2 = (id2 << 4) + h.indexOf(st.charAt(i+17));
	}

	if (id1 == g_id1){
	    if (id2 > g_id2) { // keep the counter above this id
		g_id2 = id2 + 1;
	    }
	}
    }

    /**
     * Read a global ID from a data input.  */
    public static GlobalID read(DataInput i) throws IOException {
	long id1 = i.readLong();
	long id2 = i.readLong();
	Debug.trace(GlobalID.class,"Read: "+id1+"."+id2);
	return new GlobalID(id1,id2);
    }

    /** Write this identity to the given output. */
    public void write(DataOutput o) throws IOException {	
 Debug.trace(this,"Write: "+this);
	o.writeLong(id1);
	o.writeLong(id2);
    }

    /** Produce a printable representation of this identity */
    public String toString() {
	// Left-pads to 16 digits, so 255 becomes "00000000000000ff".
	String st1 = Long.toHexString(id1);
	if (st1.length()<16) st1 = "0000000000000000".substring(st1.length()) + st1;
	String st2 = Long.toHexString(id2);
	if (st2.length()<16) st2 = "0000000000000000".substring(st2.length()) + st2;
	return st1+":"+st2;
    }

    /** Convert to integer for hashing.  calculate xor of halves */
    public int hashCode() {
	// XOR of the four 32-bit quarters, so ids that are equal always hash equally.
	return (int) (((id1 >>> 32) & 0xFFFFFFFF) ^ (id1 &0xFFFFFFFF) ^
		      ((id2 >>> 32) & 0xFFFFFFFF) ^ (id2 & 0xFFFFFFFF));
    }

    /** Compare with another object for equality */
    public boolean equals(Object o) {
	if (o instanceof GlobalID) {
	    GlobalID t = (GlobalID) o;
	    // compare ids
	    if (id1 == t.id1 && id2 == t.id2)
		return true;
	    else
		return false;
	} else return false;
    }

    /** Compare with another global Id for equality */
    public boolean equals(GlobalID t) {
	// compare ids
	if (id1 == t.id1 && id2 == t.id2)
	    return true;
	else
	    return false;
    }

    /**
     * Prints two fresh ids and a string round trip of the second.
     */
    public static void main(String args[]) {
	GlobalID g = new GlobalID();
	System.out.println("First ID  = "+g);
	GlobalID g1 = new GlobalID();
	System.out.println("Second ID = "+g1);
	GlobalID g2 = new GlobalID(g1.toString());
	System.out.println("Reparsed ID="+g2);
    }
}
