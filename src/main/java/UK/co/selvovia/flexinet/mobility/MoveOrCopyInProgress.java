package UK.co.selvovia.flexinet.mobility;

/**
 * Move or copy in progress exception.  Used to prevent a second move or copy
 * before a previous one has finished.
 */

public class MoveOrCopyInProgress extends MoveFailedException{
	/**
	 * Constructor including a descriptive String.
	 */
	public MoveOrCopyInProgress(String s){
		super(s);
	}
	/**
	 * Constructor taking no parameters
	 */
	public MoveOrCopyInProgress(){
		// Thrown without a message by pendMove, syncMove and copy while moving is set.
		super();
	}
}
