/*
 * Empty type passed to Connection.send; it carries no fields.
 */
package DE.zenlara.followme.useraccess;

public class QualityOfService {
}
