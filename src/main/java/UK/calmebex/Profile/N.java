package UK.calmebex.Profile;

/** 
 * The name component of the vCard represents the name of the object.  
 * It consists of a family name, a given name, additional names, 
 * honorific prefixes and suffixes.  These components are separated by 
 * the ';' character.  The family name and given name components are 
 * required and must be supplied for all names
 */
interface N {
	
	/**
	 * Family and given name are required per the class comment; the rest may be empty.
	 */
	void set_family(String f);
	void set_first(String f);
	void set_middle(String m);
	void set_prefix(String p);
	void set_suffix(String s);
	
	String get_family();
	String get_first();
	String get_middle();
	String get_prefix();
	String get_suffix();

}
