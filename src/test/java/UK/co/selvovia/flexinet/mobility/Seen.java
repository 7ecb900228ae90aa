package UK.co.selvovia.flexinet.mobility;

/** What the AWT test cluster has seen. */
public interface Seen
{
    /** the last action command and the thread group it came in on */
    String last();
}
