package UK.calmebex.Profile;

/**
 * "calendar" component is a grouping of calendar properties that describe 
 * a timed event. 
 */
interface Event extends Journal {
	
	/**
	 * Alarms are indexed by position a.
	 */
	void set_alarm(int a, Alarm al);
	Alarm get_alarm(int a);
	void set_dtEnd(String d);
	void set_duration(String d);
	void set_location(String l);
	void set_priority(String p);
	void set_resources(String r);
	void set_transp(String t);
	
	/**
	 * Lower-case "end", unlike set_dtEnd; implementations must match both names.
	 */
	String get_dtend();
	String get_duration();
	String get_location();
	String get_priority();
	String get_resources();
	String get_transp();

}
