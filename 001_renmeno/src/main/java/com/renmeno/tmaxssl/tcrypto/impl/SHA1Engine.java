/*
 * Stores the array passed to init and clears it on reset, which leaves initflag set. doFinal()
 * returns null until init has been called.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public class SHA1Engine implements HashAlgorithm {
	
	private boolean initflag=false;
	private byte[] input;

	public byte[] doFinal(byte[] source) {
		reset();
		input=source;
		return null;
	}
	public byte[] doFinal() {
		if(initflag==false) return null;
		return doFinal(input);
		
	}
	public String getAlgorithmName() {
		return "SHA1";
	}
	public void init(byte[] source) {
		input=source;
		initflag=true;
	}
	public void reset() {
		input=null;
	}
		
	public boolean initFlag() {
		return initflag;
	}

}
