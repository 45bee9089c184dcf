/*
 * Adds and checks PKCS7-style padding, where every pad byte holds the pad length.
 */
package com.renmeno.tmaxssl.tcrypto.a;


public class Pkcs7Padding
{
	public String getPaddingName()
	{
		return "PKCS7";
	}

	/**
	 * With a 16-byte block and inOff 13, writes three bytes of 3 and returns 3.
	 */
	public int addPadding(byte[] in, int inOff)
	{
		byte code = (byte)(in.length - inOff);

		while (inOff < in.length)
		{
			in[inOff] = code;
			inOff++;
		}

		return code;
	}

	/**
	 * Rejects a last byte that is 0 or larger than the block, or any pad byte that differs from
	 * it.
	 */
	public int padCount(byte[] in) throws Exception
	{
		int count = in[in.length - 1] & 0xff;

		if (count > in.length || count == 0) 
		   throw new Exception("FATAL ERROR:pad block corrupted");

		for (int i = in.length - count; i < in.length; i++)
			if (in[i] != in[in.length - 1])
			   throw new Exception("FATAL ERROR:pad block corrupted");

		return count;
	}
}
