/*
 * Declares the control point for one profile's card data, from names and addresses to keys and
 * diaries. It also returns the Document entity the profile belongs to.
 */
package UK.calmebex.Profile;

/** 
* ProfileControle controlls the profile
* therefore it contains and set all the static data used in the profile
*/
public interface ProfileControl {

	/** getter and setter **/
	Document getInterface();
	Document getEntity();
	
	/**
	 * The structured name is an N object with separate parts, while the formatted name fn is a
	 * single string.
	 */
	void set_n(N n);
	void set_fn(String f);
	void set_nickname(String n);
	void set_photo(String p);
	void set_bday(String b);

	N get_n();
	String get_fn();
	String get_nickname();
	String get_photo();
	String get_bday();
	
	/**
	 * Repeatable card items such as addresses, labels, phones, emails, agents, keys and diaries
	 * are stored by int position, and each getter takes the same position its setter used.
	 */
	void set_adr(int i, Adr a);
	void set_label(int i, Label l);
	Adr get_adr(int i);
	Label get_label(int i);
	
	void set_tel(int i, Tel t);
	void set_email(int i, Email e);
	Tel get_tel(int i);
	Email get_email(int i);

	void set_tz(String t);
	void set_geo(String g);
	String get_tz();
	String get_geo();

	void set_agent(int i, Agent a);
	void set_title(String t);
	void set_role(String r);
	void set_logo(String l);
	void set_org(String o);
	Agent get_agent(int i);
	String get_title();
	String get_role();
	String get_logo();
	String get_org();

	void set_text(String t);
	void set_prodID(String p);
	void set_rev(String r);
	void set_sortString(String s);
	void set_sound(String s);
	void set_uid(String u);
	void set_url(String u);
	void set_version(String v);
	String get_text();
	String get_prodID();
	String get_rev();
	String get_sortString();
	String get_sound();
	String get_uid();
	String get_url();
	String get_version();

	void set_key(int i, Key k);
	void set_class(String c);
	void set_password(String p);
	Key get_key(int i);
	String get_class();
	String get_password();
    
    void set_diary(int i, Diary d);
	Diary get_diary(int i);
}
