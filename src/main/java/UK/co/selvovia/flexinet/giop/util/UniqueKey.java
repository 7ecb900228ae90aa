package UK.co.selvovia.flexinet.giop.util;

/**
 * This class is to support UniqueKey type in our implementation of IndirectionTable
 */

final class UniqueKey {
	private Object myObject;

	UniqueKey(Object myObject) {
		this.myObject = myObject;
	}

	/**
	 * The Hashtable.contains(), get() methods use equals().
	 * Keys are equal only if they wrap the very same object.
	 */
	public final boolean equals(Object object) {
 		if (!(object instanceof UniqueKey)) return false;
 		if (myObject != ((UniqueKey) object).myObject ) return false;
 		return true;
	}

	/**
	 * The same object always gives the same hash, so the contract holds. A null wrapped object
	 * throws NullPointerException here.
	 */
	public final int hashCode() {
	    return myObject.hashCode();
	}
}
