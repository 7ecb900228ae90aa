package UK.calmebex.Profile;

/**
 * "to-do" component is a grouping of component properties and 
 * possibly "valarm" calendar components that represent an action-item
 */
interface ToDo extends Journal {

	void set_alarm(int a, Alarm al);
	Alarm get_alarm(int a);
	void set_completed(String c);
	void set_due(String d);
	void set_duration(String d);
	void set_geo(String g);
	void set_location(String l);
	/**
	 * Priority is an int here but a string in Event.
	 */
	void set_priority(int p);
	void set_resources(String r);
	/**
	 * Percent complete is an int.
	 */
	void set_percentComplete(int p);

	String get_completed();
	String get_due();
	String get_duration();
	String get_geo();
	String get_location();
	int get_priority();
	String get_resources();
	int get_percentComplete();

}
