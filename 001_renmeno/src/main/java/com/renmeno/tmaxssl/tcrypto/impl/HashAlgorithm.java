/*
 * Hash contract that takes whole data through init or doFinal(data), with reset and an initFlag
 * query.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public interface HashAlgorithm 
{
	public void init(byte[] data);
	
	public String getAlgorithmName();
	
	public byte[] doFinal(byte[] data);
	
	public byte[] doFinal();
	
	public void reset();
	
	public boolean initFlag();

}
