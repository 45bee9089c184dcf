/*
 * Fills the tail of a block with PKCS7 padding and reads the pad count back from a block's final
 * byte.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public class PKCS7Padding
{
	public String getPaddingName()
	{
		return "PKCS7";
	}

	/**
	 * Every byte from inOff to the end gets the gap length. Example: a 16-byte block with inOff 13
	 * ends in three 0x03 bytes and returns 3.
	 */
	public int addPadding(
			byte[]  in,
			int     inOff)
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
	 * return the number of pad bytes present in the block.
	 */
	public int padCount(byte[] in) throws Exception
	{
		// Reads the last byte unsigned; a count of zero, a count larger than the block, or pad
		// bytes that differ from the count throw.
		int count = in[in.length - 1] & 0xff;
		
		if(count > in.length || count == 0)
			throw new Exception("FATAL ERROR:pad block corrupted");

		for(int i = in.length - count; i < in.length; i++)
			if(in[i] != in[in.length - 1])
				throw new Exception("FATAL ERROR:pad block corrupted");

		return count;
	}
}
