/*
 * Declares a calendar container. It holds events, to-dos, journals, alarms and time zones by int
 * position, plus calendar-wide string properties. It also registers listeners and answers
 * free/busy queries by taking a FreeBusy and returning one.
 */
package UK.calmebex.Profile;

/**
 * class for a diary to store and set all kind of temporary information
 */
interface Diary {

	/** setter and getter **/
	void set_event(int i, Event e);
	void set_toDo(int i, ToDo t);
	void set_journal(int i, Journal j);
	void set_alarm(int i, Alarm a);
	void set_timeZone(int i, TimeZone t);
	Event get_event(int i);
	ToDo get_toDo(int i);
	Journal get_journal(int i);
	Alarm get_alarm(int i);
	TimeZone get_timeZone(int i);
	
	void set_calScale(String c);
	void set_prodID(String p);
	void set_source(String s);
	void set_name(String n);
	void set_version(String v);
	void set_language(String l);
	String get_calScale();
	String get_prodID();
	String get_source();
	String get_name();
	String get_version();
	String get_language();
	
	/**
	 * Listeners are added and removed by reference; DiaryListener itself declares no methods.
	 */
	void addDiaryListener(DiaryListener d);
	void removeDiaryListener(DiaryListener d);
	
	FreeBusy requestFreeTime(FreeBusy f);
	FreeBusy requestBusyTime(FreeBusy f);

}
