package UK.co.selvovia.flexinet.mobility;

/**
 * A non failure Restart
 */
public class Copied extends NonFailureRestart{}
