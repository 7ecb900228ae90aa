package UK.calmebex.Profile;

/**
 * "alarm" component is a grouping of calendar properties that 
 * represents a reminder or alarm action.
 */
interface Alarm {

	// categories
	void set_attach(int i, String a);
	/**
	 * Indexed setters store at position i; the getter with the same i returns it.
	 */
	void set_attendee(int i, Attendee a);
	void set_related(int i, RelatedTo r);
	String get_attach(int i);
	Attendee get_attendee(int i);
	RelatedTo get_related(int i);
	
	// properties
	void set_categories(String c);
	void set_dtStart(String d);
	void set_duration(String d);
	/**
	 * Repeat count is an int, unlike the string properties.
	 */
	void set_repeat(int r);
	void set_text(String t);
	void set_language(String l);
	
	String get_categories();
	String get_dtStart();
	String get_duration();
	int get_repeat();
	String get_text();
	String get_language();

}
