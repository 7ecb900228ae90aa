package UK.calmebex.Profile;

/**
 * The "Agent" property allows vCards to represent entities that act on 
 * behalf of the contact associated with the vCard.  Typical agent 
 * entities include administrative and secretarial assistants.
 */
interface Agent {

	/**
	 * The agent is kept as a single string value.
	 */
	void set_value(String v);
	
	String get_value();

}
