package UK.co.selvovia.flexinet.util.queue;

/**
 * The token a Queue gives back for an entry, to remove or move it later.
 */

public interface QueueHandle
{
}
