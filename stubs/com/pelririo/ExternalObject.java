/*
 * Stand-in for com.pelririo.ExternalObject, a pointer into native memory for the Windows DLL
 * invoker, which cannot be had. It is not the real product: there is no native memory here, so
 * the bytes read are zero and the string is null.
 */
package com.pelririo;

public class ExternalObject {
    /** The address. */
    public int value;
    public int length;

    public void setValue(int value) {
	this.value = value;
    }

    public byte[] valueAsByteArray(int n) {
	return new byte[n];
    }

    public String valueAsString() {
	return null;
    }
}
