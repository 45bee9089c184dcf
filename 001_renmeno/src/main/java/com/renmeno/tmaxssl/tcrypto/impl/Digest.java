/*
 * Contract for an incremental hash: bytes are fed through update, then doFinal writes the digest
 * into out starting at outOff.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public interface Digest
{
	public String getAlgorithmName();

	public int getDigestSize();

	public void update(byte in);
	
	public void update(byte[] in, int inOff, int len);

	public int doFinal(byte[] out, int outOff);
	
	public void reset();
}
