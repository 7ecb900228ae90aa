package UK.calmebex.Profile;

/**
 * The attendee property is used to identify the part in a group 
 * scheduled calendar entity.
 */
interface Attendee {

	/**
	 * All attendee parameters are plain strings, including rsvp.
	 */
	void set_type(String t);
	void set_role(String r);
	void set_status(String s);
	void set_rsvp(String r);
	void set_expect(String e);
	void set_member(String m);
	void set_delegatedTo(String d);
	void set_delegatedFrom(String d);
	void set_language(String l);
	void set_text(String t);
	
	String get_type();
	String get_role();
	String get_status();
	String get_rsvp();
	String get_expect();
	String get_member();
	String get_delegatedTo();
	String get_delegatedFrom();
	String get_language();
}
