package UK.co.selvovia.flexinet.giop.util;

import java.util.Hashtable;

/**
 * Implementation of Hashtable to perform indirection tables handling
 * for CORBA implementation.
 * <p>Offsets are always relative to the current position and are
 * aligned on the long boundary.
 */

public final class IndirectionTable extends Hashtable {


/**
 * Constructor for an empty indirection table with default capacities.
 */
public IndirectionTable() {
    super();
}

/**
 * Constructor for an empty indirection table with initial capacity.
 *
 * @param  initialCapacity the initial capacity of the hashtable.
 */
public IndirectionTable(int initialCapacity) {
    super(initialCapacity);
}

/**
 *  Constructor for an empty indirection table with initial capacity
 *  and load factor.
 *
 * @param initialCapacity the initial capacity of the hashtable.
 * @param loadFactor a number between 0.0 and 1.0.
 *
 * @exception IllegalArgumentException If the initial capacity
 *		  is less than zero, or if the
 *		  load factor is less than or equal to zero.
 */
public IndirectionTable(int initialCapacity, float loadFactor) {
    super(initialCapacity, loadFactor);
}

/**
 * Adds key that references object to the table.
 * If entry already exists, then the indirection offset is returned.
 * We may return 0, as our indirections are always negative
 * (refer is always before referred).
 * @param key is a Key to the table.
 * @param referenceOffset the current offset to store or to compute
 * the indirection from.
 * @return 0 if the entry was added, or the negative indirection
 * relative to the offset provided as argument.
 */
public final int findOrAdd(Object key, int referenceOffset) {
	// A found entry yields an offset relative to the position just after the 4-byte long aligned
	// at referenceOffset. Example: entry at 16, referenceOffset 37 gives 37 + 7 = 44, so the
	// result is 16 - 44 = -28.
	Integer foundValue = (Integer) get(key);
	if (foundValue == null) {
		put(key, new Integer(referenceOffset));
		return 0;
	} else {
		// relative to the position after the long-aligned indirection value at referenceOffset
		return foundValue.intValue() - (referenceOffset + (7 - (referenceOffset + 3) % 4));
	}
}
/**
 * Adds key that references object to the table.
 * If entry already exists, then the indirection offset is returned.
 * We use unique keys (internally defined class UniqueKey, with overriden equals).
 * @param key is a Key to the table, compared by identity.
 * @param referenceOffset the current offset to store or to compute
 * the indirection from.
 * @return 0 if the entry was added, or the negative indirection
 * relative to the offset provided as argument.
 */
public final int findOrAddUnique(Object key, int referenceOffset) {
	// A fresh wrapper on each call still matches earlier ones, because UniqueKey compares the
	// wrapped object by identity.
	return findOrAdd(new UniqueKey(key), referenceOffset);
}

/**
 * Adds object to the table with calculated offset value.
 * Normally it is performed at each initial call to write
 * some complete item (Object/structure/array etc).<br>
 * No existence check is performed.
 *
 * @param value is a Value being saved.
 *
 * @param offset value is the stream position of the value.
 */
public final void addObject(Object value, int offset) {
	// Offsets become keys in the table that findOrAdd also uses, so findOrAdd keys must not be
	// Integers equal to these offsets. An offset already present is overwritten.
	put(new Integer(offset), value);
}

/**
 * Provides for object lookup by relative offset.
 * If there is no such object under such offset, null is returned.
 *
 * @param offset value  is a negative relative offset (now being decoded)
 *
 * @param currentOffset is a current stream position. It is needed
 * for absolute offset calculation
 * @return Object addressed by the offset
 */
public final Object getObject(int offset, int currentOffset) {
	// This is the same alignment as in findOrAdd, so its result finds the entry: currentOffset 37
	// gives 44, and -28 looks up 16.
	int placeAlignment = currentOffset + (7 - (currentOffset + 3) % 4);
	int lookupPlace = placeAlignment + offset;
	return  get (new Integer(lookupPlace));
}
}// end of IndirectionTable class
