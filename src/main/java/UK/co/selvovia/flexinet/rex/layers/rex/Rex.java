package UK.co.selvovia.flexinet.rex.layers.rex;

/**
 * Protocol constants for Rex. Message type codes go in the first header byte of every message.
 * Times are in milliseconds. Retry limits are compared against pre-incremented counters in
 * RexSession.
 */
class Rex {
    public static final int Reply = 0;
    public static final int Request = 1;
    public static final int Probe = 2;
    public static final int RequestAck = 3;
    public static final int ReplyAck = 4;
    public static final int ErrorReply = 5;
    public static final int ExtendedErrorReply = 6;
    /**
     * Time base in milliseconds: 20*second is 20000 and minute is 60000.
     */
    public static final int second = 1000;
    public static final int minute = 60*second;
    
    /** 
     * The time to wait for the oRRB to receive an
     * oRRC Reply Ack for its first Reply message.
     */
    public static final int ReReplyTimeout = 60*second;
    
    /**
     * The maximum number of times a oRRB will resend
     * a Reply message before returning to the Idle
     * state and dropping the Reply message. 
     */
    public static final int MaxReReplies = 5;
    
    /**
     * The time to wait for an iRCC to receive an
     * iRRB Request Ack for its first (unacked)
     * Request message.
     */
    public static final int ReRequestTimeout = 5*second;

    /**
     * The maximum number of times an iRCC
     * will resend its Request message. 
     */
    public static final int MaxReRequests = 2;
    
    /**
     * The time for an iRCC to wait
     * for a response after sending a Probe.
     */
    public static final int ReProbeTimeout = 20*second;
    
    /**
     * The number of times an iRCC will
     * send iRRB a Probe message after receiving an
     * iRRB Request Ack before giving up
     * and failing the call. 
     */
    public static final int MaxReProbes = 3;
    
    /**
     * The time for a oRRB, which has
     * sent an oRRC Reply Ack but no further Reply,
     * to wait before the session is freed.
     */
    public static final int ServerReCycleTimeout = 60*second;
    
    /**
     * The time for an iRCC, which has
     * received an iRRB Reply Ack but made no further
     * Request, to wait before the session is freed.
     */
    public static final int ClientReCycleTimeout = 60*second;
    
    /**
     * The time for an iRCC to wait
     * before sending an iRRB Probe
     * after receiving an iRRB Request Ack.
     */
    
    public static final int ProbeDelay = 20*second;
    
    /**
     * Factor by which the probe delay grows after
     * each acknowledged Probe.
     */
    public static final double ProbeDelayMultiplier = 2.0;
    
    /**
     * The maximum time for an iRCC to wait
     * before re-sending an iRRB Probe
     * after receiving an iRRB Request Ack.
     */
    public static final int ProbeDelayMax = 10*minute;

    // Session states
    public static final int Dormant = 0;
    /**
     * State codes are only compared with == in RexSession, so they must stay distinct. Gaps are
     * allowed, and no state uses 2.
     */
    public static final int Idle = 1;
    public static final int InCall = 3;
    public static final int Replied = 4;
    public static final int Called = 5;
    public static final int Waiting = 6;
    public static final int Probed = 7;

    /**
     * Fresh marks a session just handed out by RexSessionPool. The Pending_* states carry a call's
     * outcome from the receiving or timeout path to the client thread waiting in calldown.
     */
    public static final int Fresh = 8;
    public static final int Pending_Success = 9;
    public static final int Pending_LocalFail = 10;
    public static final int Pending_RemoteFail = 11;
    public static final int Pending_ExtendedRemoteFail = 12;

    /**
     * Name used in trace output. Any code outside 0..6 gives "Invalid(n)", for example
     * "Invalid(9)".
     */
    public static final String msgtype(int t) {
	switch (t) {
	case Reply: return "Reply";
	case Request: return "Request";
	case Probe: return "Probe";
	case RequestAck: return "RequestAck";
	case ReplyAck: return "ReplyAck";
	case ErrorReply: return "ErrorReply";
	case ExtendedErrorReply: return "ExtendedErrorReply";
	}
	return new StringBuffer("Invalid(").append(t).append(")").toString();
    }

    /**
     * Name used in trace output. Codes without a case here give "Invalid(n)".
     */
    public static final String state(int s) {
	switch (s) {
	case Dormant:			return "Dormant";
	case Idle:			return "Idle";
	case InCall:			return "InCall";
	case Replied:			return "Replied";
	case Called:			return "Called";
	case Waiting:			return "Waiting";
	case Probed:			return "Probed";
	case Fresh:			return "Fresh";
	case Pending_Success:		return "Pending_S";
	case Pending_LocalFail:		return "Pending_LF";
	case Pending_RemoteFail:	return "Pending_RF";
	case Pending_ExtendedRemoteFail:	return "Pending_ERF";
	}
	return new StringBuffer("Invalid(").append(s).append(")").toString();
    }
}
