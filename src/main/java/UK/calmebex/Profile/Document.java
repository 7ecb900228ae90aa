package UK.calmebex.Profile;

/**
*   A generic profiledocument is an entity such as a business card for 
*   an entity, how that entity represents itself to the "outside 
*   world".
*/

interface Document{
/** top level entity, just reference to profilecontrol in entity */
}
