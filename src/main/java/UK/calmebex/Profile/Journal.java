package UK.calmebex.Profile;

/**
 * "journal" component is a grouping of calendar properties that describe 
 * a journal entry.
 */
interface Journal {

	// categories
	void set_attach(int i, String a);
	void set_attendee(int i, Attendee a);
	void set_contact(int i, String c);
	void set_exDate(int i, String e);
	/**
	 * Exclusion and inclusion rules are Recur objects, while exclusion dates and recurrence dates
	 * stay plain strings.
	 */
	void set_exRule(int i, Recur x);
	void set_rDate(int i, String r);
	void set_rRule(int i, Recur x);
	String get_attach(int i);
	Attendee get_attendee(int i);
	String get_contact(int i);
	String get_exDate(int i);
	Recur get_exRule(int i);
	String get_rDate(int i);
	Recur get_rRule(int i);
	
	// properties
	void set_recurID(RecurID r);
	void set_related(RelatedTo r);
	RecurID get_recurID();
	RelatedTo get_related();

	// categories
	void set_categories(String c);
	void set_class(String c);
	void set_created(String c);
	void set_dtStamp(String d);
	void set_dtStart(String d);
	void set_lastMod(String l);
	/**
	 * sequence is the only int among these single-valued properties; the rest are strings.
	 */
	void set_sequence(int s);
	void set_summary(String s);
	void set_uid(String u);
	void set_url(String u);
	void set_text(String t);
	void set_language(String l);
	String get_categories();
	String get_class();
	String get_created();
	String get_dtStamp();
	String get_dtStart();
	String get_lastMod();
	int get_sequence();
	String get_summary();
	String get_uid();
	String get_url();
	String get_text();
	String get_language();
}
