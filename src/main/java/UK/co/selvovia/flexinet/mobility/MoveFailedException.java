package UK.co.selvovia.flexinet.mobility;

/**
 * Exception describing fail during a move.
 */

public class MoveFailedException extends MOWException{
	/**
	 * Constructor including a descriptive string.
	 */
	public MoveFailedException(String s){
		// The message names the failed stage, such as a refused move.
		super(s);
	}
	/**
	 * Constructor taking no parameters
	 */
	public MoveFailedException(){
		super();
	}

}
