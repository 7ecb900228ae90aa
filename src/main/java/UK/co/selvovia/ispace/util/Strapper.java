package UK.co.selvovia.ispace.util;

/**
 *A wrapper for an array of Strings.
 *Public boolean equals(Object)
 * method allows comparison of two Strappers for equality.
 */

public class Strapper
{

public String names[];



public
Strapper()
{}



public
Strapper(String inames[])
{
    // Keeps the caller's array itself, so later changes to it alter equality and hash.
    names = inames;
}



public String[]
toStrings()
{
    return names;
}



public boolean
equals(Object o)
{
    boolean rc = false;

    // Compares in order, so {"a","b"} does not equal {"b","a"}. A null element in either array
    // throws NullPointerException.
    if(o instanceof Strapper) {
        String oStrings[] = ((Strapper)o).toStrings();

        if(oStrings.length == names.length) {
            boolean pitch = true;
            int i = 0;

            while(pitch && i<names.length) {
                pitch = oStrings[i].equals(names[i]);
                i = i+1;
            }

            rc = pitch;
        }
    }

    return rc;
}



public int
hashCode()
{
    // compute a hash value for each sub-element then xor them
    // together, so that equal Strappers give equal hash values.

    int hash = "".hashCode();
    for(int i = 0 ; i < names.length ; i++) {

        // XOR ignores order and cancels pairs, so {"x","x"} hashes like an empty array.
        hash ^= names[i].hashCode();
    }

    return hash; 

}



public String
toString()
{
    return StringUtil.stringArrayToString(names);
}

}
