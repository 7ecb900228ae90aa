package UK.calmebex.Profile;

/**
 * usually derived from the "adr" property summary and 
 * represents a delivery label of the type specified.
 */
interface Label {

	void set_text(String t);
	/**
	 * Type flags may be combined, as in Adr.
	 */
	void set_dom(boolean d);
	void set_intl(boolean i);
	void set_postal(boolean p);
	void set_parcel(boolean p);
	void set_home(boolean h);
	void set_work(boolean w);
	
	boolean get_dom();
	boolean get_intl();
	boolean get_postal();
	boolean get_parcel();
	boolean get_home();
	boolean get_work();

}
