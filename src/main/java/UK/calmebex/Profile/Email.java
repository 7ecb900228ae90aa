package UK.calmebex.Profile;

/**
 * The "Email" property specifies the electronic mail address for 
 * communicating with the object the vCard represents
 */
interface Email {

	void set_text(String t);
	void set_type(String t);
	/**
	 * Mailer is stored apart from the address text.
	 */
	void set_mailer(String m);
	
	String get_text();
	String get_type();
	String get_mailer();

}
