package UK.calmebex.Profile;

/**
 * The "Public Key" property is used to specify a public key or 
 * authentication certificate associated with the object that the 
 * vCard represents.
 */
interface Key {

	void set_text(String t);
	/**
	 * Type names the kind of key held in text.
	 */
	void set_type(String t);
	
	String get_text();
	String get_type();

}
