package UK.co.selvovia.flexinet.mobility;

/** The interface of the test agent. */
public interface Echo
{
    /** the agent's name, s, its call count and the name of its place */
    String hello(String s);
    /** syncMove to p */
    void go(Place p) throws MoveFailedException;
    /** pendMove to p twice: what the second one gave */
    String twice(Place p) throws MoveFailedException;
    /** copy to p: the copy */
    Echo copyTo(Place p) throws MoveFailedException;
}
