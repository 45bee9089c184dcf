/*
 * Contract for a transform that maps a value and a base value to a new byte array.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public interface GFunction
{
	public byte[] GfuncAction(byte[] val, byte[] baseValue);
}
