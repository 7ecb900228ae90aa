package UK.calmebex.Profile;

/**
 * The "Telephone" property values specify the canonical number 
 * string for a telephone with the object the vCard represents.
 */
interface Tel {

	void set_text(String t);
	/**
	 * Flags are independent; a number may be both work and fax, for example.
	 */
	void set_pref(boolean p);
	void set_work(boolean w);
	void set_home(boolean h);
	void set_voice(boolean v);
	void set_fax(boolean f);
	void set_msg(boolean m);
	void set_cell(boolean c);
	void set_pager(boolean p);
	
	String get_text();
	boolean get_pref();
	boolean get_work();
	boolean get_home();
	boolean get_voice();
	boolean get_fax();
	boolean get_msg();
	boolean get_cell();
	boolean get_pager();

}
