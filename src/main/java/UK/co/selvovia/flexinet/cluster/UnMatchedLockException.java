package UK.co.selvovia.flexinet.cluster;

/**
* This is a rare and unexpected exception.
* Its purpose is to identify an unexpected lock nesting order.
*/

public class UnMatchedLockException extends UK.co.selvovia.flexinet.core.FlexiNetRuntimeException {
}
