package UK.calmebex.Profile;

/**
 * The "Recurrence ID" property is used in conjunction with the "UID" and 
 * "SEQUENCE" property to identify a specific instance of a recurring 
 * "VEVENT", "VTODO" or "VJOURNAL" calendar component.  The property 
 * value is the original value of the "DTSTART" property of the 
 * recurrence instance.
 */
interface RecurID {

	/**
	 * Range qualifies which instances the value refers to.
	 */
	void set_range(String r);
	/**
	 * Holds the original DTSTART of the recurrence instance.
	 */
	void set_value(String v);

	String get_range();
	String get_value();

}
