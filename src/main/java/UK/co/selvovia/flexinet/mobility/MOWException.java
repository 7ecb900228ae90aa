package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.core.FlexiNetException;

/**
 * General exception related to MOW components
 *
 * @see FlexiNetException
 */
public class MOWException extends FlexiNetException {

/** Construct MOWException with the given string as a message.
*@param    s  string to be used by printStackTrace.
*/
public MOWException( String s ) {
// The message is passed unchanged to FlexiNetException.
super(s);
}

/**
 * Construct MOWException with no message of its own.
 */
public MOWException()  {
super();
}

}
