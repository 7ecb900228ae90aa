package UK.calmebex.Profile;

/**
 * "Related-To" property is used to represent a relationship or 
 * reference between calendar components.
 */
interface RelatedTo {

	/**
	 * Rel type names the kind of link to the component with this uid.
	 */
	void set_relType(String r);
	void set_uid(String u);
	
	String get_relType();
	String get_uid();

}
