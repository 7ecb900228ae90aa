package UK.co.selvovia.flexinet.giop.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetException;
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
import UK.co.selvovia.flexinet.core.call.SessionClosedHandler;
import UK.co.selvovia.flexinet.giop.buffer.CDRInputBuffer;
import UK.co.selvovia.flexinet.giop.buffer.CDROutputBuffer;
import UK.co.selvovia.flexinet.giop.util.GIOP;
import UK.co.selvovia.flexinet.util.queue.QueueHandle;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;

import org.omg.GIOP.MsgType_1_1;

/**
 * Handle GIOP layer processing. Queued threads on a passive connection block on the session!
 */
public final class GIOPmessageLayer implements CallDown, MessageUp, SessionClosedHandler
{
	private int               headerSegment;
	private int               contentSegment;

	private CallUp            up;
	private MessageDown       down;

	private OutputBufferPool  outBuffPool;

	// Maximum session length in milliseconds timed against last access or creation
	private long              sessionTimeOut;

	private TimerQueue        queue;

	/**
	 * List of sessions waiting for replies
	 * Each entry points to a linked list of sessions waiting on that address
	 */
	private Hashtable         waiters;

	private static final String fragmentsKey = "giop.fragments";

	/**
	 * Initialise the layer.
	 */
	public void init(int               headerSegment,
	                 int               contentSegment,
	                 CallUp            up,
	                 MessageDown       down,
	                 OutputBufferPool  outBuffPool,
	                 int               timeOutSeconds)
	{
		this.headerSegment  = headerSegment;
		this.contentSegment = contentSegment;
		this.up             = up;
		this.down           = down;
		this.sessionTimeOut = (long) timeOutSeconds * 1000;
		this.outBuffPool    = outBuffPool;
		queue               = new TimerQueue();
		waiters             = new Hashtable();
	}

	public void calldown(CallData callData) throws BadCallException
	{
		Debug.trace(this, "calldown");

		boolean waitForReply;

		try
		{
			sessionInUse(callData.session);
			writeHeader(callData.session, (CDROutputBuffer) callData.outputBuffer, MsgType_1_1.Request);

			Debug.traceX(this, "Buffer on call:");
			Debug.traceX(this, callData.outputBuffer.dump(0x1000));

			// Was the call one-way?
			Boolean oneWay = (Boolean) callData.session.remove("giop.oneway");
			waitForReply = (oneWay == null || !oneWay.booleanValue());

			// Prepare to wait for reply
			if (waitForReply)
			{
				Waiter newWaiter     = new Waiter(callData);
				synchronized (waiters)
				{
					newWaiter.next   = (Waiter) waiters.put(callData.session.addr, newWaiter);
				}
			}

			try
			{
				down.down(callData.outputBuffer, callData.session);
			}
			catch (IOException ioex)
			{
				Debug.trace(this, "Comms problem on call: " + ioex);

				if (waitForReply) getWaiter(callData.session);

				throw new BadCallException(ioex);
			}

			// Sent request. Do we need to wait for a reply?
			if (waitForReply)
			{
				try
				{
					Debug.trace(this, "waiting for reply");
					callData.session.wait();
				}
				catch (InterruptedException iex) {/* Ignore */}

				// Did we get a reply?
				if (callData.inputBuffer == null)
					Debug.traceX(this, "Buffer on reply: null");
				else
				{
					Debug.traceX(this, "Buffer on reply:");
					Debug.traceX(this, callData.inputBuffer.dump(0x1000));
				}

				if (callData.inputBuffer == null)
				{
					// Presumably there was an exception
					if (callData.result instanceof BadCallException)
						throw (BadCallException) callData.result;

					throw new BadCallException("No return data and no exception either!");
				}
			}
		}
		finally
		{
			// We no-longer need the session
			sessionUnused(callData.session);

			callData.outputBuffer.free();
			callData.outputBuffer = null;
		}
	}

	public Continuation up(InputBuffer baseBuffer, Session session)
	{
		if (baseBuffer == null)
			Debug.traceX(this, "Buffer on upcall: null");
		else
		{
			Debug.traceX(this, "Buffer on upcall:");
			Debug.traceX(this, baseBuffer.dump(0x1000));
		}

		sessionInUse(session);

		Continuation cont   = null;

		try
		{
			CDRInputBuffer    buffer  = (CDRInputBuffer) baseBuffer;

			// Was the session closed?
			if (buffer == null)
			{
				Debug.trace(this, "Connection closed: " + session);

				// Remove any fragments waiting on the session
				session.remove(fragmentsKey);

				// Does anyone care?
				Waiter w = getWaiter(session);
				if (w == null)
					Debug.trace(this, "Session not waiting for reply");
				else
				{
					// The session was expecting a reply: abort it
					Debug.trace(this, "Notify waiting session of connection closed");
					w.data.inputBuffer = null;
					w.data.exceptionResult = true;
					w.data.result = new BadCallException("Connection closed");
					w.data.session.notify();
				}
			}
			else
			{
				MsgType_1_1 msgType = readHeader(buffer);

				if (msgType == null)
					// There was a problem with the header
					sendMessageError(session);
				else
				{
					// Is this message a fragment?
					boolean fragment = (buffer.get_data()[6] & 0x02) == 0x02;
					if (fragment)
					{
						// it is, we can't process it here
						Debug.trace(this, "Received a fragment: " + session);

						FragmentHolder holder = (FragmentHolder)session.get(fragmentsKey);
						if (holder != null)
							// This is another fragment in a continuing message
							holder.addFragment(buffer);
						else
						{
							// this is the first fragment in a message
							session.put(fragmentsKey, new FragmentHolder(buffer));

							// Don't free buffer data yet - saved in holder
							baseBuffer = null;
						}
					}
					else
					{
						switch (msgType.value())
						{
							case MsgType_1_1._Request:
							{
								baseBuffer = null;
								cont = handleRequest(buffer, session);
								break;
							}

							case MsgType_1_1._Reply:
							{
								baseBuffer = null;
								cont = handleReply(buffer, session);
								break;
							}

							case MsgType_1_1._CancelRequest:
							{
								cont = handleCancelRequest(buffer, session);
								break;
							}

							case MsgType_1_1._LocateRequest:
							{
								cont = handleLocateRequest(buffer, session);
								break;
							}

							case MsgType_1_1._CloseConnection:
							{
								cont = handleCloseConnection(buffer, session);
								break;
							}

							case MsgType_1_1._MessageError:
							{
								// First delete any partial fragments
								session.remove(fragmentsKey);

								// We can't accept any more data
								Waiter w = getWaiter(session);
								if (w != null)
								{
									w.data.inputBuffer = null;
									w.data.exceptionResult = true;
									w.data.result = new BadCallException("MessageError received!");
									session.notify();
								}
								break;
							}

							case MsgType_1_1._Fragment:
							{
								cont = handleFragment(buffer, session);
								break;
							}

							default:
							{
								Debug.trace(this, "Unexpected message received: " +
								            printMsgType(msgType) +
								            " from: " +
								            session);
								break;
							}
						}
					}
				}
			}
		}
		finally
		{
			// We're done with the session for now
			sessionUnused(session);

			// If needed, free data
			if (baseBuffer != null) baseBuffer.free();
		}

		return cont;
	}

	protected void sendMessageError(Session session)
	{
		CDROutputBuffer msgErrorBuffer = (CDROutputBuffer) outBuffPool.getOutputBufferB();

		try
		{
			writeHeader(session, msgErrorBuffer, MsgType_1_1.MessageError);
			down.down(msgErrorBuffer, session);
		}
		catch (Throwable e)
		{/* Nothing to be done! */}
		finally
		{
			msgErrorBuffer.free();
		}
	}

	protected Continuation handleRequest(CDRInputBuffer buffer, Session session)
	{
		Debug.trace(this, "Received Request: " + session);

		CallData callData = new CallData(buffer, session);
		return new RequestContinuation(callData);
	}

	protected void continueRequest(CallData callData)
	{
		// Ensure that the session doesn't get cleaned up due to a timeout
		sessionInUse(callData.session);

		try
		{
			// Pass call to upper layer for processing
			up.callup(callData);
		}
		catch (Exception ex)
		{
			// Send a MessageError
			sendMessageError(callData.session);

			if (callData.outputBuffer != null)
			{
				callData.outputBuffer.free();
				callData.outputBuffer = null;
			}
		}
		finally
		{
			if (callData.inputBuffer != null)
			{
				callData.inputBuffer.free();
				callData.inputBuffer = null;
			}
		}

		// Did we need to send a reply?
		if (callData.outputBuffer != null)
		{
			try
			{
				writeHeader(callData.session,
				            (CDROutputBuffer) callData.outputBuffer,
				            MsgType_1_1.Reply);
				Debug.traceX(this, "Buffer on send reply:");
				Debug.traceX(this, callData.outputBuffer.dump(0x1000));
				down.down(callData.outputBuffer, callData.session);
			}
			catch (Exception ex)
			{
				Debug.trace(this, "Failed to send reply: " + ex);
			}
			finally
			{
				callData.outputBuffer.free();
				callData.outputBuffer = null;
			}
		}

		// We're done with the session
		sessionUnused(callData.session);
	}

	protected Continuation handleReply(CDRInputBuffer buffer, Session session)
	{
		Debug.trace(this, "Received Reply: " + session);

		// Find session that was expecting a reply
		Waiter w = getWaiter(session);

		if (w == null)
		{
			Debug.trace(this, "Session " + session + " didn't expect a reply!");
			buffer.free();
		}
		else
		{
			// Pass data on to waiting session
			w.data.inputBuffer     = buffer;
			w.data.exceptionResult = false;
			w.data.session.notify();
		}

		// there is no code to be executed
		return null;
	}

	/**
	 * Currently treated as a no-op.
	 * Return normally.
	 * No need to call downcall().
	 */
	protected Continuation handleCancelRequest(CDRInputBuffer buffer, Session session)
	{
		Debug.trace(this, "Received CancelRequest: " + session);
		return null;
	}

	protected Continuation handleLocateRequest(CDRInputBuffer buffer, Session session)
	{
		Debug.trace(this, "Received LocateRequest: " + session);

		CDROutputBuffer  outBuff = (CDROutputBuffer) outBuffPool.getOutputBufferB();

		// Respond assuming the target exists
		try
		{
			writeHeader(session, outBuff, MsgType_1_1.LocateReply);

			// Body
			outBuff.set_segment(contentSegment);
			outBuff.write_ulong(session.remoteid);
			outBuff.write_ulong(1);                // LocateStatusType of OBJECT_HERE
			down.down(outBuff, session);
		}
		catch (IOException ex)
		{
			Debug.trace(this, "Failed to send LocateReply: " + ex);
		}
		finally
		{
			outBuff.free();
		}

		// All done
		return null;
	}

	protected Continuation handleCloseConnection(CDRInputBuffer buffer, Session session)
	{
		Debug.trace(this, "Received CloseConnection: " + session);

		Waiter resend;

		// Take everyone waiting for a reply on this address
		Waiter w = (Waiter) waiters.remove(session.addr);
		if (w == null)
			Debug.trace(this, "No-one affected by this CloseConnection");

		// Normal connection shutdown should not produce an error
		try
		{
			// Close our end of the connection
			down.down(null, session);
		}
		catch (IOException e)
		{
			Debug.trace(this, "IOException on close connection ignored: " + e);
		}

		// Resend all waiting messages
		while (w != null)
		{
			resend = w;
			w = w.next;

			try
			{
				Debug.trace(this, "Trying to resend message for session " + resend.data.session);
				// Retry downcall
				down.down(resend.data.outputBuffer, resend.data.session);
				synchronized (waiters)
				{
					resend.next = (Waiter) waiters.put(session.addr, resend);
				}
				Debug.trace(this, "Resend succeeded");
			}
			catch (Exception ex)
			{
				Debug.trace(this, "Resend failed: " + ex);
				resend.data.inputBuffer     = null;
				resend.data.exceptionResult = true;
				resend.data.result          = new BadCallException(ex); 
				resend.data.session.notify();
			}
		}

		// All done
		return null;
	}

	protected Continuation handleFragment(CDRInputBuffer buffer, Session session)
	{
		Debug.trace(this, "Received Fragment: " + session);

		FragmentHolder holder;
		Continuation cont = null;

		if ((holder = (FragmentHolder)session.get(fragmentsKey)) == null)
		{
			// No fragmented message was started on this session
			// This is not allowed - send a MessageError
			sendMessageError(session);
		}
		else
		{
			// Remove the holder from the session
			session.remove(fragmentsKey);

			// Recover the original incoming message.
			buffer = holder.combineFragments(buffer);

			// Process this message as normal
			cont = up(buffer, session);
		}

		return cont;
	}

	protected MsgType_1_1 readHeader(CDRInputBuffer buffer)
	{
		MsgType_1_1 msgType = null;
		int         segmentLength;

		try
		{
			// Get length of message BODY.
			buffer.set_segment(contentSegment);
			segmentLength = buffer.get_segmentLength();

			// Set buffer to header segment and check size
			buffer.set_segment(headerSegment);
			if (buffer.get_totalLength() < GIOPmessageLayer.SEGMENT_SIZE)
				throw new FlexiNetException("Buffer too short");

			// Deal with GIOP header
			byte[] temp = new byte[GIOP.magic.length];
			buffer.read_octet_array(temp, 0, temp.length);
			for (int i = 0; i < temp.length; i++)
				if (temp[i] != GIOP.magic[i])
					throw new FlexiNetException("Not a GIOP message");

			temp = new byte[2];
			buffer.read_octet_array(temp, 0, temp.length);
			// Our code can default to working with 1.0 or 1.1
			// not worrying about anything above that
			if (temp[0] != 1 || temp[1] > 1)
				throw new FlexiNetException("Unknown GIOP version");

			// Use the flags to determine endianness
			buffer.setLittleEndian((buffer.read_octet() & 0x01) != 0);

			// Decode message type
			msgType = MsgType_1_1.from_int(buffer.read_octet());

			if (buffer.read_ulong() != segmentLength)
				throw new FlexiNetException("Length doesn't match header");
		}
		catch (Throwable e)
		{
			Debug.trace(this, "failed to read GIOP header: " + e);
			if (Debug.tracing(this))
				e.printStackTrace();

			// Signal failure
			msgType = null;
		}

		return msgType;
	}

	protected void writeHeader(Session session, CDROutputBuffer buffer, MsgType_1_1 type)
	{
		int     segmentLength;
		byte    msgType = (byte) type.value();

		// Write message header
		buffer.set_segment(contentSegment);
		segmentLength = buffer.get_segmentLength();
		buffer.set_segment(headerSegment);
		buffer.write_octet_array(GIOP.magic, 0, GIOP.magic.length);
		byte[] version = (byte[]) session.get("giop.version");
		if (version == null)
			version = GIOP.version_1_0;
		buffer.write_octet_array(version, 0, version.length);
		buffer.write_octet((byte) 0);          // Flags: default to big-endian
		buffer.write_octet(msgType);
		buffer.write_ulong(segmentLength);
	}

	protected Waiter getWaiter(Session session)
	{
		synchronized (waiters)
		{
			Waiter waiter  = (Waiter) waiters.get(session.addr);
			Waiter prev    = waiter;

			// Look for session in list
			while (waiter != null && waiter.data.session != session)
			{
				prev   = waiter;
				waiter = waiter.next;
			}

			if (waiter != null)
			{
				// Found it: remove the waiter
				if (waiter == prev)
				{
					// At the head of the list
					if (waiter.next == null)
						// And the only entry
						waiters.remove(session.addr);
					else // The new head of the list is:
						waiters.put(session.addr, waiter.next);
				}
				else
					// In the middle somewhere
					prev.next = waiter.next;
			}

			return waiter;
		}
	}

	/**
	 * Prevent a session from being cleaned up by timeout since we need it.
	 */
	protected void sessionInUse(Session s)
	{
		synchronized (s)
		{
			if (s.queue_handle != null && !(s.queue_handle instanceof InUseQueueHandle))
			{
				queue.remove(s.queue_handle);
				s.queue_handle = null;
			}

			if (s.queue_handle == null)
				Debug.trace(this, "Started using session: " + s);

			// Reserve session: prevents clean-up by timer queue
			s.queue_handle = new InUseQueueHandle(s.queue_handle);
		}
	}

	/**
	 * Allow a session to be cleaned up by timeout since we're done.
	 */
	protected void sessionUnused(Session s)
	{
		synchronized (s)
		{
			if (s.queue_handle instanceof InUseQueueHandle)
				s.queue_handle = ((InUseQueueHandle) s.queue_handle).getPrevious();

			if (s.queue_handle == null)
			{
				// Allow session to expire
				s.queue_handle = queue.add(s, System.currentTimeMillis() + sessionTimeOut);

				Debug.trace(this, "Stopped using session: " + s);
			}
		}
	}

	/**
	 * Timer pop: the session has timed out.
	 */
	public void sessionExpired(Session session)
	{
		Debug.trace(this, "Session: " + session + " timed out");

		CDROutputBuffer outBuff = (CDROutputBuffer) outBuffPool.getOutputBufferB();

		try
		{
			session.queue_handle = null;

			// Connection-oriented?
			if (session.get("giop.connectionId") != null)
			{
				// Send a CloseConnection
				writeHeader(session, outBuff, MsgType_1_1.CloseConnection);
				down.down(outBuff, session);
			}
		}
		catch (Throwable ex)
		{
			//Badness!
		}
		finally
		{
			outBuff.free();
			session.free();
		}
	}

	protected String printMsgType(MsgType_1_1 type)
	{
		Field []   fields = (msgTypeClass != null ?
		                     msgTypeClass :
		                     (msgTypeClass = loadClass("org.omg.GIOP.MsgType_1_1"))).getFields();
		int        value  = type.value();
		String     result = "Unknown (" + value + ")";

		try
		{
			result = fields[value].getName().substring(1);
		}
		catch (Exception ex)
		{
			// Keep the "Unknown" description
		}

		return result;
	}

	static Class msgTypeClass;

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException  ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public final static int     SEGMENT_SIZE = 12;

	protected class RequestContinuation implements Continuation
	{
		public CallData data;

		public RequestContinuation(CallData data)
		{
			this.data = data;
		}

		public void Continue()         {continueRequest(data);}
	}

	protected static class InUseQueueHandle implements QueueHandle
	{
		protected QueueHandle previous;

		public InUseQueueHandle(QueueHandle previous)
		{
			this.previous = previous;
		}

		public QueueHandle getPrevious()     {return previous;}
	}

	protected static class Waiter
	{
		public Waiter(CallData data) {this.data = data;}

		public Waiter next = null;
		public CallData data;
	}

	protected static class FragmentHolder
	{
		private CDRInputBuffer buffer;
		private byte[][]       fragments;
		private int[]          fragmentLengths;
		private int            totalLength;
		private int            count;

		public FragmentHolder(CDRInputBuffer firstFragment)
		{
			// Stash fragmented mesage
			this.buffer     = firstFragment;
			// Assume that messages are fragmented infrequently
			this.fragments  = new byte[10][];
			fragmentLengths = new int[fragments.length];
			count           = 0;
		}

		/**
		 * Assume the buffer has been aligned.
		 */
		public void addFragment(CDRInputBuffer buffer)
		{
			if (count == fragments.length)
			{
				// Expand fragment array
				byte[][] newFragments  = new byte[count * 2][];
				int[]    newLengths    = new int[count * 2];

				// Copy data
				for (int i = 0; i < count; i++)
				{
					newFragments[i] = fragments[i];
					newLengths[i]   = fragmentLengths[i];
				}

				fragments       = newFragments;
				fragmentLengths = newLengths;
			}

			// Add fragment (copied, since the buffer is freed by the caller)
			byte[] data = new byte[buffer.get_totalLength()];
			System.arraycopy(buffer.get_data(), 0, data, 0, data.length);
			fragments[count] = data;
			fragmentLengths[count] = buffer.get_totalLength() - GIOPmessageLayer.SEGMENT_SIZE;
			totalLength += fragmentLengths[count++];
		}

		public CDRInputBuffer combineFragments(CDRInputBuffer buffer)
		{
			byte[] firstBuffer    = this.buffer.get_data();
			int    firstSize      = this.buffer.get_totalLength();
			byte[] lastBuffer     = buffer.get_data();
			int    lastSize       = buffer.get_totalLength() - GIOPmessageLayer.SEGMENT_SIZE;
			byte[] originalBuffer;
			int    originalOffset = 0;
			int    originalSize   = (totalLength += firstSize + lastSize);

			if (firstBuffer.length < originalSize)
			{
				// Allocate new buffer and copy original data in
				originalBuffer = new byte[originalSize];
				System.arraycopy(firstBuffer, 0, originalBuffer, originalOffset, firstSize);
				originalOffset = firstSize;
			}
			else
			{
				// Buffer was oversize - reuse
				originalBuffer = firstBuffer;
				originalOffset = firstSize;
			}

			// Copy remaining fragments, skipping their headers
			for (int i = 0; i < count; i++)
			{
				System.arraycopy(fragments[i],
				                 GIOPmessageLayer.SEGMENT_SIZE,
				                 originalBuffer,
				                 originalOffset,
				                 fragmentLengths[i]);

				originalOffset += fragmentLengths[i];
			}

			// Finally, deal with the last fragment
			System.arraycopy(lastBuffer,
			                 GIOPmessageLayer.SEGMENT_SIZE,
			                 originalBuffer,
			                 originalOffset,
			                 lastSize);

			// Turn off the fragment bit
			originalBuffer[6] &= ~0x02;

			// Update the message size in the header
			int     bodySize = originalSize - GIOPmessageLayer.SEGMENT_SIZE;
			boolean little   = (originalBuffer[6] & 0x01) != 0;
			for (int i = 0; i < 4; i++)
				originalBuffer[little ? 8 + i : 11 - i] = (byte) (bodySize >>> (8 * i));

			// Parcel up the data
			this.buffer.reset(originalBuffer, 0, originalSize);

			// All done
			return this.buffer;
		}
	}
}
