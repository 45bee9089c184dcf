/*
 * Contract for a keyed block cipher. init takes the direction, key and IV, and processBlock then
 * transforms one block at a time.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public interface BlockCipher
{
	public void init(boolean forEncryption, byte[] userKey, byte[] IV);
	
	public String getAlgorithmName();
	
	public int getBlockSize();
	
	public int processBlock(byte[] in,int inOff, byte[] out, int outOff) throws Exception;
	
	public void reset();

}
