/*
 * Stand-in for com.pelririo.Coroutine, the Windows DLL invoker that Jddeml calls, which cannot
 * be had. It is not the real product: no DLL can be called here, so invoke() and wait() report
 * failure and the answers are 0, false and null; DDE then reports no connection.
 */
package com.pelririo;

import java.util.Vector;

public class Coroutine {
    String dll;
    String function;
    /** The arguments in order: String, Integer, Boolean, byte[] or null. */
    Vector args = new Vector();

    public Coroutine() {
    }

    public Coroutine(String dll, String function) {
	this.dll = dll;
	this.function = function;
    }

    public void addArg(String s) {
	args.addElement(s);
    }

    public void addArg(int i) {
	args.addElement(new Integer(i));
    }

    public void addArg(boolean b) {
	args.addElement(new Boolean(b));
    }

    public void addArg(byte[] b) {
	args.addElement(b);
    }

    /** A buffer of len bytes, which the call may fill. */
    public void addArg(byte[] b, int len) {
	args.addElement(b);
    }

    public void addArgNull() {
	args.addElement(null);
    }

    /** Calls function in dll: 0 when the call was made. There is no DLL here, so -1. */
    public int invoke() {
	return -1;
    }

    /** The int argument at index, or the DWORD at the start of a byte[] argument. */
    public int intFromParameterAt(int index) {
	Object o = args.elementAt(index);
	if (o instanceof byte[])
	    return getDWORDAtOffset((byte[]) o, 0);
	return ((Integer) o).intValue();
    }

    public byte[] answerAsBytes(int n) {
	return null;
    }

    public int answerAsInteger() {
	return 0;
    }

    public boolean answerAsBoolean() {
	return false;
    }

    /** Waits for the event handle: 0 when it was signalled. None can be here, so -1. */
    public int wait(int eventHandle, int timeoutMs) {
	return -1;
    }

    /** The little-endian DWORD at off in b. */
    public static int getDWORDAtOffset(byte[] b, int off) {
	return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** n bytes of native memory at ptr; there is none here, so null. */
    public static byte[] byteArrayFromPtr(int ptr, int n) {
	return null;
    }
}
