package UK.co.selvovia.flexinet.mobility;

/**
 * A standard non-failure exception indicating a restart.
 * Subclass of NonFailureRestart.
 */
 
public class Moved extends NonFailureRestart{ 
}
