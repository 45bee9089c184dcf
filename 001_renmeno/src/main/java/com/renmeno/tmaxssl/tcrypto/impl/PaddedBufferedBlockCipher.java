/*
 * Buffers input for a BlockCipher one block at a time and adds or strips padding at the end. A
 * full block is never processed until more input arrives, so processBytes and processByte always
 * leave the last block in buffer for doFinal. On encryption doFinal pads that block, or demands
 * alignment when noPadding is set; on decryption it needs exactly one whole block and cuts the
 * padding off. init, and every doFinal, run reset, which clears the buffer and the engine.
 */
package com.renmeno.tmaxssl.tcrypto.impl;

public class PaddedBufferedBlockCipher
{
    /**
     * One padding object is shared by every instance.
     */
    static final PKCS7Padding padding = new PKCS7Padding();
	protected byte[]        buffer;
	protected int           bufOff;
	protected boolean       forEncryption;
	protected BlockCipher engine;
	protected boolean       keepLast;
	protected boolean       noPadding;

	public PaddedBufferedBlockCipher(BlockCipher decryptor, boolean noPadding)
	{
		this.engine = decryptor;
		this.noPadding = noPadding;
		// The buffer holds exactly one engine block; bufOff counts the bytes in it.
		buffer = new byte[decryptor.getBlockSize()];
		bufOff = 0;
	}

	public void init(
		boolean             forEncryption,
		byte[]              key,
		byte[]              iv) throws IllegalArgumentException
	{
		this.forEncryption = forEncryption;
		
		// Clearing comes first, because reset also resets the engine, which is then keyed.
		reset();

		engine.init(forEncryption, key, iv);
	}

	/**
	 * Worst-case total output. Example with 16-byte blocks: bufOff 5 and len 20 give total 25,
	 * leftOver 9, so 32. A total of 32 gives 48 when encrypting (a whole pad block), and 32 when
	 * decrypting.
	 */
	public int getOutputSize(
		int len)
	{
		int total       = len + bufOff;
		int leftOver    = total % buffer.length;

		if (leftOver == 0)
		{
			if (forEncryption)
				return total + buffer.length;
			else
				return total;
		}
		return total - leftOver + buffer.length;
	}

	/**
	 * Bytes processBytes will emit now. An aligned total keeps one block back, so a total of 32
	 * gives 16; a total of 25 also gives 16.
	 */
	public int getUpdateOutputSize(
		int len)
	{
		int total       = len + bufOff;
		int leftOver    = total % buffer.length;

		if (leftOver == 0)
			return total - buffer.length;
		else
			return total - leftOver;
	}

	public int processByte(
		byte        in,
		byte[]      out,
		int         outOff)
		throws Exception
	{
		int resultLen = 0;

		// A full buffer is flushed only when a further byte arrives.
		if (bufOff == buffer.length)
		{
			resultLen = engine.processBlock(buffer, 0, out, outOff);
			bufOff = 0;
		}

		buffer[bufOff++] = in;

		return resultLen;
	}
	public int getBlockSize() {
		return engine.getBlockSize();
	}

	public void reset()
	{
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = 0;

		bufOff = 0;
		engine.reset();
	}

	public int processBytes(
		byte[]      in,
		int         inOff,
		int         len,
		byte[]      out,
		int         outOff)
		throws Exception
	{
		if (len < 0)
			throw new IllegalArgumentException("Can't have a negative input length!");
		int blockSize = getBlockSize();
		int length = getUpdateOutputSize(len);
		
		if (length > 0)
		{
			if ((outOff + length) > out.length)
			{
				throw new Exception
				 ("FATAL ERROR:output buffer too short");
			}
		}

		int resultLen = 0;
		int gapLen = buffer.length - bufOff;

		// Trace with 16-byte blocks, bufOff 0 and len 40: the first 16 bytes fill the buffer and
		// go out, leaving len 24. The loop runs once, leaving 8 bytes, which are then buffered.
		// The output is 32 bytes, matching getUpdateOutputSize.
		if (len > gapLen)
		{
			System.arraycopy(in, inOff, buffer, bufOff, gapLen);

			resultLen += engine.processBlock(buffer, 0, out, outOff);
			bufOff = 0;
			len -= gapLen;
			inOff += gapLen;

			// the last full block stays buffered for doFinal
			while (len > buffer.length)
			{
				resultLen += engine.processBlock(in, inOff, out, outOff + resultLen);

				len -= blockSize;
				inOff += blockSize;
			}
		}

		System.arraycopy(in, inOff, buffer, bufOff, len);

		bufOff += len;

		return resultLen;
	}

	public int doFinal(
		byte[]      out,
		int         outOff)
		throws Exception
	{
		int blockSize = engine.getBlockSize();
		int resultLen = 0;

        if (forEncryption)
        {
            // A held full block goes out first. Room for two blocks is checked because the padded
            // block follows it.
            if (bufOff == blockSize)
            {
                if ((outOff + (2 * blockSize)) > out.length)
               		throw new Exception("FATAL ERROR:output buffer too short");

                resultLen = engine.processBlock(buffer, 0, out, outOff);
                bufOff = 0;
            }

            if (noPadding)
            {
                // Without padding, empty or aligned input passes and any partial block is refused.
                if (bufOff != 0)
                    throw new Exception("FATAL ERROR:data not block size aligned");
            }
            else
            {
                padding.addPadding(buffer, bufOff);

                resultLen += engine.processBlock(buffer, 0, out, outOff + resultLen);
            }
        }
        else
        {
	        if (bufOff == blockSize)
	        {
	            // Decrypts in place, so the held block is replaced by plaintext. Empty input
	            // (bufOff 0) lands in the exception branch.
	            resultLen = engine.processBlock(buffer, 0, buffer, 0);
	            bufOff = 0;
            } else {
            	throw new Exception("FATAL ERROR:last block incomplete in decryption");
            }
            if (!noPadding)
                resultLen -= padding.padCount(buffer);
            System.arraycopy(buffer, 0, out, outOff, resultLen);
        }

		// Wipes the buffer, including decrypted bytes, and readies the engine for another message.
		reset();

		return resultLen;
	}
}
