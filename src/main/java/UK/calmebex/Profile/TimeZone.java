package UK.calmebex.Profile;

/**
 * timezone is a grouping of component properties that defines a time 
 * zone specification.
 */
interface TimeZone {

	void set_dtEnd(String d);
	void set_tzName(String t);
	/**
	 * Offset is a string, not a number.
	 */
	void set_tzOffset(String t);
	/**
	 * True marks a daylight-saving rule.
	 */
	void set_daylight(boolean d);
	void set_dtStart(String d);
	void set_rDate(String r);
	void set_rRule(String r);
	void set_language(String l);
	void set_text(String t);
	
	String get_dtEnd();
	String get_tzName();
	String get_tzOffset();
	boolean get_daylight();
	String get_dtStart();
	String get_rDate();
	String get_rRule();
	String get_text();
	String get_language();

}
