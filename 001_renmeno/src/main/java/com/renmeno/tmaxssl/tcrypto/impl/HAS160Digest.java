/*
 * Computes a 20-byte HAS160 hash incrementally. update buffers input into 64-byte blocks, and
 * processWord compresses each full block into the five chaining words H1 to H5. doFinal appends
 * padding and the bit length, then writes the chaining words out. The byte counter count drives
 * both the buffer offset and the final length, so the two must stay in step. Words are read and
 * written least-significant byte first, and doFinal ends with reset so the instance can start a
 * new message.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public class HAS160Digest extends GeneralDigest 
{
	private static final int DIGEST_LENGTH = 20;

	/**
	 * Total bytes fed so far, including padding once doFinal runs; its low six bits give how much
	 * of dataBlock is filled.
	 */
	private long count;

	private int H1, H2, H3, H4, H5;

	/**
	 * Scratch for one block: 16 message words plus 16 words derived by XOR. processWord rebuilds
	 * it on every call, so the copy constructor does not need it.
	 */
	private final int[] words = new int[32];

	/**
	 * Holds a partial block between update calls; only the first count mod 64 bytes are
	 * meaningful.
	 */
	private final byte[] dataBlock = new byte[64];

	public HAS160Digest()
	{
		reset();
	}
	
	public String getAlgorithmName()
	{
		return "HAS160";
	}

	/**
	 * Copies the chaining words, buffer and counter into new storage, so the copy and t can go on
	 * hashing separately.
	 */
	public HAS160Digest(HAS160Digest t)
	{
		super(t);

		this.H1 = t.H1;
		this.H2 = t.H2;
		this.H3 = t.H3;
		this.H4 = t.H4;
		this.H5 = t.H5;

		System.arraycopy(t.dataBlock, 0, this.dataBlock, 0, this.dataBlock.length);
		this.count = t.count;
	}

	public int getDigestSize()
	{
		return DIGEST_LENGTH;
	}

	public void reset()
	{
		count = 0;

		H1 = 0x67452301;
		H2 = 0xEFCDAB89;
		H3 = 0x98BADCFE;
		H4 = 0x10325476;
		H5 = 0xC3D2E1F0;

		for (int j = 0; j < dataBlock.length; j++)
		{
			dataBlock[j] = 0;
		}
	}

	public void update(byte in)
	{
		byte[] temp = new byte[1];
		temp[0] = in;

		update(temp, 0, 1);
	}

	protected void processLength(long bitLength)
	{
	}

	protected void processBlock()
	{
	}

	/**
	 * Works in three phases: top up a partly filled buffer, compress whole 64-byte blocks straight
	 * from in without copying, then store the remainder. Example: with 60 bytes buffered and len
	 * 10, four bytes complete the block and it is compressed. The last six bytes go to
	 * dataBlock[0..5], and count becomes 70, whose low six bits are 6.
	 */
	public void update(byte[] in, int inOff, int len)
	{
		int dataptr = (int) (count & (0x3f));

		// The counter is advanced first, so it already includes this call's bytes; the offset was
		// taken from the old value just above.
		count = count + len;

		if (dataptr != 0)
		{
			int ncnt = (64 - dataptr);
			if (ncnt <= len)
			{
				System.arraycopy(in, inOff, dataBlock, dataptr, ncnt);

				processWord(dataBlock, 0);
				len = len - ncnt;
				inOff = inOff + ncnt;
			}
			else
			{
				System.arraycopy(in, inOff, dataBlock, dataptr, len);

				len = 0;
			}

			if (len == 0)
				return;
		}

		while (len >= 64)
		{
			processWord(in, inOff);

			len = len - 64;
			inOff = inOff + 64;
		}

		if (len > 0)
		{
			System.arraycopy(in, inOff, dataBlock, 0, len);
		}
	}

	private void unpackWord(int word, byte[] out, int outOff)
	{
		out[outOff] = (byte) word;
		out[outOff + 1] = (byte) (word >> 8);
		out[outOff + 2] = (byte) (word >> 16);
		out[outOff + 3] = (byte) (word >> 24);
	}

	/**
	 * Pads with a 0x80 byte and then zeros from PAD until the offset is 56 mod 64, appends the
	 * 8-byte bit length, and writes the five chaining words. out must have 20 bytes free from
	 * outOff.
	 */
	public int doFinal(byte[] out, int outOff)
	{
		// Taken before padding, because the padding updates below also advance count.
		long bitLength = (count << 3);

		int dataptr = (int) (count & (0x3f));

		// With fewer than 8 bytes left in the block, the padding spills into a second block.
		// Example: 3 bytes buffered get 53 pad bytes to reach 56, while 60 buffered get 60 to
		// reach 120, which is 56 in the next block. The longest pad is 64, at offset 56, which
		// matches PAD's length.
		if (dataptr >= 56)
			update(PAD, 0, (120 - dataptr));
		else
			update(PAD, 0, (56 - dataptr));

		// The length bytes complete the final block, so update compresses it before the words are
		// read out.
		byte[] L = new byte[8];
		L[0] = (byte) (bitLength >>> 0);
		L[1] = (byte) (bitLength >>> 8);
		L[2] = (byte) (bitLength >>> 16);
		L[3] = (byte) (bitLength >>> 24);
		L[4] = (byte) (bitLength >>> 32);
		L[5] = (byte) (bitLength >>> 40);
		L[6] = (byte) (bitLength >>> 48);
		L[7] = (byte) (bitLength >>> 56);

		update(L, 0, 8);

		unpackWord(H1, out, outOff + 0 * 4);
		unpackWord(H2, out, outOff + 1 * 4);
		unpackWord(H3, out, outOff + 2 * 4);
		unpackWord(H4, out, outOff + 3 * 4);
		unpackWord(H5, out, outOff + 4 * 4);

		reset();

		return DIGEST_LENGTH;
	}

	/**
	 * One compression: expands the block into 32 words, runs 80 steps in four groups of 20 with
	 * different mixing functions and constants, then adds the working registers back into H1 to
	 * H5.
	 */
	protected final void processWord(byte[] in, int inOff)
	{
		int i = inOff;

		for (int t = 0; t < 16; t++)
		{
			// The top byte needs no mask, because shifting left by 24 drops any sign-extension
			// bits.
			words[t] = ((in[i]) & 255) | ((in[i + 1] & 255) << 8)
					| ((in[i + 2] & 255) << 16) | (in[i + 3] << 24);
			i = i + 4;
		}

		words[16] = words[8] ^ words[9] ^ words[10] ^ words[11];
		words[17] = words[12] ^ words[13] ^ words[14] ^ words[15];
		words[18] = words[0] ^ words[1] ^ words[2] ^ words[3];
		words[19] = words[4] ^ words[5] ^ words[6] ^ words[7];

		words[20] = words[11] ^ words[14] ^ words[1] ^ words[4];
		words[21] = words[7] ^ words[10] ^ words[13] ^ words[0];
		words[22] = words[3] ^ words[6] ^ words[9] ^ words[12];
		words[23] = words[15] ^ words[2] ^ words[5] ^ words[8];

		words[24] = words[4] ^ words[13] ^ words[6] ^ words[15];
		words[25] = words[8] ^ words[1] ^ words[10] ^ words[3];
		words[26] = words[12] ^ words[5] ^ words[14] ^ words[7];
		words[27] = words[0] ^ words[9] ^ words[2] ^ words[11];

		words[28] = words[15] ^ words[10] ^ words[5] ^ words[0];
		words[29] = words[11] ^ words[6] ^ words[1] ^ words[12];
		words[30] = words[7] ^ words[2] ^ words[13] ^ words[8];
		words[31] = words[3] ^ words[14] ^ words[9] ^ words[4];

		int a = H1;
		int b = H2;
		int c = H3;
		int d = H4;
		int e = H5;

		for (int j = 0; j < 20; j++)
		{
			int T = e + ((a << shifts[j]) | (a >>> (32 - shifts[j])))
					+ ((b & c) | ((~b) & d)) + words[messageIndex[j]];
			e = d;
			d = c;
			// c takes b rotated left; the amount is 10, 17, 25 and 30 in the four groups.
			c = (b << 10) | (b >>> 22);
			b = a;
			a = T;
		}

		for (int j = 20; j < 40; j++)
		{
			int T = e
					+ ((a << shifts[j]) | (a >>> (32 - shifts[j])))
					+ (b ^ c ^ d) + words[messageIndex[j]] + 0x5a827999;
			e = d;
			d = c;
			c = (b << 17) | (b >>> 15);
			b = a;
			a = T;
		}

		for (int j = 40; j < 60; j++)
		{
			int T = e + ((a << shifts[j]) | (a >>> (32 - shifts[j])))
					+ (c ^ (b | (~d))) + words[messageIndex[j]] + 0x6ed9eba1;
			e = d;
			d = c;
			c = (b << 25) | (b >>> 7);
			b = a;
			a = T;
		}

		for (int j = 60; j < 80; j++)
		{
			// Subtracting this constant is the same as adding its two's complement, since int
			// arithmetic wraps modulo 2 to the 32.
			int T = e + ((a << shifts[j]) | (a >>> (32 - shifts[j])))
					+ (b ^ c ^ d) + words[messageIndex[j]] - 0x70e44324;
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = T;
		}

		H1 += a;
		H2 += b;
		H3 += c;
		H4 += d;
		H5 += e;
	}

	/**
	 * Left-rotation amounts for a: the same 20 values repeat for each group.
	 */
	private static final int[] shifts = { 5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9,
			11, 8, 15, 6, 12, 9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14, 7, 12,
			9, 11, 8, 15, 6, 12, 9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14, 7,
			12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13, 5, 11, 7, 15, 6, 13, 8, 14,
			7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13 };

	/**
	 * Word index for each step. Every fifth step reads a derived word from 16 to 31, and the other
	 * 16 steps of a group visit words 0 to 15 once each, in an order that differs per group.
	 * Literals with a leading zero, such as 07, are octal in Java but keep their decimal values
	 * here.
	 */
	private static final int[] messageIndex = { 16, 00, 01, 02, 03, 17, 04, 05,
			06, 07, 18, 8, 9, 10, 11, 19, 12, 13, 14, 15, 20, 3, 6, 9, 12, 21,
			15, 2, 5, 8, 22, 11, 14, 1, 4, 23, 7, 10, 13, 0, 24, 12, 5, 14, 7,
			25, 0, 9, 2, 11, 26, 4, 13, 6, 15, 27, 8, 1, 10, 3, 28, 7, 2, 13, 8,
			29, 3, 14, 9, 4, 30, 15, 10, 5, 0, 31, 11, 6, 1, 12 };

	// pad function constants 
	private static final byte[] PAD = { (byte) 0x80, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00 };
}
