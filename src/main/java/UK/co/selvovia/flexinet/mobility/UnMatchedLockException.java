package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;

/**
 * Unexpected unlocking of an object.
 */

public class UnMatchedLockException extends FlexiNetRuntimeException {
	/**
	 * Constructor with no parameters
	 */
	public UnMatchedLockException(){
 		// Unchecked, since MoveThread.run calls unlock without catching or declaring it.
 		super();
	}
}
