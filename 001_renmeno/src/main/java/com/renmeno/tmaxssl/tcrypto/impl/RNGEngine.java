/*
 * Contract for a generator whose G function is named by getGFuncAlgorithmName and transforms a
 * byte array.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public interface RNGEngine
{
	public String getGFuncAlgorithmName();
	
	public void compute(byte[] input,byte[] key, byte[] baseValue) throws Exception;
	
	public byte[] GfuncAction(byte[] val);
}
