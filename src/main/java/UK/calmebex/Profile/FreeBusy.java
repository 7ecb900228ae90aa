package UK.calmebex.Profile;

/**
 * "free/busy-time" component is a grouping of component properties 
 * that describe either a request for free/busy time, describe a 
 * response to a request for free/busy time or describe a published 
 * set of busy time.
 */

interface FreeBusy {

	/**
	 * Attendees and relations are indexed by position i.
	 */
	void set_attendee(int i, Attendee a);
	void set_related(int i, RelatedTo r);
	Attendee get_attendee(int i);
	RelatedTo get_related(int i);
	
	void set_created(String c);
	void set_dtStart(String d);
	void set_dtEnd(String d);
	void set_dtStamp(String d);
	void set_duration(String d);
	void set_lastMod(String l);
	/**
	 * Sequence is an int; the other properties are strings.
	 */
	void set_sequence(int s);
	void set_uid(String u);
	void set_url(String u);
	void set_text(String t);
	
}
