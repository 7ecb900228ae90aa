package UK.co.selvovia.flexinet.mobility.comms;

import UK.co.selvovia.flexinet.core.naming.UnknownNameException;

/**
 * This exception is thrown in response to an invocation when the
 * name directing that invocation is shown to be out of date.
 *
 */

public class OutdatedNameException extends UnknownNameException
{}
