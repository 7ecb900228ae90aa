/*
 * Declares a repeating pattern; Journal uses it for both its recurrence rules and its exclusion
 * rules.
 */
package UK.calmebex.Profile;

/**
 * recurrence rule can specify a repeating pattern
 */
interface Recur {

	void set_freq(String f);
    /**
     * interval and repeat are ints, while until, wkst and the by-rules are strings whose format
     * the interface does not fix.
     */
    void set_interval(int i);
    void set_until(String u);
    void set_repeat(int r);
	void set_bySecond(String b);
	void set_byMinute(String b);
	void set_byHour(String b);
	void set_byDay(String b);
	void set_byMonthDay(String b);
	void set_byYearDay(String b);
	void set_byWeekNo(String b);
	void set_byMonth(String b);
	void set_wkst(String w);
	void set_bySetPos(String b);
	
	String get_freq();
	int get_interval();
	String get_until();
	int get_repeat();
	String get_bySecond();
	String get_byMinute();
	String get_byHour();
	String get_byDay();
	String get_byMonthDay();
	String get_byYearDay();
	String get_byWeekNo();
	String get_byMonth();
	String get_wkst();
	String get_bySetPos();

}
