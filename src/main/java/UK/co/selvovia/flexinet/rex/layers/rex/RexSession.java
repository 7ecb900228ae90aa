/*
 * Runs one end of a request/reply exchange as a state machine, and the same object can serve as
 * client or server. As client, calldown stamps a Request, starts a retry timer, sends, then waits
 * until up (on a matching reply) or queue_dequeued (on giving up) sets a Pending_ state and
 * notifies. As server, up accepts a new Request and returns this session as the Continuation, and
 * Continue passes the request up, sends the reply and keeps it in store for resending until a
 * ReplyAck. The timers run through layer.queue and end in queue_dequeued. Every message starts
 * with a one-byte type and the one-byte lastsequence.
 */
package UK.co.selvovia.flexinet.rex.layers.rex;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.Continuation;
import UK.co.selvovia.flexinet.core.call.MessageUp;
import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.util.queue.Queueable;

import java.io.IOException;

import static UK.co.selvovia.flexinet.rex.layers.rex.Rex.*;

final class
RexSession extends Session
  implements MessageUp, Queueable, Continuation {


  /**
   * Holds one of Rex's state constants; calldown waits while the state is Called, Waiting or
   * Probed, and a Pending_ value carries the outcome back to it.
   */
  int state;

  /**
   * Sequence byte, 0 to 255, stamped on every outgoing message and compared with every incoming
   * one; the client advances it once per call and the server adopts the sequence of each request
   * it accepts.
   */
  int lastsequence;

  /**
   * Message kept for resending: the Request while Called, the reply while Replied; it is freed and
   * set to null once acknowledged or abandoned.
   */
  OutputBuffer store;

  RexLayer layer;

  /**
   * Counts resends or probes in the current state and is reset to zero when the state is entered.
   */
  int noretries;

  /**
   * Current probe wait: it starts at ProbeDelay, doubles on each probe ack and is capped at
   * ProbeDelayMax, e.g. 20s, 40s, 80s, 160s, 320s, then 640s capped to 600s.
   */
  long delay;

  /**
   * Request buffer held from the moment up returns this session until Continue consumes it.
   */
  InputBuffer continuation_buffer;

  /**
   * The client's in-progress CallData, through which up hands the reply buffer to the waiting
   * calldown; null outside a call.
   */
  CallData call_data;


  public String  toString()  {
    return super.toString() +  "{"  +  "state=" + state(state)  +  "}" ;
  }

  public final void queue_dequeued() {
    Debug.trace(this, "Timeout occurred " + this);
    int tmp;
    switch (state) {
    // This session sat idle through a whole recycle wait, so free sets it Dormant and returns it.
    case Idle:
      Debug.trace(this, "mark session as dormant");
      free();
      return;

    case Replied:
      // The pre-increment means that with MaxReReplies 5 the reply is resent on timeouts 1 to 4
      // and dropped on the fifth.
      if (++noretries < MaxReReplies) {
        Debug.trace(this, "Resend reply (unacked)");
        // store is sent without being freed here, so it stays available for the next resend or a
        // Probe.
        sendDown(store);
        queue(ReReplyTimeout);
      }
      else {
        Debug.trace(this, "Drop unacked reply (!!warning!!)");
        store.free();
        store = null;
        // Can accept another call.
        state = Idle;
        // Adds a new entry for the recycle wait; when it fires, the Idle case frees the session.
        queue(ServerReCycleTimeout);
      }
      return;

    case Called:
      // With MaxReRequests 2 the first timeout resends the request and the second fails the call,
      // about 10 seconds after the first send.
      if (++noretries < MaxReRequests) {
        Debug.trace(this, "ReRequest " + noretries + " of " + MaxReRequests);
        sendDown(store);
        queue(ReRequestTimeout);
      }
      else {
        Debug.help("Rex: Server unresponsive, fail");
        store.free();
        store = null;
        // Ends calldown's wait loop and makes it throw; no entry is added here, so calldown's
        // LocalFail branch adds one.
        state = Pending_LocalFail;
        notify();
      }
      return;

    // The probe delay has passed since the last RequestAck, so the client asks the server whether
    // it still holds the call; noretries restarts at zero to count probes.
    case Waiting:
      Debug.trace(this, "send probe");
      {
        OutputBuffer b = makeRexMessage(Probe);
        sendDown(b);
        b.free();
      }
      noretries = 0;
      state = Probed;
      queue(ReProbeTimeout);
      return;

    case Probed:
      // With MaxReProbes 3, a probe left unanswered after ReProbeTimeout is followed by up to two
      // more probes, and the call fails on the third silent timeout.
      tmp = ++noretries;
      if (tmp < MaxReProbes) {
        Debug.trace(this, "no response from probe, reprobe "+tmp+"of "+MaxReProbes);
        OutputBuffer b = makeRexMessage(Probe);
        sendDown(b);
        b.free();
        queue(ReProbeTimeout);
      }
      else {
        Debug.help("Rex: Tried "+MaxReProbes+" probes without reply - failing");
        state = Pending_LocalFail;
        notify();
      }
      return;

    // Reached for states that never keep a timer, such as InCall or any Pending_ state.
    default:
      Debug.bug("Rex: Timeout in bad state "+state);
      return;
    } // end switch
  }

  /** handle a Rex message received from the layer below
   *
   */
  public final Continuation up(InputBuffer buffer, Session session) {
    Debug.assert_(session == this, "Rex: called wrong session");
    // The header lives in the rex segment, so it is selected before either byte is read.
    buffer.set_segment(layer.rexsegment);
    // The -1 defaults mean that a failed read reaches the default case of the switch below, which
    // discards the buffer.
    int msgtype = -1;
    int sequence = -1;

    try {
      msgtype = buffer.readByte();
      Debug.traceX(this, "received "+msgtype(msgtype)+" in state "+state(state));
      // Local sequence number (request, probe) or number of request (reply)
      sequence = buffer.readByte()&0xFF;
      Debug.traceX(this, "seq="+sequence+" last="+lastsequence);
    }
    catch (Throwable thrown) {
      Debug.traceX(this, "unexpected exception in up: "+thrown);
    }
    OutputBuffer b;

    switch (msgtype) {

    case Reply:
    case ErrorReply:
    case ExtendedErrorReply:
      switch (state) {
      case Called:
      case Waiting:
      case Probed:
        // A reply must carry this call's sequence; replies to earlier calls are dropped.
        if (sequence != lastsequence) {
          Debug.trace(this, "Out of sequence Reply");
          buffer.free();
          return null;
        }
        else {
          // store is still set only in Called, when the Request was never acked; Waiting and
          // Probed have already freed it.
          if (store != null) {
            store.free();
            store = null;
          }
          switch (msgtype) {
          case Reply:
            state = Pending_Success;
            break;
          case ErrorReply:
            state = Pending_RemoteFail;
            break;
          case ExtendedErrorReply:
            state = Pending_ExtendedRemoteFail;
            break;
          }
          // The buffer passes to the caller through call_data (the same object as calldown's d),
          // so it is not freed here.
          call_data.inputBuffer = buffer;
          // Acked at once, so the server frees the reply it keeps for resending.
          b = makeRexMessage(ReplyAck);
          sendDown(b);
          b.free();
          // Wakes calldown, whose loop now sees a Pending_ state.
          notify();
          return null;
        }
      // In Idle, a reply with the matching sequence means the server never got the ReplyAck, so
      // control falls through to acknowledge it again; in Fresh, any reply is acknowledged.
      case Idle:
        if (sequence != lastsequence) {
          Debug.trace(this, "Out of sequence Reply");
          buffer.free();
          return null;
        }
        break;
      case Fresh:
        break;
      default:
        Debug.trace(this, "Unexpected Reply");
        buffer.free();
        return null;
      }
      // Only the ack matters for a repeated reply: the body is discarded and the server is told to
      // stop resending.
      buffer.free();
      b = makeRexMessage(ReplyAck);
      Debug.trace(this, "send ReplyAck");
      sendDown(b);
      b.free();
      return null;

    case Request:
      // A request with the current sequence repeats one this session already took.
      if (sequence == lastsequence) {
        // duplicate request OR server sent a second request - still in call.
        Debug.trace(this, "duplicate request or request sent to client");
        buffer.free();
        switch (state) {
        case Replied:
          // Duplicate request
          sendDown(store);
          return null;
        // Still working on the call, so an ack moves the client from resending to probing.
        case InCall:
          b = makeRexMessage(RequestAck);
          sendDown(b);
          b.free();
          return null;
        case Idle:
          return null;
        default:
          Debug.trace(this, "Call in bad state "+state);
          return null;
        }
      }

      // A new sequence is accepted only when this session is not already serving a call.
      switch (state) {
      case Idle:
        // Drops the recycle timer so it cannot free the session mid-call; Continue later adds a
        // re-reply timer.
        layer.queue.remove(queue_handle);
        break;

      case Fresh:
        break;

      // A new request shows the client has finished with the previous reply, so the kept reply and
      // its resend timer are dropped.
      case Replied:
        // What if this is still not acked?
        store.free();
        store = null;
        layer.queue.remove(queue_handle);
        break;

      case InCall:
        Debug.trace(this, "already processing call");
        buffer.free();
        return null;

      default:
        Debug.trace(this, "Request when in bad state "+state);
        buffer.free();
        return null;
      }
      Debug.trace(this, "new request"); // new Request parsed
      // Adopts the client's sequence so the replies and acks sent back carry it.
      lastsequence = sequence;
      state = InCall;
      continuation_buffer = buffer;
      // Returning this lets the caller run Continue later, with the request in
      // continuation_buffer.
      return this;

    // Server side: the RequestAck sent while InCall is what the client treats as a probe ack, and
    // in Replied the kept reply is resent.
    case Probe:
      buffer.free();
      if (sequence != lastsequence) {
        Debug.trace(this, "Out of sequence probe - ignore");
        return null;
      }
      switch (state) {
      case InCall:
        b = makeRexMessage(RequestAck);
        sendDown(b);
        b.free();
        return null;
      case Replied:
        sendDown(store);
        return null;
      default:
        Debug.trace(this, "bad probe");
      }
      return null;

    case RequestAck:
      buffer.free();
      if (sequence != lastsequence) {
        Debug.trace(this, "Out of sequence RequestAck");
        return null;
      }
      switch (state) {
      case Idle:
        return null;

      case Waiting:
        // Duplicate ack.
        return null;

      // The request arrived, so resending stops and the re-request timer becomes the first probe
      // timer.
      case Called:
        // Received ack for request
        store.free();
        store = null;
        delay = ProbeDelay;
        requeue(delay);
        state = Waiting;
        return null;

      // Each acked probe doubles the wait before the next one, e.g. 20s becomes 40s, and the cap
      // is applied below.
      case Probed:
        // Received ack for probe.
        delay = (int)(delay * ProbeDelayMultiplier);

        if (delay > ProbeDelayMax) {
          delay = ProbeDelayMax;
        }

        requeue(delay);

        state = Waiting;

        return null;

      default:
        Debug.trace(this, "Unexpected RequestAck");
        return null;
      }

    // Server side: the client holds the reply, so the kept copy is freed and the recycle timer
    // starts.
    case ReplyAck:
      buffer.free();
      if (sequence != lastsequence) {
        Debug.trace(this, "Out of sequence ReplyAck");
        return null;
      }
      switch (state) {
      case Replied:
        store.free();
        store = null;
        state = Idle;
        requeue(ClientReCycleTimeout);
        return null;

      case Idle:
        // late
        return null;

      default:
        Debug.trace(this, "Unexpected ReplyAck");
        return null;
      }

    default:
      Debug.trace(this, "unknown message type");
      // discard garbage
      buffer.free();
      return null;
    }  // end switch
  }


  /**
   * Runs on the server after up returns this session: it passes the request up, picks Reply,
   * ErrorReply or ExtendedErrorReply, sends the result and keeps it for resending.
   */
  public final void Continue() {
    // pass the received request up and send back its reply
    CallData d = new CallData(continuation_buffer, this);
    int replyType = Reply;

    try {
      // callup fills d.outputBuffer with the reply payload.
      layer.up.callup(d);
    }
    catch (BadCallException thrown) {
      Debug.trace(this, "Exception during callup, generating ErrorReply", thrown);
      // On failure the request input is discarded.
      if (d.inputBuffer != null) {
        d.inputBuffer.free();
        d.inputBuffer = null;
      }
      replyType = ErrorReply;
      // Compares the exact class, not instanceof: a plain BadCallException gets an empty
      // ErrorReply, while any subclass is serialized into exceptionSegment and becomes
      // ExtendedErrorReply if serialize returns true. The class lookup is cached in a static field
      // on first use.
      if (thrown.getClass() ==
          (badCallExceptionClass != null?
           badCallExceptionClass:
           (badCallExceptionClass =
            classForName("UK.co.selvovia.flexinet.core.call.BadCallException")))) {
        if (d.outputBuffer == null) {
          d.outputBuffer = layer.datalessOutputBufferPool.getOutputBufferB();
        }
      } else {
        if (d.outputBuffer == null) {
          d.outputBuffer = layer.dataOutputBufferPool.getOutputBufferB();
        }
        try {
          d.outputBuffer.set_segment(layer.exceptionSegment);
          if (thrown.serialize(d.outputBuffer)) {
            replyType = ExtendedErrorReply;
          }
        }
        catch (Exception ex) {
          // A serialization failure leaves the type as ErrorReply.
          Debug.trace(this, "Exception during serialisation of exception");
          Debug.trace(this, ex.toString());
          ex.printStackTrace();
        }
      }
    }

    // Writes the type and sequence header into the reply buffer's rex segment.
    makeRexMessage(d.outputBuffer, replyType);

    // store, state Replied and the re-reply timer are set together with the send under this
    // session's lock; the ReplyAck and Probe handling in up depends on the Replied state and on
    // store.
    synchronized (this) {
      store = d.outputBuffer;
      sendDown(d.outputBuffer);
      noretries = 0;
      state = Replied;
      queue(ReReplyTimeout);
    }
  }

  // runs in the client thread
  public final void calldown(CallData d) throws BadCallException {
    // Runs in the client thread: it sends the request and blocks until the reply, a remote failure
    // or a local give-up.
    Debug.trace(this, "start call");
    // Precondition: only a Fresh session (new from the pool) or an Idle one (its last call
    // finished) may start a call.
    Debug.assert_(state == Idle ||
                  state == Fresh,
                  "Rex: Unexpected state in Client call");
    // store keeps the request so queue_dequeued can resend it.
    store = d.outputBuffer;
    // The sequence wraps from 255 to 0; the first call on a Fresh session (sequence 0) uses 1.
    lastsequence = (lastsequence + 1)%256;
    makeRexMessage(d.outputBuffer, Request);

    noretries = 0;
    // A Fresh session has no queue entry yet, so one is added instead of moved.
    if (state == Idle) {
      // an Idle session is still on the queue
      requeue(ReRequestTimeout);
    } else {
      queue(ReRequestTimeout);
    }
    state = Called;
    Debug.trace(this, "send request");
    // up reaches this CallData to hand over the reply buffer.
    call_data = d;
    sendDown(d.outputBuffer);
    // The session now owns the request through store, so the caller loses its reference.
    d.outputBuffer = null;

    boolean interrupted = false;
    // Loops until a Pending_ state appears; an interrupt is recorded and restored afterwards
    // rather than ending the wait early.
    while (state == Called || state == Waiting || state == Probed) {
      try {
        Debug.trace(this, "await reply");
        wait();
      }
      catch (InterruptedException ignore) { interrupted = true; }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    Debug.trace(this, "reply rendezvous");

    // Returning to Idle before dispatch lets the next calldown pass the assertion.
    int pending_state = state;
    state = Idle;
    call_data = null;

    switch (pending_state) {
    case Pending_Success:
      Debug.trace(this, "(client) call complete, return result");
      // The result is left in d.inputBuffer for the caller.
      requeue(ClientReCycleTimeout);
      return;

    case Pending_RemoteFail:
      Debug.trace(this, "(client) call failed remotely (unknown)");
      requeue(ClientReCycleTimeout);
      d.inputBuffer.free();
      d.inputBuffer = null;
      throw new BadCallException("Failed remotely (unspecified reason)");

    // The timer entry already fired in queue_dequeued, so a new one is added instead of moved.
    case Pending_LocalFail:
      queue(ClientReCycleTimeout);
      throw new BadCallException("Failed to contact server");

    case Pending_ExtendedRemoteFail:
      Debug.trace(this, "(client) call failed remotely");
      requeue(ClientReCycleTimeout);
      // The exception was serialized into exceptionSegment by the server's Continue.
      d.inputBuffer.set_segment(layer.exceptionSegment);
      BadCallException exception = BadCallException.deserialize(d.inputBuffer);
      d.inputBuffer.free();
      d.inputBuffer = null;
      throw exception;

    default:
      return;
    }
  }


  /**
   * state starts at its default of 0, Dormant; the pool's init then sets Fresh.
   */
  RexSession(RexLayer layer) {
    this.layer = layer;
    lastsequence = 0;
    noretries = 0;
  }

  /**
   * Dormant marks the session as returned before the superclass releases it.
   */
  public void free() {
    state = Dormant;
    super.free();
  }

  /** queue this session to have queue_dequeued called after millisecTimeout millis */
  private final void queue(long millisecTimeout) {

    // The queue is keyed by absolute time, so the timeout is added to the current clock.
    long nextRunTimeMillis = System.currentTimeMillis() + millisecTimeout;
    // queue_handle is kept for later requeue and remove calls on this entry.
    queue_handle = layer.queue.add(this, nextRunTimeMillis);
  }

  /** move entry for this session to have queue_dequeued called after millisecTimeout millis */
  private final void requeue(long millisecTimeout) {

    long nextRunTimeMillis = System.currentTimeMillis() + millisecTimeout;
    layer.queue.move(queue_handle,  nextRunTimeMillis);
  }

  /**
   * Header-only message in a dataless buffer; the caller frees it after sending.
   */
  private final OutputBuffer makeRexMessage(int type) {
    OutputBuffer b = layer.datalessOutputBufferPool.getOutputBufferB();

    makeRexMessage(b, type);
    return b;
  }

  /**
   * Header layout: the type byte, then lastsequence; a failed write is only logged.
   */
  private final void makeRexMessage(OutputBuffer b, int type) {
    b.set_segment(layer.rexsegment);
    try {
      b.writeByte(type);
      b.writeByte(lastsequence);
    }
    catch (Throwable thrown) {
      Debug.bug("Unexpected exception in write "+thrown);
    }
  }

  /**
   * Send errors are only traced; any timer already queued still handles the resend or the failure.
   */
  private final void sendDown(OutputBuffer b) {
    try {
      layer.down.down(b, this);
    }
    catch (IOException e) {
      Debug.trace(this, "Error on message send: "+e);
    }
  }

  // class loaders
  static Class badCallExceptionClass;

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
