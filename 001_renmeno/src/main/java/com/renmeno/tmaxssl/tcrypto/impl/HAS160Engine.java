/*
 * Holds input bytes under the HashAlgorithm contract. init stores the data and sets initflag, and
 * doFinal() returns null until init has been called.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public class HAS160Engine implements HashAlgorithm
{
	private byte[] input;
    private boolean initflag = false;

	public HAS160Engine()
	{
	}
	
	public byte[] doFinal(byte[] input)
	{
		reset();
		
		this.input = input;
		
		return null;
	}
	
	public byte[] doFinal()
	{
		if(!initflag) return null;
		else
		{
			return doFinal(this.input);
		}
	}
	
	public String getAlgorithmName()
	{
		return "HAS160";
	}
	
	public void init(byte[] data)
	{
		this.input = data;
		initflag = true;
	}
	
	/**
	 * Clears only the stored input; once init has run, initflag stays set.
	 */
	public void reset()
	{
		this.input = null;
	}
	
	public boolean initFlag()
	{
		return this.initflag;
	}
	
}
