/*
 * Routes traffic between the layers above and below to the RexSession that owns it: calls coming
 * down go to that session's calldown, messages coming up go to its up. The layer also holds what
 * every session reads: the upper CallUp, the lower MessageDown, the shared timeout queue, two
 * output buffer pools and two segment numbers. Call init before any traffic, because sessions
 * reach all of these through their layer field.
 */
package UK.co.selvovia.flexinet.rex.layers.rex;

import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.call.Continuation;
import UK.co.selvovia.flexinet.core.call.MessageDown;
import UK.co.selvovia.flexinet.core.call.MessageUp;
import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.util.queue.Queue;

public
class RexLayer  implements MessageUp, CallDown {

  public static final int SEGMENTSIZE=2;

  CallUp up;
  MessageDown down;
  OutputBufferPool dataOutputBufferPool;
  OutputBufferPool datalessOutputBufferPool;

  /**
   * Timer queue shared by all sessions; RexSession adds and moves its entries here, and each entry
   * runs queue_dequeued when it falls due.
   */
  Queue queue;
  int[] ob_template;
  /**
   * Segment each session selects before reading or writing the two-byte type and sequence header.
   */
  int rexsegment;
  /**
   * Segment that holds a serialized exception in ExtendedErrorReply messages.
   */
  int exceptionSegment;

  /** handle call down from flexinet by passing it to the call's RexSession
   */
  public void calldown(CallData d) throws BadCallException {
    ((RexSession)d.session).calldown(d);
  }

  /** handle message from network by passing it to its RexSession
   */
  public Continuation up(InputBuffer buffer, Session session) {
    // The cast assumes that every session passed to this layer is a RexSession.
    return ((RexSession)session).up(buffer, session);
  }

  public void init(int segment, CallUp up, MessageDown down,
		   Queue queue,
		   OutputBufferPool dataOutputBufferPool,
                   OutputBufferPool datalessOutputBufferPool,
                   int exceptionSegment) {

    this.queue = queue;
    this.rexsegment = segment;
    this.dataOutputBufferPool = dataOutputBufferPool;
    this.datalessOutputBufferPool = datalessOutputBufferPool;
    this.up = up;
    this.down = down;
    this.exceptionSegment = exceptionSegment;
  }
}
