package UK.calmebex.Profile;

/**
 * delivery address property is used to represent the delivery address 
 * of a vCard object.  The "Type parameter specifies the type of 
 * delivery address.  Multiple Type parameters may be specified.  
 * The "Label" property is used to label a delivery address for a 
 * vCard object.  The "Geographic Position" is used to identify 
 * information concerning the global position of the object with which 
 * a vCard object is associated 
 */
interface Adr {

	void set_street(String s);
	void set_locality(String l);
	void set_region(String r);
	void set_postalCode(String pc);
	void set_countryName(String cn);
	/**
	 * The type flags are independent; several may be true at once.
	 */
	void set_dom(boolean d);
	void set_intl(boolean i);
	void set_postal(boolean p);
	void set_parcel(boolean p);
	void set_home(boolean h);
	void set_work(boolean w);
	
	String get_street();
	String get_locality();
	String get_region();
	String get_postalCode();
	/**
	 * Capitalized unlike set_countryName; implementations must match this name exactly.
	 */
	String get_CountryName();
	boolean get_dom();
	boolean get_intl();
	boolean get_postal();
	boolean get_parcel();
	boolean get_home();
	boolean get_work();
	
}
